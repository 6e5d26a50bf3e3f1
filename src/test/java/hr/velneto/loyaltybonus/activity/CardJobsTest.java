/*
 * Drives the loyalty app's card screens end to end under Robolectric. Each test signs in with the
 * inherited logIn, then clicks views and compares the text the screen shows. Changes that another
 * device or a till would make are sent straight to the test server with post, so the app sees them
 * only through its own syncs, such as a pull to refresh or opening points or stamps. The private
 * helpers flatten a view tree into newline-joined text, find a row by its first text, and tap,
 * long-press or confirm dialogs. Assertions compare whole strings, so the order of TextViews in a
 * layout matters. settle is called after each step, before anything is read back.
 */
package hr.velneto.loyaltybonus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import de.greenrobot.dao.query.LazyList;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

import hr.velneto.loyaltybonus.AppTestBase;
import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.adapter.CardPointsListAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J10-J16 and J21: my cards, adding and removing cards, card details, bill scan, points and stamps. */
public class CardJobsTest extends AppTestBase {

    @Test
    public void myCardsShowProgramAndCustomCardsSearchAndPullToRefresh() throws Exception {
        // The custom card is created on the server before sign-in, so the grid lists it from the
        // start, after the program card.
        post("Action/UserCustomCardAddUpdate", "{\"userId\":1,\"title\":\"Library Card\",\"barcode\":\"4711\"}");
        Activity home = logIn("anna@example.com", "sunny2024");
        AdapterView<?> grid = home.findViewById(R.id.gvUserCard);
        // text() gives one line per visible, non-empty TextView in view order, so the expected
        // string fixes both the contents of the grid and their order, with the Add card tile
        // first.
        assertEquals("Add card\nBlue Anchor Card\nLibrary Card\n", text(grid));

        Menu menu = ((Toolbar) home.findViewById(R.id.myToolbar)).getMenu();
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // With submit false the query filters as it is typed; the Add card tile stays in the
        // filtered grid while the program card drops out.
        search.setQuery("Libr", false);
        settle();
        assertEquals("Add card\nLibrary Card\n", text(grid));
        // Clearing the query brings back the full grid, so the filter does not hide the card that
        // the later refresh brings in.
        search.setQuery("", false);
        settle();

        // A card added on another device shows after a pull to refresh.
        post("Action/ProccessCards", "{\"userId\":1,\"cards\":[{\"action\":\"ADD\",\"cardId\":2}]}");
        // The refresh listener field is called directly in place of a swipe gesture, on the
        // fragment found by its type.
        fragment(home, CardTabListFragment.class).onRefreshListener.onRefresh();
        // The new card is not there as soon as onRefresh returns, so the test polls for it before
        // checking the search.
        waitFor(() -> text(grid).contains("Crumb Stamp Card"));
        search.setQuery("Crumb", false);
        settle();
        assertEquals("Add card\nCrumb Stamp Card\n", text(grid));
    }

    @Test
    public void turningTheHomeScreenAfterTheSignInSyncDoesNotSyncAgain() throws Exception {
        // The sign-in is done by hand rather than with logIn so that HomeActivity can be built
        // through an ActivityController, whose recreate acts like a turn of the device.
        Activity login = launch();
        waitFor(() -> login.findViewById(R.id.btnLoginWithLoyalty) != null);
        ((TextView) login.findViewById(R.id.etEmail)).setText("anna@example.com");
        ((TextView) login.findViewById(R.id.etPassword)).setText("sunny2024");
        login.findViewById(R.id.btnLoginWithLoyalty).performClick();
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it found; getNextStartedActivity
        // takes the intent off the queue, so it must be kept from the same call that proved it
        // non-null.
        waitFor(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, started[0]).setup();
        settle();
        // a card added on another device shows after a pull, not because the screen turned
        post("Action/ProccessCards", "{\"userId\":1,\"cards\":[{\"action\":\"ADD\",\"cardId\":2}]}");
        // After recreate, the expected text still leaves out the card posted just above.
        home.recreate();
        settle();
        assertEquals("Add card\nBlue Anchor Card\n", text(home.get().findViewById(R.id.gvUserCard)));
    }

