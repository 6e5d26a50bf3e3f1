/*
 * Supplies navigation drawer rows built from NavigationDrawerItem objects, in two kinds: headers
 * that show only a title, and entries with an icon, a title and an optional counter. isEnabled
 * makes header rows unselectable and leaves other rows to the base adapter's default.
 */
package hr.velneto.loyaltybonus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.model.NavigationDrawerItem;

import java.util.List;

public class NavigationDrawerListAdapter extends BaseAdapter {

	private Context context;
	private List<NavigationDrawerItem> navDrawerItems;

	public NavigationDrawerListAdapter(Context context, List<NavigationDrawerItem> navDrawerItems) {
		this.context = context;
		this.navDrawerItems = navDrawerItems;
	}

	public boolean isEnabled(int position) {
		NavigationDrawerItem item = navDrawerItems.get(position);

		return item.isHeader() ? false : super.isEnabled(position);
	}

	public int getCount() {
		return navDrawerItems.size();
	}

	public Object getItem(int position) {
		return navDrawerItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		NavigationDrawerItem item = navDrawerItems.get(position);

		// Each call inflates a new view and ignores convertView, so a header row is never reused
		// as an entry row or the reverse.
		if (item.isHeader()) {
			convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.list_item_navigation_drawer_header, null);

			TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);

			tvTitle.setText(item.getTitle());

			return convertView;
		} else {

			convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.list_item_navigation_drawer_item, null);

			ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			TextView tvCounter = (TextView) convertView.findViewById(R.id.tvCounter);

			// binding view parts to data
			tvTitle.setText(item.getTitle());
			ivIcon.setImageResource(item.getIconRes());

			// The counter is only ever hidden and never made visible again, which suffices because
			// every entry row is freshly inflated.
			if (item.isCounterVisible()) {
				tvCounter.setText(item.getCount());
			} else {
				// hide the counter view
				tvCounter.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

}
