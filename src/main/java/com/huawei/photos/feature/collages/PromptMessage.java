/*
 * Holds a string resource id, optional format arguments and a quantity, and getString turns them
 * into display text. The constructor used sets the type. The one-argument form ends as NORMAL with
 * an empty list, the two-argument form as NORMAL_WITH_ARGS, and the three-argument form keeps the
 * PLURAL default.
 */
package com.huawei.photos.feature.collages;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PromptMessage {
    private int mCount;

    private List<Object> mArgs;

    private int mResId;

    private MessageType mType = MessageType.PLURAL;

    public PromptMessage(int resId) {
        this(resId, new ArrayList());
        // The chained constructor sets NORMAL_WITH_ARGS first. This assignment runs after it and
        // overrides the type to NORMAL.
        this.mType = MessageType.NORMAL;
    }

    public PromptMessage(int resId, List<Object> args) {
        // Count is 0 here because only PLURAL messages read it.
        this(resId, 0, args);
        this.mType = MessageType.NORMAL_WITH_ARGS;
    }

    public PromptMessage(int resId, int count, List<Object> args) {
        this.mResId = resId;
        this.mCount = count;
        this.mArgs = args;
    }

    public MessageType getType() {
        return this.mType;
    }

    public int getResId() {
        return this.mResId;
    }

    public List<Object> getArgs() {
        return this.mArgs;
    }

    public int getCount() {
        return this.mCount;
    }

    public enum MessageType {
        NORMAL,
        NORMAL_WITH_ARGS,
        PLURAL;
    }

    public static String getString(Resources resources, PromptMessage promptMessage) {
        // Returns an empty string when either argument is null, which callers can test with
        // TextUtils.isEmpty.
        if (resources == null || promptMessage == null) {
            return "";
        }
        switch (promptMessage.getType()) {
            case NORMAL:
            case NORMAL_WITH_ARGS:
                // NORMAL and NORMAL_WITH_ARGS share one path. A null or empty list uses the plain
                // lookup; otherwise the args are formatted into the resource string.
                if (promptMessage.getArgs() == null || promptMessage.getArgs().size() == 0) {
                    return resources.getString(promptMessage.getResId());
                }
                return resources.getString(promptMessage.getResId(), promptMessage.getArgs().toArray());
            case PLURAL:
                // The plural form is chosen by count, so a count of 3 selects the resource's
                // "other" form in English. Any args are then formatted with Locale.ROOT rather
                // than the device locale.
                String message = resources.getQuantityString(promptMessage.getResId(), promptMessage.getCount());
                if (promptMessage.getArgs() == null || promptMessage.getArgs().size() == 0) {
                    return message;
                }
                return String.format(Locale.ROOT, message, promptMessage.getArgs().toArray());
            default:
                return "";
        }
    }
}
