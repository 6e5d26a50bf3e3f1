/*
 * Drives the app's account flows end to end in Robolectric, clicking real views and checking the
 * outcome through toasts, the latest dialog, started intents, Preferences and the local user
 * table. Screens come from helpers inherited from AppTestBase: launch, logIn, next, start and
 * waitFor. The helpers below type into fields, read text, pick drawer rows and walk a dialog's
 * view tree. One helper posts a table reservation straight to the backend over HTTP, so an unread
 * message exists before the app asks for it. The Facebook user is set through facebook.user.*
 * system properties, which the @After method clears together with the active session.
 */
package hr.velneto.loyaltybonus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import hr.velneto.loyaltybonus.AppTestBase;
import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.dao.DatabaseHelper;
import hr.velneto.loyaltybonus.util.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1–J9: start, sign-in, registration, password reset, log-out, forced update, the drawer. */
public class AccountJobsTest extends AppTestBase {

    /**
     * Runs after every test, including those that never set the properties. System properties are
     * shared by the whole JVM, so without this the Facebook user of j3 would still be set for
     * every later test class.
     */
    @After
    public void forgetFacebookUser() {
        // The same five names j3 sets. A name added there must also be added here or it outlives
        // the test.
        for (String name : new String[] {"id", "email", "first_name", "last_name", "gender"}) {
            System.clearProperty("facebook.user." + name);
        }
        // Also drops the active Facebook session, so a later click on the Facebook button starts a
        // new login instead of reusing this one.
        Session.setActiveSession(null);
    }

    @Test
    public void j1StartShowsLoginThenSignsInAgainAndOpensTheMessageOfAPush() throws Exception {
        // A first start with no stored user must end on the login screen. The wait is for the
        // loyalty button, since the layout may not be inflated right after launch.
        Activity first = launch();
        waitFor(() -> first.findViewById(R.id.btnLoginWithLoyalty) != null);
        assertEquals(LogInActivity.class, first.getClass());

        // The returned id is the server's id of the new message. It is used at the end to open
        // that message as a push would.
        long messageId = reserveTableOnTheServer();
        logIn("anna@example.com", "sunny2024");

        // A second launch with a signed-in user goes past login: whatever the launcher screen
        // starts next must be HomeActivity.
        Activity splash = launch();
        Activity home = next(splash);
        assertEquals(HomeActivity.class, home.getClass());
        assertTrue(screenText(home), screenText(home).contains("Blue Anchor Card"));

        // The intent built by LogInActivity.newInstance carries the message id. Starting it must
        // lead straight to that message's details, not to the login form.
        Activity details = next(start(LogInActivity.newInstance(RuntimeEnvironment.getApplication(), messageId)));
        assertEquals(UserNotificationActivity.class, details.getClass());
        assertTrue(screenText(details), screenText(details).contains("Table reservation at"));
    }

