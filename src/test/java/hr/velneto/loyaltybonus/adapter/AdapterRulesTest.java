package hr.velneto.loyaltybonus.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import hr.velneto.loyaltybonus.AppTestBase;
import hr.velneto.loyaltybonus.model.Card;
import hr.velneto.loyaltybonus.model.Category;
import hr.velneto.loyaltybonus.model.MessageLike;
import hr.velneto.loyaltybonus.model.Offer;
import hr.velneto.loyaltybonus.model.UserCard;
import hr.velneto.loyaltybonus.model.UserNotification;
import hr.velneto.loyaltybonus.model.UserOffer;
import hr.velneto.loyaltybonus.model.UserTransaction;

import static org.junit.Assert.assertEquals;

/** The rules the screens' lists and grids keep as rows are removed, paged and recycled. */
public class AdapterRulesTest extends AppTestBase {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aRowRemovedFromAFullWindowOrAShorterListLeavesNoRowPastTheEnd() throws Exception {
        for (BaseAdapter list : pagedLists(3)) {
            call(list, "removeItem", 0);
            assertEquals(list.getClass().getSimpleName(), 2, list.getCount());
        }
        CardPointsListAdapter points = new CardPointsListAdapter(context, three(UserTransaction::new), 3);
        points.setItemList(three(UserTransaction::new).subList(0, 1));
        assertEquals(1, points.getCount());
    }

    @Test
    public void loadingMoreWhileEveryRowIsShownHidesNone() throws Exception {
        // A window of 0 shows every row.
        for (BaseAdapter list : pagedLists(0)) {
            assertEquals(list.getClass().getSimpleName(), 0, call(list, "loadMoreItems", 10));
            assertEquals(list.getClass().getSimpleName(), 3, list.getCount());
        }
    }

    /** The paged lists and grids of the screens, each over three rows and showing the given window of them. */
    private List<BaseAdapter> pagedLists(int window) {
        return Arrays.asList(new CardGridAdapter(context, three(Card::new), window),
                new UserCardGridAdapter(context, three(UserCard::new), window),
                new CardPointsListAdapter(context, three(UserTransaction::new), window),
                new CategoryGridAdapter(context, three(Category::new), window),
                new OfferListAdapter(context, three(Offer::new), window),
                new CouponListAdapter(context, three(UserOffer::new), window),
                new UserNotificationListAdapter(context, three(UserNotification::new), window),
                new WallMessageLikeListAdapter(context, three(MessageLike::new), window));
    }

    private static <T> List<T> three(Supplier<T> item) {
        return new ArrayList<>(Arrays.asList(item.get(), item.get(), item.get()));
    }

    private static Object call(BaseAdapter list, String method, int argument) throws Exception {
        return list.getClass().getMethod(method, int.class).invoke(list, argument);
    }
}
