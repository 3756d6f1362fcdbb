package com.google.firebase;

/** Stand-in for the Firebase SDK's app options: the project id only. */
public final class FirebaseOptions {

    private final String projectId;

    public FirebaseOptions(String projectId) {
        this.projectId = projectId;
    }

    public String getProjectId() {
        return projectId;
    }
}
