package com.huawei.gallery.fovmode;

/* synthetic */ class FovModePluginManager$1 {
}
