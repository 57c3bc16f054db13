/*
 * Declares an empty final class with no declared members.
 */
package com.renritec.cyber_mondayandroid;

public final class Placeholders {
}
