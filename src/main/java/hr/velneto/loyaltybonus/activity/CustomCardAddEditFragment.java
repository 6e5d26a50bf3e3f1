/*
 * Lets the user create or edit a custom loyalty card with a title, a barcode and its type, a card
 * number, and front and back photos. A nonzero card id argument selects edit mode: the card row is
 * loaded from the local database, the fields are filled, and the stored server images are shown
 * until a new photo replaces them. Each photo goes from the camera to a cropper and back into a
 * bitmap field, while a scanned barcode brings its format along. Saving writes the new bitmaps to
 * files and sends everything through one remote request, whose listener tells the host activity
 * through Callbacks.
 */
package hr.velneto.loyaltybonus.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.dao.DatabaseHelper;
import hr.velneto.loyaltybonus.dao.UserCardDao;
import hr.velneto.loyaltybonus.model.UserCard;
import hr.velneto.loyaltybonus.network.AzureRequestHelper;
import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.view.MyProgressDialog;

import java.io.File;
import java.io.IOException;

/**
 * The host activity must implement Callbacks; otherwise onAttach only logs, and save results are
 * not reported.
 */
public class CustomCardAddEditFragment extends BaseFragment {
    public static final String ARG_USER_CARD_ID = "USER_CARD_ID";

    /**
     * Request codes for startActivityForResult; onActivityResult tells the scanner, camera and
     * cropper results apart by them. The two camera codes are also kept in mLastCardImageRequest.
     */
    static final int REQUEST_CODE_BARCODE = 0;
    static final int REQUEST_CODE_CAMERA_CAPTURE_FRONT_CARD = 1;
    static final int REQUEST_CODE_CAMERA_CAPTURE_BACK_CARD = 2;
    static final int REQUEST_CODE_CROP_IMAGE = 3;

    /**
     * Zero means a new card. onCreateView sets it from the arguments, and the success listener
     * uses it to pick the created or updated callback.
     */
    private Long mUsrCardId;
    /**
     * Stays null for a new card. In edit mode it supplies the server card id, the fallback barcode
     * type and the server image names.
     */
    private UserCard mUserCard;

    /**
     * Newly cropped photos; null means no new photo was taken for that side in this session.
     */
    private Bitmap mCardFrontImage;
    private Bitmap mCardBackImage;
    /**
     * The camera request code whose crop is pending, so the cropped image goes to the right side.
     * It is saved across recreation because the fragment can be rebuilt while the camera or
     * cropper runs.
     */
    private int mLastCardImageRequest;
    /**
     * null means the barcode was never changed, so save falls back to the stored type. "" means it
     * was typed by hand, and a non-empty value is a scanner format.
     */
    private String mBarcodeType;

    private Callbacks mCallbacks;

    public interface Callbacks {
        void onCustomCardCreated();

        void onCustomCardUpdated();
    }

    public CustomCardAddEditFragment() {
    }

