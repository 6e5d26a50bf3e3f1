/*
 * Shows a confirmation screen for using a coupon: the offer title, its details text and the
 * scanned result. onCreateView loads the user offer from the local database by the id in its
 * arguments. The Cancel button hands control back to the host activity through the Callbacks
 * interface. onAttach stores the host as the callback and onDetach clears it, so the host is
 * reached only while the fragment is attached.
 */
package hr.velneto.loyaltybonus.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.dao.DatabaseHelper;
import hr.velneto.loyaltybonus.dao.UserOfferDao;
import hr.velneto.loyaltybonus.model.UserOffer;
import hr.velneto.loyaltybonus.util.Common;

public class CouponUseConfirmFragment extends BaseFragment{

    /**
     * Host activity cast to Callbacks in onAttach; it is null before attach, after detach, and
     * when the host does not implement the interface.
     */
    private Callbacks mCallbacks;

    public static final String ARG_USER_OFFER_ID = "USER_OFFER_ID";
    /**
     * The scan result is stored as text and shown without change in tvCouponScanResult.
     */
    public static final String ARG_SCAN_RESULT = "SCAN_RESULT";

    UserOffer mUserOffer;

    View.OnClickListener doneOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    View.OnClickListener cancelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Forwards the cancel to the host activity, which decides what happens next.
            mCallbacks.onCouponUseCancel();
        }
    };

    /**
     * The offer id is unboxed into the Bundle and read back with getLong, which gives 0 when the
     * key is absent.
     */
    public static CouponUseConfirmFragment newInstance(Long pUserOfferID, String pScanResult) {
        CouponUseConfirmFragment fragment = new CouponUseConfirmFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_USER_OFFER_ID, pUserOfferID);
        args.putString(ARG_SCAN_RESULT, pScanResult);
        fragment.setArguments(args);
        return fragment;
    }


    public CouponUseConfirmFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_coupon_use_confirm, container, false);

        Long userOfferId = 0l;
        // Empty by default, but it is replaced by whatever string the arguments hold for
        // ARG_SCAN_RESULT.
        String userScanResult = "";

        if (getArguments() != null) {
            userOfferId = getArguments().getLong(ARG_USER_OFFER_ID);
            userScanResult = getArguments().getString(ARG_SCAN_RESULT);
        }

        // With an id of 0, only the inflated layout is returned, with no text or button listeners
        // set.
        if (userOfferId == 0) {
            Common.LogException(TAG, "OnCreateView called: USER_OFFER_ID is null.");
        } else {
            UserOfferDao userOfferDao = DatabaseHelper.getInstance().daoSession.getUserOfferDao();
            // The offer is the first row whose id matches.
            mUserOffer = userOfferDao.queryBuilder().where(UserOfferDao.Properties.Id.eq(userOfferId)).list().get(0);

            TextView tvCouponTitle = (TextView)rootView.findViewById(R.id.tvCouponTitle);
            TextView tvCouponDescription = (TextView)rootView.findViewById(R.id.tvCouponDescription);
            final TextView tvCouponScanResult = (TextView)rootView.findViewById(R.id.tvCouponScanResult);

            tvCouponTitle.setText(mUserOffer.getOffer().getTitle());
            tvCouponDescription.setText(mUserOffer.getOffer().getDetailsText());
            tvCouponScanResult.setText(userScanResult);

            Button btnDone = (Button)rootView.findViewById(R.id.btnDone);
            btnDone.setOnClickListener(doneOnClickListener);

            Button btnCancel = (Button)rootView.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(cancelOnClickListener);
        }

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement Callbacks causes a logged error instead of a crash, and
        // mCallbacks stays null.
        try
        {
            mCallbacks = (Callbacks) activity;
        }
        catch (ClassCastException e)
        {
            Common.LogException(TAG, "Activity must implement " + TAG + " Callbacks.", e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to a host activity it has left.
        mCallbacks = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Callbacks interface that this fragment uses for communication with the activity.
     * Container activity must implement this interface.
     */
    public interface Callbacks{
        void onCouponUseDone();
        void onCouponUseCancel();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

}
