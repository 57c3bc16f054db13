package com.jalnoza.android;

/**
 * View and menu item IDs. Several names also exist in other resource classes with different
 * values: jr_shared and jr_sign_out_button are in R$string too, and jr_preview_label is in
 * R$color, R$dimen and R$string. Passing one of those to findViewById finds nothing or the wrong
 * view, so take these from R$id.
 */
public final class R$id {
        public static final int button_cancel = 2131231143;
        public static final int custom_signin_button = 2131231129;
        public static final int custom_signin_cancel = 2131231130;
        public static final int gone = 2131230728;
        public static final int imageView_Tad_logo = 2131231144;
        public static final int invisible = 2131230729;
        public static final int jr_character_count_view = 2131231165;
        /**
         * This line declares three constants: jr_check_mark, jr_connect_and_share_button and
         * jr_edit_comment. A search that reads only the first name on each line will miss the
         * other two.
         */
        public static final int jr_check_mark = 2131231188;         public static final int jr_connect_and_share_button = 2131231189;         public static final int jr_edit_comment = 2131231164;
        public static final int jr_email_button = 2131231161;
        /**
         * Two constants are declared here, jr_email_sms_button_container and
         * jr_email_sms_button_layout.
         */
        public static final int jr_email_sms_button_container = 2131231160;         public static final int jr_email_sms_button_layout = 2131231158;
        public static final int jr_email_sms_edit_comment = 2131231157;
        public static final int jr_email_sms_powered_by_text = 2131231163;
        public static final int jr_empty_label = 2131231148;
        /**
         * Three constants share this line: jr_footer_text, jr_force_reauth and
         * jr_fragment_container.
         */
        public static final int jr_footer_text = 2131231190;         public static final int jr_force_reauth = 2131231267;         public static final int jr_fragment_container = 2131231132;
        public static final int jr_just_share_button = 2131231185;         public static final int jr_landing_dialog = 2131231133;
        public static final int jr_landing_edit = 2131231135;
        public static final int jr_landing_logo = 2131231134;
        public static final int jr_landing_small_signin_button = 2131231138;
        public static final int jr_landing_switch_account_button = 2131231137;
        public static final int jr_landing_welcome_label = 2131231136;
        public static final int jr_media_content_description = 2131231174;
        public static final int jr_media_content_image = 2131231172;
        public static final int jr_media_content_title = 2131231173;
        public static final int jr_media_content_view = 2131231171;
        public static final int jr_menu_about = 2131231266;
        public static final int jr_name_and_sign_out_container = 2131231181;         public static final int jr_nested_layout_mania_sunday_sunday_sunday = 2131231166;
        public static final int jr_preview_box = 2131231168;
        public static final int jr_preview_box_border = 2131231169;
        public static final int jr_preview_label = 2131231175;
        public static final int jr_preview_text_view = 2131231170;
        public static final int jr_profile_pic = 2131231180;
        public static final int jr_profile_pic_and_buttons_horizontal_layout = 2131231178;         public static final int jr_provider_icon = 2131231167;
        public static final int jr_provider_list_container = 2131231146;         public static final int jr_provider_relative_layout = 2131231139;
        public static final int jr_provider_relative_layout_dummy = 2131231140;
        public static final int jr_provider_row_layout = 2131231149;         public static final int jr_publish_fragment = 2131230721;
        public static final int jr_row_provider_arrow = 2131231152;         public static final int jr_row_provider_icon = 2131231150;
        public static final int jr_row_provider_label = 2131231151;
        public static final int jr_shared = 2131231187;         public static final int jr_shared_text_and_check_mark_horizontal_layout = 2131231186;
        public static final int jr_sign_out_button = 2131231184;
        public static final int jr_signin_fragment = 2131230720;
        public static final int jr_sms_button = 2131231162;
        public static final int jr_tab_email_sms_content = 2131231155;
        public static final int jr_tab_social_publish_content = 2131231156;
        public static final int jr_tagline = 2131231176;
        public static final int jr_triangle_icon_view = 2131231182;
        public static final int jr_triangle_icon_view_email = 2131231159;
        public static final int jr_user_name = 2131231183;
        public static final int jr_user_profile_container = 2131231179;
        public static final int jr_user_profile_information_and_share_button_container = 2131231177;
        public static final int jr_webview = 2131231153;
        public static final int jr_webview_progress = 2131231154;
        public static final int message_container = 2131231128;         public static final int password_edit = 2131231127;
        public static final int relative_layout_topBar = 2131231141;
        public static final int textView_topLabel = 2131231142;
        public static final int texview_renritec_msg = 2131231147;
        public static final int texview_jalnoza_text = 2131231145;
        public static final int trad_signin_progress = 2131231131;         public static final int username_edit = 2131231126;
        public static final int visible = 2131230730;
}
