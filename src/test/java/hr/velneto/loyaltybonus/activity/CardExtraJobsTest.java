package hr.velneto.loyaltybonus.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import hr.velneto.loyaltybonus.AppTestBase;
import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.dao.DatabaseHelper;
import hr.velneto.loyaltybonus.dao.UserCardDao;
import hr.velneto.loyaltybonus.dao.UserNotificationDao;
import hr.velneto.loyaltybonus.model.UserCard;
import hr.velneto.loyaltybonus.model.UserNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J17-J20 and J22: custom card, check-in, table reservation, the card's coupons and offers. */
public class CardExtraJobsTest extends AppTestBase {

    /** Signs in as Anna and taps a tile of the cards tab; returns the screen it opens. */
    private Activity openFromCardsTab(Activity home, int position) {
        tap((AdapterView<?>) home.findViewById(R.id.gvUserCard), position);
        return next(home);
    }

    private Activity openBlueAnchorCard() {
        Activity home = logIn("anna@example.com", "sunny2024");
        Activity card = openFromCardsTab(home, 1);
        waitFor(() -> screenText(card).contains("Blue Anchor Cafe"));
        return card;
    }

    private static void tap(AdapterView<?> list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    private static String text(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private static UserCard userCard(String title) {
        UserCardDao dao = DatabaseHelper.getInstance().daoSession.getUserCardDao();
        return dao.queryBuilder().where(UserCardDao.Properties.Title.eq(title)).unique();
    }

    /** The camera answers with an image file; the cropper is started from the recorded intent and Done is pressed. */
    private void takePhoto(Activity cardActivity, int viewId, int color) throws Exception {
        cardActivity.findViewById(viewId).performClick();
        Intent camera = shadowOf(cardActivity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(900, 900, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + viewId + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(cardActivity).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent crop = shadowOf(cardActivity).getNextStartedActivity();
        Activity cropper = start(crop);
        cropper.findViewById(R.id.btnDone).performClick();
        assertTrue(cropper.isFinishing());
        shadowOf(cardActivity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        settle();
    }

    /** Plays the flip's first and last frame: the container's parent draws it as a frame does. */
    private void drawFlip(Activity activity) throws Exception {
        View container = activity.findViewById(R.id.container);
        Method drawChild = ViewGroup.class.getDeclaredMethod("drawChild", Canvas.class, View.class, long.class);
        drawChild.setAccessible(true);
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        drawChild.invoke(container.getParent(), canvas, container, AnimationUtils.currentAnimationTimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        drawChild.invoke(container.getParent(), canvas, container, AnimationUtils.currentAnimationTimeMillis());
        settle();
    }

    @Test
    public void customCardIsCreatedSeenAndEditedWithPhotosAndKeepsItsBarcodeType() throws Exception {
        Activity home = logIn("anna@example.com", "sunny2024");
        // the device has a camera app
        ComponentName camera = new ComponentName("camera.app", "camera.app.Capture");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capture);
        Activity cards = openFromCardsTab(home, 0);
        tap((AdapterView<?>) cards.findViewById(R.id.gvCard), 0);
        settle();

        cards.findViewById(R.id.btnCustomCardSave).performClick();
        assertEquals(cards.getString(R.string.custom_card_new_msg_name_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) cards.findViewById(R.id.etCustomCardCardTitle)).setText("Library Card");
        ((EditText) cards.findViewById(R.id.etCustomCardCardNumber)).setText("L-778");
        cards.findViewById(R.id.ivCustomCardBarcodeNumberAdd).performClick();
        Intent scan = shadowOf(cards).getNextStartedActivity();
        shadowOf(cards).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "4006381333931").putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
        takePhoto(cards, R.id.llCustomCardFrontImage, Color.RED);
        takePhoto(cards, R.id.llCustomCardBackImage, Color.BLUE);
        cards.findViewById(R.id.btnCustomCardSave).performClick();
        Activity home2 = next(cards);
        assertTrue(cards.isFinishing());
        UserCard saved = userCard("Library Card");
        assertEquals("EAN_13", saved.getBarcodeType());
        assertNotNull(saved.getImage1());
        assertNotNull(saved.getImage2());

        // see it: the images flip to a full view and back
        AdapterView<?> grid = (AdapterView<?>) home2.findViewById(R.id.gvUserCard);
        int position = 0;
        while (!(grid.getItemAtPosition(position) instanceof UserCard) || !"Library Card".equals(((UserCard) grid.getItemAtPosition(position)).getTitle())) {
            position++;
        }
        Activity details = openFromCardsTab(home2, position);
        String text = screenText(details);
        assertTrue(text, text.contains("Library Card") && text.contains("L-778") && text.contains("4006381333931"));
        ViewGroup pager = (ViewGroup) details.findViewById(R.id.vpCustomCardImages);
        assertEquals(2, pager.getChildCount());
        pager.getChildAt(0).findViewById(R.id.ivViewPagerImage).performClick();
        drawFlip(details);
        assertEquals(View.GONE, details.findViewById(R.id.svCustomCard).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.llCustomCardExpandedImage).getVisibility());
        details.findViewById(R.id.ivCustomCardExpandedImage).performClick();
        drawFlip(details);
        assertEquals(View.VISIBLE, details.findViewById(R.id.svCustomCard).getVisibility());

        // edit it: the barcode is left as it is
        shadowOf(details).clickMenuItem(R.id.miCustomCardEdit);
        settle();
        EditText number = (EditText) details.findViewById(R.id.etCustomCardCardNumber);
        assertEquals("4006381333931", ((EditText) details.findViewById(R.id.etCustomCardBarcodeNumber)).getText().toString());
        number.setText("L-779");
        details.findViewById(R.id.btnCustomCardSave).performClick();
        waitFor(() -> details.findViewById(R.id.tvCustomCardCardNumber) != null);
        assertTrue(screenText(details).contains("L-779"));
        assertEquals("EAN_13", userCard("Library Card").getBarcodeType());
    }
}
