/*
 * Routes activity results to receivers keyed by request code, and can chain to a parent dispatcher
 * so that codes registered here are also registered upward under one receiver that stands for this
 * dispatcher. Codes come in through register or reserve; setParent forwards the codes already
 * held; dispatchResult looks up the code and hands the result to its receiver, logging when the
 * receiver declines or none exists.
 */
package com.huawei.gallery.presenter;

import android.content.Intent;
import android.util.SparseArray;

import com.huawei.gallery.util.logutils.MyPrinter;

public final class ActivityResultDispatcher {
    private static final MyPrinter LOG = new MyPrinter("ActivityResultDispatcher");

    /**
     * Receiver registered in the parent for every code held here; set only by setParent.
     */
    private ActivityResultReceiver mSelf;
    private SparseArray<ActivityResultReceiver> mReceivers = new SparseArray<ActivityResultReceiver>();
    private ActivityResultDispatcher mParent;

    public ActivityResultDispatcher() {
    }

    /**
     * Holds the codes with a receiver that processes nothing, so later register calls for them are
     * refused.
     */
    public void reserve(int... requestCodes) {
        register(new ReceiverStub(requestCodes));
    }

    /**
     * Both values are stored even when one is null; only a non-null pair forwards the codes
     * already registered.
     */
    public void setParent(ActivityResultDispatcher parent, ActivityResultReceiver self) {
        mParent = parent;
        mSelf = self;
        if (mParent == null || mSelf == null) {
            LOG.w("setParent parameter error");
            return;
        }
        int size = mReceivers.size();
        for (int i = 0; i < size; ++i) {
            int key = mReceivers.keyAt(i);
            mParent.register(mSelf, key);
        }
    }

    public void register(ActivityResultReceiver receiver) {
        if (receiver == null) {
            LOG.e("error receiver is null");
            return;
        }
        register(receiver, receiver.getRequestCodes());
    }

    /**
     * On the first code already taken, returns at once: codes put before it stay mapped, the
     * parent is not told and setDispatcher is not called. For codes {3, 7} with 7 held, 3 stays
     * mapped here only.
     */
    public void register(ActivityResultReceiver receiver, int... requestCodes) {
        if (receiver == null || requestCodes == null) {
            LOG.e("error receiver is null or requestCodes is null");
            return;
        }
        for (int requestCode : requestCodes) {
            ActivityResultReceiver old = mReceivers.get(requestCode);
            if (old != null) {
                return;
            }
            mReceivers.put(requestCode, receiver);
        }
        if (mParent != null) {
            mParent.register(mSelf, requestCodes);
        }
        receiver.setDispatcher(this);
    }

    public boolean dispatchResult(int requestCode, int resultCode, Intent data) {
        ActivityResultReceiver receiver = mReceivers.get(requestCode);
        if (receiver != null) {
            boolean ret = receiver.onResult(requestCode, resultCode, data);
            if (!ret) {
                LOG.w("request has been registered by " + receiver + ", but not processed");
            }
        } else {
            LOG.w("can't find receiver for " + requestCode);
        }
        return false;
    }

    private static class ReceiverStub implements ActivityResultReceiver {
        private final int[] mPrivateRequestCodes;

        ReceiverStub(int... requestCodes) {
            mPrivateRequestCodes = requestCodes;
        }

        @Override
        public int[] getRequestCodes() {
            return mPrivateRequestCodes;
        }

        @Override
        public boolean onResult(int requestCode, int resultCode, Intent data) {
            return false;
        }
    }
}
