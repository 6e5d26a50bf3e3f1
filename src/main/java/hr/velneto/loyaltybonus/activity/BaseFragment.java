/*
 * Base for the app's fragments. The constructor refreshes the shared TAG, getFragmentTag gives a
 * class-name tag for either an instance or a class, and options menu participation is switched on
 * once the activity exists. The inner listener handles failed web-service calls using the host
 * BaseActivity's progress dialog.
 */
package hr.velneto.loyaltybonus.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.network.AzureRequestListener;
import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.view.MyProgressDialog;

/**
 *
 * Base fragment shared by the app's screens
 *
 */
public class BaseFragment extends Fragment {

    /**
     * Static like BaseActivity.TAG: the last constructed fragment's class name wins, so
     * getFragmentTag() reads the fragment's own class instead.
     */
    protected static String TAG;

    public BaseFragment() {
        TAG = getClass().getSimpleName();
    }

    public String getFragmentTag () {
        return getClass().getSimpleName();
    }

    /**
     * The static form gives the tag before any instance exists and matches what the instance
     * method returns for that class.
     */
    public static String getFragmentTag (Class pClass) {
        return pClass.getSimpleName();
    }

    public static final String ARG_TITLE = "TITLE";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true); // lets the fragment take part in the options menu
    }

    ///////////////////////////////
    /////// Azure WS Listener /////
    ///////////////////////////////
    class BaseAzureRequestListener implements AzureRequestListener {

        @Override
        public void onSuccessListener(String requestType, String message, Object response) {

        }

        @Override
        public void onFailureListener(String requestType, String errorType, String message) {
            // Returns when the fragment is detached or its activity is finishing, so no alert is
            // shown on a closing screen. Otherwise the host must be a BaseActivity for the cast.
            // The rest matches BaseActivity's listener: version errors go to Common.manageVersion,
            // other non-empty messages show a warning, and the dialog is dismissed.
            if (getActivity() == null || getActivity().isFinishing())
                return;

            MyProgressDialog progressDialog = ((BaseActivity) getActivity()).getProgressDialog();
            //PROGRESS DIALOG CONTROLL
            switch (errorType) {
                case "AZURE_CODE_WRONG_VERSION":
                    Common.manageVersion(getActivity(), message);
                    break;
                default:

                    if (message != null && !message.isEmpty()) {
                        progressDialog.setDismissAlert(message, R.string.alert_dialog_title_warning);
                    }
            }
            progressDialog.Dismiss();
        }
    }
    ///////////////////////////////////
}
