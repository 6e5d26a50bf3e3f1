/*
 * Public-field payload for a post: userId, partnerId, officeId, a String data field, a Retrofit
 * TypedFile attachment and cliData.
 */
package hr.velneto.loyaltybonus.network.request.entity;

import retrofit.mime.TypedFile;

public class WallMessagePostRequestBody {

    public Long userId;

    public Long partnerId;

    public Long officeId;

    public String data;

    public TypedFile attachment;

    public String cliData;

}
