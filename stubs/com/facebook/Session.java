// Stand-in for the Facebook SDK 3 com.facebook.Session (not served): signs in the Facebook user a run names in the system properties facebook.user.* (id, email, first_name, last_name, gender); with no facebook.user.id the login fails. The access token is made here and kept in the app's preferences until closeAndClearTokenInformation.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static final String TOKEN_CACHE = "com.facebook.Session.TokenCache";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_PERMISSIONS = "permissions";

    private static Session sActiveSession;
    /** The callbacks of the resumed UiLifecycleHelpers; they follow the active session. */
    private static final List<StatusCallback> sCallbacks = new ArrayList<StatusCallback>();

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SessionState mState;
    private String mAccessToken;
    final Set<String> mPermissions;

    /**
     * A new session takes the token cached by an earlier login, if any (state
     * CREATED_TOKEN_LOADED).
     */
    public Session(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SharedPreferences tokenCache = getTokenCache();
        mAccessToken = tokenCache.getString(KEY_TOKEN, null);
        mPermissions = new HashSet<String>(tokenCache.getStringSet(KEY_PERMISSIONS, Collections.<String>emptySet()));
        mState = mAccessToken != null ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
    }

    /** The signed-in user's setting facebook.user.NAME, null when the run gives none. */
    static String getUserSetting(String name) {
        String value = System.getProperty("facebook.user." + name);
        return value == null || value.isEmpty() ? null : value;
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static void setActiveSession(Session session) {
        sActiveSession = session;
    }

    /**
     * Opens the active session from the cached token of an earlier login; null when no token is
     * cached.
     */
    public static Session openActiveSessionFromCache(Context context) {
        Session session = new Session(context);
        if (session.mState != SessionState.CREATED_TOKEN_LOADED) {
            return null;
        }
        setActiveSession(session);
        session.open(session.mPermissions);
        return session;
    }

    static void addCallback(StatusCallback callback) {
        if (callback != null && !sCallbacks.contains(callback)) {
            sCallbacks.add(callback);
        }
    }

    static void removeCallback(StatusCallback callback) {
        sCallbacks.remove(callback);
    }

    /**
     * The login: it asks for the given read permissions and opens at once for the user the run
     * names; without one it fails (CLOSED_LOGIN_FAILED).
     */
    public void openForRead(List<String> permissions) {
        open(permissions != null ? permissions : Collections.<String>emptyList());
    }

    void open(Collection<String> permissions) {
        if (getUserSetting("id") == null) {
            mState = SessionState.CLOSED_LOGIN_FAILED;
            postState(new Exception("Facebook login failed: no user is set (system property facebook.user.id)."));
            return;
        }
        if (mAccessToken == null) {
            mAccessToken = UUID.randomUUID().toString().replace("-", "");
        }
        mPermissions.addAll(permissions);
        getTokenCache().edit()
                .putString(KEY_TOKEN, mAccessToken)
                .putStringSet(KEY_PERMISSIONS, new HashSet<String>(mPermissions))
                .apply();
        mState = SessionState.OPENED;
        postState(null);
    }

    public void closeAndClearTokenInformation() {
        getTokenCache().edit().clear().apply();
        mAccessToken = null;
        mPermissions.clear();
        mState = SessionState.CLOSED;
        postState(null);
    }

    public boolean isOpened() {
        return mState.isOpened();
    }

    public boolean isClosed() {
        return mState.isClosed();
    }

    public SessionState getState() {
        return mState;
    }

    public String getAccessToken() {
        return mState.isOpened() ? mAccessToken : null;
    }

    private SharedPreferences getTokenCache() {
        return mContext.getSharedPreferences(TOKEN_CACHE, Context.MODE_PRIVATE);
    }

    /** Tells the callbacks of the active session its new state, on the main looper. */
    private void postState(final Exception exception) {
        final SessionState state = mState;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (Session.this == sActiveSession) {
                    for (StatusCallback callback : new ArrayList<StatusCallback>(sCallbacks)) {
                        callback.call(Session.this, state, exception);
                    }
                }
            }
        });
    }
}
