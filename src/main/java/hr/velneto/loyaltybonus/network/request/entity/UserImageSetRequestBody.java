/*
 * Public-field payload pairing userId and cliData with an attachment held as a Retrofit TypedFile.
 */
package hr.velneto.loyaltybonus.network.request.entity;

import retrofit.mime.TypedFile;

public class UserImageSetRequestBody {

    public Long userId;

    public String cliData;

    public TypedFile attachment;

}
