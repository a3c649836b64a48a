/*
 * Runs its controller's cache trimming on the worker thread it is posted to.
 */
package unnamed;

/**
 * Task used to trim cache.
 */
class CacheTrimTask implements Runnable {
    final GifCodecController gifController;

    CacheTrimTask(GifCodecController gifController) {
        this.gifController = gifController;
    }

    @Override
    public void run() {
        gifController.trimCache();
    }
}
