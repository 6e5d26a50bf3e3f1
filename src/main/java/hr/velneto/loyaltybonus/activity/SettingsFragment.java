/*
 * Displays the logged-in user, found in the local database by the ID held in Preferences, with
 * name, e-mail, photo and the current language name. From here the user can open profile editing,
 * toggle whether the login screen is shown, and change language. Profile editing and language
 * changes are handed to the host activity through Callbacks. A language change takes two dialogs:
 * a picker, then a confirmation that stores the language, applies it, clears the user's local data
 * and notifies the host. The switch writes the inverse of its state as the automatic-login
 * preference.
 */
package hr.velneto.loyaltybonus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.dao.DatabaseHelper;
import hr.velneto.loyaltybonus.dao.UserDao;
import hr.velneto.loyaltybonus.model.User;
import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.util.Preferences;
import hr.velneto.loyaltybonus.view.MyAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A fragment showing the user's settings.
 */
public class SettingsFragment extends BaseFragment {

    /**
     * Host activity set in onAttach and cleared in onDetach. The listeners call it directly, so
     * the host is expected to implement Callbacks while attached.
     */
    private Callbacks mCallbacks;

    User mUser;
    private View.OnClickListener editUserProfileOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCallbacks.onUserProfileSelected();
        }
    };
    /**
     * The switch means "show login" while the stored preference means "log in automatically", so
     * the value is inverted: checking the switch stores false, unchecking stores true.
     */
    private CompoundButton.OnCheckedChangeListener showLogInCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Preferences.storeAutomaticallyLogIn(!isChecked);
        }
    };
    private View.OnClickListener changeLanguageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Keys and display names come from two parallel resource arrays; the dialog pairs them
            // by index and passes back the key of the chosen name.
            List<Object> listKeys = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.language_keys)));
            List<String> listValues = Arrays.asList(getResources().getStringArray(R.array.languages));
            final String currentLanguage = Preferences.getLanguage();

            MyAlertDialog builder = new MyAlertDialog(getActivity());
            builder.setItems(listValues, listKeys, currentLanguage, new MyAlertDialog.MyAlertDialogListener() {
                @Override
                public void OnClickListener(AlertDialog alertDialog, final Object key, String value) {
                    alertDialog.dismiss();

                    // Picking the current language just closes the picker; only a different key
                    // leads to the confirmation dialog.
                    if (!currentLanguage.equals(key)) {
                        MyAlertDialog builder = new MyAlertDialog(getActivity());
                        AlertDialog warningAlertDialog = builder
                                .setCancelable(false)
                                .setMessage(getResources().getString(R.string.alert_dialog_msg_change_language))
                                .setTitle(getResources().getString(R.string.alert_dialog_title_change_language))
                                .setNegativeButton(R.string.action_cancel, null)
                                .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {

                                        // Saves the chosen key, applies the language and clears
                                        // local user data before the host is told; Cancel closes
                                        // the dialog without any of this.
                                        Preferences.storeLanguage((String) key);

                                        Common.setLanguage();
                                        // Delete this user's data from local DB
                                        Common.clearUserDBData();

                                        mCallbacks.onLanguageChanged();

                                        dialog.dismiss();
                                    }
                                }).create();

                        warningAlertDialog.show();

                        // Styling is applied after show() because an AlertDialog creates its
                        // buttons only when it is shown.
                        builder.setButtonStyle(warningAlertDialog);
                    }
                }
            });

            // The picker cannot be dismissed by tapping outside it; only a selection or Cancel
            // closes it.
            AlertDialog alertDialog = builder.setCancelable(false).setTitle(R.string.alert_dialog_title_language)
                    .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).create();

            alertDialog.show();
            builder.setButtonStyle(alertDialog);
        }
    };

    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }

    public SettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        ((BaseActivity) getActivity()).setActionBarTitle(R.string.title_settings);

        // Obtain user's Id
        Long userId = Preferences.getUserId();

        // Find the logged-in user in local DB by its local Id
        User user = DatabaseHelper.getInstance().daoSession.getUserDao().queryBuilder().where(UserDao.Properties.Id.eq(userId)).unique();

        // The user row is fetched with unique() by its local ID, and its fields fill the header
        // views below.
        TextView tvSettingUserName = (TextView) rootView.findViewById(R.id.tvSettingUserName);
        tvSettingUserName.setText(user.getFirstName() + " " + user.getLastName());

        TextView tvSettingsEmail = (TextView) rootView.findViewById(R.id.tvSettingsEmail);
        tvSettingsEmail.setText(user.getEmail());

        RelativeLayout rlEditUserProfile = (RelativeLayout) rootView.findViewById(R.id.rlEditUserProfile);
        rlEditUserProfile.setOnClickListener(editUserProfileOnClickListener);

        final ImageView ivSettingUserImg = (ImageView) rootView.findViewById(R.id.ivSettingUserImg);
        // A rounded default picture is set first, so it stays when the user has no image URL and
        // shows until the loader replaces it.
        RoundedBitmapDrawable img = Common.getRoundedDrawable(R.drawable.default_person);
        ivSettingUserImg.setImageDrawable(img);
        String imageUri = Common.getImageUrl(user.getImage(), User.class);
        if (imageUri != null) {
            ImageLoader.getInstance().displayImage(imageUri, ivSettingUserImg, Common.getDisplayImageRndCornerOptions(7));
        }

        RelativeLayout rlSettingsChangeLanguage = (RelativeLayout) rootView.findViewById(R.id.rlSettingsChangeLanguage);
        rlSettingsChangeLanguage.setOnClickListener(changeLanguageListener);

        TextView tvSettingsChangeLanguage = (TextView) rootView.findViewById(R.id.tvSettingsChangeLanguage);
        tvSettingsChangeLanguage.setText(Preferences.getLanguageName());

        Switch swSettingsShowLogIn = (Switch) rootView.findViewById(R.id.swSettingsShowLogIn);
        // The checked state is the inverse of the automatic-login preference. Because setChecked
        // runs before the listener is attached, it does not write the preference back.
        swSettingsShowLogIn.setChecked(!Preferences.getAutomaticallyLogIn());
        swSettingsShowLogIn.setOnCheckedChangeListener(showLogInCheckedChangeListener);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallbacks = (Callbacks) activity;
        } catch (ClassCastException e) {
            Common.LogException(TAG, "Activity must implement " + TAG + " Callbacks.", e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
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
     * Implemented by the host activity: onUserProfileSelected is called from the edit-profile row,
     * and onLanguageChanged after a confirmed language change has cleared local user data.
     */
    public interface Callbacks {
        void onUserProfileSelected();
        void onLanguageChanged();
    }
}
