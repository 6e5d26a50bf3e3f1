// Stand-in for the Facebook SDK 3 com.facebook.Request (not served): the "me" request answers the user a run names in the system properties facebook.user.* (the e-mail only with the "email" permission).
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.Map;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private static final String[] USER_FIELDS = {"id", "first_name", "last_name", "gender"};

    private final Session mSession;
    private final GraphUserCallback mCallback;

    private Request(Session session, GraphUserCallback callback) {
        mSession = session;
        mCallback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    /**
     * Answers on the main looper; no user when the session is not open or the run names none.
     */
    public void executeAsync() {
        GraphUser user = null;
        String error = null;
        if (mSession == null || !mSession.isOpened()) {
            error = "An open session is required.";
        } else if (Session.getUserSetting("id") == null) {
            error = "No Facebook user is set (system property facebook.user.id).";
        } else {
            Map<String, Object> properties = new HashMap<String, Object>();
            for (String field : USER_FIELDS) {
                if (Session.getUserSetting(field) != null) {
                    properties.put(field, Session.getUserSetting(field));
                }
            }
            if (mSession.mPermissions.contains("email") && Session.getUserSetting("email") != null) {
                properties.put("email", Session.getUserSetting("email"));
            }
            user = new GraphUser(properties);
        }
        final GraphUser answer = user;
        final Response response = new Response(error);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mCallback.onCompleted(answer, response);
            }
        });
    }
}
