package com.huawei.android.hicloud.sync;

public final class R {
    private R() {
    }

    /**
     * 颜色值
     */
    public static final class color {
        private color() {
        }

        public static final int hisync_sdk_emui_accent = 0x7f060303;
        public static final int hisync_sdk_emui_black = 0x7f060304;
        public static final int hisync_sdk_emui_color_1 = 0x7f060305;
        public static final int hisync_sdk_emui_color_10 = 0x7f060306;
        public static final int hisync_sdk_emui_color_11 = 0x7f060307;
        public static final int hisync_sdk_emui_color_2 = 0x7f060308;
        public static final int hisync_sdk_emui_color_3 = 0x7f060309;
        public static final int hisync_sdk_emui_color_4 = 0x7f06030a;
        public static final int hisync_sdk_emui_color_5 = 0x7f06030b;
        public static final int hisync_sdk_emui_color_6 = 0x7f06030c;
        public static final int hisync_sdk_emui_color_7 = 0x7f06030d;
        public static final int hisync_sdk_emui_color_8 = 0x7f06030e;
        public static final int hisync_sdk_emui_color_9 = 0x7f06030f;
        public static final int hisync_sdk_emui_color_gray_1 = 0x7f060310;
        public static final int hisync_sdk_emui_color_gray_10 = 0x7f060311;
        public static final int hisync_sdk_emui_color_gray_2 = 0x7f060312;
        public static final int hisync_sdk_emui_color_gray_3 = 0x7f060313;
        public static final int hisync_sdk_emui_color_gray_4 = 0x7f060314;
        public static final int hisync_sdk_emui_color_gray_5 = 0x7f060315;
        public static final int hisync_sdk_emui_color_gray_6 = 0x7f060316;
        public static final int hisync_sdk_emui_color_gray_7 = 0x7f060317;
        public static final int hisync_sdk_emui_color_gray_8 = 0x7f060318;
        public static final int hisync_sdk_emui_color_gray_9 = 0x7f060319;
        public static final int hisync_sdk_emui_functional_blue = 0x7f06031a;
        public static final int hisync_sdk_emui_functional_green = 0x7f06031b;
        public static final int hisync_sdk_emui_functional_red = 0x7f06031c;
        public static final int hisync_sdk_emui_primary = 0x7f06031d;
        public static final int hisync_sdk_emui_white = 0x7f06031e;
        public static final int hisync_sdk_hwbutton_pressed = 0x7f06031f;
        public static final int upsdk_black = 0x7f0605dc;
    }

    /**
     * dp单位值
     */
    public static final class dimen {
        private dimen() {
        }

        public static final int hisync_sdk_download_bar_height = 0x7f0702c9;
        public static final int hisync_sdk_download_bar_item_icon_size = 0x7f0702ca;
        public static final int hisync_sdk_download_bar_item_min_text = 0x7f0702cb;
        public static final int hisync_sdk_download_bar_item_text = 0x7f0702cc;
        public static final int hisync_sdk_emui_master_body_1 = 0x7f0702cd;
        public static final int hisync_sdk_emui_master_body_2 = 0x7f0702ce;
        public static final int hisync_sdk_emui_master_caption_1 = 0x7f0702cf;
        public static final int hisync_sdk_emui_master_caption_2 = 0x7f0702d0;
        public static final int hisync_sdk_emui_master_display_1 = 0x7f0702d1;
        public static final int hisync_sdk_emui_master_display_2 = 0x7f0702d2;
        public static final int hisync_sdk_emui_master_display_3 = 0x7f0702d3;
        public static final int hisync_sdk_emui_master_display_4 = 0x7f0702d4;
        public static final int hisync_sdk_emui_master_display_5 = 0x7f0702d5;
        public static final int hisync_sdk_emui_master_subtitle = 0x7f0702d6;
        public static final int hisync_sdk_emui_master_title_1 = 0x7f0702d7;
        public static final int hisync_sdk_emui_master_title_2 = 0x7f0702d8;
        public static final int hisync_sdk_linespacing_l = 0x7f0702d9;
        public static final int hisync_sdk_linespacing_m = 0x7f0702da;
        public static final int hisync_sdk_linespacing_s = 0x7f0702db;
        public static final int hisync_sdk_margin_l = 0x7f0702dc;
        public static final int hisync_sdk_margin_m = 0x7f0702dd;
        public static final int hisync_sdk_margin_s = 0x7f0702de;
        public static final int hisync_sdk_margin_xl = 0x7f0702df;
        public static final int hisync_sdk_margin_xs = 0x7f0702e0;
        public static final int hisync_sdk_padding_l = 0x7f0702e1;
        public static final int hisync_sdk_padding_m = 0x7f0702e2;
        public static final int hisync_sdk_padding_s = 0x7f0702e3;
        public static final int hisync_sdk_padding_xl = 0x7f0702e4;
        public static final int hisync_sdk_padding_xs = 0x7f0702e5;
        public static final int hisync_sdk_radius_l = 0x7f0702e6;
        public static final int hisync_sdk_radius_m = 0x7f0702e7;
        public static final int hisync_sdk_radius_s = 0x7f0702e8;
    }

