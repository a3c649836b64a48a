/*
 * Runnable that calls pause on the held PreviewTextureView.
 */
package unnamed;

class PauseTask implements Runnable {
    final PreviewTextureView playerManager;

    PauseTask(PreviewTextureView playerManager) {
        this.playerManager = playerManager;
    }

    @Override
    public void run() {
        this.playerManager.pause();
    }
}
