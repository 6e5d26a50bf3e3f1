/*
 * Feeds a plain text list to a dialog and reports which entry was tapped. mListValues supplies the
 * row text and the count, while mListKeys is read at the same index, so both lists must line up
 * and the keys must be at least as long as the values. getView stores each row's position in the
 * TextView's tag and attaches one shared click listener. That listener reads the tag back to pass
 * the matching key and value to mListener.
 */
package hr.velneto.loyaltybonus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hr.velneto.loyaltybonus.R;

import java.util.List;

public class MyAlertDialogListAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mListValues;
	private List<Object> mListKeys;
	Listener mListener;

	public interface Listener {
		void onItemSelected(Object key, String value);

	}

	private class ViewHolder {
		TextView tvAlertListItem;
	}

	public MyAlertDialogListAdapter(Context pContext, List<String> pListValues, List<Object> pListKeys,
			Listener pListener) {
		mContext = pContext;
		mListKeys = pListKeys;
		mListValues = pListValues;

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

			TextView button = (TextView) v;
			int selectedPosition = (Integer) button.getTag();

			// mListener must be set, since it is called here without a null check.
			mListener.onItemSelected(mListKeys.get(selectedPosition), mListValues.get(selectedPosition));

			notifyDataSetChanged();
		}
	};

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		String itemValue = mListValues.get(position);

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.alert_dialog_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tvAlertListItem = (TextView) convertView.findViewById(R.id.tvAlertListItem);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tvAlertListItem.setText(itemValue);
		// The tag is refreshed on every bind because a recycled row may previously have held
		// another position.
		viewHolder.tvAlertListItem.setTag(position);

		viewHolder.tvAlertListItem.setOnClickListener(clickListener);

		return convertView;

	}

}
