/*
 * Uploads an image file as the current user's profile picture through the AzureAPI service. The
 * constructor wraps the file in a Retrofit TypedFile and collects client data and the Preferences
 * user id. loadDataFromNetwork passes those three values as separate arguments to
 * setUserProfileImageRequest rather than as one body.
 */
package hr.velneto.loyaltybonus.network.request;

import android.webkit.MimeTypeMap;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import hr.velneto.loyaltybonus.network.AzureAPI;
import hr.velneto.loyaltybonus.network.request.entity.UserImageSetRequestBody;
import hr.velneto.loyaltybonus.network.response.DefaultResponseBody;
import hr.velneto.loyaltybonus.util.Common;
import hr.velneto.loyaltybonus.util.Preferences;

import java.io.File;

import retrofit.mime.TypedFile;

public class UserProfileImageSetRequest extends RetrofitSpiceRequest<DefaultResponseBody, AzureAPI> {

    private UserImageSetRequestBody mItem;

    public UserProfileImageSetRequest(File pFile) {
        super(DefaultResponseBody.class, AzureAPI.class);

        // The MIME type always comes from the "jpg" extension, whatever the file's real name, so
        // every upload is labelled with that type.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg");

        mItem = new UserImageSetRequestBody();
        mItem.cliData = Common.getClientData();
        mItem.userId = Preferences.getSrvUserId();
        mItem.attachment = new TypedFile(mimeType, pFile);
    }

    @Override
    public DefaultResponseBody loadDataFromNetwork() {
        // The body object only groups the values here; its fields are unpacked into separate
        // service arguments, in this order.
        return getService().setUserProfileImageRequest(mItem.cliData, mItem.userId, mItem.attachment);
    }

}
