/*
 * Drives the coupon and offer screens of the home activity under Robolectric. tab() signs in on
 * first use, taps a home tab and returns that page's fragment by its ViewPager tag. open() taps a
 * list row to reach the details screen. Tests buy and use coupons, mark favourites, search, filter
 * by category and pull to refresh. They check rows rendered from the adapter and the points stored
 * in the local database. post changes the server as another client would, and the app sees the
 * change only after a pull. The home field carries the signed-in activity between helpers, so a
 * test that signs in as another user sets it before calling tab.
 */
package hr.velneto.loyaltybonus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import de.greenrobot.dao.query.LazyList;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import hr.velneto.loyaltybonus.AppTestBase;
import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.adapter.OfferListAdapter;
import hr.velneto.loyaltybonus.dao.DatabaseHelper;
import hr.velneto.loyaltybonus.model.UserCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Coupons and offers (J23-J25, J27-J29), signed in as Anna (Blue Anchor Card, 120 points). */
public class CouponOfferJobsTest extends AppTestBase {
    /**
     * Child index in the home tab bar, which is also the page position used in the fragment tag.
     */
    private static final int CARDS = 0;
    private static final int COUPONS = 1;
    private static final int OFFERS = 2;

    /**
     * Null until tab() or a test signs in; keeping it means each test signs in only once.
     */
    private Activity home;

    @Test
    public void browseCouponsFiltersSearchesAndRefreshes() throws Exception {
        // Each row is one line whose texts are joined by " | ": title, discount or price, partner,
        // expiry and state.
        Fragment coupons = tab(COUPONS);
        AdapterView<?> list = (AdapterView<?>) coupons.getView().findViewById(R.id.lvOffers);
        String rows = rows(list);
        assertTrue(rows, rows.contains("Massage half price | -50% | Pebble Spa"));
        assertTrue(rows, rows.contains("Free cappuccino | FREE | Blue Anchor Cafe | Expires: 31.12.2035 | Available"));
        assertTrue(rows, rows.contains("Pretzel Sunday | FREE | Crumb & Crust Bakery | Expired"));

        // search expands the action view and filters. Collapsing it afterwards clears the query,
        // so the next checks see the full list.
        search(home, "capp");
        rows = rows(list);
        assertTrue(rows, rows.contains("Free cappuccino") && !rows.contains("Massage"));
        searchItem(home).collapseActionView();

        click(coupons, R.id.rbFavorite);
        // The favourite filter starts empty for this user.
        assertEquals("", rows(list));
        // Anna marks the cappuccino as favourite on another device; a pull brings it here.
        post("Action/ProccessOffers", "{\"userId\":1,\"offers\":[{\"offerId\":201,\"data\":\"FAVORITE\"}]}");
        pull(coupons);
        assertTrue(rows(list), rows(list).contains("Free cappuccino"));

        click(coupons, R.id.rbMyCoupons);
        // My coupons is empty because nothing has been bought yet.
        assertEquals("", rows(list));

        // From the card: its coupons only
        Activity card = open(tab(CARDS), R.id.gvUserCard, "Blue Anchor Card");
        // The card's All coupons screen must list exactly one row, the coupon of that card.
        card.findViewById(R.id.rlAllCoupons).performClick();
        Activity cardCoupons = next(card);
        rows = rows((AdapterView<?>) cardCoupons.findViewById(R.id.lvOffers));
        assertEquals(rows, "Free cappuccino", rows.split(" \\| ")[0]);
        assertEquals(rows, 1, rows.split("\n").length);
    }

    @Test
    public void searchingTheCouponsOfACardListsItsVouchersToo() {
        // home is set to the second user before tab(), so tab does not sign in the default user.
        home = logIn("mark@example.com", "river2024");
        Activity card = open(tab(CARDS), R.id.gvUserCard, "Green Leaf Card");
        card.findViewById(R.id.rlAllCoupons).performClick();
        Activity cardCoupons = next(card);
        search(cardCoupons, "voucher");
        String rows = rows((AdapterView<?>) cardCoupons.findViewById(R.id.lvOffers));
        assertTrue(rows, rows.startsWith("Outdoor voucher 10 |"));
    }

    @Test
    public void buyCouponTakesPointsAndListsItUnderMyCoupons() throws Exception {
        Activity details = openCoupon("Free cappuccino");
        buy(details);
        assertEquals("You bought the coupon Free cappuccino for 50 points.", alertMessage());
        assertTrue(screenText(details), screenText(details).contains("Bought"));
        // 120 - 50 = 70 points, read from the stored user card.
        assertEquals(70, points());

        details.onBackPressed();
        settle();
        Fragment coupons = tab(COUPONS);
        click(coupons, R.id.rbMyCoupons);
        String rows = rows((AdapterView<?>) coupons.getView().findViewById(R.id.lvOffers));
        assertTrue(rows, rows.contains("Free cappuccino") && rows.contains("Bought"));

        click(coupons, R.id.rbAvailable);
        details = open(coupons, R.id.lvOffers, "Free cappuccino");
        // A buy on the reopened details leaves 70 - 50 = 20. The next buy is refused by dialog,
        // and the points stay 20.
        buy(details);
        buy(details);
        assertEquals("The coupon costs 50 points, but you have 20.", alertMessage());
        assertEquals(20, points());
    }

