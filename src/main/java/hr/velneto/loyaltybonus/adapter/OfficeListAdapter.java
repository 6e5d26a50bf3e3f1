/*
 * Backs a list of offices, one row per office, with its title and, when a user location is set,
 * the straight-line distance to it. Rows are recycled through ViewHolder, and setUserLocation or
 * setItemList redraw the list after replacing their field. The divider under the last row is
 * hidden.
 */
package hr.velneto.loyaltybonus.adapter;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.model.Office;

import java.util.List;

public class OfficeListAdapter extends BaseAdapter{
	private List<Office> mListItems;
	private Location mUserLocation;
	private Context mContext;
	
	public OfficeListAdapter(Context pContext, List<Office> pListItems, Location pUserLocation) {
		mContext = pContext;
		mListItems = pListItems;
		mUserLocation = pUserLocation;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        if (convertView == null) {
	        LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.list_item_office, parent, false);
            holder = new ViewHolder();
            holder.tvOfficeTitle = (TextView) convertView.findViewById(R.id.tvOfficeTitle);
            holder.tvOfficeDistance = (TextView) convertView.findViewById(R.id.tvOfficeDistance);
            holder.vOfferDivider = convertView.findViewById(R.id.vOfferDivider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Office item = mListItems.get(position);

      	holder.tvOfficeTitle.setText(item.getText());
      	
      	// Without a user location the distance text is cleared, so a recycled row does not keep
      	// the previous office's distance.
      	if(mUserLocation != null)
      	{
      		String strDistance;
      		// A Location built from the office's coordinates, so that Location.distanceTo can give
      		// the distance in meters.
      		Location  l = new Location("");
      		l.setLatitude(item.getLatitude());
      		l.setLongitude(item.getLongitude());
      		float distanceInMeters = mUserLocation.distanceTo(l);
      		// Over 100 m the distance is shown in km to one decimal: 1234 m gives round(12.34) =
      		// 12, divided by 10 gives "1.2 km", and 150 m gives "0.2 km". Up to 100 m it is shown
      		// in whole meters, e.g. "87 m".
      		if(distanceInMeters > 100)//more than 100m
      		{
      			strDistance = (Math.round(distanceInMeters / 100) / (float)10) + " km";
      		}
      		else
      		{
      			strDistance = (Math.round(distanceInMeters)) + " m";
      		}
      		
      		holder.tvOfficeDistance.setText(strDistance);
      	}
      	else
      	{
      		holder.tvOfficeDistance.setText("");
      	}
       	

        //hide last item divider
        holder.vOfferDivider.setVisibility(position + 1 == getCount() ? View.INVISIBLE:View.VISIBLE );
        
        return convertView;
	}
	
	public void removeItem(int position) {
	    mListItems.remove(position);
	    notifyDataSetChanged();
	}

	public Object getItemList() {
		return this.mListItems;
	}
	
	public void setItemList(List<Office> pItemList)
	{
		mListItems = pItemList;
		notifyDataSetChanged();
	}
	
	public Location getUserLocation() {
		return mUserLocation;
	}

	/**
	 * Redraws the rows so distances follow the new location. With null, rows show no distance.
	 */
	public void setUserLocation(Location pUserLocation) {
		mUserLocation = pUserLocation;
		notifyDataSetChanged();
	}

	static class ViewHolder{
	    TextView tvOfficeTitle;
	    TextView tvOfficeDistance;
	    View vOfferDivider;
	}
}
