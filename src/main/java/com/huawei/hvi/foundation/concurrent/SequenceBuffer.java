/*
 * Delivers products to a registered consumer one at a time, in the order they were produced, on a
 * consumer worker thread. The product at the head of the queue stays there while it is being
 * consumed. Only a consumeComplete call for that same instance removes it and sends the next
 * product. Every message carries its buffer, so one dispatcher on a shared worker can serve many
 * buffers. Buffers built without a name share one static default worker.
 */
package com.huawei.hvi.foundation.concurrent;

import android.os.Message;

import com.huawei.hvi.foundation.utils.log.Log;

import java.util.LinkedList;
import java.util.Queue;

/**
 * send product in a specified thread and consume product in a specified thread
 */
public final class SequenceBuffer<ProductType> {
    private static final String TAG = "SequenceBuffer";
    /**
     * These codes choose the branch in MessageDispatcher, and every buffer on the same worker uses
     * the same codes.
     */
    private static final int DELAY_PRODUCE_MSG = 9526;
    private static final int NOTIFY_CONSUMER_MSG = 9527;
    private static final int CONSUME_COMPLETE_MSG = 9528;

    private static final WorkerThread DEFAULT_WORKER;

    static {
        // Every buffer built without a name shares this worker, and clear never releases it.
        DEFAULT_WORKER = WorkerThreadFactory.allocWorker("default-consumer-worker");
        DEFAULT_WORKER.setMessageProcessor(new MessageDispatcher());
    }

    /**
     * The lock guards coreBuffer, which is used both from callers of produce and from the consumer
     * worker.
     */
    private final Object lock = new Object();

    /**
     * The head is the product now being consumed, and it is removed only in nextInner.
     */
    private final Queue<ProductType> coreBuffer = new LinkedList<>();

    private final WorkerThread consumerWorker;
    private final String consumerWorkerName;

    private IConsumer registeredConsumer;

    public SequenceBuffer() {
        this(null);
    }

    /**
     * if you want product and consumer both in a special thread, use this
     * @param consumerWorkerName suffix of the special consumer worker name
     */
    public SequenceBuffer(String consumerWorkerName) {
        if (consumerWorkerName == null) {
            this.consumerWorker = DEFAULT_WORKER;
            this.consumerWorkerName = null;
            Log.i(TAG, "use default consumer thread");
        } else {
            String workerName = "consumer-worker-" + consumerWorkerName;
            this.consumerWorker = WorkerThreadFactory.allocWorker(workerName);
            this.consumerWorkerName = workerName;
            // allocWorker can return a worker that already has a processor, so a new dispatcher is
            // attached only when none is set.
            if (consumerWorker.isSetMessageProcessor()) {
                // processor is already set by other thread
            } else {
                consumerWorker.setMessageProcessor(new MessageDispatcher());
            }
            Log.i(TAG, "use special consumer thread:" + workerName);
        }
    }

    /**
     * clear a consumer owned worker manually for reduce thread used
     */
    public void clear() {
        if (consumerWorkerName == null) {
            Log.i(TAG, "default no need clear");
        } else {
            Log.i(TAG, "clear worker:" + consumerWorkerName);
            WorkerThreadFactory.releaseWorker(consumerWorkerName);
        }
    }

    public void registerConsumer(IConsumer consumer) {
        this.registeredConsumer = consumer;
    }

    public void produce(ProductType product) {
        produceInner(product);
    }

    /**
     * A delayed product enters the queue only when the worker handles the message, so its place
     * follows that moment and not the time of the call.
     */
    public void produceDelayed(ProductType product, long delayInMs) {
        Message msg = obtainMessage(product, SequenceBuffer.DELAY_PRODUCE_MSG);
        consumerWorker.sendMessageDelayed(msg, delayInMs);
    }

