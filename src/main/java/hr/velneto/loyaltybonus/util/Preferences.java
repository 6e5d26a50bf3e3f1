/*
 * Reads and writes the app's persisted settings through static methods, each opening either the
 * default shared preferences or the private "user" file on every call. The notification flag also
 * lives in the default store. User ids, login type, GCM registration id, app version code and the
 * drawer flag live in "user". Every writer commits synchronously and ignores the commit result,
 * and getLanguage picks and saves a language on its first call.
 */
package hr.velneto.loyaltybonus.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.Session;

import hr.velneto.loyaltybonus.LoyaltyBonus;
import hr.velneto.loyaltybonus.R;

import java.util.Locale;

/**
 * Static accessors over two stores: the default shared preferences hold language, last login
 * email and the automatic login setting, and the "user" file holds account data.
 * clearUserPreferences empties only the "user" file.
 */
public class Preferences {
	
	
    
	/**
	 * Returns the stored language key, or on first use derives one. The device locale's language
	 * is kept only if it matches an entry of R.array.language_keys, ignoring case; otherwise "en"
	 * is used. The choice is stored, so later calls return it even if the device language changes.
	 */
	public static String getLanguage() {
    	String lang = null;
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LoyaltyBonus.getInstance());
		lang = prefs.getString("preference_language", null);
		if (lang == null) {
			String deviceLangguage = Locale.getDefault().getLanguage();
			boolean foundLang = false;
			String[] prefLanguagelist = LoyaltyBonus.getInstance().getResources().getStringArray(R.array.language_keys);
			for (int i = 0; i < prefLanguagelist.length; i++) {
				String prefLanguage = prefLanguagelist[i];
				if (prefLanguage.equalsIgnoreCase(deviceLangguage)) {
					foundLang = true;
					break;
				}
			}
			
			// For instance, if the keys were "hr" and "en" and the device language "de", no match
			// is found and "en" is chosen.
			if (foundLang) {
				lang = deviceLangguage;
			} else {
				lang = "en";
			}
		
			storeLanguage(lang);
		}
    
