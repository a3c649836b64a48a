/*
 * Base for producers that observe results flowing back up from the input producer and pass each
 * final, non-null result to handleResult. Every result is forwarded unchanged to the original
 * consumer. Subclasses implement handleResult and may restrict isSupported; unsupported requests
 * bypass the wrapping entirely.
 */
package com.huawei.gallery.fresco;

import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.DelegatingConsumer;
import com.facebook.imagepipeline.producers.Producer;
import com.facebook.imagepipeline.producers.ProducerContext;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.Closeable;
import java.util.concurrent.Executor;

abstract class GalleryWriteProducer<T extends Closeable> implements Producer<T> {
    private final Producer<T> mInputProducer;
    /**
     * Not used by this class; available to subclasses, for example to move work out of
     * handleResult.
     */
    protected final Executor mExecutor;

    GalleryWriteProducer(Producer<T> inputProducer, Executor executor) {
        mInputProducer = inputProducer;
        mExecutor = executor;
    }

    @Override
    public void produceResults(final Consumer<T> consumer, final ProducerContext producerContext) {
        if (producerContext == null) {
            return;
        }

        final ImageRequest imageRequest = producerContext.getImageRequest();
        if (imageRequest == null || !isSupported(imageRequest)) {
            mInputProducer.produceResults(consumer, producerContext);
            return;
        }

        DelegatingConsumer<T, T> wrappedConsumer = new DelegatingConsumer<T, T>(consumer) {
            @Override
            protected void onNewResultImpl(T closeable, @Status int status) {
                // Only non-null results marked as last, with none of the status bits in mask 10
                // set, reach handleResult. Intermediate results are forwarded without it.
                if (closeable != null && isLast(status) && !statusHasAnyFlag(status, 10)) {
                    // Runs on the thread delivering the result, before the consumer sees it.
                    handleResult(closeable, imageRequest);
                }
                // Forwarded regardless of whether handleResult ran, so the consumer always
                // receives every result.
                getConsumer().onNewResult(closeable, status);
            }
        };

        mInputProducer.produceResults(wrappedConsumer, producerContext);
    }

    protected abstract void handleResult(T result, ImageRequest imageRequest);

    protected boolean isSupported(ImageRequest imageRequest) {
        return true;
    }

    protected abstract String getProducerName();
}
