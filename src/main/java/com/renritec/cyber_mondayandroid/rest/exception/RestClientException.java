/*
 * Checked exception type declaring only a private field and the default constructor.
 */
package com.renritec.cyber_mondayandroid.rest.exception;

public class RestClientException extends Exception {
    // Constant
    private static final long serialVersionUID = 4658308128254827562L;

    // Variables
    private String mNewUrl;

}
