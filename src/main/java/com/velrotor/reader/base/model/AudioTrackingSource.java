package com.velrotor.reader.base.model;

/** Where audio playback was started from, for tracking. */
public enum AudioTrackingSource {
    /**
     * Adding a constant before another shifts that one's ordinal().
     */
    FrontPage,
    AudioUniverse
}
