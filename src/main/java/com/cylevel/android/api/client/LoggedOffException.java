/*
 * Checked exception with a fixed message, meaning an operation needs authentication.
 */
package com.cylevel.android.api.client;

public class LoggedOffException
        extends Exception {

    public LoggedOffException() {
        super("Authentication required");
    }
}
