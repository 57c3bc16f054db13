package com.jalnoza.android;

/**
 * Custom attribute IDs. These are compile-time constants, so callers hold a copy of each value,
 * and changing one means recompiling every user.
 */
public final class R$attr {
        public static final int jrCustomLandingRootViewStyle = 2130771970;
        public static final int jrCustomLandingStyle = 2130771969;
        public static final int jrPublishTriangleResource = 2130771971;
        public static final int jrPublishTriangleVisibility = 2130771972;

        // Used by ColorButton
        public static final int jr_color = 2130771968;
}
