package com.huawei.hiai.vision;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131886195;

        private string() {
        }
    }
}
