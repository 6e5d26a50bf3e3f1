/*
 * Sends requests through AzureRequestHelper with the SpiceManager of an activity opened by
 * AppTestBase. Each test then checks what the listener was told and what was stored in the local
 * database, with the base class's server field standing in as the backend. Answer records each
 * callback; request sends, waits for a callback and then requires exactly one. db() clears the
 * session before every read so checks see stored rows, not cached ones. The cases cover a user
 * switch that wipes the previous user's data, dates on the wire, request types, a check-in's
 * linked transaction, rollback of a response that fails to store, and each failure code.
 */
package hr.velneto.loyaltybonus.network;

import android.app.Activity;

import com.google.gson.JsonPrimitive;
import com.octo.android.robospice.SpiceManager;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import hr.velneto.loyaltybonus.AppTestBase;
import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.activity.BaseActivity;
import hr.velneto.loyaltybonus.dao.CardDao;
import hr.velneto.loyaltybonus.dao.DaoSession;
import hr.velneto.loyaltybonus.dao.DatabaseHelper;
import hr.velneto.loyaltybonus.dao.OfficeDao;
import hr.velneto.loyaltybonus.dao.PartnerDao;
import hr.velneto.loyaltybonus.dao.UserCardDao;
import hr.velneto.loyaltybonus.dao.UserTransactionDao;
import hr.velneto.loyaltybonus.model.Card;
import hr.velneto.loyaltybonus.model.Partner;
import hr.velneto.loyaltybonus.model.PartnerCards;
import hr.velneto.loyaltybonus.model.User;
import hr.velneto.loyaltybonus.model.UserCard;
import hr.velneto.loyaltybonus.model.UserTransaction;
import hr.velneto.loyaltybonus.network.response.DefaultResponseBody;
import hr.velneto.loyaltybonus.network.response.DefaultResponseListener;
import hr.velneto.loyaltybonus.util.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Requests from AzureRequestHelper to the backend stand-in and back through the listener into the local database. */
public class NetworkTest extends AppTestBase {

    /** The app's side of a request: what its listener was told. */
    private static class Answer implements AzureRequestListener {
        /**
         * The request type the callback named, such as LOYALTY_LOGIN or ACTION_CHECK_IN.
         */
        String type;
        /**
         * Success is recorded as the string SUCCESS; on failure the code comes from the caller.
         */
        String code;
        String message;
        Object data;
        /**
         * Counts callbacks so request can demand exactly one per request.
         */
        int calls;

        @Override
        public void onSuccessListener(String pServiceRequestId, String pText, Object pData) {
            calls++;
            type = pServiceRequestId;
            code = "SUCCESS";
            message = pText;
            // data is set only on success, so after a failure it stays null.
            data = pData;
        }

        @Override
        public void onFailureListener(String pServiceRequestId, String pCode, String pMessage) {
            calls++;
            type = pServiceRequestId;
            code = pCode;
            message = pMessage;
        }
    }

    @Test
    public void signInStoresTheSyncWithEachCardsPartnersAndAnotherUserWipesIt() {
        Activity home = logIn("anna@example.com", "sunny2024");
        // User card server id 1 has one local row; card 1 is accepted by partner 1 and card 3 by
        // partners 3 and 4.
        assertEquals(1, userCards(1L).size());
        assertEquals(Arrays.asList(1L), partnersOf(1L));
        assertEquals(Arrays.asList(3L, 4L), partnersOf(3L));

        // Logs out through the options menu and continues on the activity that follows the home
        // screen.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_log_out));
        Activity login = next(home);
        Answer answer = request(login, (spice, listener) ->
                AzureRequestHelper.LoginRequest(spice, listener, "Loyalty", "mark@example.com", "river2024", null));
        assertEquals("SUCCESS", answer.code);
        assertEquals("LOYALTY_LOGIN", answer.type);
        // The login result's data is expected to be 2L for the second account.
        assertEquals(2L, answer.data);
        List<User> users = db().getUserDao().loadAll();
        // Only the newly signed-in user remains.
        assertEquals(1, users.size());
        assertEquals("mark@example.com", users.get(0).getEmail());
        // The first user's cards, card–partner links and transactions are all gone after the
        // switch.
        assertEquals(0, db().getUserCardDao().count());
        assertEquals(0, db().getCardDao().count());
        assertEquals(0, db().getPartnerCardsDao().count());
        assertEquals(0, db().getUserTransactionDao().count());
    }

