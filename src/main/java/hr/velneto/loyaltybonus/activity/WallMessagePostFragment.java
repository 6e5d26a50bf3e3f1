/*
 * Lets the user write a wall message, attach a photo taken with the camera or picked from the
 * gallery, and send it through AzureRequestHelper. A camera capture writes to the file URI held in
 * mFileUri, which is saved in onSaveInstanceState and restored in onCreateView so it survives the
 * activity being recreated while the camera runs. onActivityResult reads the photo's rotation from
 * EXIF or the media store, decodes a downsampled bitmap and adds it to the adapter. On Send,
 * postOnClickListener re-decodes the first image and posts either image with text or text alone.
 * azureRequestListener then clears the form, re-enables the buttons and shows any server message
 * before notifying the host through Callbacks.
 */
package hr.velneto.loyaltybonus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.adapter.WallImageListAdapter;
import hr.velneto.loyaltybonus.model.Partner;
import hr.velneto.loyaltybonus.network.AzureRequestHelper;
import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.view.MyAlertDialog;
import hr.velneto.loyaltybonus.view.MyProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WallMessagePostFragment extends BaseFragment {

    /**
     * Bundle keys for the factory arguments; ARG_FILE_URI is also the saved-state key for
     * mFileUri.
     */
    public static final String ARG_WALL_MESSAGE = "WALL_MESSAGE";
    public static final String ARG_FILE_URI = "FILE_URI";
    public static final String ARG_SRV_PARTNER_ID = "SRV_PARTNER_ID";
    public static final String ARG_SRV_OFFICE_ID = "SRV_OFFICE_ID";

    /**
     * Request codes that tell onActivityResult which of the two launched activities returned.
     */
    static final int REQUEST_CAMERA_CAPTURE = 1;
    static final int REQUEST_GALLERY_SELECT = 2;

    Partner mPartner;

    /**
     * Output target handed to the camera; it is set before the capture starts and read back in
     * onActivityResult, because the camera's result intent is not used for the path.
     */
    private Uri mFileUri;

    /**
     * Holds each chosen image with its file path and rotation angle; the send handler only reads
     * item 0.
     */
    WallImageListAdapter mAdapter;
    private ListView mListView;

    /**
     * Implemented by the host activity; onMessagePostDone fires once a post succeeds, either at
     * once or after the user closes the result dialog.
     */
    public interface Callbacks {
        void onMessagePostDone();
    }

    private Callbacks mCallbacks;

    /**
     * Both IDs are unboxed by putLong, so they must be non-null; pass 0 for "none", which the send
     * handler turns back into null.
     */
    public static WallMessagePostFragment newInstance(String pWallMessage, Long pSrvPartnerId, Long pSrvOffice) {

        WallMessagePostFragment fragment = new WallMessagePostFragment();

        Bundle args = new Bundle();
        args.putString(ARG_WALL_MESSAGE, pWallMessage);
        args.putLong(ARG_SRV_PARTNER_ID, pSrvPartnerId);
        args.putLong(ARG_SRV_OFFICE_ID, pSrvOffice);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wall_message_post, container, false);
        ((BaseActivity) getActivity()).setActionBarTitle(R.string.title_image_post);

        // uri might be already saved
        if (mFileUri == null && savedInstanceState != null) {
            String fileStringUri = savedInstanceState.getString(ARG_FILE_URI, null);
            if (fileStringUri != null) {
                mFileUri = Uri.parse(fileStringUri);
            }
        }

        // if 'wall message' is passed
        String wallMessage = null;
        if (getArguments() != null) {
            wallMessage = getArguments().getString(ARG_WALL_MESSAGE);
        }
        if (wallMessage != null && !wallMessage.isEmpty()) {
            TextView etUserMessage = (TextView) rootView.findViewById(R.id.etUserMessage);
            etUserMessage.setText(wallMessage);
        }

        /* get UI elements and add event listeners */
        Button btnSend = (Button) rootView.findViewById(R.id.btnSend);
        btnSend.setOnClickListener(postOnClickListener);

        Button btnTakePicture = (Button) rootView.findViewById(R.id.btnTakePicture);
        btnTakePicture.setOnClickListener(capturePictureOnClickListener);

        Button btnAddPicture = (Button) rootView.findViewById(R.id.btnAddPicture);
        btnAddPicture.setOnClickListener(addPictureOnClickListener);

        mListView = (ListView) rootView.findViewById(R.id.lvImages);
        // A new, empty adapter is made on every view creation, so images chosen earlier are not
        // carried into a recreated view; onActivityResult fills it.
        mAdapter = new WallImageListAdapter(getActivity(), null, null, null);
        mListView.setAdapter(mAdapter);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A failed cast is only logged and leaves mCallbacks null; every call site checks for
        // null, so a post still completes, just without notifying the host.
        try {
            mCallbacks = (Callbacks) activity;
        } catch (ClassCastException e) {
            Common.LogException(TAG, "Activity must implement " + TAG + " Callbacks.", e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so late request results or dialog clicks do not call into an activity that is no
        // longer attached.
        mCallbacks = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as a String, which is Serializable, so getString in onCreateView reads it back; a
        // leftover key is removed when there is no URI.
        if (mFileUri != null) {
            outState.putSerializable(ARG_FILE_URI, mFileUri.toString());
        } else if (outState.containsKey(ARG_FILE_URI)) {
            outState.remove(ARG_FILE_URI);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /** Create a File for saving an image **/
    private File getOutputMediaFile() {
        String albumName = "LoyaltyBonus";
        File mediaStorageDir;
        // Uses the shared Pictures folder when external storage is mounted, and otherwise the
        // app's own external Pictures folder.
        if (isExternalStorageWritable()) {
            mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), albumName);
        } else {
            mediaStorageDir = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), albumName);
        }

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()){
            if (!mediaStorageDir.mkdirs()){
                Common.LogException(TAG, "getOutputMediaFile failed to create directory");
                return null;
            }
        }

        // Create a media file name
        Date currentDate = Common.getCurrentUTCDateTime();
        // The time comes from Common.getCurrentUTCDateTime and is formatted with the default
        // locale.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(currentDate);
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");

        return mediaFile;
    }

    /* Checks if external storage is available for read and write */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    View.OnClickListener postOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // An ID of 0, whether stored or defaulted because there are no arguments, means "not
            // set" and is sent as null.
            Long srvPartnerId = 0L;
            Long srvOfficeId = 0L;
            if (getArguments() != null) {
                srvPartnerId = getArguments().getLong(ARG_SRV_PARTNER_ID);
                srvOfficeId = getArguments().getLong(ARG_SRV_OFFICE_ID);
            }
            if (srvPartnerId == 0) {
                srvPartnerId = null;
            }
            if (srvOfficeId == 0) {
                srvOfficeId = null;
            }

            // Reads the text through the activity's view hierarchy, so the fragment's view must be
            // attached when Send is tapped.
            TextView etUserMessage = (TextView) getActivity().findViewById(R.id.etUserMessage);
            String message = etUserMessage.getText().toString();

            // An attached image takes precedence, and its message may be empty; a text-only post
            // needs non-empty text, and with neither the tap does nothing.
            if (mAdapter != null && mAdapter.getCount() > 0) {
                ((BaseActivity) getActivity()).getProgressDialog().Show();
                // All three buttons are disabled while the upload runs so no second post or new
                // image can start; the request listener re-enables them.
                setButtonsEnabled(false);

                // only the first image is posted
                int reqWidth = 1200;
                int reqHeight = 1200;
                int quality = 80;

                String filePath = mAdapter.getItemFilePath(0);
                Integer angle = mAdapter.getItemAngle(0);
                // calculate sampleSize
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options); // only the bounds are decoded, nothing is allocated

                // Example: a 4000x3000 photo gives ceil(4000/1200) = 4, so it is decoded at
                // 1000x750.
                options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

                // rotate the bitmap
                Matrix matrix = new Matrix();
                // The angle recorded when the image was added; 90, 180 or 270 turns the decoded
                // bitmap upright.
                matrix.postRotate(angle);

                Bitmap imageBitmap;
                // decode and rescale the bitmap from file
                options.inJustDecodeBounds = false;
                // Rotation builds a second, filtered bitmap from the decoded one; with angle 0 the
                // decoded bitmap is used as is, skipping that copy.
                if (angle != 0) {
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath, options); // scale bitmap
                    imageBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                } else {
                    imageBitmap = BitmapFactory.decodeFile(filePath, options);
                }

                // The rotated, scaled bitmap is written to a file, and that file is what the image
                // post request uploads along with the text and IDs.
                File imageFile = Common.getBitmapFile(imageBitmap, quality, null);
                AzureRequestHelper.PostWallMessageWithImageRequest(
                        ((BaseActivity) getActivity()).getSpiceManager(),
                        azureRequestListener, srvOfficeId, srvPartnerId, message, imageFile);
            } else if (message != null && !message.isEmpty()) {

                ((BaseActivity) getActivity()).getProgressDialog().Show();
                // In the text-only branch only Send is disabled, but both request outcomes
                // re-enable all three buttons.
                Button btnSend = (Button) view;
                btnSend.setEnabled(false);
                AzureRequestHelper.PostWallMessageRequest(
                        ((BaseActivity) getActivity()).getSpiceManager(),
                        azureRequestListener, srvOfficeId, srvPartnerId, message);
            }
        }
    };

    View.OnClickListener capturePictureOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent capturePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // Create the File where the image should go
                File file = getOutputMediaFile();
                // Without a picture folder there is nowhere for the camera to write, so the tap
                // does nothing.
                if (file == null) {
                    return;
                }

                // the camera writes the picture to this uri
                mFileUri = Uri.fromFile(file);
                // With EXTRA_OUTPUT set, the camera stores the full-size photo in this file rather
                // than returning it in the intent.
                capturePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mFileUri);

                // Ensure that there's a camera activity to handle the intent
                if (capturePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivityForResult(capturePictureIntent, REQUEST_CAMERA_CAPTURE);
                }
        }
    };

    View.OnClickListener addPictureOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The picker returns a content URI in the result intent, which onActivityResult
            // resolves to a file path through the media store.
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, REQUEST_GALLERY_SELECT);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // calculate sampleSize
        int reqWidth = 1200;
        int reqHeight = 1200;
        int quality = 50;

        String filePath = null;
        Integer angle = null;

        // Cancelled or failed results are ignored, leaving the adapter unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA_CAPTURE:
                    // get image from mFileUri
                    if (mFileUri != null) {
                        filePath = mFileUri.getPath();
                        // Starting at 0 means a photo whose EXIF cannot be read is still added,
                        // unrotated, and the IOException is only logged.
                        angle = 0;

                        try {
                            ExifInterface ei = new ExifInterface(filePath);
                            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                            // Only the three pure rotations map to an angle; any other orientation
                            // value, including the mirrored ones, falls to 0.
                            switch (orientation) {
                                case ExifInterface.ORIENTATION_ROTATE_90:
                                    angle = 90;
                                    break;
                                case ExifInterface.ORIENTATION_ROTATE_180:
                                    angle = 180;
                                    break;
                                case ExifInterface.ORIENTATION_ROTATE_270:
                                    angle = 270;
                                    break;
                                default:
                                    angle = 0;
                                    break;
                            }

                        } catch (IOException e) {
                            Common.LogException(TAG, "Error while trying to get angle", e);
                        }
                    }
                    break;
                case REQUEST_GALLERY_SELECT:
                    // get image path
                    Uri gallaryImage = data.getData();
                    // DATA gives the file path that BitmapFactory decodes; ORIENTATION gives the
                    // rotation in degrees, the same unit as the camera branch's angle.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION};

                    if (gallaryImage != null) {
                        Cursor cursor = getActivity().getContentResolver().query(gallaryImage, filePathColumn, null, null, null);
                        // Only the first row is used, because a picked item's URI identifies a
                        // single image. With no row or no path nothing is added; with no
                        // orientation the image is taken as unrotated.
                        if (cursor != null && cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]); // 0 = MediaStore.Images.Media.DATA
                            int angleIndex = cursor.getColumnIndex(filePathColumn[1]); // 1 = MediaStore.Images.ImageColumns.ORIENTATION
                            filePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
                            angle = angleIndex < 0 ? 0 : cursor.getInt(angleIndex);
                        }

                        if (cursor != null) {
                            cursor.close();
                        }
                    } else {
                        Common.LogException(TAG, "WallMessagePostFragment => onActivityResult => selectedImage (data.getData()) is null");
                    }
                    break;
            }

            // Both must be known; a camera result with no mFileUri, or a gallery row without a
            // path, adds nothing.
            if (filePath != null && angle != null) {
                // calculate sampleSize
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options); // only the bounds are decoded, nothing is allocated

                options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
                // rotate the bitmap
                Matrix matrix = new Matrix();
                matrix.postRotate(angle);

                Bitmap imageBitmap;
                // decode and rescale the bitmap from file
                options.inJustDecodeBounds = false;
                if (angle != 0) {
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath, options); // scale bitmap
                    imageBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                } else {
                    imageBitmap = BitmapFactory.decodeFile(filePath, options);
                }

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                imageBitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);

                // show image in list
                mAdapter.addItem(imageBitmap, filePath, angle);
            }
        }
    }

    /**
     * Picks one divisor from the longer side so both sides end up within the limits. Example:
     * 3000x4000 portrait goes to the height branch, ceil(4000/1200) = ceil(3.33) = 4. A square
     * image also takes the height branch. Sizes within the limits, or zero or negative sizes from
     * a failed bounds decode, give 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = (int) Math.ceil((float) width / (float) reqWidth);
            } else {
                inSampleSize = (int) Math.ceil((float) height / (float) reqHeight);
            }
        }
        return inSampleSize;
    }

    /**
     * Looks the buttons up through the activity, so the fragment's view must still be attached.
     */
    private void setButtonsEnabled(Boolean pEnabled) {
        Button btnSend = (Button) getActivity().findViewById(R.id.btnSend);
        btnSend.setEnabled(pEnabled);

        Button btnTakePicture = (Button) getActivity().findViewById(R.id.btnTakePicture);
        btnTakePicture.setEnabled(pEnabled);

        Button btnAddPicture = (Button) getActivity().findViewById(R.id.btnAddPicture);
        btnAddPicture.setEnabled(pEnabled);
    }

    /**
     * OK button and cancel (back key or touching outside) both end the flow the same way, so the
     * host is notified however the dialog closes.
     */
    DialogInterface.OnClickListener dialogMessageOkDismissListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            if (mCallbacks != null) {
                mCallbacks.onMessagePostDone();
            }
        }
    };

    DialogInterface.OnCancelListener dialogMessageDismissListener = new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialog) {
            if (mCallbacks != null) {
                mCallbacks.onMessagePostDone();
            }
        }
    };

    BaseAzureRequestListener azureRequestListener = new BaseAzureRequestListener() {
        @Override
        public void onSuccessListener(String requestType, String message, Object response) {
            // A response can arrive after the activity has gone or begun finishing; then it is
            // ignored, so no views or dialogs are touched.
            if (getActivity() != null && !getActivity().isFinishing()) {
                super.onSuccessListener(requestType, message, response);
                MyProgressDialog progressDialog = ((BaseActivity) getActivity()).getProgressDialog();

                // A non-empty server message is stored on the progress dialog as a pending alert,
                // except for "SYNC" requests.
                if (message != null && !message.isEmpty() && !requestType.equals("SYNC")) {
                    progressDialog.setDismissAlert(message, R.string.alert_dialog_title_info);
                }

                // The two post types are handled identically; any other request type only
                // dismisses the progress dialog.
                switch (requestType) {
                    case "WALL_MESSAGE_POST":
                        TextView etUserMessage = (TextView) getActivity().findViewById(R.id.etUserMessage);
                        etUserMessage.setText("");
                        setButtonsEnabled(true);

                        // When a pending message exists, the host is notified only when the user
                        // closes the dialog; otherwise right away. getAlertDialogMessage must
                        // return non-null here, since isEmpty is called on it.
                        String dialogMessage = progressDialog.getAlertDialogMessage();
                        if (!dialogMessage.isEmpty()) {
                            MyAlertDialog builder = new MyAlertDialog(getActivity());
                            AlertDialog alertDialog = builder.setMessage(dialogMessage)
                                .setOnCancelListener(dialogMessageDismissListener)
                                .setPositiveButton(R.string.action_ok, dialogMessageOkDismissListener)
                                .create();
                            alertDialog.show();
                            // Styled after show, because an AlertDialog creates its buttons only
                            // when it is shown.
                            builder.setButtonStyle(alertDialog);

                            // Cleared so a later request does not show this message again.
                            progressDialog.setAlertDialogMessage(null);
                        } else {
                            if (mCallbacks != null) {
                                mCallbacks.onMessagePostDone();
                            }
                        }
                        // The progress dialog is dismissed whether or not a result dialog was
                        // shown.
                        progressDialog.Dismiss();
                        break;

                    // Same steps as the text post; the posted image stays in the adapter list
                    // after the form text is cleared.
                    case "WALL_MESSAGE_IMAGE_POST":
                        TextView etUserMessagePic = (TextView) getActivity().findViewById(R.id.etUserMessage);
                        etUserMessagePic.setText("");
                        setButtonsEnabled(true);

                        String dialogMessagePic = progressDialog.getAlertDialogMessage();
                        if (!dialogMessagePic.isEmpty()) {

                            MyAlertDialog builder = new MyAlertDialog(getActivity());
                            AlertDialog alertDialog = builder.setMessage(dialogMessagePic)
                                .setOnCancelListener(dialogMessageDismissListener)
                                .setPositiveButton(R.string.action_ok, dialogMessageOkDismissListener)
                                .create();
                            alertDialog.show();
                            builder.setButtonStyle(alertDialog);

                            progressDialog.setAlertDialogMessage(null);
                        } else {
                            if (mCallbacks != null) {
                                mCallbacks.onMessagePostDone();
                            }
                        }
                        progressDialog.Dismiss();
                        break;
                    default:
                        progressDialog.Dismiss();
                }
            }
        }

        @Override
        public void onFailureListener(String requestType, String errorType, String message) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                // Only the buttons are re-enabled so the user can retry; the typed text and chosen
                // images are kept.
                super.onFailureListener(requestType, errorType, message);

                // Buttons are looked up through the activity, as in setButtonsEnabled, so the
                // fragment's view must still be attached here.
                Button btnSend = (Button) getActivity().findViewById(R.id.btnSend);
                btnSend.setEnabled(true);

                Button btnTakePicture = (Button) getActivity().findViewById(R.id.btnTakePicture);
                btnTakePicture.setEnabled(true);

                Button btnAddPicture = (Button) getActivity().findViewById(R.id.btnAddPicture);
                btnAddPicture.setEnabled(true);
            }
        }
    };
}
