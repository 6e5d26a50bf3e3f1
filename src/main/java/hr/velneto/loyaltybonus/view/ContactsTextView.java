/*
 * Token-entry field for Contact objects built on TokenCompleteTextView. Each chosen object is
 * shown as an inflated contact_token chip, and text committed without picking a suggestion is
 * turned into a Contact by defaultObject.
 */
package hr.velneto.loyaltybonus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tokenautocomplete.TokenCompleteTextView;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.model.custom.Contact;

public class ContactsTextView extends TokenCompleteTextView {
       

    public ContactsTextView(Context context) {
        super(context);
    }

    public ContactsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactsTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View getViewForObject(Object object) {
        
    	// Every token object must be a Contact; any other type fails this cast.
    	Contact p = (Contact)object;
        LayoutInflater l = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout view = (LinearLayout)l.inflate(R.layout.contact_token, (ViewGroup)getParent(), false);
        ((TextView)view.findViewById(R.id.tvContactTokenName)).setText(p.getName());

        return view;
    }

    @Override
    protected Object defaultObject(String completionText) {
       
        int index = completionText.indexOf('@');
        if (index == -1) {
            return new Contact(completionText, completionText.replace(" ", "") + "@example.com", null, (long) 0, Contact.ContactType.User);
        } else {
            return new Contact(completionText.substring(0, index), completionText, null, (long) 0, Contact.ContactType.User);
        }
    }

   
}
