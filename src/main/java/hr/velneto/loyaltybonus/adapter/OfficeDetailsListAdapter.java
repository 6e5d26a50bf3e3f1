/*
 * Binds a list of Office objects to list rows. Recycled rows are reused through a ViewHolder kept
 * in each row's tag, so findViewById runs only when a row is first inflated.
 */
package hr.velneto.loyaltybonus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.model.Office;

import java.util.List;

/**
 * Adapter for the partner page's office rows: title, address and business hours.
 */
public class OfficeDetailsListAdapter extends BaseAdapter{
	/**
	 * Held as given, and each call reads it afresh, so changes to the list show after
	 * notifyDataSetChanged.
	 */
	private List<Office> mListItems;
	private Context mContext;

	public OfficeDetailsListAdapter(Context pContext, List<Office> pListItems) {
		mContext = pContext;
		mListItems = pListItems;
	}

	@Override
	public int getCount() {
		return mListItems.size();
	}

	@Override
	public Object getItem(int position) {
        return mListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the row's place in the list, not the
		// office.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        // A null convertView means there is no row to recycle: one is inflated, with parent used
        // only for layout parameters, and its looked-up views are stored in a holder on the tag;
        // otherwise the holder is taken back from the tag.
        if (convertView == null) {
	        LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.list_item_office_details, parent, false);
            holder = new ViewHolder();
            holder.tvOfficeTitle = (TextView) convertView.findViewById(R.id.tvOfficeTitle);
            holder.tvOfficeAddress = (TextView) convertView.findViewById(R.id.tvOfficeAddress);
            holder.tvOfficeWorkHours = (TextView) convertView.findViewById(R.id.tvOfficeWorkHours);
            holder.vOfferDivider = convertView.findViewById(R.id.vOfferDivider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Office item = mListItems.get(position);

      	holder.tvOfficeTitle.setText(item.getText());
      	holder.tvOfficeAddress.setText(item.getAddress());
      	holder.tvOfficeWorkHours.setText(item.getBusinessHours());

        //hide last item divider
        holder.vOfferDivider.setVisibility(position + 1 == getCount() ? View.INVISIBLE:View.VISIBLE );

        // Every field, the divider included, is set on each call, because a recycled row still
        // shows the previous office's values.
        return convertView;
	}

	static class ViewHolder{
	    TextView tvOfficeTitle;
	    TextView tvOfficeAddress;
	    TextView tvOfficeWorkHours;
	    View vOfferDivider;
	}
}
