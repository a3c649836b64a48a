/*
 * Callback contracts for delete animations: a listener is handed a callback that reports whether
 * deletion finished, how many items are deleted, and a skip count for a given scroll value.
 */
package com.huawei.gallery.anim;

public class DeleteAnimationHelper {
    public interface DeleteAnimationCallBack {
        public boolean isDeleteFinished();

        public int deleteNum();

        public int skipDeleteNum(int scroll);
    }

    public interface DeleteAnimationListener {
        public void setDeleteItemCallback(DeleteAnimationCallBack callBack);
    }
}
