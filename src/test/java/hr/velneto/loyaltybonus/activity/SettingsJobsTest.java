/*
 * Drives the settings, profile-editing and about screens end to end under Robolectric, each test
 * starting from a session logged in through the base class. Each screen is reached with the drawer
 * helper shared with AccountJobsTest, and the test clicks views directly. Results are checked in
 * three places: shown text and toasts, the Preferences store, and the DAO session of
 * DatabaseHelper. Camera, gallery, cropper, link and mail intents are never really launched; they
 * are read back from the shadow activity and, where the screen needs an answer, replied to with
 * receiveResult.
 */
package hr.velneto.loyaltybonus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import hr.velneto.loyaltybonus.AppTestBase;
import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.dao.DatabaseHelper;
import hr.velneto.loyaltybonus.model.User;
import hr.velneto.loyaltybonus.util.Preferences;

import static hr.velneto.loyaltybonus.activity.AccountJobsTest.dialogText;
import static hr.velneto.loyaltybonus.activity.AccountJobsTest.drawer;
import static hr.velneto.loyaltybonus.activity.AccountJobsTest.text;
import static hr.velneto.loyaltybonus.activity.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J41–J43: settings, the profile, about the app. */
public class SettingsJobsTest extends AppTestBase {

    /**
     * Drawer entry 6 opens settings. The test turns automatic login off, picks the second
     * language, confirms the restart, and then checks that the user survives while the card rows
     * do not.
     */
    @Test
    public void j41SettingsShowTheUserChangeTheLanguageAndTheLoginSwitch() {
        Activity home = logIn("anna@example.com", "sunny2024");
        drawer(home, 6);
        Activity settings = next(home);
        String shown = screenText(settings);
        assertTrue(shown, shown.contains("Anna Berg") && shown.contains("anna@example.com"));
        assertEquals("English", text(settings, R.id.tvSettingsChangeLanguage));

        // One click must leave automatic login off in Preferences.
        settings.findViewById(R.id.swSettingsShowLogIn).performClick();
        assertEquals(false, Preferences.getAutomaticallyLogIn());

        settings.findViewById(R.id.rlSettingsChangeLanguage).performClick();
        // The language list sits inside the app's alert layout. The row at position 1 is built
        // straight from the adapter and its radio button clicked, which picks the language later
        // stored as "hr".
        ListView languages = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvAlertList);
        languages.getAdapter().getView(1, null, languages).findViewById(R.id.rbAlertListItem).performClick();
        assertTrue(dialogText(), dialogText().contains("The application will restart in the chosen language."));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the positive button. Without this, the
        // language and both table counts would be read before they change.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("hr", Preferences.getLanguage());
        // After the switch the user card table is empty while exactly one user row remains.
        assertEquals(0, DatabaseHelper.getInstance().daoSession.getUserCardDao().count());
        assertEquals(1, DatabaseHelper.getInstance().daoSession.getUserDao().count());

        Activity reloaded = next(settings);
        assertEquals(HomeActivity.class, reloaded.getClass());
        // The reloaded home screen must show its labels from the chosen language's resources, so
        // the restart really applied it.
        assertTrue(screenText(reloaded), screenText(reloaded).contains("Blue Anchor Card\nDostupno\nOmiljeno\nMoji kuponi"));

