package com.renritec.cyber_mondayandroid.rest.util;

/**
 * Declares no methods and serves as the type of DetachableResultReceiver's listener.
 */
public interface ResultCallback
{
}
