package com.jalnoza.android;

public final class R$styleable {
        /**
         * This array must hold the same value as R$attr.jr_color. ColorButton_jr_color gives that
         * attribute's position, 0, in the array and in the TypedArray built from it.
         */
        public static final int[] ColorButton = { 2130771968 };
        public static final int ColorButton_jr_color = 0;
}
