/*
 * Holds one string key paired with one string value, nothing more.
 */
package com.renritec.cyber_mondayandroid.rest.holders;

@SuppressWarnings("unused")
public final class Banner
{
    public String key;
    public String value;
}
