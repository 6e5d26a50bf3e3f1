/*
 * Declares the server endpoints as a Retrofit interface that MyRetrofitGsonSpiceService registers
 * in its onCreate, so each method becomes an HTTP POST to the path in its annotation, relative to
 * that service's server URL. Most calls send one request-body object, serialized to JSON by the
 * service's Gson converter, and return the parsed DefaultResponseBody. The three @Multipart calls
 * send form parts instead, so that files can be uploaded. The methods are synchronous, which is
 * why the request classes call them from loadDataFromNetwork rather than from the UI thread.
 */
package hr.velneto.loyaltybonus.network;

import hr.velneto.loyaltybonus.network.request.entity.ActionCardRequestBody;
import hr.velneto.loyaltybonus.network.request.entity.ActionRequestBody;
import hr.velneto.loyaltybonus.network.request.entity.ActionUserNotificationRequestBody;
import hr.velneto.loyaltybonus.network.request.entity.ActionUserNotificationSendMessageRequestBody;
import hr.velneto.loyaltybonus.network.request.entity.ActionUserRequestBody;
import hr.velneto.loyaltybonus.network.request.entity.SyncRequestBody;
import hr.velneto.loyaltybonus.network.request.entity.SyncWallMessagesRequestBody;
import hr.velneto.loyaltybonus.network.request.entity.UserLoginRequestBody;
import hr.velneto.loyaltybonus.network.request.entity.UserNotificationRegisterRequestBody;
import hr.velneto.loyaltybonus.network.request.entity.UserPasswordResetRequestBody;
import hr.velneto.loyaltybonus.network.request.entity.UserPasswordSetRequestBody;
import hr.velneto.loyaltybonus.network.request.entity.UserProfileRequestBody;
import hr.velneto.loyaltybonus.network.request.entity.UserRequestBody;
import hr.velneto.loyaltybonus.network.request.entity.WallLikeRequestBody;
import hr.velneto.loyaltybonus.network.request.entity.WallMessagePostRequestBody;
import hr.velneto.loyaltybonus.network.response.DefaultResponseBody;
import hr.velneto.loyaltybonus.network.response.LikeResponseBody;

import retrofit.http.Body;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

public interface AzureAPI {

    /**
     * There is no callback parameter, so the decoded body is the return value; in Retrofit's
     * synchronous form a network or HTTP error is thrown as a RetrofitError to the calling spice
     * request.
     */
    @POST("/Users/Login")
    public DefaultResponseBody loginRequest(@Body UserLoginRequestBody body);

    @POST("/Users/registerOnNotificationHub")
    public DefaultResponseBody registerOnNotificationHub(@Body UserNotificationRegisterRequestBody body);

    @POST("/Users/RegisterNewUser")
    public DefaultResponseBody registerNewUser(@Body UserRequestBody body);

    @POST("/Users/SetUserProfile")
    public DefaultResponseBody setUserProfileRequest(@Body UserRequestBody body);

    @POST("/Users/SetPassword")
    public DefaultResponseBody setUserPasswordRequest(@Body UserPasswordSetRequestBody body);

    @POST("/Users/ResetPassword")
    public DefaultResponseBody resetUserPasswordRequest(@Body UserPasswordResetRequestBody body);

    @POST("/Users/GetUserProfile")
    public DefaultResponseBody getUserProfileRequest(@Body UserProfileRequestBody body);

    /**
     * Sent as multipart form data: the client data and user id travel as parts next to the image
     * file, which is why they are separate parameters and not a body object.
     */
    @Multipart
    @POST("/Users/UploadImage")
    public DefaultResponseBody setUserProfileImageRequest(
            @Part("cliData") String cliData,
            @Part("userId") Long userId,
            @Part("attachment") TypedFile attachment);

    /**
     * Shares the /Sync/Sync path with syncWallMessagesRequest; the two differ only in the body
     * type they serialize.
     */
    @POST("/Sync/Sync")
    public DefaultResponseBody syncRequest(@Body SyncRequestBody body);

    @POST("/Sync/Sync")
    public DefaultResponseBody syncWallMessagesRequest(@Body SyncWallMessagesRequestBody body);

    /**
     * Several Action calls share ActionRequestBody, and the request class decides which fields are
     * filled: userOfferId with scan text for the offer-use calls, cardId with scan text for
     * ProccessRacun.
     */
    @POST("/Action/ProccessQR")
    public DefaultResponseBody processUseOfferQRRequest(@Body ActionRequestBody body);

    @POST("/Action/UseOfferWithRacun")
    public DefaultResponseBody processUseOfferWithBillRequest(@Body ActionRequestBody body);

    @POST("/Action/ProccessRacun")
    public DefaultResponseBody processBillForCardRequest(@Body ActionRequestBody body);

    @POST("/Action/Checkin")
    public DefaultResponseBody checkInRequest(@Body ActionRequestBody body);

    @POST("/Action/UserAction")
    public DefaultResponseBody processUserAction(@Body ActionUserRequestBody body);

    @POST("/Action/ProccessCards")
    public DefaultResponseBody processCardsRequest(@Body ActionCardRequestBody body);

    /**
     * Each custom-card field is its own part; ActionCustomCardRequest passes null for any image
     * slot that has no file.
     */
    @Multipart
    @POST("/Action/UserCustomCardAddUpdate")
    public DefaultResponseBody processCustomCardAddUpdate(
            @Part("cliData") String cliData,
            @Part("userId") Long userId,
            @Part("userCardId") Long userCardId,
            @Part("title") String title,
            @Part("barcode") String barcode,
            @Part("barcodeType") String barcodeType,
            @Part("cardNumber") String cardNumber,
            @Part("image1") TypedFile image1,
            @Part("image2") TypedFile image2,
            @Part("image3") TypedFile image3);

    @POST("/Action/ProcessUserNotifications")
    public DefaultResponseBody processUserNotificationRequest(@Body ActionUserNotificationRequestBody body);

    @POST("/Action/ReplyMessage")
    public DefaultResponseBody replyMessageRequest(@Body ActionUserNotificationSendMessageRequestBody body);

    @POST("/Action/SendMessage")
    public DefaultResponseBody sendMessageRequest(@Body ActionUserNotificationSendMessageRequestBody body);

    /**
     * setOfferFavoriteRequest and buyOfferRequest post the same body type to the same path, so
     * only the body contents, such as the "BUY" data value set by ActionBuyOfferRequest, name the
     * action.
     */
    @POST("/Action/ProccessOffers")
    public DefaultResponseBody setOfferFavoriteRequest(@Body ActionRequestBody body);

    @POST("/Action/ProccessOffers")
    public DefaultResponseBody buyOfferRequest(@Body ActionRequestBody body);

    @POST("/Wall/AddMessage")
    public DefaultResponseBody postWallMessageRequest(@Body WallMessagePostRequestBody body);

    /**
     * Besides the image file, this upload carries office and partner ids and a free-form data
     * string as extra parts.
     */
    @Multipart
    @POST("/File/PostWallImage")
    public DefaultResponseBody postWallImageRequest(
            @Part("cliData") String cliData,
            @Part("userId") Long userId,
            @Part("attachment") TypedFile attachment,
            @Part("officeId") Long officeId,
            @Part("partnerId") Long partnerId,
            @Part("data") String data);

    /**
     * The only call here that decodes into LikeResponseBody instead of DefaultResponseBody.
     */
    @POST("/Wall/LikeMessage")
    public LikeResponseBody likeRequest(@Body WallLikeRequestBody body);
}
