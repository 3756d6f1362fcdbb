package com.google.android.gms.auth.api.credentials;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/** Stand-in for SmartLock's credentials API: no credential is ever saved, so a request fails. */
public class CredentialsApi {

    /** Status code of a request that found no saved credential. */
    public static final int SIGN_IN_REQUIRED = 4;

    public PendingResult<CredentialRequestResult> request(GoogleApiClient client, CredentialRequest request) {
        return new PendingResult<>(new CredentialRequestResult(new Status(SIGN_IN_REQUIRED), null));
    }
}
