/*
 * Tests the wall feed on the home tab and on the card screen, plus the picture-post screen, the
 * likes list and the full-image viewer, all against the test server from the base class. Other
 * users are simulated by posting JSON or hand-built multipart bodies straight to the server's api
 * paths. The app therefore sees their messages and likes only on its next load or refresh. Each
 * test logs in, opens the wall or card with the helpers here, drives views and shadow activities,
 * and polls with waitFor until asynchronous loads reach the adapters or the DAO session.
 */
package hr.velneto.loyaltybonus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import hr.velneto.loyaltybonus.AppTestBase;
import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.adapter.TabPagerAdapter;
import hr.velneto.loyaltybonus.dao.DatabaseHelper;
import hr.velneto.loyaltybonus.dao.MessageLikeDao;
import hr.velneto.loyaltybonus.model.UserCard;
import hr.velneto.loyaltybonus.model.WallMessage;
import hr.velneto.loyaltybonus.util.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WallJobsTest extends AppTestBase {

    /** Opens the wall tab of the home screen; returns its tab once the wall sync is done and the user has read it. */
    private WallTabFragment openWall(Activity home) {
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(TabPagerAdapter.TAB_WALL_POSITION);
        // settle() runs before the fragment scan so that the page switch has been processed.
        settle();
        WallTabFragment wall = null;
        // If several WallTabFragment instances are present, the last one wins; if there are none,
        // tab stays null and the wait below throws.
        for (Fragment f : ((HomeActivity) home).getSupportFragmentManager().getFragments()) {
            if (f instanceof WallTabFragment) wall = (WallTabFragment) f;
        }
        // Copied into an effectively final local so the lambda can capture it.
        WallTabFragment tab = wall;
        waitFor(() -> tab.mAdapter.getCount() > 0);
        pause();
        return tab;
    }

    /** Waits for the app's alert (its text in the dialog's own layout) and returns it. */
    private AlertDialog shownAlert() {
        // All three conditions are needed: an earlier dialog may still be the latest but hidden,
        // or a dialog may lack the app's own message view.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvAlertMessage) != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Another user's phone calls the server; returns its answer. */
    private String otherPhone(String path, String type, byte[] body) throws Exception {
        // Each call opens a new connection under the server's api path. Setting doOutput makes
        // HttpURLConnection send a POST carrying the body.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "api/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        // Reading the input stream throws on an HTTP error status, and the body must start with a
        // zero code, so any refused call fails the test here.
        try (InputStream in = c.getInputStream()) {
            String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(answer, answer.startsWith("{\"code\":0"));
            return answer;
        }
    }

    private String otherPhone(String path, String json) throws Exception {
        return otherPhone(path, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    /** Mark posts a text from his own phone. */
    private void markPosts(String text) throws Exception {
        // The text is pasted into the JSON unescaped, so callers pass text without quotes or
        // backslashes.
        otherPhone("Wall/AddMessage", "{\"userId\":2,\"data\":\"" + text + "\"}");
    }

    /** A new user signs up on another phone and likes a wall message. */
    private void newUserLikes(String firstName, long messageId) throws Exception {
        String user = otherPhone("Users/RegisterNewUser", "{\"loginType\":\"Loyalty\",\"email\":\"" + firstName
                + "@example.com\",\"sicret\":\"pass1234\",\"firstName\":\"" + firstName + "\",\"lastName\":\"Fox\"}");
        // The regex keeps only the digits after "user":{"id":. For example,
        // {"code":0,"user":{"id":7,...}} gives "7". If the pattern is absent, replaceAll returns
        // the whole answer unchanged.
        String id = user.replaceAll("(?s).*\"user\":\\{\"id\":(\\d+).*", "$1");
        otherPhone("Wall/LikeMessage", "{\"userId\":" + id + ",\"messageId\":" + messageId + "}");
    }

    /** The row the wall list shows for a position of its messages. */
    private static View row(WallTabFragment wall, int position) {
        // A fresh row is built on every call with a null convertView, so it always reflects the
        // adapter's current data instead of a recycled view.
        return wall.mAdapter.getView(position, null, (ListView) wall.getView().findViewById(R.id.lvWall));
    }

    /** Taps "take picture"; the host's camera writes a 2400x1600 JPEG where it is asked to. */
    private static ShadowActivity.IntentForResult takePhoto(Activity post) throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "host.camera";
        camera.activityInfo.name = "host.camera.Capture";
        shadowOf(post.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        post.findViewById(R.id.btnTakePicture).performClick();
        // The capture request must carry EXTRA_OUTPUT. A red 2400x1600 JPEG at quality 90 is
        // written to that path, so the app later finds a real file there.
        ShadowActivity.IntentForResult capture = shadowOf(post).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(2400, 1600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returns the request so callers can answer it with receiveResult or replay its
        // requestCode.
        return capture;
    }

    /** Taps Anna's Blue Anchor Card on the cards tab; returns its card screen. */
    private ActivityController<? extends Activity> openCard(Activity home) {
        GridView cards = (GridView) home.findViewById(R.id.gvUserCard);
        // Every grid item with the matching title is clicked, and items whose getCard() is null
        // are skipped; with one such card, exactly one activity start follows.
        for (int i = 0; i < cards.getCount(); i++) {
            UserCard item = (UserCard) cards.getItemAtPosition(i);
            if (item.getCard() != null && "Blue Anchor Card".equals(item.getCard().getTitle())) {
                cards.performItemClick(null, i, i);
            }
        }
        // A one-element array lets the lambda store the started intent, since captured locals must
        // be effectively final.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        // Built with a controller rather than next() so callers can drive its lifecycle; for
        // example, pause().resume() makes it load its wall again.
        ActivityController<CardActivity> card = Robolectric.buildActivity(CardActivity.class, started[0]).setup();
        settle();
        pause();
        return card;
    }

    @Test
    public void j33WallShowsTwentyNewestThenLoadsMoreAndRefreshes() throws Exception {
        // Worked count: 21 notes plus 2 seeded messages make 23. The first page holds the 20
        // newest (Note 21 down to Note 2), and Load more brings Note 1 and both seeded messages,
        // giving 23.
        for (int i = 1; i <= 21; i++) markPosts("Note " + i);
        Activity home = logIn("anna@example.com", "sunny2024");
        WallTabFragment wall = openWall(home);
        assertEquals(20, wall.mAdapter.getCount());
        assertEquals("Note 21", wall.mAdapter.getItem(0).getMessage());
        TextView more = (TextView) home.findViewById(R.id.tvLoadMoreFooter);
        assertEquals("Load more", more.getText().toString());

        more.performClick();
        waitFor(() -> wall.mAdapter.getCount() == 23);
        assertEquals("Best cappuccino in town this morning!", wall.mAdapter.getLastItem().getMessage());
        // With nothing left to load, the footer is hidden.
        assertEquals(View.GONE, more.getVisibility());
        // Position 22 is the last and oldest seeded message.
        View row = row(wall, 22);
        assertEquals("Mark Stone", ((TextView) row.findViewById(R.id.tvUserName)).getText().toString());
        assertEquals("moments ago", ((TextView) row.findViewById(R.id.tvTime)).getText().toString());
        assertEquals("No likes yet", ((TextView) row.findViewById(R.id.tvLikeCount)).getText().toString());

        markPosts("Fresh news");
        pause();
        // The refresh listener is called directly instead of a pull gesture; the new post must
        // become item 0.
        wall.onRefreshListener.onRefresh();
        waitFor(() -> "Fresh news".equals(wall.mAdapter.getItem(0).getMessage()));
    }

    @Test
    public void j33CardDetailsShowOnlyThePartnersWall() {
        Activity home = logIn("anna@example.com", "sunny2024");
        Activity card = openCard(home).get();
        ListView wall = (ListView) card.findViewById(R.id.lvWallMessages);
        waitFor(() -> wall.getAdapter().getCount() > 2);
        // The card's wall must hold exactly 3 items, with the seeded coffee message at position 1.
        assertEquals(3, wall.getAdapter().getCount());
        assertEquals("Best cappuccino in town this morning!", ((WallMessage) wall.getAdapter().getItem(1)).getMessage());

        // A post the server refuses leaves the card's send button working.
        ((TextView) card.findViewById(R.id.etUserMessage)).setText("   ");
        card.findViewById(R.id.btnSend).performClick();
        // shownAlert waits because the refusal comes back from the server asynchronously.
        assertEquals("Please write a message.", ((TextView) shownAlert().findViewById(R.id.tvAlertMessage)).getText().toString());
        assertTrue(card.findViewById(R.id.btnSend).isEnabled());
    }

    @Test
    public void j34PostedTextShowsOnTheWallAndEmptyTextSendsNothing() {
        Activity home = logIn("anna@example.com", "sunny2024");
        WallTabFragment wall = openWall(home);
        View send = home.findViewById(R.id.btnSend);
        // With the field empty, the click sends nothing: after settle the list still has its 2
        // seeded messages and the button stays enabled.
        send.performClick();
        settle();
        assertTrue(send.isEnabled());
        assertEquals(2, wall.mAdapter.getCount());

        // Blanks are sent, the server refuses them, and the button works again.
        TextView field = (TextView) home.findViewById(R.id.etUserMessage);
        field.setText("   ");
        send.performClick();
        assertEquals("Please write a message.", ((TextView) shownAlert().findViewById(R.id.tvAlertMessage)).getText().toString());
        assertTrue(send.isEnabled());
        pause();

        field.setText("Lovely terrace today");
        send.performClick();
        // The new post must appear at the top under the logged-in user's full name, with the field
        // cleared and the button enabled again.
        waitFor(() -> "Lovely terrace today".equals(wall.mAdapter.getItem(0).getMessage()));
        assertEquals("Anna Berg", wall.mAdapter.getItem(0).getFullName());
        assertEquals("", field.getText().toString());
        assertTrue(send.isEnabled());
    }

    @Test
    public void j35PicturePostFromCardShowsThumbnailAndCreditsPicturePoints() throws Exception {
        Activity home = logIn("anna@example.com", "sunny2024");
        ActivityController<? extends Activity> cardScreen = openCard(home);
        Activity card = cardScreen.get();
        ((TextView) card.findViewById(R.id.etUserMessage)).setText("Coffee with a view");
        card.findViewById(R.id.ivMessageWithPicture).performClick();
        Activity post = next(card);
        assertEquals("Coffee with a view", ((TextView) post.findViewById(R.id.etUserMessage)).getText().toString());

        Intent capture = takePhoto(post).intent;
        // A null data intent is enough, since the photo already sits at the EXTRA_OUTPUT path.
        shadowOf(post).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(1, ((ListView) post.findViewById(R.id.lvImages)).getAdapter().getCount());

        post.findViewById(R.id.btnSend).performClick();
        AlertDialog dialog = shownAlert();
        assertEquals("Your picture has been posted. You earned 5 points.",
                ((TextView) dialog.findViewById(R.id.tvAlertMessage)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(post.isFinishing());
        // 125.0 is the expected card total after the 5-point credit. get(0) reads the first stored
        // card, and 0.001 is the tolerance for comparing doubles.
        assertEquals(125.0, DatabaseHelper.getInstance().daoSession.getUserCardDao().loadAll().get(0).getPoints(), 0.001);

        // Pausing and resuming the card screen makes it load its wall again, now with a fourth
        // item.
        cardScreen.pause().resume();
        ListView wall = (ListView) card.findViewById(R.id.lvWallMessages);
        waitFor(() -> wall.getAdapter().getCount() > 3);
        WallMessage posted = (WallMessage) wall.getAdapter().getItem(1);
        assertEquals("Coffee with a view", posted.getMessage());
        // The server's stored copy is fetched over HTTP; the 2400-pixel-wide shot must arrive 1200
        // pixels wide.
        BufferedImage sent = ImageIO.read(new URL(Common.getImageUrl(posted.getImageUrl(), WallMessage.class)));
        assertEquals(1200, sent.getWidth());
        View row = wall.getAdapter().getView(1, null, wall);
        ImageView thumbnail = (ImageView) row.findViewById(R.id.ivWallImage);
        // The thumbnail loads asynchronously, so the test waits for a BitmapDrawable before
        // checking visibility.
        waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
    }

    @Test
    public void j35CameraPictureIsKeptWhenThePostScreenIsRebuilt() throws Exception {
        Activity home = logIn("anna@example.com", "sunny2024");
        openWall(home);
        home.findViewById(R.id.ivMessageWithPicture).performClick();
        ActivityController<WallMessageActivity> postScreen =
                Robolectric.buildActivity(WallMessageActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        // recreate() rebuilds the post screen between starting the camera and getting its result.
        // The result then reaches the new instance under the original requestCode and must still
        // add one image.
        int requestCode = takePhoto(postScreen.get()).requestCode;
        postScreen.recreate();
        Activity post = postScreen.get();
        shadowOf(post).callOnActivityResult(requestCode, Activity.RESULT_OK, null);
        assertEquals(1, ((ListView) post.findViewById(R.id.lvImages)).getAdapter().getCount());
    }

    @Test
    public void j35GalleryPickTheMediaStoreCannotFindAddsNothing() {
        Activity home = logIn("anna@example.com", "sunny2024");
        openWall(home);
        home.findViewById(R.id.ivMessageWithPicture).performClick();
        Activity post = next(home);
        post.findViewById(R.id.btnAddPicture).performClick();
        Intent gallery = shadowOf(post).getNextStartedActivityForResult().intent;
        // A content URI for which the shadow media store has no row must add no image and must
        // leave send enabled.
        shadowOf(post).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals(0, ((ListView) post.findViewById(R.id.lvImages)).getAdapter().getCount());
        assertTrue(post.findViewById(R.id.btnSend).isEnabled());
    }
    @Test
    public void j36LikeRaisesTheCountAndDisablesLikeButOwnMessagesHaveNone() throws Exception {
        Activity home = logIn("anna@example.com", "sunny2024");
        WallTabFragment wall = openWall(home);
        // The first row is someone else's message, so its like button is visible.
        View like = row(wall, 0).findViewById(R.id.ivLike);
        assertEquals(View.VISIBLE, like.getVisibility());
        like.performClick();
        // Rows are rebuilt on each poll, because the like count changes only after the server
        // answers.
        waitFor(() -> "1 like".equals(((TextView) row(wall, 0).findViewById(R.id.tvLikeCount)).getText().toString()));
        // Only the liked row is disabled; the second row's like stays enabled.
        assertFalse(row(wall, 0).findViewById(R.id.ivLike).isEnabled());
        assertTrue(row(wall, 1).findViewById(R.id.ivLike).isEnabled());

        pause();
        ((TextView) home.findViewById(R.id.etUserMessage)).setText("My own news");
        home.findViewById(R.id.btnSend).performClick();
        waitFor(() -> "My own news".equals(wall.mAdapter.getItem(0).getMessage()));
        // A message by the logged-in user shows no like button at all.
        assertEquals(View.GONE, row(wall, 0).findViewById(R.id.ivLike).getVisibility());
    }

    @Test
    public void j37TappingTheCountListsTheLikersAndAPullAddsNewOnes() throws Exception {
        // A freshly registered user likes message 2 before login, so the first row starts at one
        // like.
        newUserLikes("Lena", 2);
        Activity home = logIn("anna@example.com", "sunny2024");
        WallTabFragment wall = openWall(home);
        TextView count = (TextView) row(wall, 0).findViewById(R.id.tvLikeCount);
        assertEquals("1 like", count.getText().toString());
        count.performClick();
        Activity likes = next(home);
        String text = screenText(likes);
        assertTrue(text, text.contains("Post by Mark Stone\n1 person likes this\nLena Fox\nmoments ago"));

        // Two more likes land on the server: one on message 2 and one on message 1. Only the first
        // can appear in the open list after refresh.
        newUserLikes("Ivo", 2);
        newUserLikes("Eva", 1);
        pause();
        // The likes list is the fragment in the frame container of WallMessageActivity; its
        // refresh listener is called directly.
        WallMessageLikeListFragment list = (WallMessageLikeListFragment) ((WallMessageActivity) likes)
                .getSupportFragmentManager().findFragmentById(R.id.frame_container);
        list.onRefreshListener.onRefresh();
        waitFor(() -> screenText(likes).contains("Ivo Fox"));
        // only this message's likes are asked for
        assertEquals(0, DatabaseHelper.getInstance().daoSession.getMessageLikeDao().queryBuilder()
                .where(MessageLikeDao.Properties.SrvWallMessageId.eq(1L)).count());
    }

    @Test
    public void j38TappingAThumbnailOpensTheFullImageAndATapClosesIt() throws Exception {
        // An 800x600 JPEG is posted as user 2 in a hand-built multipart body with boundary B. It
        // has two text parts, userId and data, then the file part named attachment.
        BufferedImage picture = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(picture, "jpg", jpeg);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--B\r\nContent-Disposition: form-data; name=\"userId\"\r\n\r\n2\r\n--B\r\nContent-Disposition: form-data; "
                + "name=\"data\"\r\n\r\nSunset\r\n--B\r\nContent-Disposition: form-data; name=\"attachment\"; filename=\"sunset.jpg\"\r\n"
                + "Content-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(jpeg.toByteArray());
        // The closing delimiter is the boundary followed by two dashes.
        body.write("\r\n--B--\r\n".getBytes(StandardCharsets.UTF_8));
        otherPhone("File/PostWallImage", "multipart/form-data; boundary=B", body.toByteArray());

        Activity home = logIn("anna@example.com", "sunny2024");
        WallTabFragment wall = openWall(home);
        ImageView thumbnail = (ImageView) row(wall, 0).findViewById(R.id.ivWallImage);
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        thumbnail.performClick();
        Activity viewer = next(home);
        assertEquals(WallImageViewActivity.class, viewer.getClass());
        ImageView image = (ImageView) viewer.findViewById(R.id.ivWallImage);
        waitFor(() -> image.getDrawable() != null);
        // An intrinsic width of 800 shows the viewer loaded the full picture, not a thumbnail.
        assertEquals(800, image.getDrawable().getIntrinsicWidth());

        long now = SystemClock.uptimeMillis(); // a tap
        // A down and an up at the same point 50 ms apart form a single tap, which must finish the
        // viewer.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        settle();
        assertTrue(viewer.isFinishing());
    }
}
