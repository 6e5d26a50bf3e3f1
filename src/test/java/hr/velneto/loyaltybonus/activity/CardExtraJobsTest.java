/*
 * Exercises card-detail features through real views in Robolectric: a custom card with a scanned
 * barcode and photos, check-in by location, table reservation, and a card's coupons and offers.
 * Each test signs in through AppTestBase and opens screens by tapping grid tiles. Outside apps
 * such as the scanner, camera and cropper are answered by feeding their results back to the
 * waiting activity with receiveResult or callOnActivityResult. Two tests rebuild the screen with
 * ActivityController.recreate halfway through to check that picked values survive. Results are
 * checked through toasts, the latest dialog's text, field contents and rows read back from the
 * local DAO tables.
 */
package hr.velneto.loyaltybonus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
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
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import hr.velneto.loyaltybonus.AppTestBase;
import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.dao.DatabaseHelper;
import hr.velneto.loyaltybonus.dao.UserCardDao;
import hr.velneto.loyaltybonus.dao.UserNotificationDao;
import hr.velneto.loyaltybonus.model.Office;
import hr.velneto.loyaltybonus.model.UserCard;
import hr.velneto.loyaltybonus.model.UserNotification;
import hr.velneto.loyaltybonus.util.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J17-J20 and J22: custom card, check-in, table reservation, the card's coupons and offers. */
public class CardExtraJobsTest extends AppTestBase {

    /** Taps a tile of the cards tab; returns the screen it opens. */
    private Activity openFromCardsTab(Activity home, int position) {
        // position indexes the grid adapter. Returns whatever screen the tile click started, as
        // reported by next.
        tap((AdapterView<?>) home.findViewById(R.id.gvUserCard), position);
        return next(home);
    }

    /**
     * Tile 1 of the signed-in account is the cafe card. The wait is for the partner's name,
     * because the details can fill in after the screen starts.
     */
    private Activity openBlueAnchorCard() {
        Activity home = logIn("anna@example.com", "sunny2024");
        Activity card = openFromCardsTab(home, 1);
        waitFor(() -> screenText(card).contains("Blue Anchor Cafe"));
        return card;
    }

