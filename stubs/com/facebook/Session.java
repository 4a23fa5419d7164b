/*
 * Unlike the SDK, a session here moves only between CREATED, OPENED and CLOSED. Asking for new
 * read permissions just adds them to the list, with no dialog shown to the user.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Plain stand-in for the Facebook SDK's Session (a sign-in service that can't be had here). Opening
 * a session signs in at once: the session becomes OPENED with a new access token that expires in
 * 60 days, and its callbacks are told on the main thread.
 */
public class Session {

    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    private static Session activeSession;

    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private Date expirationDate;
    private final List<String> permissions = new ArrayList<String>();
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        List<String> permissions = new ArrayList<String>();
        StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static class NewPermissionsRequest extends OpenRequest {
        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            super(activity);
            setPermissions(permissions);
        }
    }

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /** Nothing is saved across instances here, so there is never a session to restore. */
    public static Session restoreSession(Context context, Object cache, StatusCallback callback, Bundle bundle) {
        return null;
    }

    /**
     * allowLoginUI is ignored. The SDK returns null without opening when it is false and no token
     * is cached, but here a session is always opened and returned.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = activeSession;
        if (session == null || session.isClosed()) {
            session = new Session(activity);
            setActiveSession(session);
        }
        session.open(new OpenRequest(activity).setCallback(callback));
        return session;
    }

    public void openForRead(OpenRequest request) {
        open(request);
    }

    public void requestNewReadPermissions(NewPermissionsRequest request) {
        open(request);
    }

    private void open(OpenRequest request) {
        if (request.callback != null && !callbacks.contains(request.callback)) {
            callbacks.add(request.callback);
        }
        for (String p : request.permissions) {
            if (!permissions.contains(p)) {
                permissions.add(p);
            }
        }
        if (accessToken == null) {
            accessToken = UUID.randomUUID().toString();
            expirationDate = new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS);
        }
        setState(SessionState.OPENED);
    }

    private void setState(final SessionState newState) {
        state = newState;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
                    callback.call(Session.this, newState, null);
                }
            }
        });
    }

    /** The sign-in finishes without a login activity, so no result belongs to this session. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    public void closeAndClearTokenInformation() {
        accessToken = null;
        expirationDate = null;
        permissions.clear();
        setState(SessionState.CLOSED);
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    public SessionState getState() {
        return state;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }
}