    @Test
    public void buyingUpToMaxUsageTurnsBuyOff() throws Exception {
        Activity card = open(tab(CARDS), R.id.gvUserCard, "Blue Anchor Card");
        // A 1000.00 bill scanned at the card raises the points from 120 to 220.
        scan(card, R.id.rlBarcode, "PDF_417", "BLUE ANCHOR TOTAL 1000.00");
        assertEquals(220, points());
        Activity details = openCoupon("Free cappuccino");
        buy(details);
        buy(details);
        buy(details);
        // Three buys at 50 take 220 to 70. Buy is then off with 70 points left, more than the
        // price, so the balance is not what turns it off. Reopening the details keeps it off.
        assertEquals(70, points());
        assertFalse(details.findViewById(R.id.llCouponBuy).isEnabled());

        details.onBackPressed();
        details = openCoupon("Free cappuccino");
        assertFalse(details.findViewById(R.id.llCouponBuy).isEnabled());
    }

    @Test
    public void useBoughtCouponsByQrCodeAndWithBill() throws Exception {
        Activity details = openCoupon("Free cappuccino");
        buy(details);
        buy(details);
        // Two bought coupons are used once with an office QR code and once with a PDF_417 bill.
        // After both, the state shows Used and Use is off.
        scan(details, R.id.llCouponUse, "QR_CODE", "OFFICE-2");
        assertEquals("The coupon Free cappuccino has been used at Blue Anchor Cafe.", alertMessage());
        scan(details, R.id.llCouponUse, "PDF_417", "BLUE ANCHOR TOTAL 12.50");
        assertEquals("The coupon Free cappuccino has been used at Blue Anchor Cafe.", alertMessage());
        assertTrue(screenText(details), screenText(details).contains("Used"));
        assertFalse(details.findViewById(R.id.llCouponUse).isEnabled());
    }

    @Test
    public void favouriteOfferAndBack() throws Exception {
        Activity details = openOffer("Sunrise breakfast for two");
        ImageView star = (ImageView) details.findViewById(R.id.ivFavoritesIcon);
        // The star's drawable is checked by the resource id it was created from.
        assertEquals(R.drawable.favorites_grey, shadowOf(star.getDrawable()).getCreatedFromResId());
        details.findViewById(R.id.rlFavorites).performClick();
        settle();
        assertEquals(R.drawable.favorites_green, shadowOf(star.getDrawable()).getCreatedFromResId());

        Fragment offers = tab(OFFERS);
        click(offers, R.id.rbFavorite);
        AdapterView<?> list = (AdapterView<?>) offers.getView().findViewById(R.id.lvOffers);
        assertEquals("Sunrise breakfast for two", firstTitle(list));

        pause();
        details.findViewById(R.id.rlFavorites).performClick();
        settle();
        assertEquals(R.drawable.favorites_grey, shadowOf(star.getDrawable()).getCreatedFromResId());
        // Switching to Available and back reloads the favourite list, which is then empty.
        click(offers, R.id.rbAvailable);
        click(offers, R.id.rbFavorite);
        assertEquals("", rows(list));

        Activity coupon = openCoupon("Massage half price");
        coupon.findViewById(R.id.rlFavorites).performClick();
        settle();
        star = (ImageView) coupon.findViewById(R.id.ivFavoritesIcon);
        assertEquals(R.drawable.favorites_green, shadowOf(star.getDrawable()).getCreatedFromResId());
        Fragment coupons = tab(COUPONS);
        click(coupons, R.id.rbFavorite);
        String rows = rows((AdapterView<?>) coupons.getView().findViewById(R.id.lvOffers));
        assertEquals(rows, "Massage half price", rows.split(" \\| ")[0]);
    }

