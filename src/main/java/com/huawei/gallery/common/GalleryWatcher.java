/*
 * Lets a thread flag its own database access. GalleryPolicy.Builder combines detect bits (which of
 * query, insert, update and delete to catch) and penalty bits into one int. setGalleryPolicy then
 * installs that mask into GalleryGuard for the calling thread. When a GalleryGuard.Policy callback
 * runs on that thread, GalleryGuardPolicy checks the matching detect bit and applies each chosen
 * penalty: an error log, a quick toast, a debug log in place of a dialog, or a thrown
 * GalleryWatcherException. A zero mask restores LAX_POLICY, and any other mask reuses one cached
 * GalleryGuardPolicy per thread.
 */
package com.huawei.gallery.common;

import android.content.Context;
import android.widget.Toast;

import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.logutils.MyPrinter;

public final class GalleryWatcher {
    /**
     * Detect bits take the low four bits, 1, 2, 4 and 8, so ALL_DETECT_BITS is 0xF.
     */
    public static final int DETECT_DB_QUERY = 1;
    public static final int DETECT_DB_INSERT = 1 << 1;
    public static final int DETECT_DB_UPDATE = 1 << 2;
    public static final int DETECT_DB_DELETE = 1 << 3;
    private static final int ALL_DETECT_BITS = DETECT_DB_QUERY | DETECT_DB_INSERT
            | DETECT_DB_UPDATE | DETECT_DB_DELETE;
    /**
     * Penalty bits start at bit 24: 0x10 << 20 is 0x01000000 and PENALTY_DEATH is 0x08000000, so
     * each falls inside PENALTY_MASK, which is 0xFF000000.
     */
    public static final int PENALTY_LOG = 0x10 << 20;
    public static final int PENALTY_TOAST = 0x20 << 20;
    public static final int PENALTY_DIALOG = 0x40 << 20;
    public static final int PENALTY_DEATH = 0x80 << 20;
    // all bits above the detect bits are reserved for penalties
    private static final int PENALTY_MASK = ~0xffffff;

    private static final MyPrinter LOG = new MyPrinter(LogTags.getAppTag("GalleryWatcher"));

    /**
     * Each thread lazily gets its own GalleryGuardPolicy with flags 0. setBlockGuardPolicy reuses
     * it, so repeated calls on one thread update one object instead of allocating.
     */
    private static final ThreadLocal<GalleryGuardPolicy> SGALLERYPOLICY = new ThreadLocal<GalleryGuardPolicy>() {
        @Override
        protected GalleryGuardPolicy initialValue() {
            return new GalleryGuardPolicy(0);
        }
    };

    private GalleryWatcher() {
    }

    /**
     * A null policy throws NullPointerException on the field access. The mask always applies to
     * the calling thread; threadName only labels messages.
     */
    public static void setGalleryPolicy(GalleryPolicy policy) {
        setGalleryPolicyMask(policy.threadName, policy.flag);
    }

    private static void setGalleryPolicyMask(String threadName, int policyMask) {
        setBlockGuardPolicy(threadName, policyMask);
    }

    private static void setBlockGuardPolicy(String threadName, int policyMask) {
        // A zero mask, such as one from a Builder with nothing enabled, turns all checks off by
        // going back to LAX_POLICY.
        if (policyMask == 0) {
            GalleryGuard.setPolicy(GalleryGuard.LAX_POLICY);
        } else {
            GalleryGuard.Policy policy = GalleryGuard.getPolicy();
            GalleryGuardPolicy galleryPolicy;
            // An installed GalleryGuardPolicy is changed in place; otherwise the thread's cached
            // one is installed first, replacing whatever policy was set.
            if (policy instanceof GalleryGuardPolicy) {
                galleryPolicy = (GalleryGuardPolicy) policy;
            } else {
                galleryPolicy = SGALLERYPOLICY.get();
                GalleryGuard.setPolicy(galleryPolicy);
            }
            galleryPolicy.setThreadName(threadName);
            galleryPolicy.setPolicyMask(policyMask);
        }
    }

    /**
     * getMessage always returns the fixed text, so the action passed as detail is not returned by
     * it; the wrapped cause is kept.
     */
    private static class GalleryWatcherException extends RuntimeException {
        private GalleryWatcherException() {
        }

        private GalleryWatcherException(String detail, Throwable throwable) {
            super(detail, throwable);
        }

        @Override
        public String getMessage() {
            return "GalleryWatcherException Occur";
        }
    }

    static class GalleryGuardPolicy implements GalleryGuard.Policy {
        private int mFlags;
        private String mThreadName;

        GalleryGuardPolicy(int flags) {
            mFlags = flags;
        }

        /**
         * An action is penalised only when its DETECT_* bit is set in mFlags; which penalty applies
         * depends on the PENALTY_* bits.
         */
        @Override
        public void onQueryDatabase() {
            if ((mFlags & DETECT_DB_QUERY) == 0) {
                return;
            }
            // The exception is created at the call, so its stack trace shows the code that
            // triggered the callback when it is logged or wrapped.
            handleActionException("query database",
                    new GalleryWatcherException());
        }

