/*
 * Stand-in for the data bus SDK's IFileReceiveListener (com.huawei.hwddmp.sessionservice): told when
 * a session has received files.
 */

package com.huawei.hwddmp.sessionservice;

/**
 * Files received over a session.
 */
public interface IFileReceiveListener {
    void onReceiveFileFinished(Session session, String[] files);
}
