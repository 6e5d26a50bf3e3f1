/*
 * About screen that inflates its layout, sets the action bar title, binds one click listener per
 * link view and shows the formatted app version. Each listener hands off to a Common helper or a
 * view intent to open a web page, a social profile, a pre-filled recommendation email or a contact
 * email; none changes fragment state. onResume marks this screen's entry in the navigation drawer.
 */
package hr.velneto.loyaltybonus.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.util.Common;

public class AboutApplicationFragment extends BaseFragment {
    // OnClickListeners
    // --------------------------------------------------------------------------------------------------------------------------------------------------------------------
    View.OnClickListener termsAndConditionsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://terms.example/view/Policy/ServicePolicy.html"));
            startActivity(browserIntent);
        }
    };

    /**
     * Listeners are instance fields that call getActivity() at click time, so each one acts on the
     * activity the fragment is attached to when the view is tapped.
     */
    View.OnClickListener followWebClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Common.OpenWebPage(getActivity(), "http://www.company.example/");
        }
    };

    View.OnClickListener followFacebookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Common.OpenFacebook(getActivity(), "https://www.facebook.com/exampleapp?fref=ts");
        }
    };

    View.OnClickListener followTwitterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Common.OpenTwitter(getActivity(), "exampleapp");
        }
    };

    /**
     * The body is the localized resource text, a blank line, then store links for both platforms
     * on separate lines. The recipient argument is an empty string, and the subject comes from its
     * own resource.
     */
    View.OnClickListener recommendMailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String Email_Body = getResources().getString(R.string.about_app_recommend_mail_body) + "\n\nAndroid: https://play.google.com/store/apps/details?id=hr.velneto.loyaltybonus\nIPhone: https://itunes.apple.com/us/app/example-app/idAPP_STORE_ID";
            String Email_Subject = getResources().getString(R.string.about_app_recommend_mail_subject);
            Common.OpenEmail(getActivity(), "", Email_Subject, Email_Body);
        }
    };

    /**
     * Uses the same helpers as the follow listeners, but passes an empty string instead of a
     * profile target.
     */
    View.OnClickListener recommendFacebookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Common.OpenFacebook(getActivity(), "");
        }
    };

    View.OnClickListener recommendTwitterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Common.OpenTwitter(getActivity(), "");
        }
    };

    /**
     * Uses the shorter OpenEmail overload with only an address, unlike the recommend listener,
     * which also passes a subject and body.
     */
    View.OnClickListener contactMailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Common.OpenEmail(getActivity(), "contact@company.example");
        }
    };

    // PUBLIC STATIC
    // --------------------------------------------------------------------------------------------------------------------------------------------------------------------
    public static AboutApplicationFragment newInstance() {
        // Takes no arguments, so the fragment needs no Bundle and the system can recreate it with
        // the default constructor.
        AboutApplicationFragment fragment = new AboutApplicationFragment();

        return fragment;
    }

    // LIFE CYCLE EVENTS
    // --------------------------------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_about_application, container, false);

        ((BaseActivity) getActivity()).setActionBarTitle(R.string.about_app_title);

        //region ActionListeners
        RelativeLayout rlAppTermsAndConditions = (RelativeLayout) rootView.findViewById(R.id.rlAppTermsAndConditions);
        // Every view id looked up here must exist in fragment_about_application; otherwise
        // findViewById returns null and the setOnClickListener call throws.
        rlAppTermsAndConditions.setOnClickListener(termsAndConditionsClickListener);

        ImageView ivAppFollowWebPage = (ImageView) rootView.findViewById(R.id.ivAppFollowWebPage);
        ivAppFollowWebPage.setOnClickListener(followWebClickListener);

        ImageView ivAppFollowFacebook = (ImageView) rootView.findViewById(R.id.ivAppFollowFacebook);
        ivAppFollowFacebook.setOnClickListener(followFacebookClickListener);

        ImageView ivAppFollowTwitter = (ImageView) rootView.findViewById(R.id.ivAppFollowTwitter);
        ivAppFollowTwitter.setOnClickListener(followTwitterClickListener);

        ImageView ivAppRecommendMail = (ImageView) rootView.findViewById(R.id.ivAppRecommendMail);
        ivAppRecommendMail.setOnClickListener(recommendMailClickListener);

        ImageView ivAppRecommendFacebook = (ImageView) rootView.findViewById(R.id.ivAppRecommendFacebook);
        ivAppRecommendFacebook.setOnClickListener(recommendFacebookClickListener);

        ImageView ivAppRecommendTwitter = (ImageView) rootView.findViewById(R.id.ivAppRecommendTwitter);
        ivAppRecommendTwitter.setOnClickListener(recommendTwitterClickListener);

        ImageView ivAppContactMail = (ImageView) rootView.findViewById(R.id.ivAppContactMail);
        ivAppContactMail.setOnClickListener(contactMailClickListener);
        //endregion

        TextView tvAppVersion = (TextView)rootView.findViewById(R.id.tvAppVersion);
        // The resource supplies the format pattern and Common.getAppVersion() supplies the value;
        // a pattern such as Version %s with version 1.2 would show Version 1.2.
        tvAppVersion.setText(String.format(getResources().getString(R.string.about_app_version), Common.getAppVersion()));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The type check guards the cast, since only a BaseActivity host has a drawer to
        // highlight; LIST_ITEM_ABOUT is this screen's slot in the drawer.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setDrawerSelectedItem(NavigationDrawerFragment.LIST_ITEM_ABOUT);
        }
    }
}
