package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.credentials.CredentialsApi;

/**
 * Stand-in for Google Play services' SmartLock entry point (not served outside Google's own
 * repository): a credentials API that holds no saved credentials, so every request fails and the
 * reader signs in by hand.
 */
public final class Auth {

    public static final CredentialsApi CredentialsApi = new CredentialsApi();

    private Auth() {
    }
}