    @Test
    public void datesKeepTheirTimeOfDayOnTheWire() throws Exception {
        // 2015-06-11 05:20:00 UTC: a whole minute whose epoch millis are a multiple of a million
        Date minute = new Date(1434000000000L);
        // No zone in the pattern, so it formats in the JVM default zone; dates are expected on the
        // wire as local wall time with milliseconds.
        DateFormat local = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        MyRetrofitGsonSpiceService service = new MyRetrofitGsonSpiceService();
        // The service's serializer and Common's Gson must agree on the same text for the same
        // date.
        assertEquals(local.format(minute), service.dateJsonSerializer.serialize(minute, Date.class, null).getAsString());
        assertEquals(local.format(minute), Common.GetGson().toJsonTree(minute).getAsString());
        // a server time with seconds but no milliseconds
        assertEquals(local.parse("2015-06-01T10:00:00.000"),
                service.dateJsonDeserializer.deserialize(new JsonPrimitive("2015-06-01T10:00:00"), Date.class, null));
    }

    @Test
    public void aLikesSyncRightAfterAWallSyncIsSentUnderItsOwnType() {
        Activity home = logIn("anna@example.com", "sunny2024");
        // A wall sync goes first; request only checks that it got one answer.
        request(home, (spice, listener) -> AzureRequestHelper.SyncWallMessagesRequest(spice, listener, null, 21, null));
        Answer likes = request(home, (spice, listener) -> AzureRequestHelper.SyncMessageLikesRequest(spice, listener, 2L));
        assertEquals("SUCCESS", likes.code);
        // The likes answer must carry its own type, not the wall sync's.
        assertEquals("SYNC_MESSAGE_LIKES", likes.type);
    }

    @Test
    public void aCheckInUpdatesTheUserCardByServerIdAndInsertsItsTransactionLinked() {
        Activity home = logIn("anna@example.com", "sunny2024");
        UserCard before = userCards(1L).get(0);
        // The transaction count before the check-in, to confirm exactly one is added.
        long transactions = db().getUserTransactionDao().count();

        Answer answer = request(home, (spice, listener) -> AzureRequestHelper.CheckInRequest(spice, listener, 1L, 1L));
        assertEquals("SUCCESS", answer.code);
        assertEquals("You checked in at Blue Anchor Harbour and earned 10 points.", answer.message);
        // A check-in success carries a message but no data.
        assertNull(answer.data);

        List<UserCard> after = userCards(1L);
        assertEquals(1, after.size());
        // Same local id: the stored row was matched by server id and updated, not duplicated.
        assertEquals(before.getId(), after.get(0).getId());
        // Points go from 120 before the check-in to 130, so this check-in added 10.
        assertEquals(130.0, after.get(0).getPoints(), 0.001);
        assertEquals(transactions + 1, db().getUserTransactionDao().count());
        // The check-in's transaction is taken as the one with the highest server transaction id.
        UserTransaction checkIn = db().getUserTransactionDao().queryBuilder()
                .orderDesc(UserTransactionDao.Properties.SrvUserTransactionId).limit(1).unique();
        assertEquals(10.0, checkIn.getPoints(), 0.001);
        Partner partner = db().getPartnerDao().queryBuilder().where(PartnerDao.Properties.SrvPartnerId.eq(1L)).unique();
        // The transaction holds the local ids of the partner, office and card found by their
        // server ids.
        assertEquals(partner.getId(), checkIn.getPartnerId());
        assertEquals(db().getOfficeDao().queryBuilder().where(OfficeDao.Properties.SrvOfficeId.eq(1L)).unique().getId(),
                checkIn.getOfficeId());
        assertEquals(after.get(0).getCardId(), checkIn.getCardId());
    }

