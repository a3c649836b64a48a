/*
 * Base for producers that try to serve a request themselves on an executor and hand it down to the
 * input producer when they cannot. A subclass supplies getCloseableResult and a name, and may
 * narrow isSupported. When the subclass returns nothing or throws, the same consumer and context
 * go to mInputProducer, so the consumer still receives a result from further down the chain.
 */
package com.huawei.gallery.fresco;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.facebook.imagepipeline.producers.BaseProducerContextCallbacks;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.Producer;
import com.facebook.imagepipeline.producers.ProducerContext;
import com.facebook.imagepipeline.producers.ProducerListener2;
import com.facebook.imagepipeline.producers.StatefulProducerRunnable;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.Closeable;
import java.util.Optional;
import java.util.concurrent.Executor;

abstract class GalleryReadProducer<T extends Closeable> implements Producer<T> {
    /**
     * Fallback target for unsupported requests, misses and failures.
     */
    final Producer<T> mInputProducer;
    private final Executor mExecutor;

    GalleryReadProducer(Producer<T> inputProducer, Executor executor) {
        mInputProducer = inputProducer;
        mExecutor = executor;
    }

    @Override
    public void produceResults(final Consumer<T> consumer, final ProducerContext producerContext) {
        if (producerContext == null) {
            return;
        }
        final ImageRequest imageRequest = producerContext.getImageRequest();
        // Requests without an ImageRequest, or rejected by isSupported, go straight down without
        // touching the executor.
        if (imageRequest == null || !isSupported(imageRequest)) {
            mInputProducer.produceResults(consumer, producerContext);
            return;
        }

        final ProducerListener2 listener = producerContext.getProducerListener();
        final String producerName = getProducerName();
        printDebugLog(producerName, "produceResults: " + imageRequest.getSourceUri());
        final StatefulProducerRunnable<T> cancellableProducerRunnable =
                new StatefulProducerRunnable<T>(consumer, listener, producerContext, producerName) {
                    @Override
                    protected void disposeResult(T closeable) {
                        Utils.closeSilently(closeable);
                    }

                    @Override
                    protected void onSuccess(T closeable) {
                        printDebugLog(producerName, "result: " + closeable + ", uri: " + imageRequest.getSourceUri());
                        // An empty Optional becomes null here and counts as a miss. The request is
                        // then forwarded rather than delivered as an empty result.
                        if (closeable != null) {
                            super.onSuccess(closeable);
                            listener.onUltimateProducerReached(producerContext, producerName, true);
                        } else {
                            mInputProducer.produceResults(consumer, producerContext);
                        }
                    }

                    @Override
                    protected void onFailure(Exception e) {
                        GalleryLog.error(producerName, "fail with exception. uri: " + imageRequest.getSourceUri());
                        mInputProducer.produceResults(consumer, producerContext);
                    }

                    @Override
                    protected T getResult() throws Exception {
                        return getCloseableResult(imageRequest, producerContext).orElse(null);
                    }
                };

        // Cancelling the request cancels the runnable before or during its run on mExecutor.
        producerContext.addCallbacks(new BaseProducerContextCallbacks() {
            @Override
            public void onCancellationRequested() {
                cancellableProducerRunnable.cancel();
            }
        });
        mExecutor.execute(cancellableProducerRunnable);
    }

    final void printDebugLog(String producerName, String message) {
    }

    protected boolean isSupported(ImageRequest imageRequest) {
        return true;
    }

    protected abstract String getProducerName();

    /**
     * Return Optional.empty for a miss. Any exception thrown here is treated as a failure and
     * triggers the fallback.
     */
    protected abstract Optional<T> getCloseableResult(ImageRequest imageRequest, ProducerContext context);
}
