package stubs.push;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for Firebase Cloud Messaging's device token (no served Firebase package works without
 * Play services): a random token per install. No message is ever delivered through it; the
 * registration it is used for goes to the content stand-in's /api/push/register.
 */
public final class PushTokenStandIn {

    private PushTokenStandIn() {
    }

    public static String getToken(Context context) {
        // A new token on every call; a Firebase token stays until refreshed.
        return UUID.randomUUID().toString();
    }
}
