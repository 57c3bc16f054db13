package com.renritec.cyber_mondayandroid.rest.holders;

/**
 * Pairs an options array with ids; both stay null until assigned.
 */
@SuppressWarnings("unused")
public final class Selection
{
    /** The options. */
    public Option[] options;
    /** The identifiers. */
    public int[] ids;
}