    /**
     * A null id is stored as 0, which later selects new-card mode.
     */
    public static CustomCardAddEditFragment newInstance(Long pUserCardId) {
        CustomCardAddEditFragment fragment = new CustomCardAddEditFragment();

        Bundle args = new Bundle();
        args.putLong(ARG_USER_CARD_ID, pUserCardId != null ? pUserCardId : 0);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        if(savedState != null) {
            mCardFrontImage = savedState.getParcelable("mCardFrontImage");
            mCardBackImage = savedState.getParcelable("mCardBackImage");
            mLastCardImageRequest = savedState.getInt("mLastCardImageRequest");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_custom_card_add_edit, container, false);

        mUsrCardId = 0L;
        if(getArguments() != null) {
            mUsrCardId = getArguments().getLong(ARG_USER_CARD_ID);
        }

        ImageView ivCustomCardBarcodeNumberAdd = (ImageView)rootView.findViewById(R.id.ivCustomCardBarcodeNumberAdd);
        ivCustomCardBarcodeNumberAdd.setOnClickListener(barcodeScanOnClickListener);

        LinearLayout llCustomCardFrontImage = (LinearLayout)rootView.findViewById(R.id.llCustomCardFrontImage);
        llCustomCardFrontImage.setOnClickListener(cardFrontImageOnClickListener);
        LinearLayout llCustomCardBackImage = (LinearLayout)rootView.findViewById(R.id.llCustomCardBackImage);
        llCustomCardBackImage.setOnClickListener(cardBackImageOnClickListener);

        Button btnCustomCardSave = (Button) rootView.findViewById(R.id.btnCustomCardSave);
        btnCustomCardSave.setOnClickListener(saveOnClickListener);

        EditText etCustomCardBarcodeNumber = (EditText)rootView.findViewById(R.id.etCustomCardBarcodeNumber);

        // Edit mode fills the fields from the database row. mUserCard is set by getData before any
        // of its getters are used.
        if(mUsrCardId == 0) { // New card
            ((BaseActivity) getActivity()).setActionBarTitle(R.string.custom_card_new_title_adding);
        } else { // Edit Card
            ((BaseActivity)getActivity()).setActionBarTitle(R.string.custom_card_new_title_editing);
            getData(mUsrCardId);

            EditText etCustomCardCardTitle = (EditText)rootView.findViewById(R.id.etCustomCardCardTitle);
            etCustomCardCardTitle.setText(mUserCard.getTitle());
            etCustomCardBarcodeNumber.setText(mUserCard.getBarcode());
            // The stored barcode type also goes on the field as a tag; save reads the type from
            // mBarcodeType or mUserCard, not from this tag.
            etCustomCardBarcodeNumber.setTag(mUserCard.getBarcodeType());

            EditText etCustomCardCardNumber = (EditText)rootView.findViewById(R.id.etCustomCardCardNumber);
            etCustomCardCardNumber.setText(mUserCard.getCardNumber());

            // Passing rootView is needed because getView() is still null while onCreateView runs.
            setCardImages(rootView);
        }
        // Attached after edit mode fills the field, so filling it keeps the stored barcode type.
        etCustomCardBarcodeNumber.addTextChangedListener(barcodeNumberTextChangedListener);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle toSave)
    {
        super.onSaveInstanceState(toSave);

        // The captured bitmaps and the side a running crop is for are kept across recreation and
        // read back in onCreate under the same keys, the barcode type in onViewStateRestored. The
        // keys here and there must match.
        toSave.putParcelable("mCardFrontImage", mCardFrontImage);
        toSave.putParcelable("mCardBackImage", mCardBackImage);
        toSave.putInt("mLastCardImageRequest", mLastCardImageRequest);
        toSave.putString("mBarcodeType", mBarcodeType);
    }

    @Override
    public void onViewStateRestored(Bundle savedState) {
        super.onViewStateRestored(savedState);
        // Restoring the barcode text fires the listener, so the known type is put back after it.
        if (savedState != null) {
            // A missing key or a saved null restores null, so save again falls back to the card's
            // stored type.
            mBarcodeType = savedState.getString("mBarcodeType");
        }
    }