    /**
     * drawable资源
     */
    public static final class drawable {
        private drawable() {
        }

        public static final int cancel_download = 0x7f08009d;
        public static final int cancel_download9 = 0x7f08009e;
        public static final int img_text_dot_gray = 0x7f080479;
        public static final int upsdk_btn_emphasis_normal_layer = 0x7f080538;
    }

    /**
     * layout布局
     */
    public static final class layout {
        private layout() {
        }

        public static final int up_hisync_dialog = 0x7f0d022c;
        public static final int up_hisync_download_dialog = 0x7f0d022d;
    }

    /**
     * id号
     */
    public static final class id {
        private id() {
        }

        public static final int cancel_download = 0x7f0a0137;
        public static final int hisync_agreement_icon_1 = 0x7f0a0304;
        public static final int up_hisync_dialog_content = 0x7f0a0685;
        public static final int up_hisync_dialog_content_tip = 0x7f0a0686;
        public static final int up_hisync_download_dialog_content = 0x7f0a0687;
        public static final int up_hisync_download_dialog_progress = 0x7f0a0688;
        public static final int up_hisync_download_dialog_progress_text = 0x7f0a0689;
    }

    /**
     * 字符串类型
     */
    public static final class string {
        private string() {
        }

        public static final int application_sign = 0x7f120075;
        public static final int hi_cloud_sign = 0x7f120465;
        public static final int hisync_sdk_Emotion_B = 0x7f120484;
        public static final int hisync_sdk_Emotion_GB = 0x7f120485;
        public static final int hisync_sdk_Emotion_KB = 0x7f120486;
        public static final int hisync_sdk_Emotion_MB = 0x7f120487;
        public static final int hisync_sdk_Emotion_PB = 0x7f120488;
        public static final int hisync_sdk_Emotion_TB = 0x7f120489;
        public static final int hisync_sdk_cloud_app_name = 0x7f12048a;
        public static final int hisync_sdk_download_app_fail = 0x7f12048b;
        public static final int hisync_sdk_download_cancle_alert = 0x7f12048c;
        public static final int hisync_sdk_download_stop_btn = 0x7f12048d;
        public static final int hisync_sdk_install_cancle = 0x7f12048e;
        public static final int hisync_sdk_progress_show = 0x7f12048f;
        public static final int hisync_sdk_server_error = 0x7f120490;
        public static final int up_hisync_dialog_btn_cancel = 0x7f1207da;
        public static final int up_hisync_dialog_btn_install = 0x7f1207db;
        public static final int up_hisync_dialog_content = 0x7f1207dc;
        public static final int up_hisync_dialog_content_tip = 0x7f1207dd;
        public static final int up_hisync_download_dialog = 0x7f1207de;
    }

    /**
     * 样式类型
     */
    public static final class style {
        private style() {
        }

        public static final int updateDialog = 0x7f130470;
    }

    /**
     * xml文件类型
     */
    public static final class xml {
        private xml() {
        }

        public static final int application_sign = 0x7f160000;
        public static final int hi_cloud_sign = 0x7f160003;
    }
}
