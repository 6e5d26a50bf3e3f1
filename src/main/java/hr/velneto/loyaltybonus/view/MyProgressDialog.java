/*
 * Wraps an indeterminate, non-cancelable progress dialog and can queue an alert to appear once it
 * is dismissed. The order is Show, then optionally setDismissAlert or setAlertDialogMessage, then
 * Dismiss. Show clears any queued alert, so the alert must be queued after it.
 */
package hr.velneto.loyaltybonus.view;

import android.app.ProgressDialog;
import android.content.Context;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.activity.BaseActivity;
import hr.velneto.loyaltybonus.util.Common;

public class MyProgressDialog {

	private ProgressDialog mProgressDialog;
	private Context mContext;
	private String  mAlertDialogMessage;
	private int mAlertDialogTitle;
	
	
	public MyProgressDialog(Context context) {
		mContext = context;
	}
	
	public void Show() {
		boolean showProgress = true;
		// The context must be a BaseActivity. Nothing is shown while the activity is finishing or
		// a dialog is already up, and in those cases the queued alert is left in place.
		if (((BaseActivity)mContext).isFinishing() || (mProgressDialog != null && mProgressDialog.isShowing())) {
			showProgress = false;
		}
		
		if (showProgress) {
			mProgressDialog = ProgressDialog.show(mContext, null, mContext.getResources().getText(R.string.msg_progress_dialog_message), true, false);
			mAlertDialogMessage = null;
			mAlertDialogTitle = 0;// default
		}
	}
	
	public void Dismiss() {
		if (mProgressDialog != null){
			mProgressDialog.dismiss();
		}
		
		// The queued alert is shown only for a non-empty message and is cleared afterwards, so a
		// second Dismiss shows nothing.
		if (mAlertDialogMessage != null && !mAlertDialogMessage.isEmpty()) {
			Common.showAlert(mContext, mAlertDialogMessage, mAlertDialogTitle);
			mAlertDialogMessage = null;
			mAlertDialogTitle = 0;// default
		}
	}
	
	public void setDismissAlert(String pAlertDialogMessage, int pAlertDialogTitle) {
		mAlertDialogMessage = pAlertDialogMessage;
		mAlertDialogTitle = pAlertDialogTitle;
	}
	
	public int getAlertDialogTitle() {
		return mAlertDialogTitle;
	}
	public void setAlertDialogMessage(String pAlertDialogMessage) {
		mAlertDialogMessage = pAlertDialogMessage;
	}
	
	public String getAlertDialogMessage() {
		return (mAlertDialogMessage != null) ? mAlertDialogMessage : "";
	}
}