    @Test
    public void browseOffersByCategorySearchAndPull() throws Exception {
        Fragment offers = tab(OFFERS);
        AdapterView<?> list = (AdapterView<?>) offers.getView().findViewById(R.id.lvOffers);
        String rows = rows(list);
        assertTrue(rows, rows.contains("Sunrise breakfast") && rows.contains("Jacket week") && rows.contains("Evening sauna"));

        search(home, "sauna");
        assertEquals("Evening sauna", firstTitle(list));
        assertEquals(1, list.getAdapter().getCount());
        searchItem(home).collapseActionView();

        click(offers, R.id.rbCategory);
        AdapterView<?> grid = (AdapterView<?>) offers.getView().findViewById(R.id.gvCategories);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertTrue(rows(grid), rows(grid).contains("Fashion"));
        // A null view and id 0 are passed, and position 1 picks a category. That hides the grid
        // and lists that category's offers; tapping Category again shows the grid.
        grid.performItemClick(null, 1, 0);
        settle();
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals("Jacket week", firstTitle(list));
        offers.getView().findViewById(R.id.rbCategory).performClick();
        assertEquals(View.VISIBLE, grid.getVisibility());

        click(offers, R.id.rbFavorite);
        // The offer marked favourite on the server appears only after the pull.
        post("Action/ProccessOffers", "{\"userId\":1,\"offers\":[{\"offerId\":103,\"data\":\"FAVORITE\"}]}");
        pull(offers);
        assertEquals("Evening sauna", firstTitle(list));
    }

    @Test
    public void aTabSwitchClosesTheOfferListItReplaces() {
        Fragment offers = tab(OFFERS);
        AdapterView<?> list = (AdapterView<?>) offers.getView().findViewById(R.id.lvOffers);
        // getItemList(null) returns the LazyList the adapter shows. The switch to Favorite
        // replaces it and must close the old one.
        LazyList<?> shown = (LazyList<?>) ((OfferListAdapter) list.getAdapter()).getItemList(null);
        click(offers, R.id.rbFavorite);
        assertTrue(shown.isClosed());
    }

    @Test
    public void chosenCategoryStaysWhenTheDeviceTurns() {
        // Home is built from the sign-in intent through a controller so that recreate can act like
        // a turn of the device.
        ActivityController<HomeActivity> turned =
                Robolectric.buildActivity(HomeActivity.class, logIn("anna@example.com", "sunny2024").getIntent()).setup();
        home = turned.get();
        Fragment offers = tab(OFFERS);
        click(offers, R.id.rbCategory);
        ((AdapterView<?>) offers.getView().findViewById(R.id.gvCategories)).performItemClick(null, 1, 0);
        settle();
        turned.recreate();
        // recreate makes a new activity, so home is replaced before tab() is used. The chosen
        // category must still leave a single offer.
        home = turned.get();
        AdapterView<?> list = (AdapterView<?>) tab(OFFERS).getView().findViewById(R.id.lvOffers);
        assertEquals("Jacket week", firstTitle(list));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void offerDetailsShowTheOfferAndOpenThePartnerAndItsOffices() {
        Activity details = openOffer("Jacket week");
        String text = screenText(details);
        for (String part : new String[]{"Jacket week", "Twenty percent off all rain jackets this week.", "Mill Road 7, Riverton",
                "Northwind Outfitters"}) {
            assertTrue(text, text.contains(part));
        }
        assertTrue(((TextView) details.findViewById(R.id.tvExpiresDate)).getText().toString().contains("31.12.2035"));
        // The coupon block is hidden for an offer.
        assertEquals(View.GONE, details.findViewById(R.id.llCoupon).getVisibility());
        // The offer image is set after some delay, so the test polls for it.
        waitFor(() -> ((ImageView) details.findViewById(R.id.ivOfferImage)).getDrawable() != null);

        details.findViewById(R.id.rlPartnerInfo).performClick();
        Activity partner = next(details);
        assertEquals(AboutPartnerActivity.class, partner.getClass());
        assertTrue(screenText(partner), screenText(partner).contains("Outdoor clothing"));

        details.findViewById(R.id.ivNearOfficesMap).performClick();
        Intent map = shadowOf(details).getNextStartedActivity();
        assertEquals(OfficeActivity.class.getName(), map.getComponent().getClassName());
        // The map starts OfficeActivity with the partner id extra. start() then launches that
        // intent to check that its container exists.
        assertEquals(3L, map.getLongExtra("PARTNER_ID", 0));
        Activity offices = start(map);
        assertNotNull(offices.findViewById(R.id.frame_container));
    }

    // ---- helpers: the user's steps

    /** Signs in (once per test) and taps a tab of the home screen. */
    private Fragment tab(int pPosition) {
        // Signs in the default user only when no test has set home.
        if (home == null) {
            home = logIn("anna@example.com", "sunny2024");
        }
        ((ViewGroup) home.findViewById(R.id.llHomeTabs)).getChildAt(pPosition).performClick();
        settle();
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // pages, so position 2 finds the offers page without reaching into the adapter.
        return ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + pPosition);
    }

    private Activity openCoupon(String pTitle) {
        return open(tab(COUPONS), R.id.lvOffers, pTitle);
    }

