package com.jalnoza.android;

/**
 * Drawable resource IDs. Several drawable names also appear in other resource classes with
 * different values. For example, jr_check_mark is both a drawable here and a view ID in R$id, so
 * make sure a call takes the constant from the class it expects.
 */
public final class R$drawable {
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
