package com.jalnoza.android;

public final class R {
    /**
     * Custom attribute IDs. These are compile-time constants, so callers hold a copy of each value,
     * and changing one means recompiling every user.
     */
    public static final class attr {
        public static final int jrCustomLandingRootViewStyle = 2130771970;
        public static final int jrCustomLandingStyle = 2130771969;
        public static final int jrPublishTriangleResource = 2130771971;
        public static final int jrPublishTriangleVisibility = 2130771972;

        // Used by ColorButton
        public static final int jr_color = 2130771968;
    }

    /**
     * Color resource IDs, not colors. The actual color is looked up through Resources at run time.
     * Each constant is inlined into its callers, so changing a value means recompiling them.
     */
    public static final class color {
        public static final int jr_jalnoza_darkblue = 2131099649;
        public static final int jr_jalnoza_darkblue_lightened = 2131099651;
        public static final int jr_jalnoza_darkblue_medium = 2131099648;
        public static final int jr_jalnoza_lightblue = 2131099652;
        public static final int jr_jalnoza_mediumblue_100percent = 2131099654;
        public static final int jr_medium_grey = 2131099657;
        public static final int jr_powered_by_text = 2131099655;
        public static final int jr_preview_label = 2131099656;
        public static final int jr_preview_outer_grey_bg_rect = 2131099658;
        public static final int jr_some_other_blue = 2131099650;
        public static final int jr_text_color_hint = 2131099653;
    }

    /**
     * Dimension resource IDs, not sizes. Resources.getDimension or getDimensionPixelSize turns each
     * one into pixels for the current device configuration. That lets text and padding sizes vary per
     * screen while these constants stay fixed. Like every field here, they are inlined at compile time
     * into the code that uses them.
     */
    public static final class dimen {
        public static final int jr_button_text_size = 2131165185;
        public static final int jr_renritec_msg_text_size = 2131165205;
        public static final int jr_character_count_size = 2131165187;
        public static final int jr_edit_text_size = 2131165184;
        public static final int jr_media_content_description_size = 2131165189;
        public static final int jr_media_content_title_size = 2131165188;
        public static final int jr_media_icon_size = 2131165190;
        public static final int jr_powered_by_text_size = 2131165186;
        public static final int jr_preview_border_padding = 2131165196;
        public static final int jr_preview_box_border_inset = 2131165195;
        public static final int jr_preview_box_border_padding_top = 2131165194;
        public static final int jr_preview_label_padding = 2131165192;
        public static final int jr_preview_label_paddingLeft = 2131165197;
        public static final int jr_preview_label_size = 2131165193;
        public static final int jr_preview_text_size = 2131165191;
        public static final int jr_profile_pic_size = 2131165200;
        public static final int jr_provider_icon_size = 2131165199;
        public static final int jr_share_button_size = 2131165203;
        public static final int jr_shared_text_size = 2131165204;
        public static final int jr_signout_button_text_size = 2131165202;
        public static final int jr_tagline_size = 2131165198;
        public static final int jr_username_text_size = 2131165201;
    }

    /**
     * Drawable resource IDs. Several drawable names also appear in other resource classes with
     * different values. For example, jr_check_mark is both a drawable here and a view ID in R.id, so
     * make sure a call takes the constant from the class it expects.
     */
    public static final class drawable {
        public static final int actionbartopbg = 2130837590;
        public static final int button_actionbar = 2130837600;
        public static final int jalnoza_box = 2130837695;
        public static final int jr_bg_provider_activity_info = 2130837696;
        public static final int jr_bg_publish_preview = 2130837697;
        public static final int jr_bg_publish_preview_border = 2130837698;
        public static final int jr_check_mark = 2130837699;
        public static final int jr_email_sms_tab_indicator = 2130837700;
        public static final int jr_ic_menu_about = 2130837701;
        /**
         * The jr_icon_, jr_icon_bw_ and jr_logo_ families do not line up one to one.
         * jr_icon_googleplus and jr_icon_wordpress have no jr_logo_ entry, and jr_icon_openid has
         * no jr_icon_bw_ entry. Anything that pairs an icon with a logo or a black-and-white
         * variant by name has to handle the gaps.
         */
        public static final int jr_icon_aol = 2130837702;
        public static final int jr_icon_blogger = 2130837703;
        public static final int jr_icon_bw_facebook = 2130837704;
        public static final int jr_icon_bw_googleplus = 2130837705;
        public static final int jr_icon_bw_linkedin = 2130837706;
        public static final int jr_icon_bw_mail = 2130837707;
        public static final int jr_icon_bw_mail_sms = 2130837708;
        public static final int jr_icon_bw_myspace = 2130837709;
        public static final int jr_icon_bw_sms = 2130837710;
        public static final int jr_icon_bw_twitter = 2130837711;
        public static final int jr_icon_bw_yahoo = 2130837712;
        public static final int jr_icon_facebook = 2130837713;
        public static final int jr_icon_flickr = 2130837714;
        public static final int jr_icon_foursquare = 2130837715;
        public static final int jr_icon_google = 2130837716;
        public static final int jr_icon_googleplus = 2130837717;
        public static final int jr_icon_hyves = 2130837718;
        public static final int jr_icon_linkedin = 2130837719;
        public static final int jr_icon_live_id = 2130837720;
        public static final int jr_icon_livejournal = 2130837721;
        public static final int jr_icon_mail_sms = 2130837722;
        public static final int jr_icon_myopenid = 2130837723;
        public static final int jr_icon_myspace = 2130837724;
        public static final int jr_icon_netlog = 2130837725;
        public static final int jr_icon_openid = 2130837726;
        public static final int jr_icon_orkut = 2130837727;
        public static final int jr_icon_paypal = 2130837728;
        public static final int jr_icon_salesforce = 2130837729;
        public static final int jr_icon_twitter = 2130837730;
        public static final int jr_icon_unknown = 2130837731;
        public static final int jr_icon_verisign = 2130837732;
        public static final int jr_icon_vzn = 2130837733;
        public static final int jr_icon_wordpress = 2130837734;
        public static final int jr_icon_yahoo = 2130837735;
        public static final int jr_logo_aol = 2130837736;
        public static final int jr_logo_blogger = 2130837737;
        public static final int jr_logo_facebook = 2130837738;
        public static final int jr_logo_flickr = 2130837739;
        public static final int jr_logo_foursquare = 2130837740;
        public static final int jr_logo_google = 2130837741;
        public static final int jr_logo_hyves = 2130837742;
        public static final int jr_logo_linkedin = 2130837743;
        public static final int jr_logo_live_id = 2130837744;
        public static final int jr_logo_livejournal = 2130837745;
        public static final int jr_logo_myopenid = 2130837746;
        public static final int jr_logo_myspace = 2130837747;
        public static final int jr_logo_netlog = 2130837748;
        public static final int jr_logo_openid = 2130837749;
        public static final int jr_logo_orkut = 2130837750;
        public static final int jr_logo_paypal = 2130837751;
        public static final int jr_logo_salesforce = 2130837752;
        public static final int jr_logo_twitter = 2130837753;
        public static final int jr_logo_verisign = 2130837754;
        public static final int jr_logo_vzn = 2130837755;
        public static final int jr_logo_yahoo = 2130837756;
        public static final int jr_media60x60 = 2130837757;
        public static final int jr_profilepic_placeholder = 2130837758;
        public static final int jr_provider_list_row_arrow = 2130837759;
        public static final int jr_shape_landing_box = 2130837760;
        public static final int jr_triangle_icon = 2130837761;
        public static final int logo_object_large = 2130837767;
        public static final int logo_object_small = 2130837768;
    }

