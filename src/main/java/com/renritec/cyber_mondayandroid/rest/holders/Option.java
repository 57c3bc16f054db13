/*
 * Simple holder for one key string and one value string.
 */
package com.renritec.cyber_mondayandroid.rest.holders;

@SuppressWarnings("unused")
public final class Option
{
    public String key;
    public String value;
}
