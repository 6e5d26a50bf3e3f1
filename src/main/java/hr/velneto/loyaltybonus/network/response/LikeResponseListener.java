/*
 * Follows the same flow as DefaultResponseListener, but for a LikeResponseBody: the outcome
 * becomes one onSuccessListener or onFailureListener call on an AzureRequestListener, tagged with
 * the constructor's request type. With code 0, only the WALL_MESSAGE_LIKE type can succeed. It
 * succeeds only when the response carries a wall message id and
 * AzureRequestProcessing.ProcessMessageLikes returns true. Success always passes null as the user
 * id.
 */
package hr.velneto.loyaltybonus.network.response;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import hr.velneto.loyaltybonus.network.AzureRequestListener;
import hr.velneto.loyaltybonus.network.AzureRequestProcessing;

import java.util.List;

public class LikeResponseListener implements RequestListener<LikeResponseBody> {

    /**
     * Set once in the constructor; the request type is echoed as the first argument of each
     * callback.
     */
    AzureRequestListener mRequestListener;
    String mRequestType;

    public LikeResponseListener(String pRequestType, AzureRequestListener pRequestListener){
        mRequestType = pRequestType;
        mRequestListener = pRequestListener;
    }

    /**
     * The exception itself is not passed on, so only the SPICE_RESPONSE_EXCEPTION label and an
     * empty detail string reach the listener.
     */
    @Override
    public void onRequestFailure(SpiceException spiceException) {

        mRequestListener.onFailureListener(mRequestType, "SPICE_RESPONSE_EXCEPTION","");
    }

    /**
     * A non-empty error list wins over any result code, as in DefaultResponseListener.
     */
    @Override
    public void onRequestSuccess(LikeResponseBody result) {

        List<ErrorResponseEntity> errorList = result.getErrors();
        if (errorList != null && errorList.size() >0){
            String errors = "";
            for (ErrorResponseEntity error : errorList){
                // Each text gets a trailing newline, so a single error with text X yields a detail
                // of X followed by a newline.
                errors += error.text + "\n";
            }
            mRequestListener.onFailureListener(mRequestType, "AZURE_EXCEPTION",errors);
        }

        else{
            String text = result.getText();

            switch (result.getCode()){
               case 0:
                    switch (mRequestType){  //handle special cases

                        case "WALL_MESSAGE_LIKE":

                            // A missing wall message id skips ProcessMessageLikes entirely and
                            // goes straight to the failure branch.
                            if (result.getWallMessageId() != null) {
                                // A like that cannot be stored locally is reported as a processing
                                // failure.
                                if (AzureRequestProcessing.ProcessMessageLikes(result))
                                    mRequestListener.onSuccessListener(mRequestType,text,null);
                                else
                                    mRequestListener.onFailureListener(mRequestType,"PROCESSING_RESPONSE_EXCEPTION","");
                            }
                            else{
                                mRequestListener.onFailureListener(mRequestType,"PROCESSING_RESPONSE_EXCEPTION","");
                            }

                            break;

                        // Any other request type counts as a processing failure even with code 0,
                        // so this listener only yields success for WALL_MESSAGE_LIKE requests.
                        default:
                            mRequestListener.onFailureListener(mRequestType,"PROCESSING_RESPONSE_EXCEPTION","");
                            break;
                    }
                // This break keeps code 0 from falling into the 9001 case and issuing a second
                // callback.
                break;


                // Code 9001 and any other non-zero code both report failure with the response text
                // as detail, under different labels.
                case 9001:

                    mRequestListener.onFailureListener(mRequestType,"AZURE_CODE_WRONG_VERSION",text);

                    break;

                default:
                    mRequestListener.onFailureListener(mRequestType,"AZURE_CODE_EXCEPTION",text);
            }
        }

    }

}
