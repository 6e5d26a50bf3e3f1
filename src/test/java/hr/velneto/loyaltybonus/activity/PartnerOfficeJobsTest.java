/*
 * Walks through the partner, office and map screens under Robolectric, and holds static view
 * helpers that MessageJobsTest imports. The helpers flatten a row or a view tree into
 * newline-separated text, tap rows or views by their text, read private fields by reflection and
 * feed the device a simulated location. The map tests place the device first and then read the
 * camera state from the map fragment through field().
 */
package hr.velneto.loyaltybonus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import hr.velneto.loyaltybonus.AppTestBase;
import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.model.Office;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PartnerOfficeJobsTest extends AppTestBase {

    @Test
    public void aboutPartnerShowsTheCafeItsContactsCountsCardAndOffices() {
        Activity home = logIn("anna@example.com", "sunny2024");
        clickRow((AdapterView<?>) home.findViewById(R.id.gvUserCard), "Blue Anchor Card");
        Activity card = next(home);
        card.findViewById(R.id.rlPartnerInfo).performClick();
        Activity about = next(card);
        String text = screenText(about);
        // The long description is cut off with an ellipsis and followed by a More link.
        assertTrue(text, text.contains("Blue Anchor Cafe\nA small harbour cafe serving fresh coffee, breakfast and home-made cakes from early morning until la...\nMore"));
        assertTrue(text, text.contains("Harbour Rewards\nMy card\nOffers (1)\nCoupons (1)\nPartners\nBlue Anchor Cafe\n"));
        ListView offices = (ListView) about.findViewById(R.id.lvOfficesList);
        // The adapter has three rows, but only rows 1 and 2 are checked as offices.
        assertEquals(3, offices.getAdapter().getCount());
        assertEquals("Blue Anchor Harbour\nQuay Street 1, Riverton\nMon-Sun 07:00-23:00\n", rowText(offices, 1));
        assertEquals("Blue Anchor Old Town\nMarket Square 4, Riverton\nMon-Sat 08:00-22:00\n", rowText(offices, 2));

        about.findViewById(R.id.llAboutPartnerLink).performClick();
        settle();
        assertTrue(screenText(about).contains("Reserve a table on the terrace and enjoy the view of the boats."));
        // Back returns from the opened link view and from the loyalty view to the about screen, so
        // the next lookups find its views again.
        about.onBackPressed();
        settle();
        about.findViewById(R.id.rlLoyaltyProgram).performClick();
        settle();
        assertTrue(screenText(about).contains("Collect one point for every 10 spent at a Harbour Rewards partner."));
        about.onBackPressed();
        settle();

        // contacts and opened are parallel arrays: the label tapped at index i must lead to the
        // URI at the same index.
        String[] contacts = {"Web page", "Facebook", "Phone", "E-mail"};
        String[] opened = {"http://blue-anchor.example/", "fb://facewebmodal/f?href=http://social.example/blueanchor",
                "tel:+385100200300", "mailto:hello@blue-anchor.example"};
        for (int i = 0; i < contacts.length; i++) {
            about.findViewById(R.id.ivWebPageLink).performClick();
            settle();
            AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
            clickText(chooser.getWindow().getDecorView(), contacts[i]);
            Intent intent = shadowOf(about).getNextStartedActivity();
            // If the app wrapped the intent in a chooser, the real intent is in EXTRA_INTENT.
            if (Intent.ACTION_CHOOSER.equals(intent.getAction())) intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            // Compares scheme and scheme-specific part only, so a fragment on the URI would not
            // affect the match.
            assertEquals(opened[i], intent.getData().getScheme() + ":" + intent.getData().getSchemeSpecificPart());
        }

        about.findViewById(R.id.rlOffers).performClick();
        assertTrue(screenText(next(about)).contains("Sunrise breakfast for two"));
        about.findViewById(R.id.rlCoupons).performClick();
        assertTrue(screenText(next(about)).contains("Free cappuccino"));
        about.findViewById(R.id.ivNearOfficesMap).performClick();
        Activity map = next(about);
        assertTrue(screenText(map).contains("Blue Anchor Harbour\nBlue Anchor Old Town"));

        // Switches the home grid to the other set of cards; the expected text below shows "Add
        // card" where an owned card shows "My card".
        home.findViewById(R.id.rbAvailable).performClick();
        settle();
        clickRow((AdapterView<?>) home.findViewById(R.id.gvUserCard), "Green Leaf Card");
        Activity club = next(home);
        text = screenText(club);
        assertTrue(text, text.contains("Green Leaf Club\nAdd card\nOffers (1)\nCoupons (1)\nPartners\nNorthwind Outfitters\nOffers: 2\nPebble Spa\n"));
        clickRow((AdapterView<?>) club.findViewById(R.id.lvPartnersList), "Pebble Spa");
        text = screenText(next(club));
        assertTrue(text, text.contains("Pebble Spa\n"));
    }

    @Test
    public void nearMeMapShowsEveryOfficeAndFramesTheUserWithTheNearestOne() throws Exception {
        Activity home = logIn("anna@example.com", "sunny2024");
        // The location is set before the map opens.
        placeDevice(45.8080, 15.9850);
        clickText(home.findViewById(R.id.llHomeTabs), "Offers");
        shadowOf(home).clickMenuItem(R.id.action_near_offices_map);
        Activity map = next(home);
        String text = screenText(map);
        assertTrue(text, text.contains("Offices near me\n"));
        for (String office : new String[]{"Blue Anchor Harbour", "Blue Anchor Old Town", "Crumb & Crust Main Street",
                "Northwind Riverton", "Northwind Lakeside"}) {
            assertTrue(office, text.contains(office + "\n"));
        }
        // Pebble Spa owns no card, so its office is left off
        assertFalse(text, text.contains("Pebble Spa Centre"));
        // the nearest office (Northwind Lakeside) and its mirror around the user bound the camera
        Object camera = field(field(((FragmentActivity) map).getSupportFragmentManager().findFragmentById(R.id.frame_container), "mGoogleMap"), "mCamera");
        LatLngBounds bounds = (LatLngBounds) field(camera, "mBounds");
        // The bounds are symmetric about the device: for example 2×45.8080−45.8095 = 45.8065 and
        // 2×15.9850−15.9870 = 15.9830, so one corner is the nearest office and the other is its
        // mirror.
        assertEquals(45.8065, bounds.southwest.latitude, 1e-6);
        assertEquals(15.9830, bounds.southwest.longitude, 1e-6);
        assertEquals(45.8095, bounds.northeast.latitude, 1e-6);
        assertEquals(15.9870, bounds.northeast.longitude, 1e-6);
    }

    @Test
    public void officeListShowsDistancesAndATappedOfficeOpensItsDetails() throws Exception {
        Activity home = logIn("anna@example.com", "sunny2024");
        placeDevice(45.8132, 15.9780);
        clickRow((AdapterView<?>) home.findViewById(R.id.gvUserCard), "Blue Anchor Card");
        Activity card = next(home);
        card.findViewById(R.id.ivNearOfficesMap).performClick();
        Activity offices = next(card);
        ListView list = (ListView) offices.findViewById(R.id.lvOffices);
        assertEquals(2, list.getAdapter().getCount());
        // Rows are expected nearest first, with the short distance in metres and the longer one in
        // kilometres.
        assertEquals("Blue Anchor Harbour\n70 m\n", rowText(list, 0));
        assertEquals("Blue Anchor Old Town\n0.2 km\n", rowText(list, 1));

        clickRow(list, "Blue Anchor Old Town");
        settle();
        String text = screenText(offices);
        assertTrue(text, text.contains("Blue Anchor Old Town\n"));
        assertTrue(text, text.contains("Market Square 4, Riverton\n"));
        assertTrue(text, text.contains("Mon-Sat 08:00-22:00\n"));
        assertTrue(text, text.contains("Blue Anchor Harbour\n"));
        Object camera = field(field(((FragmentActivity) offices).getSupportFragmentManager().findFragmentById(R.id.frame_container), "mGoogleMap"), "mCamera");
        LatLng centre = (LatLng) field(camera, "mTarget");
        assertEquals(45.81450, centre.latitude, 1e-6);
        assertEquals(15.97890, centre.longitude, 1e-6);

        // The same details open from an intent that names the office.
        Office oldTown = (Office) list.getAdapter().getItem(1);
        // Builds the office-details intent directly from the office id taken out of the list
        // adapter.
        Activity direct = start(OfficeActivity.newInstance(home, OfficeActivity.InitActionType.OfficeDetails, oldTown.getId(), null, false));
        assertTrue(screenText(direct), screenText(direct).contains("Market Square 4, Riverton\n"));
    }

    /** Plays the device's location service: the device is now at the given place. */
    static void placeDevice(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix is stamped with the current time.
        location.setTime(System.currentTimeMillis());
        // The Robolectric shadow delivers the location as if the GPS provider had reported it.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Taps the first row of the list whose text holds the given text. */
    static void clickRow(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (rowText(list, i).contains(text)) {
                // The clicked view is a fresh one from getView, not the row on screen, so click
                // listeners must not depend on that view's state.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        // No matching row fails the test, naming the missing text.
        throw new AssertionError("no row " + text);
    }

    /** Taps the shown text view that reads the given text. */
    static void clickText(View root, String text) {
        View view = findText(root, text);
        if (view == null) throw new AssertionError("no " + text);
        view.performClick();
    }

    static View findText(View view, String text) {
        // Exact text match; buttons and edit texts are TextViews too, so they can match. The
        // search is depth-first and returns the first hit.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static String rowText(AdapterView<?> list, int position) {
        StringBuilder text = new StringBuilder();
        // A fresh view built with a null convertView, so the text reflects the adapter's data at
        // this position.
        collect(list.getAdapter().getView(position, null, list), text);
        return text.toString();
    }

    static void collect(View view, StringBuilder text) {
        // Skips hidden subtrees, both GONE and INVISIBLE, so their text never appears.
        if (view.getVisibility() != View.VISIBLE) return;
        // Each TextView's text is followed by a newline in depth-first order; for example, a row
        // gives "Blue Anchor Harbour\n70 m\n".
        if (view instanceof TextView) text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
        }
    }
}
