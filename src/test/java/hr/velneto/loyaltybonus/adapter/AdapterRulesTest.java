/*
 * Checks how the app's list and grid adapters behave when rows are removed, paged or recycled,
 * using Robolectric's application context and the shared AppTestBase setup. pagedLists builds one
 * adapter of each paged kind over three blank items. The first two tests call removeItem and
 * loadMoreItems by reflection and compare getCount. The third test passes each adapter through
 * rebind, which binds one row to an item with a picture and at once to one without. It records
 * every picture view and the drawable it showed, and compares them only after pause() and
 * settle().
 */
package hr.velneto.loyaltybonus.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Supplier;

import hr.velneto.loyaltybonus.AppTestBase;
import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.dao.DatabaseHelper;
import hr.velneto.loyaltybonus.model.Card;
import hr.velneto.loyaltybonus.model.Category;
import hr.velneto.loyaltybonus.model.MessageLike;
import hr.velneto.loyaltybonus.model.Offer;
import hr.velneto.loyaltybonus.model.Partner;
import hr.velneto.loyaltybonus.model.UserCard;
import hr.velneto.loyaltybonus.model.UserNotification;
import hr.velneto.loyaltybonus.model.UserOffer;
import hr.velneto.loyaltybonus.model.UserTransaction;

import static org.junit.Assert.assertEquals;

/** The rules the screens' lists and grids keep as rows are removed, paged and recycled. */
public class AdapterRulesTest extends AppTestBase {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * names, pictures and shown are parallel lists: index i in each refers to the same picture
     * view, and rebind appends to all three together so the indexes stay aligned.
     */
    private final List<String> names = new ArrayList<>();
    private final List<ImageView> pictures = new ArrayList<>();
    private final List<Drawable> shown = new ArrayList<>();

    @Test
    public void aRowRemovedFromAFullWindowOrAShorterListLeavesNoRowPastTheEnd() throws Exception {
        // A window of 3 over three rows shows all of them, so removing index 0 must leave a count
        // of 2 in every adapter kind.
        for (BaseAdapter list : pagedLists(3)) {
            // removeItem is not part of BaseAdapter, so it is reached by reflection and the same
            // loop can cover every adapter class.
            call(list, "removeItem", 0);
            assertEquals(list.getClass().getSimpleName(), 2, list.getCount());
        }
        // The window of 3 is larger than the one-item list set next, so the count must follow the
        // list (1) rather than the window (3).
        CardPointsListAdapter points = new CardPointsListAdapter(context, three(UserTransaction::new), 3);
        points.setItemList(three(UserTransaction::new).subList(0, 1));
        assertEquals(1, points.getCount());
    }

    @Test
    public void loadingMoreWhileEveryRowIsShownHidesNone() throws Exception {
        // A window of 0 shows every row.
        for (BaseAdapter list : pagedLists(0)) {
            // call returns the boxed result, so the expected Integer 0 means loadMoreItems must
            // report no newly shown rows when the window already covers all three.
            assertEquals(list.getClass().getSimpleName(), 0, call(list, "loadMoreItems", 10));
            assertEquals(list.getClass().getSimpleName(), 3, list.getCount());
        }
    }

    @Test
    public void aRecycledRowKeepsThePictureOfItsItemWhenTheLastItemsPictureComesLate() {
        // Empties the image loader's memory cache so no picture from an earlier test is already in
        // memory and every first item's picture has to be loaded.
        ImageLoader.getInstance().clearMemoryCache();
        Card card = new Card();
        card.setImage1("card_crumb.png");
        // Each adapter gets a pictured first item and a picture-less second item, so a late load
        // of the first picture is the only thing that could change the row.
        rebind(new CardGridAdapter(context, Arrays.asList(card, new Card()), 0), R.id.ivCardIcon);
        UserCard ownImage = new UserCard();
        ownImage.setImage1("card_green_leaf.png");
        // Stored so the first user card has a database id, while newCard and its card are built
        // with ids of 0.
        DatabaseHelper.getInstance().daoSession.getUserCardDao().insert(ownImage);
        UserCard newCard = new UserCard(0L);
        newCard.setCard(new Card(0L));
        rebind(new UserCardGridAdapter(context, Arrays.asList(ownImage, newCard), 0), R.id.ivCardIcon);
        UserNotification fromImage = notification();
        fromImage.setFromImage("crumb_header.png");
        rebind(new UserNotificationListAdapter(context, Arrays.asList(fromImage, notification()), 0), R.id.ivMsgSenderImage);
        List<Partner> partners = Arrays.asList(partner(1L, "blue_anchor_logo.png"), partner(2L, null));
        // Both partners are inserted in one transaction with ids 1 and 2; only the first has a
        // logo.
        DatabaseHelper.getInstance().daoSession.getPartnerDao().insertInTx(partners);
        rebind(new PartnersPartnerListAdapter(context, partners), R.id.ivIcon);
        // coupon(null) builds offer and partner id 2 with no logo, while the first coupon's
        // partner (id 1) has one.
        rebind(new CouponListAdapter(context, Arrays.asList(coupon("northwind_logo.png"), coupon(null)), 0), R.id.ivIcon);
        Category category = new Category(1L);
        category.setImageUrl("cat_wellness.png");
        category.setImageSmall("cat_food_small.png");
        // The first category carries both a large and a small image; the empty second category
        // carries neither.
        rebind(new CategoryGridAdapter(context, Arrays.asList(category, new Category()), 0), R.id.ivIcon);
        Offer offer = offer(category);
        offer.setImage("offer_sauna.png");
        // The offer row has two picture views, so both the icon and the category picture are
        // recorded and checked.
        rebind(new OfferListAdapter(context, Arrays.asList(offer, offer(new Category(2L))), 0), R.id.ivIcon, R.id.ivCategory);
        MessageLike like = like();
        like.setUserImage("pebble_header.png");
        rebind(new WallMessageLikeListAdapter(context, Arrays.asList(like, like()), 0), R.id.ivUserImg);

        pause(); // the first items' pictures have come by now
        settle();
        List<String> changed = new ArrayList<>();
        // Compares by identity: a drawable that differs from the one recorded right after the
        // second bind means the first item's picture landed in the recycled row.
        for (int i = 0; i < pictures.size(); i++) {
            if (pictures.get(i).getDrawable() != shown.get(i)) {
                changed.add(names.get(i));
            }
        }
        // Comparing against an empty list makes a failure print every adapter and view that
        // changed, not just the first.
        assertEquals(Collections.emptyList(), changed);
    }