    @Test
    public void j2LogInChecksTheEmailAndShowsTheServersReason() throws Exception {
        Activity login = loginScreen();
        // With empty fields the e-mail check fails locally, so there is only a toast: no dialog
        // and no started activity prove nothing was sent.
        login.findViewById(R.id.btnLoginWithLoyalty).performClick();
        settle();
        assertEquals("Enter a valid e-mail address.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(login).getNextStartedActivity());

        type(login, R.id.etEmail, "anna@example.com");
        type(login, R.id.etPassword, "wrong2024");
        login.findViewById(R.id.btnLoginWithLoyalty).performClick();
        // A wrong password does reach the server. Its refusal text appears in a dialog, and the
        // button is enabled again so a retry is possible.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(dialogText(), dialogText().contains("Wrong e-mail address or password."));
        assertTrue(login.findViewById(R.id.btnLoginWithLoyalty).isEnabled());

        pause();
        type(login, R.id.etPassword, "sunny2024");
        login.findViewById(R.id.btnLoginWithLoyalty).performClick();
        assertEquals(HomeActivity.class, next(login).getClass());
    }

    @Test
    public void j3FacebookUnknownUserRegistersThenKnownUserSignsIn() throws Exception {
        // Screens of earlier tests were never paused, so their Facebook callbacks are dropped.
        java.lang.reflect.Field callbacks = Session.class.getDeclaredField("sCallbacks");
        // sCallbacks is a non-public static field, so setAccessible is needed, and get(null) reads
        // the static list itself.
        callbacks.setAccessible(true);
        ((java.util.List<?>) callbacks.get(null)).clear();
        // Without a null active session the click could reuse an earlier session and skip the new
        // profile below.
        Session.setActiveSession(null);
        // An id the server does not know yet, so the Facebook login falls through to the
        // registration form.
        System.setProperty("facebook.user.id", "100200300");
        System.setProperty("facebook.user.email", "lena@example.com");
        System.setProperty("facebook.user.first_name", "Lena");
        System.setProperty("facebook.user.last_name", "Fox");
        System.setProperty("facebook.user.gender", "female");

        Activity login = loginScreen();
        login.findViewById(R.id.btnLoginWithFacebook).performClick();
        // The form is pre-filled from the Facebook profile and the password row is GONE, so
        // registering needs no password.
        waitFor(() -> login.findViewById(R.id.etUserFirstName) != null);
        assertEquals("lena@example.com", text(login, R.id.etUserEmail));
        assertEquals("Lena", text(login, R.id.etUserFirstName));
        assertEquals("Fox", text(login, R.id.etUserLastName));
        assertEquals(View.GONE, login.findViewById(R.id.llUserPassword).getVisibility());

        login.findViewById(R.id.btnRegister).performClick();
        Activity home = next(login);
        assertEquals(HomeActivity.class, home.getClass());
        // The profile's "female" is stored as "F" in the local user row loaded by the signed-in
        // id.
        assertEquals("F", DatabaseHelper.getInstance().daoSession.getUserDao().load(Preferences.getUserId()).getGender());

        // After log-out the same Facebook id is known to the server, so the same button now signs
        // in directly and records Facebook as the login type.
        Activity again = logOut(home);
        waitFor(() -> again.findViewById(R.id.btnLoginWithFacebook) != null);
        again.findViewById(R.id.btnLoginWithFacebook).performClick();
        assertEquals(HomeActivity.class, next(again).getClass());
        assertEquals("Facebook", Preferences.getLoginType());
    }

    @Test
    public void j4RegisterValidatesInOrderAndSignsTheNewUserIn() throws Exception {
        Activity login = loginScreen();
        login.findViewById(R.id.btnRegister).performClick();
        waitFor(() -> login.findViewById(R.id.etUserFirstName) != null);

        // Each row holds e-mail, password, confirmation, first name, last name and the expected
        // toast. Each row fixes one more field, so the table also proves the order of the checks.
        // For example, "short1" has 6 characters and fails the 7-character rule before the digit
        // rule is reached, while "longenough" has 10 characters and fails only on the missing
        // digit.
        String[][] steps = {
                {"", "", "", "", "", "Enter a valid e-mail address."},
                {"tom@example", "", "", "", "", "Enter a valid e-mail address."},
                {"anna@example.com", "", "", "", "", "Enter a password."},
                {"anna@example.com", "short1", "", "", "", "The password must have at least 7 characters."},
                {"anna@example.com", "longenough", "", "", "", "The password must contain at least one digit."},
                {"anna@example.com", "secret2024", "", "", "", "Confirm the password."},
                {"anna@example.com", "secret2024", "secret2025", "", "", "The passwords do not match."},
                {"anna@example.com", "secret2024", "secret2024", "", "", "Enter your first name."},
                {"anna@example.com", "secret2024", "secret2024", "Tom", "", "Enter your last name."}};
        for (String[] step : steps) {
            fillRegistration(login, step);
            login.findViewById(R.id.btnRegister).performClick();
            assertEquals(step[5], ShadowToast.getTextOfLatestToast());
        }
        // None of the validation failures may open a dialog; all of them stay local toasts.
        assertNull(ShadowDialog.getLatestDialog());

        // The form is valid but the e-mail is already taken, so the server's refusal arrives as a
        // dialog rather than a toast.
        fillRegistration(login, new String[] {"anna@example.com", "secret2024", "secret2024", "Tom", "Reed"});
        login.findViewById(R.id.btnRegister).performClick();
        waitFor(() -> dialogText().contains("already exists"));
        pause();

        // Only the e-mail changes; the other four fields keep the values of the last fill.
        type(login, R.id.etUserEmail, "tom@example.com");
        login.findViewById(R.id.btnRegister).performClick();
        Activity home = next(login);
        assertEquals(HomeActivity.class, home.getClass());
        assertEquals("Registration successful.", ShadowToast.getTextOfLatestToast());
        assertEquals("tom@example.com", DatabaseHelper.getInstance().daoSession.getUserDao().load(Preferences.getUserId()).getEmail());
    }

    @Test
    public void j5ResetPasswordShowsTheAnswer() throws Exception {
        Activity login = loginScreen();
        // The server's answer for an unknown address, and then for a known one, each appears in a
        // new dialog.
        resetPassword(login, "nobody@example.com");
        waitFor(() -> dialogText().contains("No account is registered with this e-mail address."));

        pause();
        resetPassword(login, "anna@example.com");
        waitFor(() -> dialogText().contains("A new password has been sent to your e-mail address."));
        // The login button must be usable again once the reset request has finished.
        assertTrue(login.findViewById(R.id.btnLoginWithLoyalty).isEnabled());
    }

    @Test
    public void j6TermsOpenTheBrowser() {
        Activity login = loginScreen();
        login.findViewById(R.id.btnTermsOfUsage).performClick();
        // The terms link leaves the app as a plain ACTION_VIEW intent with the policy address as
        // its data.
        Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://policy.example/view/Policy/ServicePolicy.html", browser.getDataString());
    }

    @Test
    public void j7LogOutForgetsTheUser() {
        Activity home = logIn("anna@example.com", "sunny2024");
        Activity login = logOut(home);
        // Log-out finishes the home screen and resets the stored user id to 0, but the login form
        // still shows the last e-mail.
        assertTrue(home.isFinishing());
        waitFor(() -> login.findViewById(R.id.btnLoginWithLoyalty) != null);
        assertEquals(0L, (long) Preferences.getUserId());
        assertEquals("anna@example.com", text(login, R.id.etEmail));

        // A fresh launch now stays on the login screen and starts nothing further, which shows
        // that no user is remembered.
        Activity next = launch();
        waitFor(() -> next.findViewById(R.id.btnLoginWithLoyalty) != null);
        assertNull(shadowOf(next).getNextStartedActivity());
    }

    @Test
    public void j8TooOldAppAsksTheStoreForTheUpdate() {
        // The server now demands a newer client than this build, so the sign-in answer becomes the
        // unsupported-version alert.
        server.setMinClientVersion("2.0");
        Activity login = loginScreen();
        type(login, R.id.etEmail, "anna@example.com");
        type(login, R.id.etPassword, "sunny2024");
        login.findViewById(R.id.btnLoginWithLoyalty).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialogText(), dialogText().contains("This version of the app is no longer supported."));

        // The positive button opens the store page for the app's package id and finishes the login
        // screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        Intent store = shadowOf(login).getNextStartedActivity();
        assertEquals("market://details?id=hr.velneto.loyaltybonus", store.getDataString());
        assertTrue(login.isFinishing());
    }

