/*
 * Shows one partner's about text. newInstance stores the partner id in the arguments bundle, and
 * onCreateView reads it back, loads the matching Partner row through the shared DAO session, puts
 * the partner's name in the host activity's custom title and the about text in the layout's
 * TextView. The host must be a BaseActivity, because the title is set through a cast.
 */
package hr.velneto.loyaltybonus.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.dao.DatabaseHelper;
import hr.velneto.loyaltybonus.dao.PartnerDao;
import hr.velneto.loyaltybonus.model.Partner;
import hr.velneto.loyaltybonus.util.Common;

import java.util.List;

public class AboutPartnerTextFragment extends BaseFragment {

    public static final String ARG_PARTNER_ID = "PARTNER_ID";

    public static AboutPartnerTextFragment newInstance(Long pPartnerId) {
        AboutPartnerTextFragment fragment = new AboutPartnerTextFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PARTNER_ID, pPartnerId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState){

        View rootView = inflater.inflate(R.layout.fragment_about_partner_text, container, false);

        // Bundle.getLong returns 0 when the key is absent, so 0 serves as the "no partner" marker.
        // When there are no arguments at all, the 0L default also leads to the logging branch.
        Long partnerId = 0L;

        if (getArguments() != null){
            partnerId = getArguments().getLong(ARG_PARTNER_ID);
        }

        if(partnerId == 0L)
        {
            Common.LogException(TAG, "OnCreateView called: PARTNER_ID is null.");
        }
        else {
            PartnerDao partnerDao = DatabaseHelper.getInstance().daoSession.getPartnerDao();
            List<Partner> partnerList = partnerDao.queryBuilder().where(
                    PartnerDao.Properties.Id.eq(partnerId)).list();

            // Takes the first row of the id query. The view is filled only in this branch, so a
            // logged missing id leaves the inflated layout with its default text.
            Partner partner = partnerList.get(0);

            ((BaseActivity)getActivity()).setActionBarTitle(partner.getName());

            TextView tvPartnerAbout = (TextView) rootView.findViewById(R.id.tvPartnerAbout);
            tvPartnerAbout.setText(partner.getAboutText());
        }

        return rootView;
    }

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
}
