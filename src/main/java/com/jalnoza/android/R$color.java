package com.jalnoza.android;

/**
 * Color resource IDs, not colors. The actual color is looked up through Resources at run time.
 * Each constant is inlined into its callers, so changing a value means recompiling them.
 */
public final class R$color {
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
