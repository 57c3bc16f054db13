package com.renritec.cyber_mondayandroid.rest.holders;

/**
 * Result holder; enabled starts true and the arrays stay null until assigned.
 */
@SuppressWarnings("unused")
public final class SearchResult
{
    public boolean enabled = true;

    /** The identifiers. */
    public int[] ids;
    /** An array of options available. */
    public Option[] options;
    /** An array containing the banner details. */
    public Banner[] banners;
}