    @Test
    public void availableCardsOpenDetailsOfAHeldCardElseThePartnerPage() {
        Activity home = logIn("anna@example.com", "sunny2024");
        // The Available button switches the same grid to the program's cards, and the Add card
        // tile is not among them.
        home.findViewById(R.id.rbAvailable).performClick();
        settle();
        AdapterView<?> grid = home.findViewById(R.id.gvUserCard);
        assertEquals("Blue Anchor Card\nCrumb Stamp Card\nGreen Leaf Card\nGreen Leaf Gold Card\n", text(grid));

        // A card the user holds opens CardActivity; next(home) is used after each tap to get the
        // screen that was started.
        tap(grid, "Blue Anchor Card");
        Activity details = next(home);
        assertEquals(CardActivity.class, details.getClass());
        assertEquals("Blue Anchor Card", title(details));

        // A card the user does not hold opens the partner page instead, titled with the partner's
        // name.
        tap(grid, "Crumb Stamp Card");
        Activity partner = next(home);
        assertEquals(AboutPartnerActivity.class, partner.getClass());
        assertEquals("Crumb & Crust Bakery", title(partner));
    }

    @Test
    public void availableCardsShowTheHeldCardOfAGroupOnce() {
        // This user holds a card of the Green Leaf group, so the group shows only once. Compared
        // with the first user's list, the Gold card is missing.
        Activity home = logIn("mark@example.com", "river2024");
        home.findViewById(R.id.rbAvailable).performClick();
        settle();
        assertEquals("Blue Anchor Card\nCrumb Stamp Card\nGreen Leaf Card\n", text(home.findViewById(R.id.gvUserCard)));
    }

    @Test
    public void addCardFromTheNewCardListAndFromThePartnerPage() {
        Activity home = logIn("anna@example.com", "sunny2024");
        AdapterView<?> grid = home.findViewById(R.id.gvUserCard);
        // Add card opens the list of new cards, and confirming a card there is expected to finish
        // that list and show a message.
        tap(grid, "Add card");
        Activity list = next(home);
        tap(list.findViewById(R.id.gvCard), "Crumb Stamp Card");
        assertEquals("Add the card Crumb Stamp Card to your cards?", confirm());
        waitFor(list::isFinishing);
        assertEquals("The Crumb Stamp Card has been added to your cards.", alertMessage());
        // Home is paused and resumed as it would be when the user comes back to it, and after that
        // the grid must list the new card.
        returnTo(home);
        assertTrue(text(grid), text(grid).contains("Crumb Stamp Card"));

        home.findViewById(R.id.rbAvailable).performClick();
        settle();
        tap(grid, "Green Leaf Gold Card");
        Activity partner = next(home);
        // Adding from the partner page ends on a new home screen started by the partner page, and
        // that screen already lists the added card.
        partner.findViewById(R.id.rlNewCard).performClick();
        assertEquals("Add the card Green Leaf Gold Card to your cards?", confirm());
        Activity newHome = next(partner);
        assertEquals("Add card\nBlue Anchor Card\nCrumb Stamp Card\nGreen Leaf Gold Card\n",
                text(newHome.findViewById(R.id.gvUserCard)));
    }

