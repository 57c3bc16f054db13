package com.jalnoza.android;

/**
 * Style and theme IDs. A style name that contains dots shows up here with underscores, for example
 * Theme_Jalnoza_Dialog, so a name search in the resource files should use dots.
 */
public final class R$style {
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
