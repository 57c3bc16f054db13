package com.jalnoza.android;

/**
 * Dimension resource IDs, not sizes. Resources.getDimension or getDimensionPixelSize turns each
 * one into pixels for the current device configuration. That lets text and padding sizes vary per
 * screen while these constants stay fixed. Like every field here, they are inlined at compile time
 * into the code that uses them.
 */
public final class R$dimen {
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
