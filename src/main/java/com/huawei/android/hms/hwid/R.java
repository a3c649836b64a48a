package com.huawei.android.hms.hwid;

public final class R {

    public static final class attr {
        public static final int hwid_button_theme = 2130969353;
        public static final int hwid_color_policy = 2130969354;
        public static final int hwid_corner_radius = 2130969355;
        private attr() {
        }
    }

    public static final class color {
        public static final int emui_color_gray_1 = 2131100060;
        public static final int emui_color_gray_10 = 2131100061;
        public static final int emui_color_gray_7 = 2131100067;
        public static final int hwid_auth_button_color_black = 2131100576;
        public static final int hwid_auth_button_color_blue = 2131100577;
        public static final int hwid_auth_button_color_border = 2131100578;
        public static final int hwid_auth_button_color_gray = 2131100579;
        public static final int hwid_auth_button_color_red = 2131100580;
        public static final int hwid_auth_button_color_text_black = 2131100581;
        public static final int hwid_auth_button_color_text_white = 2131100582;
        public static final int hwid_auth_button_color_white = 2131100583;
        public static final int upsdk_color_gray_1 = 2131101149;
        public static final int upsdk_color_gray_10 = 2131101150;
        public static final int upsdk_color_gray_7 = 2131101151;
        private color() {
        }
    }

    public static final class dimen {
        public static final int upsdk_margin_l = 2131167226;
        public static final int upsdk_margin_m = 2131167227;
        public static final int upsdk_margin_xs = 2131167228;
        public static final int upsdk_master_body_2 = 2131167229;
        public static final int upsdk_master_subtitle = 2131167230;
        private dimen() {
        }
    }

    public static final class drawable {
        public static final int hwid_auth_button_background = 2131231255;
        public static final int hwid_auth_button_normal = 2131231256;
        public static final int hwid_auth_button_round_black = 2131231257;
        public static final int hwid_auth_button_round_normal = 2131231258;
        public static final int hwid_auth_button_round_white = 2131231259;
        public static final int hwid_auth_button_white = 2131231260;
        public static final int upsdk_btn_emphasis_normal_layer = 2131232056;
        public static final int upsdk_cancel_bg = 2131232057;
        public static final int upsdk_cancel_normal = 2131232058;
        public static final int upsdk_cancel_pressed_bg = 2131232059;
        public static final int upsdk_third_download_bg = 2131232060;
        private drawable() {
        }
    }

    public static final class id {
        public static final int action = 2131361855;
        public static final int allsize_textview = 2131362015;
        public static final int appsize_textview = 2131362025;
        public static final int cancel_bg = 2131362101;
        public static final int cancel_imageview = 2131362104;
        public static final int content_layout = 2131362185;
        public static final int content_textview = 2131362191;
        public static final int divider = 2131362325;
        public static final int download_info_progress = 2131362333;
        public static final int enable_service_text = 2131362386;
        public static final int hms_message_text = 2131362565;
        public static final int hms_progress_bar = 2131362566;
        public static final int hms_progress_text = 2131362567;
        public static final int hwid_button_theme_full_title = 2131362577;
        public static final int hwid_button_theme_no_title = 2131362578;
        public static final int hwid_color_policy_black = 2131362579;
        public static final int hwid_color_policy_blue = 2131362580;
        public static final int hwid_color_policy_gray = 2131362581;
        public static final int hwid_color_policy_red = 2131362582;
        public static final int hwid_color_policy_white = 2131362583;
        public static final int hwid_color_policy_white_with_border = 2131362584;
        public static final int hwid_corner_radius_large = 2131362585;
        public static final int hwid_corner_radius_medium = 2131362586;
        public static final int hwid_corner_radius_small = 2131362587;
        public static final int name_layout = 2131362904;
        public static final int name_textview = 2131362905;
        public static final int scroll_layout = 2131363161;
        public static final int size_layout = 2131363231;
        public static final int third_app_dl_progress_text = 2131363344;
        public static final int third_app_dl_progressbar = 2131363345;
        public static final int third_app_warn_text = 2131363346;
        public static final int version_layout = 2131363470;
        public static final int version_textview = 2131363471;
        private id() {
        }
    }

    public static final class layout {
        public static final int activity_endisable_service = 2131558430;
        public static final int hms_download_progress = 2131558547;
        public static final int upsdk_app_dl_progress_dialog = 2131558958;
        public static final int upsdk_ota_update_view = 2131558959;
        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131886195;
        public static final int hms_abort = 2131887249;
        public static final int hms_abort_message = 2131887250;
        public static final int hms_bindfaildlg_message = 2131887251;
        public static final int hms_bindfaildlg_title = 2131887252;
        public static final int hms_cancel = 2131887253;
        public static final int hms_check_failure = 2131887254;
        public static final int hms_checking = 2131887255;
        public static final int hms_confirm = 2131887256;
        public static final int hms_download_failure = 2131887257;
        public static final int hms_download_no_space = 2131887258;
        public static final int hms_download_retry = 2131887259;
        public static final int hms_downloading_loading = 2131887260;
        public static final int hms_install = 2131887261;
        public static final int hms_install_message = 2131887262;
        public static final int hms_retry = 2131887264;
        public static final int hms_update = 2131887266;
        public static final int hms_update_continue = 2131887267;
        public static final int hms_update_message = 2131887268;
        public static final int hms_update_message_new = 2131887269;
        public static final int hms_update_nettype = 2131887270;
        public static final int hms_update_title = 2131887271;
        public static final int hwid_huawei_login_button_text = 2131887282;
        public static final int upsdk_app_download_info_new = 2131888099;
        public static final int upsdk_app_download_installing = 2131888100;
        public static final int upsdk_app_size = 2131888101;
        public static final int upsdk_app_version = 2131888102;
        public static final int upsdk_appstore_install = 2131888103;
        public static final int upsdk_cancel = 2131888104;
        public static final int upsdk_checking_update_prompt = 2131888105;
        public static final int upsdk_choice_update = 2131888106;
        public static final int upsdk_detail = 2131888107;
        public static final int upsdk_getting_message_fail_prompt_toast = 2131888108;
        public static final int upsdk_no_available_network_prompt_toast = 2131888110;
        public static final int upsdk_ota_app_name = 2131888111;
        public static final int upsdk_ota_cancel = 2131888112;
        public static final int upsdk_ota_force_cancel_new = 2131888113;
        public static final int upsdk_ota_notify_updatebtn = 2131888114;
        public static final int upsdk_ota_title = 2131888115;
        public static final int upsdk_storage_utils = 2131888116;
        public static final int upsdk_store_url = 2131888117;
        public static final int upsdk_third_app_dl_cancel_download_prompt_ex = 2131888118;
        public static final int upsdk_third_app_dl_install_failed = 2131888119;
        public static final int upsdk_third_app_dl_sure_cancel_download = 2131888120;
        public static final int upsdk_update_check_no_new_version = 2131888121;
        private string() {
        }
    }

    public static final class styleable {
        public static final int[] HuaweiIdAuthButton = {2130969353, 2130969354, 2130969355};
        public static final int HuaweiIdAuthButton_hwid_button_theme = 0;
        public static final int HuaweiIdAuthButton_hwid_color_policy = 1;
        public static final int HuaweiIdAuthButton_hwid_corner_radius = 2;
        private styleable() {
        }
    }

    private R() {
    }
}
