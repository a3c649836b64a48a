/*
 * Declares one factory method that turns an action bar type into an optional action bar state.
 */
package com.huawei.gallery.actionbar.controller.builder;

import com.huawei.gallery.actionbar.ActionBarStateBase;

import java.util.Optional;

public abstract class ActionBarStateBaseBuilder {
    public abstract Optional<ActionBarStateBase> createActionBaseState(int actionBarType);
}
