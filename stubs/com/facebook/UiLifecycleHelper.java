// Stand-in for the Facebook SDK 3 com.facebook.UiLifecycleHelper (not served): keeps an active Session and, while the screen is resumed, hands its state changes to the screen's callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {
    private final Activity mActivity;
    private final Session.StatusCallback mCallback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (Session.getActiveSession() == null) {
            Session.setActiveSession(new Session(mActivity));
        }
    }

    /**
     * A session holding the token of an earlier login opens again here.
     */
    public void onResume() {
        Session.addCallback(mCallback);
        Session session = Session.getActiveSession();
        if (session != null && session.getState() == SessionState.CREATED_TOKEN_LOADED) {
            session.open(session.mPermissions);
        }
    }

    public void onPause() {
        Session.removeCallback(mCallback);
    }

    public void onDestroy() {
        Session.removeCallback(mCallback);
    }

    public void onSaveInstanceState(Bundle outState) {
        // The active session lives as long as the process and its token is cached, so nothing is
        // saved with the screen.
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No Facebook login screen is started (the session opens on the LoginButton's click), so
        // no result belongs to the session.
    }
}
