/*
 * Keeps one Policy per thread, a set of four callbacks named for database query, update, insert
 * and delete. Every thread starts on LAX_POLICY, whose callbacks do nothing, and setPolicy swaps
 * the policy for the calling thread only.
 */
package com.huawei.gallery.common;

import java.util.Objects;

public class GalleryGuard {
    public static final Policy LAX_POLICY = new Policy() {
        @Override
        public void onInsertDatabase() {
        }

        @Override
        public void onUpdateDatabase() {
        }

        @Override
        public void onQueryDatabase() {
        }

        @Override
        public void onDeleteDatabase() {
        }
    };
    private static ThreadLocal<GalleryGuard.Policy> sPolicy = new ThreadLocal<GalleryGuard.Policy>() {
        @Override
        protected GalleryGuard.Policy initialValue() {
            return LAX_POLICY;
        }
    };

    private GalleryGuard() {
    }

    public static Policy getPolicy() {
        return sPolicy.get();
    }

    public static void setPolicy(Policy policy) {
        // Null is rejected here, and initialValue never returns null, so getPolicy never returns
        // null.
        Objects.requireNonNull(policy, "policy == null");
        sPolicy.set(policy);
    }

    public interface Policy {
        void onQueryDatabase();

        void onUpdateDatabase();

        void onInsertDatabase();

        void onDeleteDatabase();
    }
}
