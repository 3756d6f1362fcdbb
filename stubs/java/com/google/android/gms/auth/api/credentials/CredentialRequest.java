package com.google.android.gms.auth.api.credentials;

/** Stand-in for a SmartLock credential request: which kinds of credential are asked for. */
public class CredentialRequest {

    private CredentialRequest() {
    }

    public static class Builder {

        public Builder setPasswordLoginSupported(boolean supported) {
            return this;
        }

        public Builder setAccountTypes(String... accountTypes) {
            return this;
        }

        public CredentialRequest build() {
            return new CredentialRequest();
        }
    }
}
