/*
 * An activity that declares nothing of its own and keeps only the behaviour it inherits from
 * FragmentActivity.
 */
package com.huawei.gallery.license;

import androidx.fragment.app.FragmentActivity;

public class EmptyLicenseActivity extends FragmentActivity {
}
