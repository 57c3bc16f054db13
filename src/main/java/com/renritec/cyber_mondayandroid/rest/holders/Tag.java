/*
 * Stores a key string and its value string in public fields.
 */
package com.renritec.cyber_mondayandroid.rest.holders;

@SuppressWarnings("unused")
public final class Tag
{
    public String key;
    public String value;
}