    TextWatcher barcodeNumberTextChangedListener = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence cs, int arg1, int arg2,
                                      int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
        }

        @Override
        public void afterTextChanged(Editable arg0) {
            // a manually edited barcode no longer has a known type
            mBarcodeType = "";
        }

    };

    /**
     * Chooses, per side, between a new bitmap and the server image. A null argument is replaced
     * with getView(), and nothing happens if there is still no view.
     */
    private void setCardImages(View pView)
    {
        if(pView == null)
            pView = getView();

        if(pView != null) {
            // A single default drawable serves as the placeholder for both sides while server
            // images load.
            RoundedBitmapDrawable defaultCardImg = Common.getRoundedDrawable(R.drawable.default_custom_card_new);

            ImageView ivCustomCardFrontImage = (ImageView)pView.findViewById(R.id.ivCustomCardFrontImage);
            if(mCardFrontImage == null && mUserCard != null){    // if card image front null and userCard != null, image is on the server
                ivCustomCardFrontImage.setImageDrawable(defaultCardImg);
                String cardFrontImageUri = Common.getImageUrl(mUserCard.getImage1(), null);
                // The loader runs only when Common.getImageUrl returns a URL; otherwise the
                // default placeholder stays.
                if(cardFrontImageUri != null) {
                    ImageLoader.getInstance().displayImage(cardFrontImageUri, ivCustomCardFrontImage, Common.getDisplayImageRndCornerOptions(7));
                }

            }else{
                // Reached when a new bitmap exists, or when there is no card row. The default
                // drawable is passed along as the fallback.
                RoundedBitmapDrawable cardImage = Common.getRoundedDrawable(mCardFrontImage, R.drawable.default_custom_card_new);
                ivCustomCardFrontImage.setImageDrawable(cardImage);
            }

            ImageView ivCustomCardBackImage = (ImageView)pView.findViewById(R.id.ivCustomCardBackImage);
            if(mCardBackImage == null && mUserCard != null){    // if card image back null and userCard != null, image is on the server
                ivCustomCardBackImage.setImageDrawable(defaultCardImg);
                String cardBackImageUri = Common.getImageUrl(mUserCard.getImage2(), null);
                if(cardBackImageUri != null) {
                    ImageLoader.getInstance().displayImage(cardBackImageUri, ivCustomCardBackImage, Common.getDisplayImageRndCornerOptions(7));
                }
            }else{
                RoundedBitmapDrawable cardImage = Common.getRoundedDrawable(mCardBackImage, R.drawable.default_custom_card_new);
                ivCustomCardBackImage.setImageDrawable(cardImage);
            }

        }
    }

    /**
     * Looks up the local row by primary key. unique() returns a single match or null.
     */
    private void getData(Long usrCardId)
    {
        UserCardDao userCardDao = DatabaseHelper.getInstance().daoSession.getUserCardDao();

        mUserCard = userCardDao.queryBuilder().where(UserCardDao.Properties.Id.eq(usrCardId)).unique();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallbacks = (Callbacks) activity;
        } catch(ClassCastException e) {
            // The failed cast is only logged, so mCallbacks stays null and the listener skips the
            // callbacks.
            Common.LogException(TAG, "Activity must implement " + TAG + " Callbacks.", e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a late request result never calls into an activity that has been
        // detached.
        mCallbacks = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    View.OnClickListener cardFrontImageOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With no app to handle the capture intent, the click does nothing.
            if(takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivityForResult(takePictureIntent, REQUEST_CODE_CAMERA_CAPTURE_FRONT_CARD);
            }
        }
    };

    View.OnClickListener cardBackImageOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if(takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivityForResult(takePictureIntent, REQUEST_CODE_CAMERA_CAPTURE_BACK_CARD);
            }
        }
    };

    View.OnClickListener barcodeScanOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The scan mode extra and the SCAN_RESULT and SCAN_RESULT_FORMAT extras read in
            // onActivityResult form the contract with the scanner activity.
            Intent intent = new Intent("hr.velneto.zxing.client.android.SCAN");
            intent.putExtra("SCAN_MODE", "SCAN_MODE");
            startActivityForResult(intent, REQUEST_CODE_BARCODE);
        }
    };

    View.OnClickListener saveOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View pView) {
            View view = getView();
            if(view != null){
                Button btnCustomCardSave = (Button)view.findViewById(R.id.btnCustomCardSave);
                // Disabled at once so a second tap cannot send a duplicate request. It is enabled
                // again when validation fails or the request fails.
                btnCustomCardSave.setEnabled(false);

                EditText etCustomCardCardName =  (EditText)view.findViewById(R.id.etCustomCardCardTitle);
                EditText etCustomCardBarcodeNumber = (EditText)view.findViewById(R.id.etCustomCardBarcodeNumber);
                EditText etCustomCardCardNumber = (EditText)view.findViewById(R.id.etCustomCardCardNumber);

                String cardName = etCustomCardCardName.getText().toString();
                String barcodeNumber = etCustomCardBarcodeNumber.getText().toString();

                // An empty mBarcodeType still wins over the stored type. After a manual edit the
                // request is sent with "", not with the old type.
                String barcodeType = null;
                if(mBarcodeType != null) {
                    barcodeType = mBarcodeType;
                } else if (mUserCard != null){
                    barcodeType = mUserCard.getBarcodeType();
                }

                String cardNumber = etCustomCardCardNumber.getText().toString();

                Boolean isValid = true;
                // The title is the only required field; the barcode and card number may be empty.
                if (TextUtils.isEmpty(cardName)) {
                    Toast.makeText(getActivity(), getResources().getText(R.string.custom_card_new_msg_name_empty), Toast.LENGTH_LONG).show();
                    isValid = false;
                }

                if(isValid){
                    // A file is written only for a side with a new bitmap; otherwise null is
                    // passed for that image.
                    File cardBackImage = null;
                    if (mCardBackImage!= null) {
                        cardBackImage = Common.getBitmapFile(mCardBackImage, 100, Common.generateImageName("image2"));
                    }

                    File cardFrontImage = null;
                    if (mCardFrontImage != null) {
                        cardFrontImage = Common.getBitmapFile(mCardFrontImage, 100, Common.generateImageName("image1"));
                    }

                    // Stays null for a new card; in edit mode it carries the server id of the card
                    // being updated.
                    Long srvUserCardId = null;
                    if(mUserCard != null){
                        srvUserCardId = mUserCard.getSrvUserCardId();
                    }

                    ((BaseActivity)(getActivity())).getProgressDialog().Show();

                    AzureRequestHelper.SetCustomCardAddUpdateRequest(((BaseActivity)(getActivity())).getSpiceManager(), azureRequestListener,
                            srvUserCardId, cardName, barcodeNumber, barcodeType, cardNumber, cardFrontImage, cardBackImage, null);
                } else{
                    btnCustomCardSave.setEnabled(true);
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK is handled, so a cancelled scan, photo or crop leaves all state as it
        // was.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch(requestCode)
                {
                    case REQUEST_CODE_BARCODE:
                        String contents = data.getStringExtra("SCAN_RESULT");
                        String format = data.getStringExtra("SCAN_RESULT_FORMAT");

                        if(getView() != null) {
                            EditText etCustomCardBarcodeNumber = (EditText)getView().findViewById(R.id.etCustomCardBarcodeNumber);
                            // setText fires the text watcher, which sets mBarcodeType to "". The
                            // scanned format must therefore be assigned after it, or the type
                            // would be lost.
                            etCustomCardBarcodeNumber.setText(contents);
                        }
                        mBarcodeType = format;

                        break;

                    case REQUEST_CODE_CAMERA_CAPTURE_FRONT_CARD:
                    case REQUEST_CODE_CAMERA_CAPTURE_BACK_CARD:
                        // data is read without a null check, so the camera must return an Intent
                        // here.
                        Uri imageUri = data.getData();
                        // A camera given no output target answers with a small picture in its
                        // extras and no Uri, so that picture is written to a file for the cropper.
                        if (imageUri == null) {
                            imageUri = Uri.fromFile(Common.getBitmapFile((Bitmap) data.getExtras().get("data"), 100, null));
                        }
                        // Remembers the side before cropping, because the crop result carries no
                        // hint of which side it belongs to.
                        mLastCardImageRequest = requestCode;

                        Intent cropImageIntent = new Intent(getActivity(), ImageCropperActivity.class);
                        cropImageIntent.putExtra("IMAGE_URI", imageUri.toString());
                        // The 60:40 aspect and the 600 by 400 output are the same 3:2 ratio, so
                        // the cropper is not asked to stretch the image.
                        cropImageIntent.putExtra("ASPECT_X", 60);
                        cropImageIntent.putExtra("ASPECT_Y", 40);
                        cropImageIntent.putExtra("OUTPUT_X", 600);
                        cropImageIntent.putExtra("OUTPUT_Y", 400);
                        startActivityForResult(cropImageIntent, REQUEST_CODE_CROP_IMAGE);

                        break;

                    case REQUEST_CODE_CROP_IMAGE:
                        Uri croppedImageUri = data.getData();
                        try {
                            // The side is picked by the camera code saved above. Any other value
                            // assigns neither bitmap, but the views are still redrawn.
                            if(mLastCardImageRequest == REQUEST_CODE_CAMERA_CAPTURE_BACK_CARD) {
                                mCardBackImage = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), croppedImageUri);
                            } else if (mLastCardImageRequest == REQUEST_CODE_CAMERA_CAPTURE_FRONT_CARD) {
                                mCardFrontImage = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), croppedImageUri);
                            }
                            setCardImages(null);    // By default returns getView()

                        } catch (IOException e) {
                            // On a read failure the error is only logged, and the previous image
                            // for that side stays.
                            Common.LogException(TAG, "onActivityResult - Image copping" , e);
                        }

                        break;
                }
                break;
        }
    }

    /**
     * Handles the result of the add or update request. Every branch first checks that the activity
     * still exists and is not finishing, so nothing touches a dead UI.
     */
    BaseAzureRequestListener azureRequestListener = new BaseAzureRequestListener() {
        @Override
        public void onSuccessListener(String pRequestType, String pMessage, Object pResult) {
            if(getActivity() != null && ! getActivity().isFinishing()) {
                super.onSuccessListener(pRequestType, pMessage, pResult);
                MyProgressDialog progressDialog = ((BaseActivity) (getActivity())).getProgressDialog();
                // A non-empty server message is shown as an alert when the dialog closes, except
                // for "SYNC" requests.
                if (pMessage != null && !pMessage.isEmpty() && !pRequestType.equals("SYNC")) {
                    progressDialog.setDismissAlert(pMessage.trim(), R.string.alert_dialog_title_info);
                }

                switch (pRequestType) {
                    case "ACTION_CUSTOM_USER_CARD":
                        if (mCallbacks != null) {
                            // The id from the arguments, not the server reply, decides whether the
                            // card counts as created or updated.
                            if (mUsrCardId == 0) {   // Is created new custom card
                                mCallbacks.onCustomCardCreated();
                            } else {
                                mCallbacks.onCustomCardUpdated();
                            }
                        }

                        progressDialog.Dismiss();

                        break;

                    // Other request types only close the progress dialog.
                    default:
                        progressDialog.Dismiss();
                        break;
                }
            }
        }

        @Override
        public void onFailureListener(String pRequestType, String pExceptionMessage, String pBodyMessage){
            if(getActivity() != null && ! getActivity().isFinishing()) {
                super.onFailureListener(pRequestType, pExceptionMessage, pBodyMessage);


                // A failed save enables the button again so the user can retry; the view may
                // already be gone.
                if (getView() != null) {
                    Button btnCustomCardSave = (Button) getView().findViewById(R.id.btnCustomCardSave);
                    btnCustomCardSave.setEnabled(true);
                }
            }
        }
    };
}