        // The switch holds: every start shows the log-in screen, also after signing in on it.
        logIn("anna@example.com", "sunny2024");
        // With the switch off, a fresh launch after logging in again must still show the login
        // screen, detected by its login button appearing.
        Activity next = launch();
        waitFor(() -> next.findViewById(R.id.btnLoginWithLoyalty) != null);
    }

    /**
     * Runs the profile form through each validation toast, then saves a valid edit with a camera
     * shot, a cropped gallery picture and a new password. Logging in with that password proves the
     * edit was stored.
     */
    @Test
    public void j42EditTheProfileWithPictureAndNewPassword() throws Exception {
        Activity home = logIn("anna@example.com", "sunny2024");
        drawer(home, 6);
        Activity settings = next(home);
        settings.findViewById(R.id.rlEditUserProfile).performClick();
        settle();
        assertEquals("anna@example.com", text(settings, R.id.etUserEmail));

        // Columns are password, confirmation, first name, last name and expected toast. Each row
        // is built to fail exactly one check: "short1" has 6 characters and fails the 7-character
        // rule, while "longenough" passes the length check but has no digit.
        String[][] steps = {
                {"short1", "", "Anna", "Berg", "The password must have at least 7 characters."},
                {"longenough", "", "Anna", "Berg", "The password must contain at least one digit."},
                {"secret2024", "", "Anna", "Berg", "Confirm the password."},
                {"secret2024", "secret2025", "Anna", "Berg", "The passwords do not match."},
                {"", "", "", "Berg", "Enter your first name."},
                {"", "", "Anna", "", "Enter your last name."}};
        // Order must match the steps columns, since step[i] is typed into ids[i] and step[4] is
        // reserved for the toast.
        int[] ids = {R.id.etUserPassword, R.id.etUserPasswordConfirm, R.id.etUserFirstName, R.id.etUserLastName};
        for (String[] step : steps) {
            for (int i = 0; i < ids.length; i++) {
                type(settings, ids[i], step[i]);
            }
            // The toast is read right after the click, so each check runs synchronously on the
            // button.
            settings.findViewById(R.id.btnChange).performClick();
            assertEquals(step[4], ShadowToast.getTextOfLatestToast());
        }

        type(settings, R.id.etUserFirstName, "Ann");
        type(settings, R.id.etUserLastName, "Berg");
        type(settings, R.id.actvUserCity, "Lakeside");
        // With the city typed, clicking the ZIP field fills its suggestions; exactly one entry,
        // 21000, must be offered.
        settings.findViewById(R.id.actvUserZip).performClick();
        AutoCompleteTextView zip = (AutoCompleteTextView) settings.findViewById(R.id.actvUserZip);
        assertEquals(1, zip.getAdapter().getCount());
        assertEquals("21000", zip.getAdapter().getItem(0));
        zip.setText("21000");
        type(settings, R.id.etUserPassword, "harbour2025");
        type(settings, R.id.etUserPasswordConfirm, "harbour2025");

        // The camera, given no file to write, answers with a small picture in its extras.
        ResolveInfo camera = new ResolveInfo();
        // The resolver entry makes a query for ACTION_IMAGE_CAPTURE find an activity, so the
        // take-picture button has a camera to start.
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "host.camera";
        camera.activityInfo.name = "host.camera.Capture";
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        settings.findViewById(R.id.btnTakePicture).performClick();
        // The camera's answer carries only a Bitmap under "data". The screen must then start a
        // further activity with a non-null IMAGE_URI extra.
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888)));
        assertNotNull(shadowOf(settings).getNextStartedActivity().getStringExtra("IMAGE_URI"));

        settings.findViewById(R.id.btnAddPicture).performClick();
        Intent gallery = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // ImageIO writes a real 120x90 PNG into the app cache, so the file URI returned as the
        // gallery pick points at readable bytes.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "portrait.png");
        ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(settings).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent crop = shadowOf(settings).getNextStartedActivity();
        // The crop request must ask for an output 60 pixels wide.
        assertEquals(60, crop.getIntExtra("OUTPUT_X", 0));
        // The cropper is actually started, and its Done result is fed back to the settings screen
        // as the answer to the crop intent.
        Activity cropper = start(crop);
        cropper.findViewById(R.id.btnDone).performClick();
        shadowOf(settings).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        settings.findViewById(R.id.btnChange).performClick();
        // Saving is asynchronous, so the database is read only after the confirmation dialog
        // shows.
        waitFor(() -> dialogText().contains("Your profile has been saved."));
        assertNotNull(settings.findViewById(R.id.rlEditUserProfile));
        User user = DatabaseHelper.getInstance().daoSession.getUserDao().load(Preferences.getUserId());
        assertEquals("Ann", user.getFirstName());
        assertEquals("Lakeside", user.getCity());
        // The typed city must be stored with city id 2.
        assertEquals(Long.valueOf(2), user.getCityId());
        assertNotNull(user.getImage());

        // Drawer entry 9 leads to the login screen. Only the password is typed there, so reaching
        // home proves the new password was saved.
        drawer(settings, 9);
        Activity login = next(settings);
        waitFor(() -> login.findViewById(R.id.btnLoginWithLoyalty) != null);
        type(login, R.id.etPassword, "harbour2025");
        login.findViewById(R.id.btnLoginWithLoyalty).performClick();
        assertEquals(HomeActivity.class, next(login).getClass());
    }

    /**
     * Drawer entry 8 opens the about screen. Each link view must start ACTION_VIEW with an exact
     * URI, and each mail view must start an intent wrapping an ACTION_SENDTO intent in
     * EXTRA_INTENT.
     */
    @Test
    public void j43AboutShowsTheVersionAndOpensEachLink() {
        Activity home = logIn("anna@example.com", "sunny2024");
        drawer(home, 8);
        Activity about = next(home);
        assertEquals("Version 1.0", text(about, R.id.tvAppVersion));

        // Each row pairs a view id with the data string its click must produce; the two recommend
        // rows expect their bare prefixes exactly.
        Object[][] links = {
                {R.id.rlAppTermsAndConditions, "http://terms.example/view/Policy/ServicePolicy.html"},
                {R.id.ivAppFollowWebPage, "http://www.company.example/"},
                {R.id.ivAppFollowFacebook, "fb://facewebmodal/f?href=https://www.facebook.com/exampleapp?fref=ts"},
                {R.id.ivAppFollowTwitter, "twitter://user?screen_name=exampleapp"},
                {R.id.ivAppRecommendFacebook, "fb://facewebmodal/f?href="},
                {R.id.ivAppRecommendTwitter, "twitter://"}};
        for (Object[] link : links) {
            about.findViewById((Integer) link[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent its own click started.
            Intent intent = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(link[1], intent.getDataString());
        }

        about.findViewById(R.id.ivAppRecommendMail).performClick();
        Intent recommend = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, recommend.getAction());
        // The recommend mail only has to contain the store link somewhere in its data.
        assertTrue(recommend.getDataString(), recommend.getDataString().contains("play.google.com"));
        about.findViewById(R.id.ivAppContactMail).performClick();
        Intent contact = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, contact.getAction());
        // getSchemeSpecificPart drops the scheme, leaving just the address to compare.
        assertEquals("contact@company.example", contact.getData().getSchemeSpecificPart());
    }
}
