/*
 * Turns the outcome of a RoboSpice request for a DefaultResponseBody into exactly one call on an
 * AzureRequestListener, either onSuccessListener or onFailureListener, tagged with the request
 * type given at construction. A transport failure, a non-empty error list, a non-zero result code
 * or a false result from AzureRequestProcessing.Process each become a failure with a label string.
 * Only a zero code whose processing succeeds reports success. The three login and register request
 * types also pass back the server user id from the response.
 */
package hr.velneto.loyaltybonus.network.response;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import hr.velneto.loyaltybonus.network.AzureRequestListener;
import hr.velneto.loyaltybonus.network.AzureRequestProcessing;

import java.util.List;

public class DefaultResponseListener implements RequestListener<DefaultResponseBody> {

    /**
     * Both fields are set once in the constructor, and mRequestType is passed back as the first
     * argument of every callback so one listener can tell requests apart.
     */
    AzureRequestListener mRequestListener;
    String mRequestType;

    public DefaultResponseListener(String pRequestType, AzureRequestListener pRequestListener){
        mRequestType = pRequestType;
        mRequestListener = pRequestListener;
    }

    /**
     * The SpiceException is dropped, so the listener only gets the SPICE_RESPONSE_EXCEPTION label
     * and an empty detail string.
     */
    @Override
    public void onRequestFailure(SpiceException spiceException) {

        mRequestListener.onFailureListener(mRequestType, "SPICE_RESPONSE_EXCEPTION","");
    }

    /**
     * Server errors are checked before the code, so any non-empty error list ends in failure
     * whatever getCode returns.
     */
    @Override
    public void onRequestSuccess(DefaultResponseBody result) {

        List<ErrorResponseEntity> errorList = result.getErrors();
        if (errorList != null && errorList.size() >0){
            String errors = "";
            for (ErrorResponseEntity error : errorList){
                // A newline follows each error text, so texts A and B give a detail string of A,
                // newline, B, newline, with the trailing newline kept.
                errors += error.text + "\n";
            }
            mRequestListener.onFailureListener(mRequestType, "AZURE_EXCEPTION",errors);
        }

        else{
            String text = result.getText();

            // Only code 0 can lead to success; 9001 gets its own label, and every other code is a
            // generic failure that carries the response text.
            switch (result.getCode()){
               case 0:
                    switch (mRequestType){  //handle special cases

                        // For these three types a response without a user is a failure and Process
                        // is never called; otherwise the server user id is handed to the success
                        // callback.
                        case "USER_REGISTER":
                        case "LOYALTY_LOGIN":
                        case "FACEBOOK_LOGIN":

                            if (result.getUser() != null) {
                                boolean success = AzureRequestProcessing.Process(result);
                                // The id is read whether or not processing succeeded, but it is
                                // used only on success.
                                Long srvUserId = result.getUser().getSrvUserId();

                                if (success)
                                    mRequestListener.onSuccessListener(mRequestType,text,srvUserId);
                                else
                                    mRequestListener.onFailureListener(mRequestType,"PROCESSING_RESPONSE_EXCEPTION","");
                            }
                            else{
                                mRequestListener.onFailureListener(mRequestType,"PROCESSING_RESPONSE_EXCEPTION","");
                            }

                            break;

                        default:
                            // Any other request type with code 0 succeeds whenever Process returns
                            // true, and passes null in place of a user id.
                            boolean success = AzureRequestProcessing.Process(result);

                            if (success)
                                mRequestListener.onSuccessListener(mRequestType,text,null);
                            else
                                mRequestListener.onFailureListener(mRequestType,"PROCESSING_RESPONSE_EXCEPTION","");
                             break;
                    }
                // Without this break, control would fall through into the 9001 case and send a
                // second, failure callback.
                break;


                case 9001:

                    mRequestListener.onFailureListener(mRequestType,"AZURE_CODE_WRONG_VERSION",text);

                    break;

                default:
                    mRequestListener.onFailureListener(mRequestType,"AZURE_CODE_EXCEPTION",text);
            }
        }

    }

}
