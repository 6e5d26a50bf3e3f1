/*
 * Posts a wall message with an image attachment for an office and partner. The constructor fills a
 * WallMessagePostRequestBody with client data, the Preferences user id, the file, both ids and the
 * text. loadDataFromNetwork unpacks those six values into separate arguments of
 * postWallImageRequest. WallMessagePostRequest uses the same body type for text-only posts.
 */
package hr.velneto.loyaltybonus.network.request;

import android.webkit.MimeTypeMap;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import hr.velneto.loyaltybonus.network.AzureAPI;
import hr.velneto.loyaltybonus.network.request.entity.WallMessagePostRequestBody;
import hr.velneto.loyaltybonus.network.response.DefaultResponseBody;
import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.util.Preferences;

import java.io.File;

import retrofit.mime.TypedFile;

public class WallImagePostRequest extends RetrofitSpiceRequest<DefaultResponseBody, AzureAPI> {

    private WallMessagePostRequestBody mItem;

    public WallImagePostRequest(Long pOfficeSrvId, Long pPartnerSrvId, String pMessage, File pFile) {
        super(DefaultResponseBody.class, AzureAPI.class);

        // The MIME type always comes from the "jpg" extension, regardless of the file given.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg");

        mItem = new WallMessagePostRequestBody();
        mItem.cliData = Common.getClientData();
        mItem.userId = Preferences.getSrvUserId();
        mItem.attachment = new TypedFile(mimeType, pFile);
        mItem.officeId = pOfficeSrvId;
        mItem.partnerId = pPartnerSrvId;
        mItem.data = pMessage;
    }

    @Override
    public DefaultResponseBody loadDataFromNetwork() {
        // The argument order must match the parameter order of AzureAPI.postWallImageRequest; the
        // values are positional, not named.
        return getService().postWallImageRequest(mItem.cliData, mItem.userId, mItem.attachment, mItem.officeId, mItem.partnerId, mItem.data);
    }

}