    private Activity openOffer(String pTitle) {
        return open(tab(OFFERS), R.id.lvOffers, pTitle);
    }

    /** Taps the list row with the title; returns the screen it opens. */
    private Activity open(Fragment pList, int pListId, String pTitle) {
        AdapterView<?> list = (AdapterView<?>) pList.getView().findViewById(pListId);
        // Each adapter row gives exactly one line of rows(), so line i is adapter position i.
        String[] rows = rows(list).split("\n");
        for (int i = 0; i < rows.length; i++) {
            // A row matches when its title is followed by " |" or is the whole line, so a longer
            // title with the same prefix does not match.
            if (rows[i].startsWith(pTitle + " |") || rows[i].equals(pTitle)) {
                // The clicked view is built fresh by getView, and the position is also passed as
                // the id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return next(home);
            }
        }
        throw new AssertionError(pTitle + " not in " + rows(list));
    }

    private void click(Fragment pFragment, int pId) {
        pFragment.getView().findViewById(pId).performClick();
        settle();
    }

    private void buy(Activity pDetails) throws InterruptedException {
        pause();
        View buy = pDetails.findViewById(R.id.llCouponBuy);
        // Buy must be enabled. Refusals such as too few points come back as a dialog that
        // alertMessage reads afterwards.
        assertTrue("buy disabled", buy.isEnabled());
        buy.performClick();
        // The latest dialog is the confirmation; its positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Taps Use and answers the scanner as it does. */
    private void scan(Activity pDetails, int pButtonId, String pFormat, String pText) throws InterruptedException {
        pause();
        View button = pDetails.findViewById(pButtonId);
        assertTrue("button disabled", button.isEnabled());
        button.performClick();
        // The scanner is started with a plain start, and the result carries SCAN_RESULT and
        // SCAN_RESULT_FORMAT as a scanner returns them.
        Intent scanner = shadowOf(pDetails).getNextStartedActivity();
        assertEquals("hr.velneto.zxing.client.android.SCAN", scanner.getAction());
        shadowOf(pDetails).receiveResult(scanner, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", pText).putExtra("SCAN_RESULT_FORMAT", pFormat));
        settle();
    }

    private static MenuItem searchItem(Activity pActivity) {
        return ((Toolbar) pActivity.findViewById(R.id.myToolbar)).getMenu().findItem(R.id.action_search);
    }

    private void search(Activity pActivity, String pText) {
        MenuItem item = searchItem(pActivity);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(pText, false);
        settle();
    }

    /** Pulls the list down, as the swipe does. */
    private void pull(Fragment pFragment) throws Exception {
        // The SwipeRefreshLayout must be the direct parent of lvOffers. Its private mListener is
        // read by reflection and called as a swipe would call it.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) ((ViewGroup) pFragment.getView().findViewById(R.id.lvOffers)).getParent();
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Returns only once refreshing has stopped, so the list can be checked right away.
        waitFor(() -> !swipe.isRefreshing());
    }

    /** A request from another client of the same backend. */
    private void post(String pPath, String pJson) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + "api/" + pPath).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(pJson.getBytes(StandardCharsets.UTF_8));
        }
        // Only the HTTP status is checked here, not a code in the answer body.
        assertEquals(200, connection.getResponseCode());
    }

    // ---- helpers: what the screen shows

    /** One line per row: its shown texts joined by " | ". */
    private static String rows(AdapterView<?> pList) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < pList.getAdapter().getCount(); i++) {
            StringBuilder row = new StringBuilder();
            texts(pList.getAdapter().getView(i, null, (ViewGroup) pList), row);
            // Every row adds a newline even when its text is empty, which keeps line index and
            // position equal.
            text.append(row).append('\n');
        }
        return text.toString();
    }

    private static void texts(View pView, StringBuilder pRow) {
        if (pView.getVisibility() != View.VISIBLE) {
            return;
        }
        if (pView instanceof TextView && ((TextView) pView).getText().length() > 0) {
            // " | " is put only between texts, never before the first text of a row.
            pRow.append(pRow.length() > 0 ? " | " : "").append(((TextView) pView).getText());
        }
        if (pView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
                texts(((ViewGroup) pView).getChildAt(i), pRow);
            }
        }
    }

    private static String firstTitle(AdapterView<?> pList) {
        // First text of the first row; on an empty list this gives an empty string.
        return rows(pList).split("\n")[0].split(" \\| ")[0];
    }

    private static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) dialog.findViewById(R.id.tvAlertMessage)).getText().toString();
    }

    private static int points() {
        // greenDAO's unique() throws if more than one row matches, so this holds only while the
        // local database has at most one user card. With no card, the result is null.
        UserCard card = DatabaseHelper.getInstance().daoSession.getUserCardDao().queryBuilder().unique();
        return card.getPoints().intValue();
    }
}
