package com.huawei.hvi.ability.component.install;

import androidx.core.content.FileProvider;

/**
 * Shares APK files with the installer under the "<package>.apk.fileProvider" authority.
 */
public class ApkFileProvider extends FileProvider {
}