    /**
     * Gets the row from the adapter and clicks it, so the AdapterView need not be laid out. The id
     * passed is the adapter's own item id for that position.
     */
    private static void tap(AdapterView<?> list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    /**
     * Needs a non-null dialog, since getWindow is called on it. Returns all texts of its view
     * tree, one per line.
     */
    private static String text(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    /**
     * A depth-first walk: each TextView's text, button labels included, comes before its
     * children's.
     */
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

    /**
     * unique() gives null when no card has this title and throws when more than one does, so each
     * test uses a title of its own.
     */
    private static UserCard userCard(String title) {
        UserCardDao dao = DatabaseHelper.getInstance().daoSession.getUserCardDao();
        return dao.queryBuilder().where(UserCardDao.Properties.Title.eq(title)).unique();
    }

    /** The camera answers with an image file; the cropper is started from the recorded intent and Done is pressed. */
    private void takePhoto(Activity cardActivity, int viewId, int color) throws Exception {
        // The click must start ACTION_IMAGE_CAPTURE. A 900x900 bitmap filled with the given colour
        // is written as a PNG to the cache directory, named by viewId so the front and back photos
        // do not overwrite each other.
        cardActivity.findViewById(viewId).performClick();
        Intent camera = shadowOf(cardActivity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(900, 900, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + viewId + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The camera's answer carries the file's Uri as data. The card screen then starts the
        // cropper, whose recorded intent is launched as a real activity.
        shadowOf(cardActivity).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent crop = shadowOf(cardActivity).getNextStartedActivity();
        Activity cropper = start(crop);
        cropper.findViewById(R.id.btnDone).performClick();
        assertTrue(cropper.isFinishing());
        // The cropper's own result code and intent are handed back to the card screen, as the
        // system would do after the cropper finishes.
        shadowOf(cardActivity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        settle();
    }

    /** Plays the flip's first and last frame: the container's parent draws it as a frame does. */
    private void drawFlip(Activity activity) throws Exception {
        // A view's animation advances only when its parent draws it. The protected
        // ViewGroup.drawChild is therefore called by reflection: once at the current animation
        // time, then again after the looper clock moves 600 ms, so the flip starts and then runs
        // to its end.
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
        // Registers an activity with a matching intent filter, so the capture intent resolves to
        // an app when a photo is tapped.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capture);
        // Tile 0 opens the card catalogue, whose first entry brings up the empty custom card form.
        Activity cards = openFromCardsTab(home, 0);
        tap((AdapterView<?>) cards.findViewById(R.id.gvCard), 0);
        settle();

        // Saving without a title is refused with a toast, before the number, barcode or photos are
        // checked.
        cards.findViewById(R.id.btnCustomCardSave).performClick();
        assertEquals(cards.getString(R.string.custom_card_new_msg_name_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) cards.findViewById(R.id.etCustomCardCardTitle)).setText("Library Card");
        ((EditText) cards.findViewById(R.id.etCustomCardCardNumber)).setText("L-778");
        cards.findViewById(R.id.ivCustomCardBarcodeNumberAdd).performClick();
        Intent scan = shadowOf(cards).getNextStartedActivity();
        // The scanner's answer is injected: the number in SCAN_RESULT and the format in
        // SCAN_RESULT_FORMAT. The format is what must end up as the card's barcode type.
        shadowOf(cards).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "4006381333931").putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
        takePhoto(cards, R.id.llCustomCardFrontImage, Color.RED);
        takePhoto(cards, R.id.llCustomCardBackImage, Color.BLUE);
        // Saving stores both images and the scanned format, finishes the card screen and returns
        // to the home screen.
        cards.findViewById(R.id.btnCustomCardSave).performClick();
        Activity home2 = next(cards);
        assertTrue(cards.isFinishing());
        UserCard saved = userCard("Library Card");
        assertEquals("EAN_13", saved.getBarcodeType());
        assertNotNull(saved.getImage1());
        assertNotNull(saved.getImage2());

        // see it: the images flip to a full view and back
        AdapterView<?> grid = (AdapterView<?>) home2.findViewById(R.id.gvUserCard);
        // The new card's grid position depends on the other cards, so the tile is found by title,
        // skipping entries that are not UserCards.
        int position = 0;
        while (!(grid.getItemAtPosition(position) instanceof UserCard) || !"Library Card".equals(((UserCard) grid.getItemAtPosition(position)).getTitle())) {
            position++;
        }
        Activity details = openFromCardsTab(home2, position);
        String text = screenText(details);
        assertTrue(text, text.contains("Library Card") && text.contains("L-778") && text.contains("4006381333931"));
        ViewGroup pager = (ViewGroup) details.findViewById(R.id.vpCustomCardImages);
        // One pager page per photo. Tapping the first page flips to the expanded image, and
        // tapping the expanded image flips back.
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
        // Saving returns to the read-only layout, whose number TextView exists again.
        waitFor(() -> details.findViewById(R.id.tvCustomCardCardNumber) != null);
        assertTrue(screenText(details).contains("L-779"));
        assertEquals("EAN_13", userCard("Library Card").getBarcodeType());
    }

    @Test
    public void customCardPhotoFromACameraThumbnailAndScannedBarcodeTypeAreKeptWhenTheScreenIsRebuiltDuringTheCrop() throws Exception {
        Activity home = logIn("anna@example.com", "sunny2024");
        tap((AdapterView<?>) home.findViewById(R.id.gvUserCard), 0);
        // The card screen is built from the recorded intent with an ActivityController instead of
        // next, so the test can call recreate on it later.
        ActivityController<CardActivity> screen = Robolectric.buildActivity(CardActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        settle();
        tap((AdapterView<?>) screen.get().findViewById(R.id.gvCard), 0);
        settle();
        ((EditText) screen.get().findViewById(R.id.etCustomCardCardTitle)).setText("Gym Card");
        screen.get().findViewById(R.id.ivCustomCardBarcodeNumberAdd).performClick();
        shadowOf(screen.get()).receiveResult(shadowOf(screen.get()).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "4006381333931").putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
        // This time the camera is registered as a ResolveInfo for the bare capture intent, without
        // an intent filter.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "host.camera";
        camera.activityInfo.name = "host.camera.Capture";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        screen.get().findViewById(R.id.llCustomCardBackImage).performClick();
        // the camera, given no file to write, answers with a small picture in its extras
        shadowOf(screen.get()).receiveResult(shadowOf(screen.get()).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888)));
        // The request code is kept so the cropper's answer can be delivered by hand to the rebuilt
        // screen.
        ShadowActivity.IntentForResult crop = shadowOf(screen.get()).getNextStartedActivityForResult();
        Activity cropper = start(crop.intent);
        cropper.findViewById(R.id.btnDone).performClick();
        // the card screen is rebuilt while the cropper runs
        screen.recreate();
        // After recreate, get() returns the new instance. It receives the result under the
        // original request code, so which photo was being taken and the scanned barcode type must
        // both have survived the rebuild.
        shadowOf(screen.get()).callOnActivityResult(crop.requestCode, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        screen.get().findViewById(R.id.btnCustomCardSave).performClick();
        next(screen.get());
        // Only the back photo was taken, so image1 stays null and image2 holds the cropped
        // thumbnail.
        assertNull(userCard("Gym Card").getImage1());
        assertNotNull(userCard("Gym Card").getImage2());
        assertEquals("EAN_13", userCard("Gym Card").getBarcodeType());
    }

    private static Location at(double latitude, double longitude) {
        // A fresh network-provider fix with the given coordinates, 10 m accuracy and the current
        // time.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void checkInAtAnOfficeNearbyCreditsPointsAndFartherAwayIsNotAvailable() {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled and a first position is pushed before the card opens.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(at(45.80000, 15.96000));
        Activity card = openBlueAnchorCard();
        // From the first position no office is close enough, so check-in shows only the
        // not-available dialog naming the partner.
        card.findViewById(R.id.ivCheckIn).performClick();
        assertTrue(text(ShadowDialog.getLatestDialog()).contains(card.getString(R.string.alert_dialog_msg_check_in_not_available, "Blue Anchor Cafe")));
        ShadowDialog.getLatestDialog().dismiss();

        // the user walks to the harbour office, about 12 m away from it
        shadowOf(locationManager).simulateLocation(at(45.81330, 15.97715));
        // Lets the new position reach the screen before check-in is tapped again.
        settle();
        card.findViewById(R.id.ivCheckIn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(text(confirm).contains(card.getString(R.string.alert_dialog_msg_check_in)));
        // Confirming sends the check-in. The success dialog names the office, and the points field
        // must then show 130.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(ShadowDialog.getLatestDialog()).contains("You checked in at Blue Anchor Harbour"));
        assertEquals("130", ((TextView) card.findViewById(R.id.tvPoints)).getText().toString());
    }

    @Test
    public void tableReservationTellsWhatIsMissingThenIsConfirmedWithAMessage() {
        Activity card = openBlueAnchorCard();
        card.findViewById(R.id.rlTableReservation).performClick();
        settle();
        View send = card.findViewById(R.id.btnResTabSendTableReservation);
        // Each send tap below reports the first missing field. Filling one more field per step
        // proves the order: office, persons, date, then time.
        send.performClick();
        assertEquals(card.getString(R.string.table_reservation_msg_office_empty), ShadowToast.getTextOfLatestToast());

        card.findViewById(R.id.btnResTabSelectOffice).performClick();
        settle();
        AdapterView<?> offices = (AdapterView<?>) card.findViewById(R.id.lvOffices);
        // The partner has two offices. The wanted one is found by name, since the list order is
        // not fixed by the test.
        assertEquals(2, offices.getCount());
        int oldTown = 0;
        while (!"Blue Anchor Old Town".equals(((Office) offices.getItemAtPosition(oldTown)).getText())) {
            oldTown++;
        }
        tap(offices, oldTown);
        settle();
        assertEquals("Blue Anchor Old Town", ((TextView) card.findViewById(R.id.etResTabLocation)).getText().toString());
        card.findViewById(R.id.btnResTabSendTableReservation).performClick();
        assertEquals(card.getString(R.string.table_reservation_msg_table_person_number_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) card.findViewById(R.id.etResTabPersonNumber)).setText("4");
        card.findViewById(R.id.btnResTabSendTableReservation).performClick();
        assertEquals(card.getString(R.string.table_reservation_msg_date_empty), ShadowToast.getTextOfLatestToast());

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        card.findViewById(R.id.tvResTabReservationDay).performClick();
        settle();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date is set through the picker and its OK button, so the screen's own date listener
        // fills the field.
        datePicker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        card.findViewById(R.id.btnResTabSendTableReservation).performClick();
        assertEquals(card.getString(R.string.table_reservation_msg_time_empty), ShadowToast.getTextOfLatestToast());

        card.findViewById(R.id.tvResTabReservationTime).performClick();
        settle();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(19, 30);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(((TextView) card.findViewById(R.id.tvResTabReservationTime)).getText().toString().isEmpty());
        ((EditText) card.findViewById(R.id.etResTabMessage)).setText("A table by the window, please.");
        card.findViewById(R.id.btnResTabSendTableReservation).performClick();
        // Success shows a confirmation dialog and closes the form, whose location field
        // disappears. Exactly one local message with the office in its title is stored, holding
        // the person count and the note.
        waitFor(() -> text(ShadowDialog.getLatestDialog()).contains("Your table reservation has been sent to Blue Anchor Old Town."));
        waitFor(() -> card.findViewById(R.id.etResTabLocation) == null);
        List<UserNotification> messages = DatabaseHelper.getInstance().daoSession.getUserNotificationDao().queryBuilder()
                .where(UserNotificationDao.Properties.Title.eq("Table reservation at Blue Anchor Old Town")).list();
        assertEquals(1, messages.size());
        assertTrue(messages.get(0).getMessage(), messages.get(0).getMessage().contains("for 4 persons")
                && messages.get(0).getMessage().contains("A table by the window, please."));
    }

    @Test
    public void reservationDatePickedAfterTheScreenTurnedIsShown() {
        Activity home = logIn("anna@example.com", "sunny2024");
        tap((AdapterView<?>) home.findViewById(R.id.gvUserCard), 1);
        // A controller is used so the screen can be recreated while the date picker is open.
        ActivityController<CardActivity> screen = Robolectric.buildActivity(CardActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        settle();
        screen.get().findViewById(R.id.rlTableReservation).performClick();
        settle();
        screen.get().findViewById(R.id.tvResTabReservationDay).performClick();
        settle();
        // the screen turns while the date picker is open
        screen.recreate();
        settle();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // The picker found after the rebuild must still write to the rebuilt screen's day field,
        // in the format of Common.getDateFormatString(date, false).
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(Common.getDateFormatString(tomorrow.getTime(), false),
                ((TextView) screen.get().findViewById(R.id.tvResTabReservationDay)).getText().toString());
    }

    @Test
    public void reservationDayCanBeMovedToAnEarlierDay() {
        Activity card = openBlueAnchorCard();
        card.findViewById(R.id.rlTableReservation).performClick();
        settle();
        Calendar day = null;
        // Picks a day 3 ahead, then a day 1 ahead. After the loop, day holds the second pick,
        // which the field must show, proving that an earlier day replaces a later one.
        for (int ahead : new int[]{3, 1}) {
            day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, ahead);
            card.findViewById(R.id.tvResTabReservationDay).performClick();
            settle();
            DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            datePicker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
        }
        assertEquals(Common.getDateFormatString(day.getTime(), false),
                ((TextView) card.findViewById(R.id.tvResTabReservationDay)).getText().toString());
    }

    @Test
    public void cardDetailsOpenTheCardsCouponsMineGiftsAndAllAndThePartnersOffers() {
        Activity card = openBlueAnchorCard();
        // The coupon and gift icons both open the coupons screen on its my-coupons tab, told apart
        // by title. The card's cappuccino coupon is not among the user's own coupons.
        card.findViewById(R.id.ivMyCoupons).performClick();
        Activity mine = next(card);
        assertTrue(((RadioButton) mine.findViewById(R.id.rbMyCoupons)).isChecked());
        assertTrue(screenText(mine).contains(mine.getString(R.string.title_coupons)));
        assertFalse(screenText(mine).contains("Free cappuccino"));

        card.findViewById(R.id.ivGift).performClick();
        Activity gifts = next(card);
        assertTrue(((RadioButton) gifts.findViewById(R.id.rbMyCoupons)).isChecked());
        assertTrue(screenText(gifts).contains(gifts.getString(R.string.title_gifts)));

        // "All coupons" opens the available tab, listing this card's coupons but not those of
        // another card.
        card.findViewById(R.id.rlAllCoupons).performClick();
        Activity all = next(card);
        assertTrue(((RadioButton) all.findViewById(R.id.rbAvailable)).isChecked());
        String coupons = screenText(all);
        assertTrue(coupons, coupons.contains("Free cappuccino") && !coupons.contains("Massage half price"));

        // Offers are filtered the same way, so only this card's partner's offers appear.
        card.findViewById(R.id.rlAllOffers).performClick();
        Activity offers = next(card);
        String text = screenText(offers);
        assertTrue(text, text.contains("Sunrise breakfast for two") && !text.contains("Jacket week"));
    }
}