        @Override
        public void onUpdateDatabase() {
            if ((mFlags & DETECT_DB_UPDATE) == 0) {
                return;
            }
            handleActionException("update database",
                    new GalleryWatcherException());
        }

        @Override
        public void onInsertDatabase() {
            if ((mFlags & DETECT_DB_INSERT) == 0) {
                return;
            }
            handleActionException("insert record into database",
                    new GalleryWatcherException());
        }

        @Override
        public void onDeleteDatabase() {
            if ((mFlags & DETECT_DB_DELETE) == 0) {
                return;
            }
            handleActionException("delete record from database",
                    new GalleryWatcherException());
        }

        public void setThreadName(String threadName) {
            mThreadName = threadName;
        }

        public void setPolicyMask(int policyMask) {
            mFlags = policyMask;
        }

        /**
         * Penalties run in a fixed order: log, toast, dialog, death, with the throw last so the
         * others still happen. For flags DETECT_DB_QUERY | PENALTY_LOG | PENALTY_DEATH, a query
         * logs an error, logs a warning, then throws.
         */
        private void handleActionException(String action, Exception e) {
            String msg = "action: " + action + " in thread " + mThreadName;
            if ((mFlags & PENALTY_LOG) != 0) {
                LOG.e(msg, e);
            }
            Context context = GalleryUtils.getContext();
            if ((mFlags & PENALTY_TOAST) != 0) {
                ContextedUtils.showToastQuickly(context, msg, Toast.LENGTH_SHORT);
            }
            if ((mFlags & PENALTY_DIALOG) != 0) {
                LOG.d(msg + " use log instead of dialog", e);
            }
            if ((mFlags & PENALTY_DEATH) != 0) {
                LOG.w(msg + ", will crash");
                // The unchecked exception leaves through the policy callback to whatever invoked
                // it, with the original exception as its cause.
                throw new GalleryWatcherException(action, e);
            }
        }
    }

    public static final class GalleryPolicy {
        private String threadName;
        final int flag;

        private GalleryPolicy(String threadName, int mask) {
            this.threadName = threadName;
            flag = mask;
        }

        public static final class Builder {
            private int mFlags = 0;
            private String mThreadName;

            public Builder(String thread) {
                mThreadName = thread;
            }

            public Builder() {
                this(null);
            }

            public Builder detectDbQuery() {
                return enable(DETECT_DB_QUERY);
            }

            public Builder detectDbInsert() {
                return enable(DETECT_DB_INSERT);
            }

            public Builder detectDbUpdate() {
                return enable(DETECT_DB_UPDATE);
            }

            public Builder detectDbDelete() {
                return enable(DETECT_DB_DELETE);
            }

            public Builder permitDbQuery() {
                return disable(DETECT_DB_QUERY);
            }

            public Builder permitDbInsert() {
                return disable(DETECT_DB_INSERT);
            }

            public Builder permitDbUpdate() {
                return disable(DETECT_DB_UPDATE);
            }

            public Builder permitDbDelete() {
                return disable(DETECT_DB_DELETE);
            }

            public Builder detectAll() {
                return enable(ALL_DETECT_BITS);
            }

            /**
             * permitAll, like each permit method, clears detect bits only; penalty bits stay set.
             */
            public Builder permitAll() {
                return disable(ALL_DETECT_BITS);
            }

            public Builder penaltyLog() {
                return enable(PENALTY_LOG);
            }

            public Builder penaltyToask() {
                return enable(PENALTY_TOAST);
            }

            public Builder penaltyDialog() {
                return enable(PENALTY_DIALOG);
            }

            public Builder penaltyDeath() {
                return enable(PENALTY_DEATH);
            }

            private Builder enable(int mask) {
                mFlags |= mask;
                return this;
            }

            private Builder disable(int mask) {
                mFlags &= ~mask;
                return this;
            }

            public GalleryPolicy build() {
                // detection without any penalty falls back to logging
                if (mFlags != 0 && (mFlags & PENALTY_MASK) == 0) {
                    // Example: new Builder().detectDbQuery().build() has mFlags 0x1 with no
                    // penalty bit, so PENALTY_LOG is added and the mask becomes 0x01000001. A zero
                    // mask stays zero.
                    penaltyLog();
                }
                if (mThreadName == null) {
                    // The resolved name and any added log penalty are written into the builder
                    // itself, so a later build call on it reuses them.
                    Thread current = Thread.currentThread();
                    mThreadName = current.getName();
                }
                return new GalleryPolicy(mThreadName, mFlags);
            }
        }

        @Override
        public String toString() {
            return "[GalleryPolicy; mask=" + flag + "]";
        }
    }

    public static final int MAGIC_TWENTYFOUR = 24;
}
