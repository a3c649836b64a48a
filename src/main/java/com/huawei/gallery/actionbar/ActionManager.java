/*
 * Registry that maps each Action to one Presenter and dispatches actions to it. support registers
 * a presenter, wires it to an optional view and model and returns the manager so calls can chain.
 * doAction looks up the presenter and calls it with or without a Params bag. params() creates that
 * bag of named values and tags it with this manager.
 */
package com.huawei.gallery.actionbar;

import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.contracts.ActionContract.Model;
import com.huawei.gallery.contracts.ActionContract.Presenter;
import com.huawei.gallery.contracts.ActionContract.View;

import java.util.HashMap;
import java.util.Map;

public final class ActionManager {

    private static final String TAG = "ActionManager";
    public static final String KEY_SHARE_ITEM = "share-item";
    public static final String KEY_PATH_LIST = "path-list";
    public static final String KEY_MEDIA_SET_OBJ = "media-set-obj";
    public static final String KEY_INTENT_CHOOSER = "intent-chooser";
    public static final String KEY_SELECTION_MANAGER = "selection-manager";
    private static final int DEFAULT_MAP_SIZE = 15;
    /**
     * Holds at most one presenter per action; registering the same action again replaces the
     * earlier entry.
     */
    private Map<Action, Presenter> mPresenter = new HashMap<>(DEFAULT_MAP_SIZE);

    public ActionManager support(Action action, Presenter presenter) {
        return support(action, presenter, null);
    }

    public ActionManager support(Action action, Presenter presenter, View view) {
        return support(action, presenter, view, null);
    }

    public ActionManager support(Action action, Presenter presenter, View view, Model model) {
        // A presenter already in the map is only logged; the put below still overwrites it.
        Presenter p = mPresenter.get(action);
        if (p != null) {
            GalleryLog.debug(TAG, "already has presenter for " + action);
        }

        // A null presenter leaves the map unchanged, keeping any earlier presenter, and the
        // manager is returned for chaining.
        if (presenter == null) {
            GalleryLog.debug(TAG, "create presenter failed for " + action);
            return this;
        }
        mPresenter.put(action, presenter);
        if (view != null) {
            view.setPresenter(presenter);
        }
        // Called even when view or model is null, so the presenter must tolerate null for both.
        presenter.setView(view);
        presenter.setModel(model);
        return this;
    }

    public Params params() {
        return new Params(this);
    }

    public void doAction(Action action) {
        Presenter presenter = mPresenter.get(action);
        if (presenter != null) {
            presenter.doAction();
        } else {
            // An unregistered action is logged and otherwise ignored; no exception is thrown.
            GalleryLog.warning(TAG, "don't support action: " + action);
        }
    }

    public void doAction(Action action, Params params) {
        Presenter presenter = mPresenter.get(action);
        if (presenter != null) {
            presenter.doAction(params);
        } else {
            GalleryLog.warning(TAG, "don't support action: " + action);
        }
    }

    public static class Params {

        private ActionManager mManager;
        private Map<String, Object> mParams = new HashMap<>(DEFAULT_MAP_SIZE);

        private Params(ActionManager manager) {
            mManager = manager;
        }

        /**
         * A repeated key overwrites the earlier value; returns this so calls chain.
         */
        public Params with(String key, Object obj) {
            mParams.put(key, obj);
            return this;
        }

        /**
         * The result type is inferred from the caller's assignment; a missing key returns null.
         */
        public <T> T get(String key) {
            return (T) mParams.get(key);
        }

        public boolean containsKey(String key) {
            return mParams.containsKey(key);
        }

        /**
         * Returns the manager that created this bag.
         */
        public ActionManager actor() {
            return mManager;
        }
    }
}
