/*
 * Stand-in for the UI kit's HwSubTabListener (com.huawei.uikit.hwsubtab.widget): told when a
 * sub tab is selected, unselected or tapped again.
 */

package com.huawei.uikit.hwsubtab.widget;

import androidx.fragment.app.FragmentTransaction;

/**
 * Selection changes of sub tabs; the transaction is null here (tabs do not switch fragments
 * themselves).
 */
public interface HwSubTabListener {
    void onSubTabSelected(HwSubTab subTab, FragmentTransaction transaction);

    void onSubTabUnselected(HwSubTab subTab, FragmentTransaction transaction);

    void onSubTabReselected(HwSubTab subTab, FragmentTransaction transaction);
}
