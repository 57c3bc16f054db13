package com.jalnoza.android;

/**
 * Menu resource IDs, passed to a MenuInflater. Individual menu items have their own IDs, and those
 * live in R$id, not here.
 */
public final class R$menu {
        public static final int jr_about_menu = 2131558405;
        public static final int jr_provider_listview_row_menu = 2131558406;
}
