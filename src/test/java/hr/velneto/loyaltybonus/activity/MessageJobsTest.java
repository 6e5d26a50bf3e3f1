/*
 * Drives the messaging screens end to end under Robolectric, acting on activities the way a user
 * would and then checking both the screen and the local database through inbox(). Most tests first
 * make a table reservation, and its confirmation is the message that is then read, replied to,
 * forwarded or deleted. The message list and the details are fragments in the same activity's
 * frame container, which current() inspects. Push handling is exercised by calling the broadcast
 * receiver directly and then running the service it asked for by hand.
 */
package hr.velneto.loyaltybonus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import hr.velneto.loyaltybonus.AppTestBase;
import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.dao.DatabaseHelper;
import hr.velneto.loyaltybonus.model.UserNotification;
import hr.velneto.loyaltybonus.network.gcm.GcmBroadcastReceiver;
import hr.velneto.loyaltybonus.network.gcm.GcmIntentService;
import hr.velneto.loyaltybonus.view.ContactsTextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static hr.velneto.loyaltybonus.activity.PartnerOfficeJobsTest.clickRow;
import static hr.velneto.loyaltybonus.activity.PartnerOfficeJobsTest.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageJobsTest extends AppTestBase {
    /**
     * Subject of the confirmation message that reserveTable produces; tests find the row by it and
     * build the expected "Re: " and "Fwd: " subjects from it.
     */
    private static final String RESERVED = "Table reservation at Blue Anchor Harbour";

    @Test
    public void messageListShowsTheInboxNewestFirstWithUnreadMarkedAndAPullFetchesNewOnes() throws Exception {
        Activity home = logIn("anna@example.com", "sunny2024");
        reserveTable(home);
        Activity messages = openMessages(home);
        ListView list = (ListView) messages.findViewById(R.id.lvUserMessage);
        // After one reservation the list holds exactly one row, and its first text line is the
        // sender.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(rowText(list, 0).startsWith("Blue Anchor Cafe\n"));
        // getView(0, null, list) builds a fresh row view, so the unread marker is checked on what
        // the adapter would draw, not on the row shown on screen.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.ivIsRead).getVisibility());

        // Anna reserves again from her other phone: the server has a message this phone has not seen
        reserveFromAnotherPhone(2);
        ((UserNotificationListFragment) current(messages)).onRefreshListener.onRefresh();
        // The refresh listener is called directly instead of through a swipe, and the fetch
        // finishes later, so the test polls until the second row appears. Newest first puts the
        // message sent from the other phone at position 0 and the original at position 1.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertTrue(rowText(list, 0), rowText(list, 0).contains("Table reservation at Blue Anchor Old Town\n"));
        assertTrue(rowText(list, 1), rowText(list, 1).contains(RESERVED + "\n"));
    }

    @Test
    public void readingAMessageMarksItReadDropsTheBadgeAndItsLinkOpensTheBrowser() {
        Activity home = logIn("anna@example.com", "sunny2024");
        reserveTable(home);
        Activity messages = openMessages(home);
        // The counter reads 1 while the single message is unread; after the tap the whole counter
        // frame, not just its number, must stop being visible.
        assertEquals("1", ((TextView) messages.findViewById(R.id.tvMessageCounter)).getText().toString());
        clickRow((AdapterView<?>) messages.findViewById(R.id.lvUserMessage), RESERVED);
        waitFor(() -> messages.findViewById(R.id.flMessageCounter).getVisibility() != View.VISIBLE);
        String text = screenText(messages);
        assertTrue(text, text.contains("Blue Anchor Cafe\n"));
        assertTrue(text, text.contains(RESERVED + "\nThank you for your reservation at Blue Anchor Harbour, Quay Street 1, Riverton"));
        // The read flag is checked in the database as well, so opening the message must store it
        // and not only redraw the row.
        assertTrue(inbox().get(0).getIsRead());

        messages.findViewById(R.id.rlMsgLink).performClick();
        // The link area starts a view intent whose data string is the sender's web address.
        assertEquals("http://blue-anchor.example/", shadowOf(messages).getNextStartedActivity().getDataString());
    }

    @Test
    public void deletingAMessageTakesItOffTheList() {
        Activity home = logIn("anna@example.com", "sunny2024");
        reserveTable(home);
        // openMessage leaves the details fragment in the same activity, so the delete is expected
        // to swap the list fragment back in there.
        Activity messages = openMessage(home);
        shadowOf(messages).clickMenuItem(R.id.miUserNotificationDelete);
        waitFor(() -> current(messages) instanceof UserNotificationListFragment);
        assertEquals(0, ((ListView) messages.findViewById(R.id.lvUserMessage)).getAdapter().getCount());
        assertEquals(View.VISIBLE, messages.findViewById(R.id.tvNoMessagesView).getVisibility());
        // The row is still in the local table, now with a delete date, while the list shows
        // nothing, so the list must leave out deleted messages instead of the row being removed.
        assertNotNull(inbox().get(0).getDeleteDate());
    }

    @Test
    public void replyQuotesTheMessageAndGoesToItsSender() {
        Activity home = logIn("anna@example.com", "sunny2024");
        reserveTable(home);
        Activity messages = openMessage(home);
        shadowOf(messages).clickMenuItem(R.id.miUserNotificationReplay);
        settle();
        assertEquals("Re: " + RESERVED, field(messages, R.id.etNotificationSubject).getText().toString());
        TextView body = field(messages, R.id.etNotificationBody);
        // (?s) lets . match newlines; the reply body starts with three empty lines for the user's
        // text, then a sender line, a dashed rule and the quoted message.
        assertTrue(body.getText().toString(), body.getText().toString().matches("(?s)\n\n\nBlue Anchor Cafe, .*\n-+\nThank you for your reservation.*"));
        // getObjects holds the chosen recipients; a reply preselects the sender as its only
        // recipient.
        assertEquals("[Blue Anchor Cafe]", ((ContactsTextView) messages.findViewById(R.id.etNotificationContact)).getObjects().toString());
        body.setText("We will be four. " + body.getText());
        shadowOf(messages).clickMenuItem(R.id.miUserNotificationSendMessage);
        // Sending finishes the compose activity and the list appears in the activity started from
        // it, so the following checks use the returned activity.
        Activity list = next(messages);
        assertTrue(messages.isFinishing());
        assertTrue(current(list) instanceof UserNotificationListFragment);
        assertTrue(screenText(list).contains("Re: " + RESERVED));
        // Index 1 because inbox() is oldest first and the reservation confirmation holds index 0.
        UserNotification reply = inbox().get(1);
        assertEquals("Blue Anchor Cafe", reply.getTo());
        // The typed text was put in front of the quote, so the stored message starts with it,
        // followed by the quote's three newlines.
        assertTrue(reply.getMessage().startsWith("We will be four. \n\n\nBlue Anchor Cafe, "));
    }

    @Test
    public void forwardQuotesTheMessageAndGoesToThePartnersChosen() {
        Activity home = logIn("anna@example.com", "sunny2024");
        reserveTable(home);
        Activity messages = openMessage(home);
        shadowOf(messages).clickMenuItem(R.id.miUserNotificationForward);
        settle();
        assertEquals("Fwd: " + RESERVED, field(messages, R.id.etNotificationSubject).getText().toString());
        assertTrue(field(messages, R.id.etNotificationBody).getText().toString().contains("\nThank you for your reservation"));
        // Unlike a reply, a forward starts with no recipients.
        assertEquals(0, ((ContactsTextView) messages.findViewById(R.id.etNotificationContact)).getObjects().size());
        pickRecipient(messages, "Northwind Outfitters");
        pickRecipient(messages, "Pebble Spa");
        shadowOf(messages).clickMenuItem(R.id.miUserNotificationSendMessage);
        next(messages);
        List<String> sent = new ArrayList<>();
        // Forwarding to two partners stores one message per recipient; skipping index 0, the
        // original, leaves the two copies in the order they were picked.
        for (UserNotification n : inbox().subList(1, inbox().size())) sent.add(n.getTo() + ": " + n.getTitle());
        assertEquals("[Northwind Outfitters: Fwd: " + RESERVED + ", Pebble Spa: Fwd: " + RESERVED + "]", sent.toString());
    }

    @Test
    public void newMessageNeedsRecipientSubjectAndTextBeforeItIsSent() {
        Activity home = logIn("anna@example.com", "sunny2024");
        // No reservation here, so the inbox starts empty and the later zero count shows the
        // rejected sends stored nothing.
        Activity messages = openMessages(home);
        shadowOf(messages).clickMenuItem(R.id.miUserNotificationNew);
        settle();
        shadowOf(messages).clickMenuItem(R.id.miUserNotificationSendMessage);
        // The checks run in a fixed order: recipient, then subject, then message. Each send stops
        // at the first missing one, so filling them in one at a time shows each toast in turn.
        assertEquals("Choose a recipient.", ShadowToast.getTextOfLatestToast());
        pickRecipient(messages, "Crumb & Crust Bakery");
        shadowOf(messages).clickMenuItem(R.id.miUserNotificationSendMessage);
        assertEquals("Enter a subject.", ShadowToast.getTextOfLatestToast());
        field(messages, R.id.etNotificationSubject).setText("Bread order");
        shadowOf(messages).clickMenuItem(R.id.miUserNotificationSendMessage);
        assertEquals("Enter a message.", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(0, inbox().size());

        field(messages, R.id.etNotificationBody).setText("Two sourdough loaves for Saturday, please.");
        shadowOf(messages).clickMenuItem(R.id.miUserNotificationSendMessage);
        Activity list = next(messages);
        String text = screenText(list);
        // A list row shows the subject line followed by the body.
        assertTrue(text, text.contains("Bread order\nTwo sourdough loaves for Saturday, please."));
        assertEquals("Crumb & Crust Bakery", inbox().get(0).getTo());
    }

    @Test
    public void pushPostsANotificationWhoseTapOpensTheMessageAfterTheAutomaticSignIn() {
        Activity home = logIn("anna@example.com", "sunny2024");
        reserveTable(home);
        // Home is finished so that the tap on the notification has to go through sign-in.
        home.finish();
        Context app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("title", RESERVED);
        push.putExtra("message", "Thank you for your reservation.");
        // The push names the server id of the message already in the local inbox, so the tap can
        // open that message.
        push.putExtra("notifyId", String.valueOf(inbox().get(0).getSrvUserNotificationId()));
        push.putExtra("userId", "1");
        new GcmBroadcastReceiver().onReceive(app, push);
        // The receiver only hands the work on. The started service intent is taken from the shadow
        // application, and the service is created and given one start command by hand, because
        // Robolectric does not run started services by itself.
        Robolectric.buildService(GcmIntentService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(RESERVED, shadowOf(notification).getContentTitle().toString());

        // The notification's pending intent is replayed from its saved intent; it opens the login
        // screen first, and the details follow from the activity that login starts.
        Activity login = start(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals(LogInActivity.class, login.getClass());
        Activity details = next(login);
        assertTrue(current(details) instanceof UserNotificationDetailsFragment);
        String text = screenText(details);
        assertTrue(text, text.contains(RESERVED + "\nThank you for your reservation at Blue Anchor Harbour"));
    }

    @Test
    public void aPushedMessageTheOfflinePhoneCannotFetchLeavesItsMenuHarmless() {
        Activity home = logIn("anna@example.com", "sunny2024");
        home.finish();
        // the tap on a push for a message this phone has not fetched yet
        Activity login = start(LogInActivity.newInstance(RuntimeEnvironment.getApplication(), 999L));
        // A one-element array because the lambda may only assign through an effectively final
        // holder; it keeps the intent that login starts.
        Intent[] opened = new Intent[1];
        waitFor(() -> (opened[0] = shadowOf(login).getNextStartedActivity()) != null);
        // The server is stopped only after login has produced the details intent, so the details
        // screen cannot fetch message 999 from the server.
        server.stop();
        Activity details = start(opened[0]);
        assertTrue(current(details) instanceof UserNotificationDetailsFragment);
        shadowOf(details).clickMenuItem(R.id.miUserNotificationReplay);
        shadowOf(details).clickMenuItem(R.id.miUserNotificationForward);
        shadowOf(details).clickMenuItem(R.id.miUserNotificationDelete);
        settle();
        // After reply, forward and delete on a message that never loaded, the details fragment
        // must still be the one shown.
        assertTrue(current(details) instanceof UserNotificationDetailsFragment);
    }

    /** Reserves a table at the harbour cafe through the Blue Anchor card; the cafe confirms it by a message. */
    private void reserveTable(Activity home) {
        clickRow((AdapterView<?>) home.findViewById(R.id.gvUserCard), "Blue Anchor Card");
        Activity card = next(home);
        card.findViewById(R.id.rlTableReservation).performClick();
        settle();
        card.findViewById(R.id.btnResTabSelectOffice).performClick();
        settle();
        clickRow((AdapterView<?>) card.findViewById(R.id.lvOffices), "Blue Anchor Harbour");
        settle();
        // Party size for the reservation form.
        field(card, R.id.etResTabPersonNumber).setText("2");
        card.findViewById(R.id.tvResTabReservationDay).performClick();
        settle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // A date in the next calendar year keeps the reservation in the future, whatever year the
        // test runs in.
        date.updateDate(Calendar.getInstance().get(Calendar.YEAR) + 1, Calendar.MAY, 15);
        date.getButton(Dialog.BUTTON_POSITIVE).performClick();
        card.findViewById(R.id.tvResTabReservationTime).performClick();
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        card.findViewById(R.id.btnResTabSendTableReservation).performClick();
        // Waits until the confirmation is stored; callers rely on it being the only message, at
        // index 0.
        waitFor(() -> inbox().size() == 1);
        card.finish();
    }

    /** The same reservation request the app sends, from another phone signed in as Anna (user 1). */
    private void reserveFromAnotherPhone(long officeId) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + "api/Action/UserAction").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        // The inner JSON is sent as a string value, so its quotes reach the wire as \" inside the
        // outer "data" field.
        String data = "{\\\"action\\\":\\\"TABLE_RESERVATION\\\",\\\"officeId\\\":" + officeId
                + ",\\\"from\\\":\\\"2035-05-15T18:00:00\\\",\\\"persons\\\":2}";
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"userId\":1,\"data\":\"" + data + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        // Only checks that the server accepted the request; the phone under test sees the new
        // message only after a refresh.
        assertEquals(200, connection.getResponseCode());
    }

    /** Picks a recipient from the suggestions the add-contact button opens. */
    private void pickRecipient(Activity activity, String name) {
        activity.findViewById(R.id.btnNotificationAddContact).performClick();
        settle();
        // Reads the contact view's popup field by reflection to reach the suggestion rows that the
        // add-contact button opened.
        ListPopupWindow suggestions = ReflectionHelpers.getField(activity.findViewById(R.id.etNotificationContact), "mPopup");
        clickRow(suggestions.getListView(), name);
        settle();
    }

    private Activity openMessages(Activity from) {
        from.findViewById(R.id.ivMessageIcon).performClick();
        return next(from);
    }

    private Activity openMessage(Activity from) {
        Activity messages = openMessages(from);
        clickRow((AdapterView<?>) messages.findViewById(R.id.lvUserMessage), RESERVED);
        settle();
        return messages;
    }

    private static TextView field(Activity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    private static Object current(Activity activity) {
        // Returns whichever fragment fills the frame container, so callers can check its type with
        // instanceof.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The user's messages in the local database, oldest first. */
    private static List<UserNotification> inbox() {
        // Ordered by local id ascending, which the tests treat as the order the messages were
        // stored in.
        return DatabaseHelper.getInstance().daoSession.getUserNotificationDao().queryBuilder().orderAsc(
                hr.velneto.loyaltybonus.dao.UserNotificationDao.Properties.Id).list();
    }
}