    /**
     * View and menu item IDs. Several names also exist in other resource classes with different
     * values: jr_shared and jr_sign_out_button are in R.string too, and jr_preview_label is in
     * R.color, R.dimen and R.string. Passing one of those to findViewById finds nothing or the wrong
     * view, so take these from R.id.
     */
    public static final class id {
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

    /**
     * Integer resource ID. Resources.getInteger reads the provider list text size itself, so the size
     * can change in resources without touching this constant.
     */
    public static final class integer {
        public static final int jr_provider_list_text_size = 2131296256;
    }

    /**
     * Layout resource IDs, used to inflate views. Each constant is inlined into its callers at compile
     * time, so changing a value means recompiling every class that uses it.
     */
    public static final class layout {
        public static final int jr_about_dialog = 2130903122;
        public static final int jr_capture_trad_signin = 2130903123;
        public static final int jr_fragment_host_activity = 2130903124;
        public static final int jr_provider_landing = 2130903125;
        public static final int jr_provider_listview = 2130903126;
        public static final int jr_provider_listview_row = 2130903127;
        public static final int jr_provider_webview = 2130903128;
        public static final int jr_publish = 2130903129;
        public static final int jr_publish_email_tab_content = 2130903130;
        public static final int jr_publish_provider_tab_content = 2130903131;
        public static final int jr_shared_footer = 2130903132;
    }

    /**
     * Menu resource IDs, passed to a MenuInflater. Individual menu items have their own IDs, and those
     * live in R.id, not here.
     */
    public static final class menu {
        public static final int jr_about_menu = 2131558405;
        public static final int jr_provider_listview_row_menu = 2131558406;
    }

    /**
     * String resource IDs, not text. getString picks the text for the current locale, so translations
     * and wording changes need no edit in this class. Some names are shared with other resource
     * classes: jr_shared, jr_sign_out_button and jr_preview_label also exist in R.id with different
     * values, and jr_preview_label in R.color and R.dimen as well.
     */
    public static final class string {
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

    /**
     * Style and theme IDs. A style name that contains dots shows up here with underscores, for example
     * Theme_Jalnoza_Dialog, so a name search in the resource files should use dots.
     */
    public static final class style {
        public static final int Theme_Jalnoza = 2131427329;
        public static final int Theme_Jalnoza_Dialog = 2131427328;
        public static final int Theme_Jalnoza_Dialog_Light = 2131427330;
        public static final int Theme_Jalnoza_Light = 2131427331;
        public static final int jr_about_dialog_text = 2131427338;
        public static final int jr_dialog = 2131427332;
        public static final int jr_dialog_71_percent = 2131427340;
        public static final int jr_dialog_dark = 2131427335;
        public static final int jr_dialog_phone_sized = 2131427341;
        public static final int jr_disable_title_and_action_bar_style = 2131427342;
        public static final int jr_fullscreen = 2131427333;
        public static final int jr_fullscreen_dark = 2131427336;
        public static final int jr_fullscreen_no_title = 2131427334;
        public static final int jr_fullscreen_no_title_dark = 2131427337;
        public static final int jr_progress_dialog_style = 2131427339;
    }

    public static final class styleable {
        /**
         * This array must hold the same value as R.attr.jr_color. ColorButton_jr_color gives that
         * attribute's position, 0, in the array and in the TypedArray built from it.
         */
        public static final int[] ColorButton = { 2130771968 };
        public static final int ColorButton_jr_color = 0;
    }
}
