/*
 * Adds or updates a user-defined card through the multipart UserCustomCardAddUpdate call. The
 * constructor stores every field separately, reading the client data and user id at that moment,
 * because the endpoint takes form parts rather than one JSON body. loadDataFromNetwork passes the
 * fields to the AzureAPI method in the order the interface declares.
 */
package hr.velneto.loyaltybonus.network.request;

import android.webkit.MimeTypeMap;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import hr.velneto.loyaltybonus.network.AzureAPI;
import hr.velneto.loyaltybonus.network.response.DefaultResponseBody;
import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.util.Preferences;

import java.io.File;

import retrofit.mime.TypedFile;

public class ActionCustomCardRequest extends RetrofitSpiceRequest<DefaultResponseBody, AzureAPI> {

    private String mCliData;
    private Long mUserId;
    private Long mUserCardId;
    private String mTitle;
    private String mBarcode;
    private String mBarcodeType;
    private String mCardNumber;
    private TypedFile mImage1;
    private TypedFile mImage2;
    private TypedFile mImage3;


    public ActionCustomCardRequest(
            Long pUserCardId,
            String pTitle,
            String pBarcode,
            String pBarcodeType,
            String pCardNumber,
            File pImage1,
            File pImage2,
            File pImage3) {
        super(DefaultResponseBody.class, AzureAPI.class);

        // The MIME type is looked up once for the "jpg" extension and used for all three images,
        // whatever their actual file names are.
        String filetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg");

        this.mCliData = Common.getClientData();
        this.mUserId = Preferences.getSrvUserId();
        this.mUserCardId = pUserCardId;
        this.mTitle = pTitle;
        this.mBarcode = pBarcode;
        this.mBarcodeType = pBarcodeType;
        this.mCardNumber = pCardNumber;
        // A missing file stays null instead of being wrapped, so only supplied images become
        // TypedFile parts.
        this.mImage1 = (pImage1 != null) ? new TypedFile(filetype, pImage1) : null;
        this.mImage2 = (pImage2 != null) ? new TypedFile(filetype, pImage2) : null;
        this.mImage3 = (pImage3 != null) ? new TypedFile(filetype, pImage3) : null;
    }

    @Override
    public DefaultResponseBody loadDataFromNetwork() {
        return getService().processCustomCardAddUpdate(
                mCliData,
                mUserId,
                mUserCardId,
                mTitle,
                mBarcode,
                mBarcodeType,
                mCardNumber,
                mImage1,
                mImage2,
                mImage3);
    }
}
