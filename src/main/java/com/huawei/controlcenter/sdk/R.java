package com.huawei.controlcenter.sdk;

/**
 * 资源文件的类
 */
public final class R {
    private R() {}

    /**
     * string class
     */
    public static final class string {
        public static final int app_name = 2131886195;

        private string() {}
    }
}
