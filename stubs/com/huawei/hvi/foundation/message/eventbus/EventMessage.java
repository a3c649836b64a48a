/*
 * Stand-in for the hvi foundation SDK's bus message (com.huawei.hvi.foundation.message.eventbus
 * .EventMessage).
 */

package com.huawei.hvi.foundation.message.eventbus;

import android.os.Bundle;

/**
 * An action with extras, posted on the event bus.
 */
public class EventMessage {
    private String action;

    private final Bundle extras = new Bundle();

    public String getAction() {
        return action;
    }

    public EventMessage setAction(String action) {
        this.action = action;
        return this;
    }

    public Bundle getExtras() {
        return extras;
    }

    public EventMessage putExtras(Bundle bundle) {
        if (bundle != null) {
            extras.putAll(bundle);
        }
        return this;
    }
}