    @Test
    public void j9DrawerSwitchesTabsOpensScreensAndCountsUnreadMessages() throws Exception {
        // Leaves one unread message in the inbox, so the counter checked below reads 1.
        reserveTableOnTheServer();
        HomeActivity home = (HomeActivity) logIn("anna@example.com", "sunny2024");
        HomeFragment tabs = (HomeFragment) home.getSupportFragmentManager().findFragmentByTag("HomeFragment");
        // rows[i] is a drawer position and pages[i] is the tab it must select. Row 2 gives page 1,
        // row 3 page 2, row 4 page 3, and row 1 goes back to page 0.
        int[] rows = {2, 3, 4, 1};
        int[] pages = {1, 2, 3, 0};
        for (int i = 0; i < rows.length; i++) {
            drawer(home, rows[i]);
            assertEquals(pages[i], tabs.getViewPager().getCurrentItem());
        }
        assertEquals("1", text(home, R.id.tvMessageCounter));
        assertEquals(View.VISIBLE, home.findViewById(R.id.flMessageCounter).getVisibility());

        // Rows 6 and 8 open separate screens instead of switching tabs.
        drawer(home, 6);
        assertEquals(SettingsActivity.class, next(home).getClass());
        drawer(home, 8);
        assertEquals(AboutApplicationActivity.class, next(home).getClass());
        home.findViewById(R.id.ivMessageIcon).performClick();
        Activity messages = next(home);
        assertEquals(UserNotificationActivity.class, messages.getClass());
        assertTrue(screenText(messages), screenText(messages).contains("Table reservation at"));
    }

