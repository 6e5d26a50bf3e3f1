/*
 * Builds alert dialogs from the custom dialog_alert layout, which the constructor inflates and
 * sets as the dialog view. The title, message and list setters fill that layout's views and make
 * them visible. List rows report selections to the stored MyAlertDialogListener, which is handed
 * the dialog kept by create(). setButtonStyle restyles the buttons of the built dialog.
 */
package hr.velneto.loyaltybonus.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.adapter.MyAlertDialogListAdapter;
import hr.velneto.loyaltybonus.adapter.MyAlertDialogRadioListAdapter;

import java.util.List;

public class MyAlertDialog extends AlertDialog.Builder{

	View mContentView;
	Context mContext; 
	MyAlertDialogListener mListener;
	/**
	 * Assigned only in create(); until then the listener callbacks pass null as the dialog.
	 */
	AlertDialog mAlertDialog;
	
	public MyAlertDialog(Context context) {
		super(context);
		
		mContext = context;
		mContentView = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);   
		setView(mContentView);
	}
	
	@Override
	public AlertDialog.Builder setTitle(int titleId) {
		TextView tvAlertTitle = (TextView) mContentView.findViewById(R.id.tvAlertTitle);
		tvAlertTitle.setVisibility(View.VISIBLE);
		tvAlertTitle.setText(titleId);
		return this;
	}
	
	@Override
	public AlertDialog.Builder setTitle(CharSequence title){
		
		TextView tvAlertTitle = (TextView) mContentView.findViewById(R.id.tvAlertTitle);
		tvAlertTitle.setVisibility(View.VISIBLE);
		tvAlertTitle.setText(title);
		
		
		return this;
	}
	
	@Override
	public AlertDialog.Builder setMessage(int messageId) {
		
		TextView tvAlertMessage = (TextView) mContentView.findViewById(R.id.tvAlertMessage);
		tvAlertMessage.setVisibility(View.VISIBLE);
		tvAlertMessage.setText(messageId);
		
		return this;
	}
	
	@Override
	public AlertDialog.Builder setMessage(CharSequence message){
		
		TextView tvAlertMessage = (TextView) mContentView.findViewById(R.id.tvAlertMessage);
		tvAlertMessage.setVisibility(View.VISIBLE);
		tvAlertMessage.setText(message);
		
		
		return this;
	}
	
	/**
	 * Radio-style list with pSelectedKey marked, values and keys taken as parallel lists. Both
	 * overloads fill the same ListView and share mListener, so a later call replaces the earlier
	 * list and listener.
	 */
	public AlertDialog.Builder setItems(List<String> pListValues, List<Object> pListKeys, String pSelectedKey, MyAlertDialogListener pListener) {
		
		mListener = pListener;
		MyAlertDialogRadioListAdapter adapter = new MyAlertDialogRadioListAdapter(mContext, pListValues, pListKeys, pSelectedKey, myAlertDialogRadioListListener ); 
		ListView tvAlertList = (ListView) mContentView.findViewById(R.id.tvAlertList);
		tvAlertList.setVisibility(View.VISIBLE);
		tvAlertList.setAdapter(adapter);
		tvAlertList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		return this;
	}
	
	/**
	 * Plain list with no preselected key; otherwise the same as the radio overload.
	 */
	public AlertDialog.Builder setItems(List<String> pListValues, List<Object> pListKeys, MyAlertDialogListener pListener) {
		
		mListener = pListener;
		MyAlertDialogListAdapter adapter = new MyAlertDialogListAdapter(mContext, pListValues, pListKeys, myAlertDialogListListener ); 
		ListView tvAlertList = (ListView) mContentView.findViewById(R.id.tvAlertList);
		tvAlertList.setVisibility(View.VISIBLE);
		tvAlertList.setAdapter(adapter);
		tvAlertList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		return this;
	}
	
	/**
	 * Forwards a row selection with the built dialog. mListener is assigned in setItems before the
	 * adapter is created, so it is set by the time rows call back.
	 */
	MyAlertDialogRadioListAdapter.Listener myAlertDialogRadioListListener = new MyAlertDialogRadioListAdapter.Listener() {

		@Override
		public void onItemSelected(Object pSelectedKey, String pSelectedValue) {
			
			mListener.OnClickListener(mAlertDialog, pSelectedKey, pSelectedValue);
		}
	};
	
	MyAlertDialogListAdapter.Listener myAlertDialogListListener = new MyAlertDialogListAdapter.Listener() {

		@Override
		public void onItemSelected(Object pSelectedKey, String pSelectedValue) {
			
			mListener.OnClickListener(mAlertDialog, pSelectedKey, pSelectedValue);
		}
	};
	
	
	/**
	 * Call after the dialog is shown: AlertDialog.getButton returns null before then and for
	 * buttons never configured, and the null checks skip those. Both buttons get the app_blue
	 * color, a bold monospace face and 16 sp text.
	 */
	public void setButtonStyle(final AlertDialog dialog) {
		Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		if (btnNegative != null) {
			btnNegative.setTextColor(mContext.getResources().getColor(R.color.app_blue));
			btnNegative.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
			btnNegative.setTextSize(16);
		}
		
		Button btnPozitive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		if (btnPozitive != null) {
			btnPozitive.setTextColor(mContext.getResources().getColor(R.color.app_blue));
			btnPozitive.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
			btnPozitive.setTextSize(16);
		}
	}
	
	
	/**
	 * Keeps the created dialog so item callbacks can pass it on; AlertDialog.Builder.show() also
	 * goes through create(), so dialogs shown that way are kept too.
	 */
	@Override
	public AlertDialog create(){
		mAlertDialog = super.create();
		return mAlertDialog;
	}
	
	  /**
	   * Called once per row selection with the dialog, the chosen key and its display value.
	   */
	  public interface MyAlertDialogListener {
		
		  public void OnClickListener(AlertDialog pDialog, Object pSelectedKey, String pSelectedValue);
		  
	    }
	
}
