/*
 * Supplies suggestion rows for a token autocomplete field, each showing a contact's name and a
 * rounded photo or a default person image. Filtering is done by the FilteredArrayAdapter parent,
 * which calls keepObject for each contact against the typed text. getCount and getItem then read
 * the parent's results, so positions refer to matching contacts, not to the full list given to the
 * constructor, and getView binds through getItem for that reason.
 */
package hr.velneto.loyaltybonus.adapter;

import android.content.Context;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tokenautocomplete.FilteredArrayAdapter;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.model.custom.Contact;
import hr.velneto.loyaltybonus.util.Common;

import java.util.List;

public class ContactDropDownAdapter extends FilteredArrayAdapter<Contact> {

    private Context mContext;
    private List<Contact> mContacts;

    public ContactDropDownAdapter(Context context, List<Contact> contacts) {
        // The same layout is handed to the parent and inflated in getView.
        super(context, R.layout.contact_layout, contacts);
        this.mContext = context;
        this.mContacts = contacts;
    }

    @Override
    public int getCount() {
        // The parent holds the contacts that match the typed text.
        return super.getCount();
    }

    @Override
    public Contact getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.contact_layout, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.ivContactIcon = (ImageView) convertView.findViewById(R.id.ivContactIcon);
            viewHolder.tvContactName = (TextView) convertView.findViewById(R.id.tvContactName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // getItem goes through the parent, so the position is taken from the filtered matches.
        Contact contact = getItem(position);
        viewHolder.tvContactName.setText(contact.getName());

        String userImageUri = contact.getImage();
        // The rounded default image is built on each bind; it is shown while a photo loads and
        // stays when the contact has none.
        RoundedBitmapDrawable img = Common.getRoundedDrawable(R.drawable.default_person);

        if (userImageUri != null) {
            viewHolder.ivContactIcon.setImageDrawable(img);
            ImageLoader.getInstance().displayImage(userImageUri, viewHolder.ivContactIcon,
                    Common.getDisplayImageRndCornerOptions(7));
        } else {
            // Cancelling the load tied to this recycled ImageView stops an earlier contact's photo
            // from replacing the default.
            ImageLoader.getInstance().cancelDisplayTask(viewHolder.ivContactIcon);
            viewHolder.ivContactIcon.setImageDrawable(img);
        }

        return convertView;
    }

    @Override
    protected boolean keepObject(Contact obj, String mask) {
        // Matching is a case-insensitive prefix test on the name or the email: typed "MA" keeps a
        // contact named "Mark" or one whose email starts with "ma".
        mask = mask.toLowerCase();
        return obj.getName().toLowerCase().startsWith(mask) ||
                obj.getEmail().toLowerCase().startsWith(mask);
    }

    static class ViewHolder {
        ImageView ivContactIcon;
        TextView tvContactName;
    }
}