    @Test
    public void cardDetailsShowTheCardAndAPartnerWithoutAUserCard() {
        Activity home = logIn("anna@example.com", "sunny2024");
        tap(home.findViewById(R.id.gvUserCard), "Blue Anchor Card");
        Activity details = next(home);
        assertEquals("Blue Anchor Card", title(details));
        assertEquals("Blue Anchor Cafe", textOf(details, R.id.tvAboutPartner));
        // The figures are the test server's data for the held card: 120 points, no own coupons or
        // gifts, one offer and one coupon.
        assertEquals("120", textOf(details, R.id.tvPoints));
        assertEquals("My points", textOf(details, R.id.tvPointsText));
        assertEquals("0", textOf(details, R.id.tvMyCouponsCount));
        assertEquals("0", textOf(details, R.id.tvGiftCount));
        assertEquals("All offers (1)", textOf(details, R.id.tvAllOffersText));
        assertEquals("All coupons (1)", textOf(details, R.id.tvAllCouponsText));
        assertEquals("+10 points", textOf(details, R.id.tvCheckInForPoints));
        assertEquals("+5 points", textOf(details, R.id.tvCheckInForPicture));
        // rows() is used rather than text() because it renders every adapter row, including wall
        // messages that are scrolled out of view.
        String wall = rows(details.findViewById(R.id.lvWallMessages));
        assertTrue(wall, wall.contains("Best cappuccino in town this morning!"));

        // A partner of a card the user does not hold, from the partner page's partner list.
        home.findViewById(R.id.rbAvailable).performClick();
        settle();
        // Green Leaf Card is not held by this user, so it opens the partner page. From that page's
        // partner list, Pebble Spa opens details without a user card, and the table reservation
        // row is hidden there.
        tap(home.findViewById(R.id.gvUserCard), "Green Leaf Card");
        Activity partner = next(home);
        tap(partner.findViewById(R.id.lvPartnersList), "Pebble Spa");
        Activity partnerDetails = next(partner);
        assertEquals("Pebble Spa", title(partnerDetails));
        assertEquals("Pebble Spa", textOf(partnerDetails, R.id.tvAboutPartner));
        assertEquals(View.GONE, partnerDetails.findViewById(R.id.rlTableReservation).getVisibility());
    }

    @Test
    public void scanningABillForACardAddsPointsAndHistory() {
        Activity home = logIn("anna@example.com", "sunny2024");
        tap(home.findViewById(R.id.gvUserCard), "Blue Anchor Card");
        Activity details = next(home);
        details.findViewById(R.id.rlBarcode).performClick();
        // The scanner is started for a result. The test checks its action and formats, then hands
        // back the result intent a scanner would return, with the text and the format.
        Intent scan = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals("hr.velneto.zxing.client.android.SCAN", scan.getAction());
        assertEquals("PDF_417,QR_CODE,CODE_39", scan.getStringExtra("SCAN_FORMATS"));
        shadowOf(details).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "SHOP 12 TOTAL 245.50").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        // 120 points plus the 24 points stated in the message make 144. The test polls because the
        // points change only after the bill is processed.
        waitFor(() -> "144".equals(textOf(details, R.id.tvPoints)));
        assertEquals("You earned 24 points with your bill of 245.50.", alertMessage());

