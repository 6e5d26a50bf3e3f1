/*
 * Feeds a single-choice list of radio buttons to a dialog and keeps the chosen row in
 * mSelectedPosition. The constructor turns the preselected key into an index within mListKeys, and
 * getView checks only the row at that index. A tap that leaves a button checked updates the index
 * and reports the key and text at that index to mListener. It then calls notifyDataSetChanged so
 * every row is rebound and the old choice cleared. Keys and values are read by the same index, so
 * the two lists must line up.
 */
package hr.velneto.loyaltybonus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import hr.velneto.loyaltybonus.R;

import java.util.List;

public class MyAlertDialogRadioListAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mListValues;
	private List<Object> mListKeys;
	private int mSelectedPosition;
	Listener mListener;

	public interface Listener {
		void onItemSelected(Object key, String value);
	}

	private class ViewHolder {
		RadioButton rbAlertListItem;
	}

	public MyAlertDialogRadioListAdapter(Context pContext, List<String> pListValues, List<Object> pListKeys,
			Object pSelectedKey, Listener pListener) {
		mContext = pContext;
		mListKeys = pListKeys;
		mListValues = pListValues;

		// A null key, or one not found in mListKeys, gives -1, so no row starts checked.
		mSelectedPosition = pSelectedKey != null ? pListKeys.indexOf(pSelectedKey) : -1;

		mListener = pListener;
	}

	public int getCount() {
		return mListValues.size();
	}

	public Object getItem(int position) {
		return mListValues.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		public void onClick(View v) {

			RadioButton button = (RadioButton) v;

			if (button.isChecked()) {
				mSelectedPosition = (Integer) button.getTag();

				mListener.onItemSelected(mListKeys.get(mSelectedPosition), mListValues.get(mSelectedPosition));

				notifyDataSetChanged();
			}
		}
	};

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		String itemValue = mListValues.get(position);

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.alert_dialog_radio_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.rbAlertListItem = (RadioButton) convertView.findViewById(R.id.rbAlertListItem);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.rbAlertListItem.setText(itemValue);
		viewHolder.rbAlertListItem.setTag(position);

		// The checked state is set explicitly on every bind, since a recycled RadioButton keeps
		// the state of the row it showed before.
		if (mSelectedPosition != position) {
			viewHolder.rbAlertListItem.setChecked(false);
		} else {
			viewHolder.rbAlertListItem.setChecked(true);
		}

		viewHolder.rbAlertListItem.setOnClickListener(clickListener);

		return convertView;

	}

}