    // Helpers

    /** The login screen of a first start. */
    Activity loginScreen() {
        // Returns only once the login button exists, so callers can click it at once.
        Activity login = launch();
        waitFor(() -> login.findViewById(R.id.btnLoginWithLoyalty) != null);
        return login;
    }

    /** Picks a row of the side drawer. */
    static void drawer(Activity pActivity, int pPosition) {
        // Builds the row from the adapter and clicks it, so the drawer need not be open or laid
        // out. Idling the main looper afterwards runs the work the click posted, before the caller
        // checks.
        ListView list = (ListView) pActivity.findViewById(R.id.left_navigation_drawer_list);
        list.performItemClick(list.getAdapter().getView(pPosition, null, list), pPosition, list.getItemIdAtPosition(pPosition));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Logs out from the drawer; returns the login screen it opens. */
    Activity logOut(Activity pActivity) {
        // Row 9 is the log-out row. The screen it starts is the login screen.
        drawer(pActivity, 9);
        return next(pActivity);
    }

    /**
     * Sets the text directly, with no focus or key events. Throws if the id is absent or is not a
     * TextView.
     */
    static void type(Activity pActivity, int pId, String pText) {
        ((TextView) pActivity.findViewById(pId)).setText(pText);
    }

    /**
     * Throws a NullPointerException when the id is not on the current screen.
     */
    static String text(Activity pActivity, int pId) {
        return ((TextView) pActivity.findViewById(pId)).getText().toString();
    }

    /** The text of the latest dialog, "" when none was shown. */
    static String dialogText() {
        // Walking the whole decor view puts the title, message and button labels into one string,
        // one per line.
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder text = new StringBuilder();
        if (dialog != null) {
            collect(dialog.getWindow().getDecorView(), text);
        }
        return text.toString();
    }

    /**
     * A depth-first walk: a view's own text comes before its children's. Buttons are TextViews, so
     * their labels are included.
     */
    private static void collect(View pView, StringBuilder pText) {
        if (pView instanceof TextView) {
            pText.append(((TextView) pView).getText()).append('\n');
        }
        if (pView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
                collect(((ViewGroup) pView).getChildAt(i), pText);
            }
        }
    }

    /**
     * pValues needs at least five entries in form order. A sixth entry, such as the expected toast
     * of a steps row, is ignored.
     */
    private void fillRegistration(Activity pActivity, String[] pValues) {
        int[] ids = {R.id.etUserEmail, R.id.etUserPassword, R.id.etUserPasswordConfirm, R.id.etUserFirstName, R.id.etUserLastName};
        for (int i = 0; i < ids.length; i++) {
            type(pActivity, ids[i], pValues[i]);
        }
    }

    /**
     * Assumes the reset dialog is already the latest AlertDialog right after the click. The e-mail
     * goes into the dialog's own field, not the login form's.
     */
    private void resetPassword(Activity pLogin, String pEmail) {
        pLogin.findViewById(R.id.btnResetPassword).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.dialog_reset_email)).setText(pEmail);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Anna's table reservation, made elsewhere (as from her other phone): the server answers it
     * with an unread message in her inbox. Returns the message's server id.
     */
    long reserveTableOnTheServer() throws Exception {
        // Talks to the backend directly, bypassing the app, so the app learns of the message only
        // from the server.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + "api/Action/UserAction").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        // data is JSON carried as a string value inside the outer body, so its quotes are escaped.
        // The source's \\\" becomes \" in the sent text, which the server's JSON decoding turns
        // back into ".
        String data = "{\\\"action\\\":\\\"TABLE_RESERVATION\\\",\\\"officeId\\\":1,\\\"from\\\":\\\"2099-01-01T12:00:00.000\\\",\\\"persons\\\":2}";
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"userId\":1,\"data\":\"" + data + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        String answer = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Fails with the server's whole answer as the message when userNotifications is missing;
        // otherwise the id of the array's first element is returned.
        assertFalse(answer, !answer.contains("\"userNotifications\""));
        return com.google.gson.JsonParser.parseString(answer).getAsJsonObject()
                .getAsJsonArray("userNotifications").get(0).getAsJsonObject().get("id").getAsLong();
    }
}