        // Opening points shows the history. The bill's row gives its label and then its points,
        // one line each, and the history sum agrees with the new total.
        details.findViewById(R.id.rlPoints).performClick();
        settle();
        assertEquals("144", textOf(details, R.id.tvPointsSum));
        String history = text(details.findViewById(R.id.lvCardPoints));
        assertTrue(history, history.contains("Welcome bonus") && history.contains("Bill of 245.50\n24\n"));
    }

    @Test
    public void pointsHistoryOfAClubCardSyncsOnOpen() throws Exception {
        Activity home = logIn("mark@example.com", "river2024");
        tap(home.findViewById(R.id.gvUserCard), "Green Leaf Card");
        Activity details = next(home);
        // Points before the bill arrives on the server.
        assertEquals("40", textOf(details, R.id.tvPoints));
        // Points credited at the till while the details are open come with the history's sync.
        post("Action/ProccessRacun", "{\"userId\":2,\"cardId\":3,\"data\":\"TILL 3 TOTAL 100.00\"}");
        pause();
        details.findViewById(R.id.rlPoints).performClick();
        settle();
        // 40 points plus 10 for the 100.00 till bill make 50. The total appears both in the header
        // sum and in the footer row, which is the Total points line at the end of the list text.
        waitFor(() -> "50".equals(textOf(details, R.id.tvPointsSum)));
        assertEquals("50", textOf(details, R.id.tvPointsSumFooter));
        assertEquals("Northwind Outfitters\nWelcome bonus\n40\nNorthwind Outfitters\nBill of 100.00\n10\nTotal points\n50\n",
                text(details.findViewById(R.id.lvCardPoints)));
    }

    @Test
    public void aRefreshedPointsHistoryClosesTheListItReplaces() throws Exception {
        // More bills than the screen shows, so rows of the shown list are still unread.
        for (int i = 1; i <= 12; i++) {
            post("Action/ProccessRacun", "{\"userId\":2,\"cardId\":3,\"data\":\"TILL 3 TOTAL " + (100 + i) + ".00\"}");
        }
        Activity home = logIn("mark@example.com", "river2024");
        tap(home.findViewById(R.id.gvUserCard), "Green Leaf Card");
        Activity details = next(home);
        details.findViewById(R.id.rlPoints).performClick();
        settle();
        CardPointsListFragment history = fragment(details, CardPointsListFragment.class);
        // mListItems is private, so reflection reads the LazyList the adapter shows before the
        // refresh replaces it.
        Field rows = CardPointsListAdapter.class.getDeclaredField("mListItems");
        rows.setAccessible(true);
        LazyList<?> shown = (LazyList<?>) rows.get(history.mAdapter);
        pause();
        // Once refreshing stops, the replaced LazyList must be closed; a greenDAO LazyList keeps
        // its cursor open until it is closed.
        history.onRefreshListener.onRefresh();
        waitFor(() -> !history.mSwipeLayout.isRefreshing());
        assertTrue(shown.isClosed());
    }

    @Test
    public void stampCardShowsTenSlotsWithTheEarnedOnesMarked() throws Exception {
        // The stamp card is added on the server and two bills are stamped before sign-in, so the
        // details open with 2 stamps and the stamp label.
        post("Action/ProccessCards", "{\"userId\":1,\"cards\":[{\"action\":\"ADD\",\"cardId\":2}]}");
        stampAt("BAKERY 1 TOTAL 4.20");
        stampAt("BAKERY 2 TOTAL 3.10");
        Activity home = logIn("anna@example.com", "sunny2024");
        tap(home.findViewById(R.id.gvUserCard), "Crumb Stamp Card");
        Activity details = next(home);
        assertEquals("2", textOf(details, R.id.tvPoints));
        assertEquals("My stamps", textOf(details, R.id.tvPointsText));

        // A stamp given at the counter while the details are open comes with the stamps' sync.
        stampAt("BAKERY 3 TOTAL 6.80");
        pause();
        details.findViewById(R.id.rlPoints).performClick();
        settle();
        AdapterView<?> stamps = details.findViewById(R.id.gvCardStamps);
        // The grid's adapter is a wrapper, so the wrapped adapter is taken to count the slots and
        // build them.
        ListAdapter slots = ((WrapperListAdapter) stamps.getAdapter()).getWrappedAdapter();
        assertEquals(10, slots.getCount());
        // Drawables are compared by ConstantState, which drawables loaded from the same resource
        // share.
        Object green = details.getResources().getDrawable(R.drawable.stamp_green, null).getConstantState();
        for (int i = 0; i < 10; i++) {
            View slot = slots.getView(i, null, (ViewGroup) stamps);
            Object shown = ((ImageView) slot.findViewById(R.id.ivStampIcon)).getDrawable().getConstantState();
            // With 3 stamps, slots 0 to 2 are green and slots 3 to 9 are not; only the last slot,
            // index 9, has the FREE label.
            assertEquals("slot " + i, i < 3, green.equals(shown));
            assertEquals(i == 9 ? "FREE" : "", ((TextView) slot.findViewById(R.id.tvStampText)).getText().toString());
        }
        assertEquals("Collect 10 stamps and the next loaf is free.", textOf(details, R.id.tvCardStampsText));
    }

    @Test
    public void removeSelectedCards() throws Exception {
        // This custom card has no barcode.
        post("Action/UserCustomCardAddUpdate", "{\"userId\":1,\"title\":\"Library Card\"}");
        Activity home = logIn("anna@example.com", "sunny2024");
        AdapterView<?> grid = home.findViewById(R.id.gvUserCard);
        // The long press starts selection with the first card, so the next tap adds the library
        // card to the selection rather than opening it.
        longPress(grid, "Blue Anchor Card");
        tap(grid, "Library Card");
        CardTabListFragment cards = fragment(home, CardTabListFragment.class);
        // Delete is run through the context action mode's menu. Confirming it leaves only the Add
        // card tile, and the message counts the 2 removed cards.
        cards.mContextActionMode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        assertEquals("Delete the selected cards?", confirm());
        waitFor(() -> text(grid).equals("Add card\n"));
        assertEquals("2 cards have been removed.", alertMessage());
    }

    // ---- helpers ----

    private void stampAt(String bill) throws Exception {
        // Posts a bill for card 2 of user 1, the stamp card. The bill text is put into the JSON
        // unescaped, so it must not contain quotes or backslashes.
        post("Action/ProccessRacun", "{\"userId\":1,\"cardId\":2,\"data\":\"" + bill + "\"}");
    }

    /** Taps the list row that shows the text. */
    private static void tap(AdapterView<?> list, String shown) {
        View row = row(list, shown);
        // The position is worked out from the view because the shown children need not start at
        // adapter position 0; the row id is taken from the adapter at that position.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Presses the row for longer than the long-press time. */
    private void longPress(AdapterView<?> list, String shown) {
        View row = row(list, shown);
        int[] at = new int[2];
        row.getLocationInWindow(at);
        int[] listAt = new int[2];
        list.getLocationInWindow(listAt);
        // The touch point is the row's center in the list's coordinates. For example, a row at
        // window y 300 in a list at y 100 with height 80 gives y = 200 + 40 = 240.
        float x = at[0] - listAt[0] + row.getWidth() / 2f;
        float y = at[1] - listAt[1] + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The main looper is idled for a second between down and up, longer than the long-press
        // time, so the press counts as long. Both events carry the same down time.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** The text of every row of the list, shown or scrolled away. */
    private static String rows(AdapterView<?> list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes getView build each row fresh, including rows that are not
            // on screen.
            collect(list.getAdapter().getView(i, null, (ViewGroup) list), text);
        }
        return text.toString();
    }

    private static View row(AdapterView<?> list, String shown) {
        // Only children that are currently laid out are searched. A row matches when its first
        // text line equals the wanted text, so a longer title that shares the prefix does not
        // match.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i)).startsWith(shown + "\n")) {
                return list.getChildAt(i);
            }
        }
        // The failure message carries the list's whole shown text.
        throw new AssertionError(shown + " is not shown in:\n" + text(list));
    }

    /** Presses the positive button of the latest dialog and returns its message. */
    private String confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is read from the dialog's custom tvAlertMessage view before the click, since
        // pressing the button can dismiss the dialog.
        String message = ((TextView) dialog.findViewById(R.id.tvAlertMessage)).getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        return message;
    }

    private static String alertMessage() {
        // No button is pressed. If no new dialog was shown, this returns the message of the latest
        // earlier dialog.
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvAlertMessage)).getText().toString();
    }

    /** The user comes back to a screen below: it is paused and resumed. */
    private void returnTo(Activity activity) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // The activity is paused and resumed directly, without being stopped.
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
        settle();
    }

    private static String title(Activity activity) {
        return textOf(activity, R.id.myTitle);
    }

    private static String textOf(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of every shown TextView under the view, one per line. */
    private static String text(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // Invisible and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews add no blank lines. Buttons and EditTexts are TextViews as well, so
        // their texts count.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private static <T> T fragment(Activity activity, Class<T> type) {
        // The first fragment of the type held by the support FragmentManager is returned; if there
        // is none, the test fails.
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    /** A change made on the server by another client (another device, a partner's till). */
    private String post(String path, String json) throws Exception {
        // The URL is the test server's base URL followed by api/ and the path.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "api/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an error status, and the \A delimiter reads the whole answer as
        // one token.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            String answer = s.useDelimiter("\\A").next();
            // The test fails if the answer has a code field whose first digit is 1 to 9; a code of
            // 0 passes.
            assertFalse(answer, answer.matches("(?s).*\"code\":[1-9].*"));
            return answer;
        }
    }
}
