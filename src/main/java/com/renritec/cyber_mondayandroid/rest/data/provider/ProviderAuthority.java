/*
 * Holds the base content URI on which the table classes build their own URIs.
 */
package com.renritec.cyber_mondayandroid.rest.data.provider;

import android.net.Uri;

public abstract class ProviderAuthority
{
    public static final Uri baseUri = Uri.parse("content://com.renritec.cyber_mondayandroid.rest.data.provider.DatabaseProvider");
}
