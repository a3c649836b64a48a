/*
 * Stand-in for the data bus SDK's IFileSendListener (com.huawei.hwddmp.sessionservice): told when a
 * session has sent a file.
 */

package com.huawei.hwddmp.sessionservice;

/**
 * Result of a file send.
 */
public interface IFileSendListener {
    void onSendFileFinished(Session session, int result, String srcPath);
}