    @Test
    public void aResponseThatCannotBeStoredIsRolledBackWhole() {
        Activity home = logIn("anna@example.com", "sunny2024");
        UserCard held = userCards(1L).get(0);
        // a broken local copy: a second row with the user card's server id, so storing the card fails
        UserCard copy = new UserCard();
        copy.setSrvUserCardId(1L);
        copy.setCardId(held.getCardId());
        db().getUserCardDao().insert(copy);
        long transactions = db().getUserTransactionDao().count();

        Answer answer = request(home, (spice, listener) -> AzureRequestHelper.CheckInRequest(spice, listener, 1L, 1L));
        // Storing fails because two rows share server id 1, and the listener reports it as a
        // processing failure.
        assertEquals("PROCESSING_RESPONSE_EXCEPTION", answer.code);
        // the transaction is stored before the user cards in the same response: it is gone too
        assertEquals(transactions, db().getUserTransactionDao().count());
        // The user card still holds the 120 points it had before the check-in.
        assertEquals(120.0, db().getUserCardDao().load(held.getId()).getPoints(), 0.001);
    }

    @Test
    public void theListenerTellsEachKindOfFailure() {
        Activity login = launch();
        Answer answer = request(login, (spice, listener) ->
                AzureRequestHelper.LoginRequest(spice, listener, "Loyalty", "anna@example.com", "wrong", null));
        assertEquals("AZURE_CODE_EXCEPTION", answer.code);
        assertEquals("Wrong e-mail address or password.", answer.message);
        // A rejected login stores no user.
        assertEquals(0, db().getUserDao().count());

        Answer errors = new Answer();
        // Feeds a parsed body straight into the response listener: errors with code 0 are reported
        // as AZURE_EXCEPTION, and the partner in the same body is not stored.
        new DefaultResponseListener("SYNC", errors).onRequestSuccess(Common.GetGson().fromJson(
                "{'code':0,'errors':[{'text':'A'},{'text':'B'}],'partners':[{'id':9,'name':'X'}]}", DefaultResponseBody.class));
        assertEquals("AZURE_EXCEPTION", errors.code);
        // Each error text is followed by a newline, so two errors give "A\nB\n".
        assertEquals("A\nB\n", errors.message);
        assertEquals(0, db().getPartnerDao().count());

        // Once the server demands client version 2.0, any request is answered with the
        // wrong-version code.
        server.setMinClientVersion("2.0");
        answer = request(login, (spice, listener) -> AzureRequestHelper.ResetUserPasswordRequest(spice, listener, "anna@example.com"));
        assertEquals("USER_PASSWORD_RESET", answer.type);
        assertEquals("AZURE_CODE_WRONG_VERSION", answer.code);
        assertTrue(answer.message, answer.message.contains("no longer supported"));

        // With the server stopped, the request fails in the transport layer with an empty message.
        server.stop();
        answer = request(login, (spice, listener) -> AzureRequestHelper.CheckInRequest(spice, listener, 1L, 1L));
        assertEquals("ACTION_CHECK_IN", answer.type);
        assertEquals("SPICE_RESPONSE_EXCEPTION", answer.code);
        assertEquals("", answer.message);
    }

    private interface Call {
        void send(SpiceManager pSpiceManager, AzureRequestListener pListener);
    }

    /** Sends a request with the activity's SpiceManager, as the app does, and waits for its one answer. */
    private Answer request(Activity activity, Call call) {
        Answer answer = new Answer();
        // The activity must be a BaseActivity, whose SpiceManager carries the request as in the
        // app.
        call.send(((BaseActivity) activity).getSpiceManager(), answer);
        waitFor(() -> answer.calls > 0);
        // A second callback that has already arrived would fail here.
        assertEquals(1, answer.calls);
        return answer;
    }

    private static DaoSession db() {
        DaoSession session = DatabaseHelper.getInstance().daoSession;
        // Clears cached entities so every read through db() sees the stored rows.
        session.clear();
        return session;
    }

    private static List<UserCard> userCards(long srvUserCardId) {
        return db().getUserCardDao().queryBuilder().where(UserCardDao.Properties.SrvUserCardId.eq(srvUserCardId)).list();
    }

    /** The server ids of the partners that accept a card, read through the card's link rows. */
    private static List<Long> partnersOf(long srvCardId) {
        Card card = db().getCardDao().queryBuilder().where(CardDao.Properties.SrvCardId.eq(srvCardId)).unique();
        List<Long> partners = new ArrayList<>();
        for (PartnerCards link : card.getPartnerCards()) {
            partners.add(link.getPartner().getSrvPartnerId());
        }
        // Sorting in natural order makes the result independent of the order of the link rows.
        partners.sort(null);
        return partners;
    }

}
