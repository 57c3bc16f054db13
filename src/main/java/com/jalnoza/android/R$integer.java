package com.jalnoza.android;

/**
 * Integer resource ID. Resources.getInteger reads the provider list text size itself, so the size
 * can change in resources without touching this constant.
 */
public final class R$integer {
        public static final int jr_provider_list_text_size = 2131296256;
}
