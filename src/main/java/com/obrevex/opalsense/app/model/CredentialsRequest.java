/*
 * Its constructor accepts credentials and a remember-me flag but keeps neither in a field.
 */
package com.obrevex.opalsense.app.model;

public class CredentialsRequest {
    public CredentialsRequest(Credentials credentials, boolean rememberMe) {
    }
}