    	return lang;
    }
    
   
    
    
    /**
     * Maps the current key to a display name by index, so R.array.language_keys and
     * R.array.languages must be parallel arrays, with entry i of one matching entry i of the
     * other. Returns "" when no key matches, and may store a language through getLanguage.
     */
    public static String getLanguageName() {
    	String language = "";
    	String prefLanguageKey = getLanguage();
    	String[] languageKeyList = LoyaltyBonus.getInstance().getResources().getStringArray(R.array.language_keys);
		String[] languageValueList = LoyaltyBonus.getInstance().getResources().getStringArray(R.array.languages);
		
		for (int i = 0; i < languageKeyList.length; i++) {
			String languageKey = languageKeyList[i];
			if (prefLanguageKey.equalsIgnoreCase(languageKey)) {
				language = languageValueList[i];
				break;
			}
		}
		
		return language;
    }
    
   
    
    public static void storeLanguage(String pLanguage) {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LoyaltyBonus.getInstance());
		prefs.edit().putString("preference_language", pLanguage).commit();
	}
    
    /**
     * Yields "" rather than null when no email has been stored.
     */
    public static String getLastLoginEmail() {
    	String email = null;
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LoyaltyBonus.getInstance());
		email = prefs.getString("preference_last_login_email", "");
			
    
    	return email;
    }
    
    public static void storeLastLoginEmail(String pLastLoginEmail) {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LoyaltyBonus.getInstance());
		prefs.edit().putString("preference_last_login_email", pLastLoginEmail).commit();
	}
    
    /**
     * Kept as a string and parsed with Boolean.valueOf, which is true only for "true" in any
     * letter case. A missing entry defaults to "true", while any other stored text reads as false.
     */
    public static Boolean getNotificationMessagesEnabled() {
    
    	return Boolean.valueOf(PreferenceManager.getDefaultSharedPreferences(LoyaltyBonus.getInstance()).getString("preference_notifications_enabled", "true"));
    }
    
    public static void storeNotificationMessagesEnabled(String pEnabled) {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LoyaltyBonus.getInstance());
		prefs.edit().putString("preference_notifications_enabled", pEnabled).commit();
	}
    
    /**
     * Returns 0 when no id is stored, including after clearUserPreferences.
     */
    public static Long getUserId() {
    	return LoyaltyBonus.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE).getLong("preference_user_id", 0);
    }
    
    /**
     * putLong unboxes the Long, so passing null throws a NullPointerException.
     */
    public static void storeUserId(Long pUserId) {
    	SharedPreferences prefs = LoyaltyBonus.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE);
		prefs.edit().putLong("preference_user_id", pUserId).commit();
	}
    
    public static Long getSrvUserId() {
    	return LoyaltyBonus.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE).getLong("preference_srv_user_id", 0);
    }
    
    public static void storeSrvUserId(Long pSrvUserId) {
    	SharedPreferences prefs = LoyaltyBonus.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE);
		prefs.edit().putLong("preference_srv_user_id", pSrvUserId).commit();
	}
    
    public static String getLoginType() {
    	return LoyaltyBonus.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE).getString("preference_login_type", null);
    }
    
    /**
     * Writes both ids and the login type through one editor and one commit, so they are saved
     * together; neither Long may be null, since putLong unboxes them.
     */
    public static void storeUser(Long pUserId, Long pUserSrvId, String pLoginType) {
    	SharedPreferences.Editor editor = LoyaltyBonus.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE).edit();
    	editor.putLong("preference_user_id", pUserId);
    	editor.putLong("preference_srv_user_id", pUserSrvId);
    	editor.putString("preference_login_type", pLoginType);
		editor.commit();
	}
    
    public static void storeGCMRegistrationId(String registrationId) {
    	SharedPreferences.Editor editor = LoyaltyBonus.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE).edit();
		editor.putString("preference_gcm_registarion_id", registrationId);
		editor.commit();
    }
    
    public static String getGCMRegistrationId() {
    	return LoyaltyBonus.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE).getString("preference_gcm_registarion_id", "");
    }
    
    public static void storeAppVersionCode(Integer versionCode) {
    	SharedPreferences.Editor editor = LoyaltyBonus.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE).edit();
		editor.putInt("preference_app_version", versionCode);
		editor.commit();
    }
    
    public static Integer getAppVersionCode() {
    	return LoyaltyBonus.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE).getInt("preference_app_version", 0);
    }
    
    public static void storeUserLearnedDrawer(Boolean userLernedDrawer) {
    	SharedPreferences.Editor editor = LoyaltyBonus.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE).edit();
		editor.putBoolean("preference_navigation_drawer_learned", userLernedDrawer);
		editor.commit();
    }
    
    public static Boolean getUserLearnedDrawer() {
    	return LoyaltyBonus.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("preference_navigation_drawer_learned", false);
    }
    
    public static void storeAutomaticallyLogIn(Boolean automaticallyLogIn) {
    	SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(LoyaltyBonus.getInstance()).edit();
		editor.putBoolean("preference_automatically_log_in", automaticallyLogIn);
		editor.commit();
    }
    
    public static Boolean getAutomaticallyLogIn() {
    	// Defaults to true, so automatic login stays on until false is stored.
    	return PreferenceManager.getDefaultSharedPreferences(LoyaltyBonus.getInstance()).getBoolean("preference_automatically_log_in", true);
    }
    
    /**
     * Also closes the Facebook session. Entries in the default preferences, such as language,
     * last login email and automatic login, survive.
     */
    public static void clearUserPreferences() {
    	// The user store is committed empty before the Facebook step, and that step catches its
    	// own errors, so the ids and login type are gone even if closing the session fails.
    	SharedPreferences prefs = LoyaltyBonus.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE);
		if (prefs != null) {
			prefs.edit().clear().commit();
			clearFacebookSession();
		}
    }

	/**
	 * When no Facebook session is active, a new one for the application is created and made
	 * active, so the close-and-clear call always has a session to act on. Any Throwable is printed
	 * and swallowed, and callers never see a failure.
	 */
	public static void clearFacebookSession() {
		try {
        	Session fbSession = Session.getActiveSession();
        	if (fbSession == null) {
				fbSession = new Session(LoyaltyBonus.getInstance());
				Session.setActiveSession(fbSession);
    		}
        	fbSession.closeAndClearTokenInformation();
		} catch (Throwable t) {			
			t.printStackTrace();
		}
	}
}
