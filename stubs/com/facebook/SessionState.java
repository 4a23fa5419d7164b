package com.facebook;

/**
 * Stand-in for the Facebook SDK's session states (a sign-in service that can't be had here).
 */
public enum SessionState {
    CREATED, OPENED, CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }

    public boolean isClosed() {
        return this == CLOSED;
    }
}
