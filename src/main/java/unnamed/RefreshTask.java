/*
 * Runnable that calls the owner's initCaptureUtils once per run, with no checks first.
 */
package unnamed;

class RefreshTask implements Runnable {
    final FastPreviewFrameImpl player;

    RefreshTask(FastPreviewFrameImpl owner) {
        this.player = owner;
    }

    @Override
    public void run() {
        this.player.initCaptureUtils();
    }
}
