/*
 * Empty abstract base type that RequestManager extends; it declares no members.
 */
package com.renritec.cyber_mondayandroid.rest.data.requestmanager;

public abstract class BaseRequestManager {
}
