/*
 * In Play services this is an interface; here it is a concrete class built from a status and a
 * credential.
 */
package com.google.android.gms.auth.api.credentials;

import com.google.android.gms.common.api.Status;

/** Stand-in for the result of a SmartLock credential request. */
public class CredentialRequestResult {

    private final Status status;
    private final Credential credential;

    public CredentialRequestResult(Status status, Credential credential) {
        this.status = status;
        this.credential = credential;
    }

    public Status getStatus() {
        return status;
    }

    public Credential getCredential() {
        return credential;
    }
}