    /**
     * Pass the same instance the consumer received, because nextInner compares it with the head by
     * reference.
     */
    public void consumeComplete(ProductType product) {
        Message message = obtainMessage(product, SequenceBuffer.CONSUME_COMPLETE_MSG);
        consumerWorker.sendMessage(message);
    }

    private Message obtainMessage(ProductType p, int what) {
        Message ret = Message.obtain();
        ret.what = what;
        ret.obj = ProductMessage.wrap(this, p);
        return ret;
    }


    private void produceInner(Object product) {
        // A null product fails here with an exception, before anything is added to the queue.
        Log.i(TAG, "put product into buffer:" + product.hashCode());
        boolean needNotifyConsumer = false;
        synchronized (lock) {
            coreBuffer.add((ProductType) product);
            // A notification is sent only when the queue goes from empty to one item. For example,
            // producing A makes the size 1, so A is sent. Producing B makes the size 2, so B waits
            // until A completes. The message is sent outside the lock.
            if (coreBuffer.size() == 1) {
                needNotifyConsumer = true;
            }
        }

        if (needNotifyConsumer) {
            Message message = obtainMessage((ProductType) product, SequenceBuffer.NOTIFY_CONSUMER_MSG);
            consumerWorker.sendMessage(message);
        }
    }

    private void consumeInner(Object product) {
        // With no consumer set, the notification only logs a warning and the product stays at the
        // head.
        if (registeredConsumer == null) {
            Log.w(TAG, "consumer not set");
        } else {
            Log.i(TAG, "begin to consume product: " + product.hashCode());
            registeredConsumer.productReady(product, this);
        }
    }

    private void nextInner(Object product) {
        Log.i(TAG, "try to get next product");
        boolean needNotifyConsumer = false;
        ProductType productToConsume = null;
        synchronized (lock) {
            ProductType header = coreBuffer.peek();
            // A stale or repeated completion is ignored. For example, completing A a second time
            // finds B or null at the head, so the method returns. A null product skips this check
            // and removes whatever is at the head.
            if (product != null && header != product) {
                Log.w(TAG, "completed product not match header:" + product.hashCode());
                return;
            }

            header = coreBuffer.poll();

            if (header == null) {
                Log.w(TAG, "buffer header exception");
            }

            // The next product is only peeked, so it stays at the head until its own completion
            // arrives.
            if (coreBuffer.size() >= 1) {
                productToConsume = coreBuffer.peek();
                needNotifyConsumer = true;
            }
        }

        if (needNotifyConsumer) { // start consume
            Message message = obtainMessage(productToConsume, SequenceBuffer.NOTIFY_CONSUMER_MSG);
            consumerWorker.sendMessage(message);
        } else {
            Log.i(TAG, "no more product");
        }
    }



    public interface IConsumer<ProductType> {
        void productReady(ProductType product, SequenceBuffer<ProductType> buffer);
    }

    static class MessageDispatcher implements WorkerThread.IMessageProcessor {

        private MessageDispatcher() {
        }

        @Override
        public void onMessage(Message msg) {
            // Every message built by obtainMessage carries a ProductMessage, and unknown what
            // codes fall through to the default case.
            ProductMessage productMessage = (ProductMessage) msg.obj;
            switch (msg.what) {
                case DELAY_PRODUCE_MSG:
                    productMessage.buffer.produceInner(productMessage.product);
                    break;

                case NOTIFY_CONSUMER_MSG:
                    productMessage.buffer.consumeInner(productMessage.product);
                    break;

                case CONSUME_COMPLETE_MSG:
                    productMessage.buffer.nextInner(productMessage.product);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Pairs a product with the buffer it belongs to, so the shared dispatcher can call back into
     * the right buffer.
     */
    static class ProductMessage {
        SequenceBuffer<?> buffer;
        Object product;

        private ProductMessage() {
        }

        static ProductMessage wrap(SequenceBuffer<?> buffer, Object p) {
            ProductMessage ret = new ProductMessage();
            ret.buffer = buffer;
            ret.product = p;
            return ret;
        }
    }

}
