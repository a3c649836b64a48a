/*
 * Contract for a policy that clears one sync control and returns its continue flag bits, or 0.
 */
package com.huawei.gallery.photoloadstatus;

public interface IgnoreControlInterface {
    int onContinue();
}