    /** The paged lists and grids of the screens, each over three rows and showing the given window of them. */
    private List<BaseAdapter> pagedLists(int window) {
        // Every adapter gets its own three fresh items and the same window, so one loop can assert
        // the same count on all of them.
        return Arrays.asList(new CardGridAdapter(context, three(Card::new), window),
                new UserCardGridAdapter(context, three(UserCard::new), window),
                new CardPointsListAdapter(context, three(UserTransaction::new), window),
                new CategoryGridAdapter(context, three(Category::new), window),
                new OfferListAdapter(context, three(Offer::new), window),
                new CouponListAdapter(context, three(UserOffer::new), window),
                new UserNotificationListAdapter(context, three(UserNotification::new), window),
                new WallMessageLikeListAdapter(context, three(MessageLike::new), window));
    }

    /**
     * Copies into an ArrayList because the list from Arrays.asList is fixed-size, and removeItem
     * on it would throw UnsupportedOperationException.
     */
    private static <T> List<T> three(Supplier<T> item) {
        return new ArrayList<>(Arrays.asList(item.get(), item.get(), item.get()));
    }

    private static Object call(BaseAdapter list, String method, int argument) throws Exception {
        // getMethod finds only public methods taking exactly one int; an exception thrown inside
        // the method comes back wrapped in InvocationTargetException.
        return list.getClass().getMethod(method, int.class).invoke(list, argument);
    }

    /**
     * Binds one row to the first item and at once, while that item's picture is still on its way, to the
     * second, which has none; notes each picture view with what it shows then.
     */
    private void rebind(BaseAdapter list, int... pictureIds) {
        // getView(0, null, null) builds a fresh row for the first item; passing that row as
        // convertView to getView for position 1 rebinds it, as a list does when it recycles rows.
        View row = list.getView(1, list.getView(0, null, null), null);
        for (int id : pictureIds) {
            ImageView picture = (ImageView) row.findViewById(id);
            // The label is the adapter's simple class name plus the view id's resource entry name,
            // for example the card grid with ivCardIcon.
            names.add(list.getClass().getSimpleName() + " " + context.getResources().getResourceEntryName(id));
            pictures.add(picture);
            // Records what the view shows right after binding to the picture-less item; that is
            // the state the view must keep.
            shown.add(picture.getDrawable());
        }
    }

    private static UserNotification notification() {
        UserNotification notification = new UserNotification();
        // Both notifications in the test are built here with the read flag set; only the first
        // also gets a sender image.
        notification.setIsRead(true);
        return notification;
    }

    private static Partner partner(Long id, String logo) {
        Partner partner = new Partner(id);
        partner.setImageLogo(logo);
        return partner;
    }

    private static UserOffer coupon(String partnerLogo) {
        // Offer and partner share an id: 1 when a logo is given, 2 when it is null.
        Offer offer = new Offer(partnerLogo == null ? 2L : 1L);
        offer.setPartner(partner(offer.getId(), partnerLogo));
        UserOffer coupon = new UserOffer();
        coupon.setUserOfferType(2L);
        coupon.setOffer(offer);
        coupon.setIsUsed(false);
        coupon.setIsFavorite(false);
        coupon.setIsGift(false);
        return coupon;
    }

    private static Offer offer(Category category) {
        // The offer's id is taken from its category: 1 for the pictured offer and 2 for the second
        // one.
        Offer offer = new Offer(category.getId());
        offer.setPartner(new Partner(1L));
        offer.setCategory(category);
        offer.setExpiresDate(new Date());
        return offer;
    }

    private static MessageLike like() {
        MessageLike like = new MessageLike();
        like.setSrvCreatedDate(new Date());
        return like;
    }
}
