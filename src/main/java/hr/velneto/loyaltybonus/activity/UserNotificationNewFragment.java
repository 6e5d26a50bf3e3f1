/*
 * Composes and sends a user notification. Recipients are picked as tokens in an autocomplete field
 * filled with the partners valid right now. When the screen is opened as a reply to, or a forward
 * of, a stored notification, the subject and body are prefilled, and a reply also gets the
 * original sender as a recipient. The send menu item joins the token ids with semicolons and
 * checks recipients, subject and body in turn. It then sends either a reply request, when reply
 * data is present, or a plain send request. On success it refreshes the drawer counter and calls
 * onMessageCreated on the host activity, which is taken in onAttach.
 */
package hr.velneto.loyaltybonus.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.tokenautocomplete.FilteredArrayAdapter;
import com.tokenautocomplete.TokenCompleteTextView;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.dao.DatabaseHelper;
import hr.velneto.loyaltybonus.dao.PartnerDao;
import hr.velneto.loyaltybonus.dao.UserNotificationDao;
import hr.velneto.loyaltybonus.model.Partner;
import hr.velneto.loyaltybonus.model.UserNotification;
import hr.velneto.loyaltybonus.model.custom.Contact;
import hr.velneto.loyaltybonus.network.AzureRequestHelper;
import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.view.ContactsTextView;
import hr.velneto.loyaltybonus.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserNotificationNewFragment extends BaseFragment {

    /**
     * Bundle key for the source notification's local id; newInstance stores 0 here when there is
     * no source.
     */
    public static final String ARG_USER_NOTIFICATION_ID = "USER_NOTIFICATION_ID";
    /**
     * Bundle key for the serialized ActionType.
     */
    public static final String ARG_ACTION_TYPE = "ACTION_TYPE";


    /**
     * Action type for displaying a new
     * {@link hr.velneto.loyaltybonus.model.UserNotification}.
     */
    public enum ActionType {
        /**
         * Blank compose form; also the default when the fragment has no arguments.
         */
        New,

        /**
         * Prefills a "Re: " subject and the quoted original body, and adds the original sender as
         * a ReplyUser token.
         */
        Reply,

        /**
         * Prefills a "Fwd: " subject and the quoted original body, with no recipient.
         */
        Forward
    }


    /**
     * The fragment's current callbacks, which may be null.
     */
    private Callbacks mCallbacks;


    /**
     * Token field holding the chosen Contact objects; sendUserNotification reads its recipients
     * from here.
     */
    ContactsTextView mContactsView;
    /**
     * Partner contacts that back the suggestion adapter, loaded once per view creation.
     */
    List<Contact> mContacts;
    /**
     * Set in onCreateView and read again in sendUserNotification to choose between the reply
     * request and the plain send request.
     */
    ActionType mActionType;


    public static UserNotificationNewFragment newInstance(Long pUserNotificationId, ActionType actionType) {
        UserNotificationNewFragment fragment = new UserNotificationNewFragment();
        Bundle args = new Bundle();
        // A null id is stored as 0, and onCreateView treats that as having no source, because its
        // prefill needs an id greater than 0.
        args.putLong(ARG_USER_NOTIFICATION_ID, (pUserNotificationId != null) ? pUserNotificationId : 0);
        args.putSerializable(ARG_ACTION_TYPE, actionType);
        fragment.setArguments(args);
        return fragment;
    }

    public UserNotificationNewFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_notification_new, container, false);
        Long userNotificationId = 0L;
        // This default holds only when there are no arguments; otherwise the serialized value
        // replaces it.
        mActionType = ActionType.New;

        if (getArguments() != null) {
            mActionType = (ActionType) getArguments().getSerializable(ARG_ACTION_TYPE);
            userNotificationId = getArguments().getLong(ARG_USER_NOTIFICATION_ID, 0);
        }

        ((BaseActivity) (getActivity())).setActionBarTitle(R.string.title_user_notification_new);


        mContacts = getContacts();

        // FilteredArrayAdapter decides which suggestions to show by calling keepObject with the
        // text typed so far.
        ArrayAdapter<Contact> adapter = new FilteredArrayAdapter<Contact>(getActivity(),
                R.layout.contact_layout, mContacts) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row view is reused; a new one is inflated only when none is passed
                // in.
                if (convertView == null) {
                    LayoutInflater l = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    convertView = l.inflate(R.layout.contact_layout, parent, false);
                }

                Contact contact = getItem(position);
                ((TextView)convertView.findViewById(R.id.tvContactName)).setText(contact.getName());

                return convertView;
            }

            @Override
            protected boolean keepObject(Contact obj, String mask) {
                // Match is a case-insensitive prefix on name or email. For example, the mask "Ab"
                // matches the name "abcd" but not "dabc".
                mask = mask.toLowerCase();
                return obj.getName().toLowerCase().startsWith(mask) || obj.getEmail().toLowerCase().startsWith(mask);
            }
        };

        mContactsView = (ContactsTextView) rootView.findViewById(R.id.etNotificationContact);
        mContactsView.setAdapter(adapter);
        mContactsView.setTokenListener(tokenCompleteListener);

        // No contact can be added twice. Tapping a token selects it. The field collapses when it
        // is not focused. Comma, semicolon or space ends a token.
        mContactsView.allowDuplicates(false);
        mContactsView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
        // With best guess off, typed text that matches no suggestion is not turned into a token
        // automatically.
        mContactsView.performBestGuess(false);
        mContactsView.allowCollapse(true);
        mContactsView.setSplitChar(new char[]{',', ';', ' '});

        // Suggestions appear after one typed character, and at most 20 recipients can be added.
        mContactsView.setThreshold(1);
        mContactsView.setTokenLimit(20);


        // Prefill runs only on first creation, with a real source id and a Reply or Forward
        // action. When the screen is rebuilt from saved state, the fields keep the user's edits.
        if (savedInstanceState == null && userNotificationId > 0 && (mActionType.equals(ActionType.Forward) || mActionType.equals(ActionType.Reply))) {
            UserNotificationDao userNotificationDao = DatabaseHelper.getInstance().daoSession.getUserNotificationDao();
            // Lookup by local id; if the notification is no longer stored, the result is null and
            // the form stays blank.
            UserNotification userNotification = userNotificationDao.queryBuilder().where(UserNotificationDao.Properties.Id.eq(userNotificationId)).unique();

            if (userNotification != null) {
                EditText etNotificationBody = (EditText) rootView.findViewById(R.id.etNotificationBody);
                EditText etNotificationSubject = (EditText) rootView.findViewById(R.id.etNotificationSubject);
                String body;

                switch (mActionType){
                    case Forward:
                        // Three leading newlines leave space to type above the quote. The quote is
                        // the sender, the formatted creation time, a dashed separator and then the
                        // original message.
                        body = "\n\n\n" + userNotification.getFrom() + ", " +
                                Common.getDateTimeFormatString(userNotification.getSrvCreatedDate(), true) +
                                "\n--------------------\n" + userNotification.getMessage();
                        etNotificationBody.setText(body);
                        etNotificationSubject.setText("Fwd: " + userNotification.getTitle());
                        break;
                    case Reply:
                        // The reply contact carries the server from-id and to-id and the parent
                        // notification's server id. sendUserNotification relies on these to pick
                        // the reply request.
                        String userImageUri = Common.getImageUrl(userNotification.getFromImage(), null);
                        Contact contact = new Contact(userNotification.getFrom(), userNotification.getFromEmail(), userImageUri,
                                userNotification.getSrvFromId(), userNotification.getSrvToId(),
                                userNotification.getSrvUserNotificationId(), Contact.ContactType.ReplyUser);

                        // ReplyUser is one of the two contact types that tokenCompleteListener
                        // keeps.
                        mContactsView.addObject(contact);
                        body = "\n\n\n" + userNotification.getFrom() + ", " +
                                Common.getDateTimeFormatString(userNotification.getSrvCreatedDate(), true) +
                                "\n---------------------------------\n" + userNotification.getMessage();
                        etNotificationBody.setText(body);
                        etNotificationSubject.setText("Re: " + userNotification.getTitle());
                        break;
                }
            }

        }


        //Make sure the contact list pops up on single tap
        ImageButton btnNotificationAddContact = (ImageButton) rootView.findViewById(R.id.btnNotificationAddContact);
        // The button opens or closes the suggestion list without typing, via showContactsListener.
        btnNotificationAddContact.setOnClickListener(showContactsListener);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        try {
            mCallbacks = (Callbacks) activity;
        } catch (ClassCastException e) {
            // Logged rather than thrown; with mCallbacks null, the send menu item does not send.
            Common.LogException(TAG, "Activity must implement " + TAG + " Callbacks.", e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.frag_user_notification_new, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.miUserNotificationSendMessage:
                // Sending needs an attached host, since success is reported through mCallbacks.
                if (mCallbacks != null) {
                    sendUserNotification();
                    handled = true;
                } else {
                    handled = false;
                }
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /*
    * DB helpers
    * ***************************************************************************************************** */


    private List<Contact> getContacts() {
        // Keeps partners valid now, meaning ValidFrom is null or at or before now and ValidTo is
        // null or at or after now, sorted by Order ascending.
        Date currentDate = Common.getCurrentUTCDateTime();

        List<Contact> contactList = new ArrayList<>();

        PartnerDao partnerDao = DatabaseHelper.getInstance().daoSession.getPartnerDao();
        List<Partner> partnerList = partnerDao.queryBuilder()
                .whereOr(PartnerDao.Properties.ValidFrom.isNull(), PartnerDao.Properties.ValidFrom.le(currentDate))
                .whereOr(PartnerDao.Properties.ValidTo.isNull(), PartnerDao.Properties.ValidTo.ge(currentDate))
                .orderAsc(PartnerDao.Properties.Order)
                .list();

        for (Partner partner : partnerList) {
            String imageUri = Common.getImageUrl(partner.getImageLogo(), Partner.class);
            // Each partner becomes a Partner contact without an email. Its partner server id is
            // the recipient id used when sending.
            Contact contact = new Contact(partner.getName(), "", imageUri, partner.getSrvPartnerId(), Contact.ContactType.Partner);
            contactList.add(contact);
        }

        return contactList;
    }

    public void sendUserNotification() {
        String toIds, toEmails, subject, message;

        // getView is null once the view is destroyed, and then nothing is sent.
        if (getView() != null) {
            StringBuilder toIdsSB = new StringBuilder();
            StringBuilder toEmailsSB = new StringBuilder();

            List<Object> tokenList = mContactsView.getObjects();
            // The delimiter starts empty and becomes ";" after the first id, so ids are joined as
            // "12;34" with no leading or trailing separator.
            String idDelimiter = "";
            Long fromId = 0L;
            Long parentSrvUserNotificationId = 0L;

            for(Object token : tokenList){
                Contact contact = (Contact) token;

                // A Partner adds its partner server id. A ReplyUser adds its to-id and also
                // supplies fromId and the parent id. Tokens of any other type add nothing.
                if(contact.getContactType() == Contact.ContactType.Partner ){
                    toIdsSB.append(idDelimiter);
                    toIdsSB.append(contact.getSrvPartnerId());
                    idDelimiter = ";";
                }else if (contact.getContactType() == Contact.ContactType.ReplyUser) {
                    toIdsSB.append(idDelimiter);
                    toIdsSB.append(contact.getToId());
                    idDelimiter = ";";

                    fromId = contact.getFromId();
                    parentSrvUserNotificationId = contact.getParentSrvUserNotificationId();
                }
            }

            toIds = toIdsSB.toString();
            toEmails =  toEmailsSB.toString();
            EditText etNotificationSubject = (EditText) getView().findViewById(R.id.etNotificationSubject);
            subject = etNotificationSubject.getText().toString();
            EditText etNotificationBody = (EditText) getView().findViewById(R.id.etNotificationBody);
            message = etNotificationBody.getText().toString();

            Boolean isValid = true;

            //Validate the user message
            if ((toIds.length() == 0 && toEmails.length() == 0) && fromId == 0) {
                Toast.makeText(getActivity(), getResources().getText(R.string.notification_new_msg_recipient_empty), Toast.LENGTH_LONG).show();
                isValid = false;

            } else if (subject.isEmpty()) {
                Toast.makeText(getActivity(), getResources().getText(R.string.notification_new_msg_subject_empty), Toast.LENGTH_LONG).show();
                isValid = false;

            } else if (message.isEmpty()) {
                Toast.makeText(getActivity(), getResources().getText(R.string.notification_new_msg_message_empty), Toast.LENGTH_LONG).show();
                isValid = false;
            }

            if (isValid) {
                // The reply request is used only when the action is Reply and the ReplyUser token,
                // with positive ids, is still in the field. If the user removed that token, a
                // plain send goes to the remaining ids.
                if(mActionType == ActionType.Reply && fromId > 0 && parentSrvUserNotificationId > 0){

                    ((BaseActivity) getActivity()).getProgressDialog().Show();
                    AzureRequestHelper.ReplyUserNotificationRequest(((BaseActivity) getActivity()).getSpiceManager(), azureRequestListener,
                            toIds, toEmails, subject, message, fromId, parentSrvUserNotificationId);
                }else {
                    ((BaseActivity) getActivity()).getProgressDialog().Show();
                    AzureRequestHelper.SendUserNotificationRequest(((BaseActivity) getActivity()).getSpiceManager(), azureRequestListener,
                            toIds, toEmails, subject, message);
                }
            }
        }
    }


    /*
    * Listeners
    * ***************************************************************************************************** */



    BaseAzureRequestListener azureRequestListener = new BaseAzureRequestListener() {
        @Override
        public void onSuccessListener(String requestType, String message, Object response) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                super.onSuccessListener(requestType, message, response);

                MyProgressDialog progressDialog = ((BaseActivity) UserNotificationNewFragment.this.getActivity()).getProgressDialog();

                // Any server message from the send is shown as an info alert when the progress
                // dialog is dismissed.
                if (message != null && !message.isEmpty() && !requestType.equals("SYNC")) {
                    progressDialog.setDismissAlert(message, R.string.alert_dialog_title_info);
                }

                switch (requestType) {
                    // Plain sends and replies are handled the same way on success.
                    case "ACTION_USER_NOTIFICATION_SEND":
                    case "ACTION_USER_NOTIFICATION_SEND_REPLY":
                        // The instanceof check keeps the counter refresh from running against a
                        // host that is not a BaseActivity.
                        if(UserNotificationNewFragment.this.getActivity() instanceof BaseActivity){
                            ((BaseActivity)UserNotificationNewFragment.this.getActivity()).RefreshNavigationDrawerNotificationCounter();
                        }

                        if (mCallbacks != null) {
                            mCallbacks.onMessageCreated();
                        }

                        progressDialog.Dismiss();
                        break;
                    default:
                        progressDialog.Dismiss();
                        break;
                }
            }
        }

        @Override
        public void onFailureListener(String requestType, String errorType, String message) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                super.onFailureListener(requestType, errorType, message);
            }
        }
    };



    View.OnClickListener showContactsListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // The same button both opens and closes the suggestion list.
            if (mContactsView.isPopupShowing()) {
                mContactsView.dismissDropDown();
            } else {
                mContactsView.showDropDown();
            }
        }
    };


    TokenCompleteTextView.TokenListener tokenCompleteListener = new TokenCompleteTextView.TokenListener() {
        @Override
        public void onTokenAdded(Object token) {
            Contact contact = (Contact) token;
            // Only Partner and ReplyUser tokens are kept. A token of any other type is removed
            // straight after it is added, so sendUserNotification never sees it.
            if(contact.getContactType() != Contact.ContactType.Partner
                    && contact.getContactType() !=  Contact.ContactType.ReplyUser ){

                mContactsView.removeObject(token);
            }
        }

        @Override
        public void onTokenRemoved(Object token
        ) {
        }
    };


    /**
     * A callback interface that all activities containing this fragment must
     * implement.
     */
    public interface Callbacks {
        /**
         * Callback for a successfully sent message
         */
        public void onMessageCreated();
    }
}
