/*
 * Stand-in for the device framework's UserHandleEx (com.huawei.android.os): the user of this process
 * and handles of other users, worked out from uids (one range of uids per user).
 */

package com.huawei.android.os;

import android.os.Process;
import android.os.UserHandle;

/**
 * User handles of the device framework.
 */
public final class UserHandleEx {
    private static final int PER_USER_RANGE = 100000;

    /** The system user (user 0). */
    public static final UserHandle SYSTEM = getUserHandle(0);

    private UserHandleEx() {
    }

    public static int myUserId() {
        return Process.myUid() / PER_USER_RANGE;
    }

    public static UserHandle getUserHandle(int userId) {
        return UserHandle.getUserHandleForUid(userId * PER_USER_RANGE);
    }
}
