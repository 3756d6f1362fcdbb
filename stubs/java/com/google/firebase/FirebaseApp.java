package com.google.firebase;

/**
 * Stand-in for the Firebase SDK's app object (it needs Google Play services): one default app
 * whose options carry no project id.
 */
public class FirebaseApp {

    private static final FirebaseApp instance = new FirebaseApp(new FirebaseOptions(null));

    private final FirebaseOptions options;

    private FirebaseApp(FirebaseOptions options) {
        this.options = options;
    }

    /**
     * Never throws, unlike Firebase before the default app is initialized.
     */
    public static FirebaseApp getInstance() {
        return instance;
    }

    public FirebaseOptions getOptions() {
        return options;
    }
}
