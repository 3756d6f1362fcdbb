package com.velrotor.reader.base.navigator;

/** Opens the app's screens. Minimal: AuthenticateManager holds one and calls nothing on it yet. */
public class Navigator {
}
