package com.jalnoza.android;

/**
 * String resource IDs, not text. getString picks the text for the current locale, so translations
 * and wording changes need no edit in this class. Some names are shared with other resource
 * classes: jr_shared, jr_sign_out_button and jr_preview_label also exist in R$id with different
 * values, and jr_preview_label in R$color and R$dimen as well.
 */
public final class R$string {
        public static final int jr_about_URL = 2131361800;
        public static final int jr_about_button_ok = 2131361801;
        public static final int jr_about_menu_item = 2131361798;
        public static final int jr_about_title = 2131361799;
        public static final int jr_calculating_remaining_characters = 2131361813;
        public static final int jr_cancel = 2131361855;
        public static final int jr_capture_signin_view_button_title = 2131361844;
        public static final int jr_capture_signin_view_password_hint = 2131361845;
        public static final int jr_capture_signin_view_signing_in = 2131361850;
        public static final int jr_capture_signin_view_username_hint = 2131361846;
        public static final int jr_capture_trad_signin_bad_password = 2131361847;
        public static final int jr_capture_trad_signin_dialog_title = 2131361849;
        public static final int jr_capture_trad_signin_unrecognized_error = 2131361848;
        public static final int jr_choose_email_handler = 2131361818;
        public static final int jr_connect_share_button_text = 2131361828;
        public static final int jr_default_email_share_subject = 2131361819;
        public static final int jr_desktop_browser_ua = 2131361834;
        public static final int jr_dialog_dismiss = 2131361797;
        public static final int jr_dialog_network_error = 2131361832;
        public static final int jr_dialog_ok = 2131361796;
        public static final int jr_email_button_text = 2131361826;
        public static final int jr_error_generic_sharing = 2131361823;
        public static final int jr_error_linkedin_too_long = 2131361822;
        public static final int jr_error_twitter_no_duplicates_allowed = 2131361821;
        public static final int jr_facebook_limit_reached = 2131361857;

        public static final int jr_git_describe = 2131361792;
        public static final int jr_getconfig_network_failure_message = 2131361840;
        public static final int jr_getconfig_parse_error_message = 2131361841;
        public static final int jr_info_text = 2131361856;
        public static final int jr_landing_bad_input_long = 2131361807;
        public static final int jr_landing_bad_user_input = 2131361806;
        public static final int jr_landing_default_custom_title = 2131361810;
        public static final int jr_landing_signin_button_text = 2131361809;
        public static final int jr_landing_switch_account_button_text = 2131361808;
        public static final int jr_menu_item_refresh = 2131361833;
        public static final int jr_merge_flow_default_dialog_message = 2131361853;
        public static final int jr_merge_flow_default_dialog_title = 2131361852;
        public static final int jr_merge_flow_default_merge_button = 2131361854;
        public static final int jr_no_configured_social_providers = 2131361830;
        public static final int jr_no_social_providers = 2131361820;
        public static final int jr_please_enter_text = 2131361814;
        public static final int jr_powered_by = 2131361793;
        public static final int jr_preview = 2131361817;
        public static final int jr_problem_sharing = 2131361842;
        public static final int jr_progress_loading = 2131361794;
        public static final int jr_progress_sharing = 2131361795;
        public static final int jr_provider_list_empty = 2131361803;
        public static final int jr_provider_list_title = 2131361802;
        public static final int jr_provider_sign_in_with = 2131361805;
        public static final int jr_provider_spinner_prompt = 2131361812;
        public static final int jr_provider_unknown = 2131361804;
        public static final int jr_publish_activity_title = 2131361811;
        public static final int jr_share_button_text = 2131361829;
        public static final int jr_shared = 2131361816;
        public static final int jr_shortening_url = 2131361815;
        public static final int jr_sign_out_button = 2131361825;
        public static final int jr_sign_out_dialog = 2131361824;
        public static final int jr_sms_button_text = 2131361827;
        public static final int jr_traditional_account_name = 2131361851;
        public static final int jr_user_profile_default_name = 2131361831;
        public static final int jr_webview_bad_user_input_message = 2131361837;
        public static final int jr_webview_bad_user_input_title = 2131361839;
        public static final int jr_webview_error_dialog_msg = 2131361835;
        public static final int jr_webview_error_dialog_title = 2131361836;
        public static final int jr_webview_generic_auth_error_message = 2131361838;
        public static final int jr_welcome_back_message = 2131361843;
        public static final int msg_from_renritec = 2131361858;
}
