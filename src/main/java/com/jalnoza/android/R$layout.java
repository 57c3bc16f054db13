package com.jalnoza.android;

/**
 * Layout resource IDs, used to inflate views. Each constant is inlined into its callers at compile
 * time, so changing a value means recompiling every class that uses it.
 */
public final class R$layout {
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
