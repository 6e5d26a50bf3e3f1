/*
 * Shows the loyalty policy text of one card. newInstance stores a partner id and a card id in the
 * arguments. onCreateView reads the card id, loads the Card through the shared DAO session, titles
 * the action bar with the card's title and fills the text view from the card's Loyalty policy. The
 * remaining lifecycle overrides only call through to the superclass.
 */
package hr.velneto.loyaltybonus.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.dao.CardDao;
import hr.velneto.loyaltybonus.dao.DatabaseHelper;
import hr.velneto.loyaltybonus.model.Card;
import hr.velneto.loyaltybonus.model.Loyalty;
import hr.velneto.loyaltybonus.util.Common;

public class AboutCardTextFragment extends BaseFragment {
    public static final String ARG_PARTNER_ID = "ARG_PARTNER_ID";
    /**
     * Same key string as AboutPartnerActivity.ARG_CARD_ID; the two are used in separate bundles,
     * intent extras there and fragment arguments here.
     */
    public static final String ARG_CARD_ID = "CARD_ID";

    // PUBLIC STATIC METHODS
    // --------------------------------------------------------------------------------------------------------------------------------------------------------------------
    public static AboutCardTextFragment newInstance(Long pPartnerCardId, Long pCardId) {
        AboutCardTextFragment fragment = new AboutCardTextFragment();

        Bundle args = new Bundle();
        // putLong takes a primitive, so both Long parameters are unboxed here.
        args.putLong(ARG_PARTNER_ID, pPartnerCardId);
        args.putLong(ARG_CARD_ID, pCardId);
        fragment.setArguments(args);

        return fragment;
    }

    // LIFECYCLE EVENTS
    // --------------------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about_partner_text, container, false);

        // Zero stands for no card. Bundle.getLong also returns 0 for a missing key, so absent
        // arguments and an absent id both take the logging branch and leave the view unfilled.
        Long cardId = 0L;
        if (getArguments() != null) {
            cardId = getArguments().getLong(ARG_CARD_ID);
        }

        if(cardId == 0L) {
            Common.LogException(TAG, "OnCreateView called: " + ARG_CARD_ID + " is null.");
        }
        else {
            CardDao cardDao = DatabaseHelper.getInstance().daoSession.getCardDao();
            // Takes the first row returned by the id query.
            Card card = cardDao.queryBuilder().where(CardDao.Properties.Id.eq(cardId)).list().get(0);
            Loyalty loyalty = card.getLoyalty();

            ((BaseActivity)getActivity()).setActionBarTitle(card.getTitle());

            TextView tvPartnerAbout = (TextView) rootView.findViewById(R.id.tvPartnerAbout);
            tvPartnerAbout.setText(loyalty.getPolicy());
        }

        return rootView;
    }

    //region Other Life Cycle Events
    //---------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    //endregion

}
