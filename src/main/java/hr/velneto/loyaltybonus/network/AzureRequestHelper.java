/*
 * Sends each client operation of the loyalty app to the server through RoboSpice, one static
 * method per operation. Every method follows the same path: it builds a request object from its
 * arguments, wraps the caller's AzureRequestListener in a response listener tagged with a
 * request-type string, and queues both on the caller's SpiceManager with a cache expiry of 1000.
 * The class keeps no state of its own, so calls may come in any order and the caller owns the
 * SpiceManager. If building or queueing the request throws, the same listener is told at once
 * through onFailureListener with that request type, "GENERAL_EXCEPTION" and an empty detail.
 */
package hr.velneto.loyaltybonus.network;

import com.octo.android.robospice.SpiceManager;

import hr.velneto.loyaltybonus.model.User;
import hr.velneto.loyaltybonus.network.request.ActionBuyOfferRequest;
import hr.velneto.loyaltybonus.network.request.ActionCardRequest;
import hr.velneto.loyaltybonus.network.request.ActionCheckInRequest;
import hr.velneto.loyaltybonus.network.request.ActionCustomCardRequest;
import hr.velneto.loyaltybonus.network.request.ActionProcessBillForCardRequest;
import hr.velneto.loyaltybonus.network.request.ActionProcessUseOfferQRRequest;
import hr.velneto.loyaltybonus.network.request.ActionProcessUseOfferWithBillRequest;
import hr.velneto.loyaltybonus.network.request.ActionSetOfferFavoriteRequest;
import hr.velneto.loyaltybonus.network.request.ActionUserNotificationReplyRequest;
import hr.velneto.loyaltybonus.network.request.ActionUserNotificationSendRequest;
import hr.velneto.loyaltybonus.network.request.ActionUserNotificationSetRequest;
import hr.velneto.loyaltybonus.network.request.ActionUserRequest;
import hr.velneto.loyaltybonus.network.request.SyncMessageLikesRequest;
import hr.velneto.loyaltybonus.network.request.SyncRequest;
import hr.velneto.loyaltybonus.network.request.SyncWallMessagesRequest;
import hr.velneto.loyaltybonus.network.request.UserLoginRequest;
import hr.velneto.loyaltybonus.network.request.UserNotificationRegisterRequest;
import hr.velneto.loyaltybonus.network.request.UserPasswordResetRequest;
import hr.velneto.loyaltybonus.network.request.UserPasswordSetRequest;
import hr.velneto.loyaltybonus.network.request.UserProfileGetRequest;
import hr.velneto.loyaltybonus.network.request.UserProfileImageSetRequest;
import hr.velneto.loyaltybonus.network.request.UserProfileSetRequest;
import hr.velneto.loyaltybonus.network.request.UserRegisterRequest;
import hr.velneto.loyaltybonus.network.request.WallImagePostRequest;
import hr.velneto.loyaltybonus.network.request.WallLikeRequest;
import hr.velneto.loyaltybonus.network.request.WallMessagePostRequest;
import hr.velneto.loyaltybonus.network.request.entity.ActionUserNotificationSendEntity;
import hr.velneto.loyaltybonus.network.request.entity.ActionUserRequestReserveTable;
import hr.velneto.loyaltybonus.network.response.DefaultResponseListener;
import hr.velneto.loyaltybonus.network.response.LikeResponseListener;
import hr.velneto.loyaltybonus.util.Common;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Holds only static methods and no fields, so each call depends only on its arguments. In every
 * method the request-type string serves as the tag passed to the response listener and, except in
 * GetUserProfileRequest, as the RoboSpice cache key as well. Because RoboSpice reads the third
 * execute argument as the cache expiry in milliseconds, a second call of the same type within one
 * second may be served from the cache instead of reaching the server.
 */
public class AzureRequestHelper {
    // PUBLIC CALL METHODS
    public static void RegisterUserRequest(SpiceManager pSpiceManager, AzureRequestListener pAzureRequestListener,
                                           User pUser){
        // This string is both the cache key and the tag that the listener receives, so changing it
        // changes how callers tell this response apart from the others.
        String requestType = "USER_REGISTER";
        try {
            UserRegisterRequest userRegisterRequest = new UserRegisterRequest(pUser);
            DefaultResponseListener userRegisterListener = new DefaultResponseListener(requestType, pAzureRequestListener);
            // The catch below sees only exceptions thrown while the request and listener are built
            // and queued. RoboSpice reports a failure during the network call to the response
            // listener instead, after execute has already returned.
            pSpiceManager.execute(userRegisterRequest, requestType, 1000l, userRegisterListener);
        } catch (Exception ex) {
            // pAzureRequestListener must not be null, because this failure path calls it directly,
            // with the same tag that a success would carry.
            pAzureRequestListener.onFailureListener(requestType, "GENERAL_EXCEPTION", "");
        }
    }


    /**
     * One server call covers both login modes. pLoginType goes to the request unchanged, and only
     * the tag differs between the two modes.
     */
    public static void LoginRequest(SpiceManager pSpiceManager, AzureRequestListener pAzureRequestListener,
                                    String pLoginType, String pEmail, String pSecret, String pExtId){
        String requestType;
        // The literal comes first, so a null pLoginType does not throw. It falls through to
        // "LOYALTY_LOGIN", as does a different case such as "facebook", because equals is
        // case-sensitive.
        if("Facebook".equals(pLoginType))
            requestType = "FACEBOOK_LOGIN";
        else
            requestType = "LOYALTY_LOGIN";
        try {
            UserLoginRequest userRequest = new UserLoginRequest(pLoginType, pEmail, pSecret, pExtId);
            DefaultResponseListener userResponseListener = new DefaultResponseListener(requestType, pAzureRequestListener);
            // Each login mode has its own cache key, so a cached Facebook login is never returned
            // for a loyalty login made within the expiry, or the other way round.
            pSpiceManager.execute(userRequest, requestType, 1000l, userResponseListener);
        } catch (Exception ex) {
            pAzureRequestListener.onFailureListener(requestType, "GENERAL_EXCEPTION", "");
        }
    }


    /**
     * Only this method extends the cache key with an argument.
     */
    public static void GetUserProfileRequest(SpiceManager pSpiceManager, AzureRequestListener pAzureRequestListener,
                                             Long pSrvUserId){
        String requestType = "USER_PROFILE_GET";
        try {
            // The cache key holds the user id, so different users do not share a cached profile.
            UserProfileGetRequest userRequest = new UserProfileGetRequest(pSrvUserId);
            DefaultResponseListener userResponseListener = new DefaultResponseListener(requestType, pAzureRequestListener);
            // The key becomes, for example, "USER_PROFILE_GET42" for id 42, or
            // "USER_PROFILE_GETnull" if the id is null. The listener still gets the plain
            // "USER_PROFILE_GET" tag, so callers cannot tell from the tag which user a response
            // belongs to.
            pSpiceManager.execute(userRequest, requestType + pSrvUserId, 1000l, userResponseListener);
        } catch (Exception ex) {
            // This failure carries the plain tag without the user id, the same as the tag on a
            // successful response.
            pAzureRequestListener.onFailureListener(requestType, "GENERAL_EXCEPTION", "");
        }
    }


    /**
     * pPasswordNew goes to the request next to the whole User object. How a null or empty value is
     * treated is left to UserProfileSetRequest.
     */
    public static void SetUserProfileRequest(SpiceManager pSpiceManager, AzureRequestListener pAzureRequestListener,
                                             User pUser, String pPasswordNew){
        String requestType = "USER_PROFILE_SET";
        try {
            UserProfileSetRequest userRequest = new UserProfileSetRequest(pUser, pPasswordNew);
            DefaultResponseListener userResponseListener = new DefaultResponseListener(requestType, pAzureRequestListener);
            pSpiceManager.execute(userRequest, requestType, 1000l, userResponseListener);
        } catch (Exception ex) {
            pAzureRequestListener.onFailureListener(requestType, "GENERAL_EXCEPTION", "");
        }
    }


    public static void SetUserPasswordRequest(SpiceManager pSpiceManager, AzureRequestListener pAzureRequestListener,
                                              String pEmail, String pPasswordOld, String pPasswordNew,
                                              String pPasswordNewConfirm){
        // All three password strings go to the request unchecked. Checking that the new password
        // and its confirmation match is left to the request class or the server.
        String requestType = "USER_PASSWORD_SET";
        try {
            UserPasswordSetRequest userRequest = new UserPasswordSetRequest(pEmail, pPasswordOld, pPasswordNew,
                    pPasswordNewConfirm);
            DefaultResponseListener userResponseListener = new DefaultResponseListener(requestType, pAzureRequestListener);
            pSpiceManager.execute(userRequest, requestType, 1000l, userResponseListener);
        } catch (Exception ex) {
            pAzureRequestListener.onFailureListener(requestType, "GENERAL_EXCEPTION", "");
        }
    }


    /**
     * Only the email is needed, so this can run before anyone is logged in.
     */
    public static void ResetUserPasswordRequest(SpiceManager pSpiceManager, AzureRequestListener pAzureRequestListener,
                                                String pEmail){
        String requestType = "USER_PASSWORD_RESET";
        try {
            UserPasswordResetRequest userRequest = new UserPasswordResetRequest(pEmail);
            DefaultResponseListener userRequestListener = new DefaultResponseListener(requestType, pAzureRequestListener);
            pSpiceManager.execute(userRequest, requestType, 1000l, userRequestListener);
        } catch (Exception ex) {
            pAzureRequestListener.onFailureListener(requestType, "GENERAL_EXCEPTION", "");
        }
    }


    /**
     * The File is handed over as is. If it is missing or unreadable, the problem shows up either
     * here, if the request constructor reads it, or later through the response listener.
     */
    public static void SetUserProfileImageRequest(SpiceManager pSpiceManager, AzureRequestListener pAzureRequestListener,
                                                  File pFile){
        String requestType = "USER_IMAGE_UPLOAD";
        try{
            UserProfileImageSetRequest userRequest = new UserProfileImageSetRequest(pFile);
            DefaultResponseListener userRequestListener = new DefaultResponseListener(requestType, pAzureRequestListener);
            pSpiceManager.execute(userRequest, requestType, 1000l, userRequestListener);
        } catch(Exception ex){
            pAzureRequestListener.onFailureListener(requestType, "GENERAL_EXCEPTION", "");
        }
    }


    /**
     * pRegistrationId is the device token from the push service. Calling this again with the same
     * token queues a new request under the same key.
     */
    public static void RegisterForUserNotifications(SpiceManager pSpiceManager, AzureRequestListener pAzureRequestListener,
                                                    String pRegistrationId){
        String requestType = "USER_NOTIFICATION_REGISTER";
        try {
            UserNotificationRegisterRequest userRequest = new UserNotificationRegisterRequest(pRegistrationId);
            DefaultResponseListener userRequestListener = new DefaultResponseListener(requestType, pAzureRequestListener);
            pSpiceManager.execute(userRequest, requestType, 1000l, userRequestListener);
        } catch (Exception ex) {
            pAzureRequestListener.onFailureListener(requestType, "GENERAL_EXCEPTION", "");
        }
    }


    /**
     * This takes the same office, partner and message arguments as PostWallMessageRequest plus an
     * image File. The two are kept as separate request types, so their responses and cache entries
     * do not mix.
     */
    public static void PostWallMessageWithImageRequest(SpiceManager pSpiceManager, AzureRequestListener pAzureRequestListener,
                                                       Long pOfficeSrvId, Long pPartnerSrvId, String pMessage, File pFile){
        String requestType = "WALL_MESSAGE_IMAGE_POST";
        try {
            WallImagePostRequest wallPostRequest = new WallImagePostRequest( pOfficeSrvId, pPartnerSrvId, pMessage,
                                                                             pFile);
            DefaultResponseListener wallPostResponse = new DefaultResponseListener(requestType, pAzureRequestListener);
           pSpiceManager.execute(wallPostRequest, requestType, 1000l, wallPostResponse);
        } catch (Exception ex) {
            pAzureRequestListener.onFailureListener(requestType, "GENERAL_EXCEPTION", "");
        }
    }

    /**
     * This is the text-only wall post. Its tag differs from the image variant, so a caller
     * listening for posts must handle both tags.
     */
    public static void PostWallMessageRequest(SpiceManager pSpiceManager, AzureRequestListener pAzureRequestListener,
                                            Long pOfficeSrvId, Long pPartnerSrvId, String pMessage){
        String requestType = "WALL_MESSAGE_POST";
        try {
            WallMessagePostRequest wallPostRequest = new WallMessagePostRequest(pOfficeSrvId, pPartnerSrvId, pMessage);
            DefaultResponseListener wallPostResponse = new DefaultResponseListener(requestType, pAzureRequestListener);
            pSpiceManager.execute(wallPostRequest, requestType, 1000l, wallPostResponse);
        } catch (Exception ex) {
            pAzureRequestListener.onFailureListener(requestType, "GENERAL_EXCEPTION", "");
        }
    }

    /**
     * This is the only method here that answers through LikeResponseListener rather than
     * DefaultResponseListener, so like responses go through different parsing before they reach
     * pAzureRequestListener.
     */
    public static void LikeWallMessageRequest(SpiceManager pSpiceManager, AzureRequestListener pAzureRequestListener,
                                              Long srvMessageId){
        String requestType = "WALL_MESSAGE_LIKE";
        try {
            WallLikeRequest likeRequest = new WallLikeRequest(srvMessageId);
            // It takes the same tag and listener as DefaultResponseListener does, so the caller's
            // callback interface is unchanged.
            LikeResponseListener likeResponse = new LikeResponseListener(requestType, pAzureRequestListener);
            pSpiceManager.execute(likeRequest, requestType, 1000l, likeResponse);
        } catch (Exception ex) {
            pAzureRequestListener.onFailureListener(requestType, "GENERAL_EXCEPTION", "");
        }
    }

    /**
     * The card id is passed as well as the offer id, which tells the server which card the
     * purchase is made with.
     */
    public static void BuyOfferRequest(SpiceManager pSpiceManager, AzureRequestListener pAzureRequestListener,
                                       Long srvCardId, Long srvOfferId) {
        String requestType = "ACTION_BUY_OFFER";
        try {
            ActionBuyOfferRequest buyOfferRequest = new ActionBuyOfferRequest(srvCardId, srvOfferId);
            DefaultResponseListener buyOfferResponseListener = new DefaultResponseListener(requestType, pAzureRequestListener);
            pSpiceManager.execute(buyOfferRequest, requestType, 1000l, buyOfferResponseListener);
        } catch (Exception ex) {
            pAzureRequestListener.onFailureListener(requestType, "GENERAL_EXCEPTION", "");
        }
    }

    /**
     * The order of the two arguments is office first, then card, the same order the request
     * constructor takes.
     */
    public static void CheckInRequest(SpiceManager pSpiceManager, AzureRequestListener pAzureRequestListener,
                                      Long pSrvOfficeId, Long pSrvCardId) {
        String requestType = "ACTION_CHECK_IN";
        try {
            ActionCheckInRequest checkInRequest = new ActionCheckInRequest(pSrvOfficeId, pSrvCardId);
            DefaultResponseListener checkInResponseListener = new DefaultResponseListener(requestType, pAzureRequestListener);
            pSpiceManager.execute(checkInRequest, requestType, 1000l, checkInResponseListener);
        } catch (Exception ex) {
            pAzureRequestListener.onFailureListener(requestType, "GENERAL_EXCEPTION", "");
        }
    }

    /**
     * pScanResult is the raw text read from the QR code, sent unparsed for the server to check
     * against the user offer.
     */
    public static void ProcessUseOfferQRRequest(SpiceManager pSpiceManager, AzureRequestListener pAzureRequestListener,
                                                Long pSrvUserOfferId, String pScanResult) {
        String requestType = "ACTION_PROCESS_USE_OFFER_QR";
        try{
            ActionProcessUseOfferQRRequest useOfferQrRequest = new ActionProcessUseOfferQRRequest(pSrvUserOfferId, pScanResult);
            DefaultResponseListener useOfferQrResponseListener = new DefaultResponseListener(requestType, pAzureRequestListener);
            pSpiceManager.execute(useOfferQrRequest, requestType, 1000l, useOfferQrResponseListener);
        } catch (Exception ex) {
            pAzureRequestListener.onFailureListener(requestType, "GENERAL_EXCEPTION", "");
        }
    }

    /**
     * This uses the same scan-result pattern as the two offer-use methods, but the result is tied
     * to a card instead of a user offer.
     */
    public static void ProcessBillRequestForCard(SpiceManager pSpiceManager, AzureRequestListener pAzureRequestListener,
                                                 Long pSrvCardId, String pScanResult){
        String requestType = "ACTION_PROCESS_BILL_FOR_CARD";
        try{
            ActionProcessBillForCardRequest processBillRequest = new ActionProcessBillForCardRequest(pSrvCardId, pScanResult);
            DefaultResponseListener processBillResponseListener = new DefaultResponseListener(requestType, pAzureRequestListener);
            pSpiceManager.execute(processBillRequest, requestType, 1000l, processBillResponseListener);
        } catch (Exception ex) {
            pAzureRequestListener.onFailureListener(requestType, "GENERAL_EXCEPTION", "");
        }
    }

    /**
     * This differs from ProcessUseOfferQRRequest only in the request class and the tag. The
     * arguments are the same, so the caller picks the method by what was scanned.
     */
    public static void ProcessUseOfferWithBillRequest(SpiceManager pSpiceManager, AzureRequestListener pAzureRequestListener,
                                                      Long pSrvUserOfferId, String pScanResult){
        String requestType = "ACTION_PROCESS_USE_OFFER_WITH_BILL";
        try{
            ActionProcessUseOfferWithBillRequest useOfferWithBillRequest = new ActionProcessUseOfferWithBillRequest(pSrvUserOfferId, pScanResult);
            DefaultResponseListener useOfferWithBillResponseListener = new DefaultResponseListener(requestType, pAzureRequestListener);
            pSpiceManager.execute(useOfferWithBillRequest, requestType, 1000l, useOfferWithBillResponseListener);
        } catch (Exception ex) {
            pAzureRequestListener.onFailureListener(requestType, "GENERAL_EXCEPTION", "");
        }
    }

    /**
     * Both the offer id and the user-offer id are passed, and the Boolean goes to the request
     * still boxed. Whether a null is accepted is left to ActionSetOfferFavoriteRequest.
     */
    public static void SetOfferFavoriteRequest(SpiceManager pSpiceManager, AzureRequestListener pAzureRequestListener,
                                               Long pSrvOfferId, Long pSrvUserOfferId, Boolean pSetIsFavorite) {
        String requestType = "ACTION_SET_OFFER_FAVORITE";
        try {
            ActionSetOfferFavoriteRequest setOfferFavoriteRequest = new ActionSetOfferFavoriteRequest(pSrvOfferId, pSrvUserOfferId,
                    pSetIsFavorite);
            DefaultResponseListener setOfferFavoriteResponseListener = new DefaultResponseListener(requestType, pAzureRequestListener);
            pSpiceManager.execute(setOfferFavoriteRequest, requestType, 1000l, setOfferFavoriteResponseListener);
        } catch (Exception ex) {
            pAzureRequestListener.onFailureListener(requestType, "GENERAL_EXCEPTION", "");
        }
    }

    /**
     * Unlike the other methods, this one builds the payload here. It fills an
     * ActionUserRequestReserveTable, turns it into JSON and sends it through the generic
     * ActionUserRequest.
     */
    public static void ReserveTable(SpiceManager pSpiceManager, AzureRequestListener pAzureRequestListener,
                                    Long pSrvOfficeId, Long pTableNumber, Long pPersonNumber,
                                    Date pReservationDate, String pReservationMessage) {

        String requestType = "ACTION_TABLE_RESERVATION";
        try {
            // The payload fields are set one by one so the JSON carries exactly these values. The
            // tag "ACTION_TABLE_RESERVATION" is separate from the action value inside the payload.
            ActionUserRequestReserveTable reserveTable = new ActionUserRequestReserveTable();
            // The server reads this action string to route the generic user request, so it must
            // stay in step with what the server expects.
            reserveTable.action = "TABLE_RESERVATION";
            reserveTable.officeId = pSrvOfficeId;
            // The resource group is always 0, and the table number is sent as the resource id.
            reserveTable.resourceGroupId = 0l;
            reserveTable.resourceId = pTableNumber;
            reserveTable.from = pReservationDate;
            // Only the start time is sent. Whether the null end appears in the JSON depends on how
            // the Gson instance from Common is set up.
            reserveTable.to = null;
            reserveTable.persons = pPersonNumber;
            reserveTable.message = pReservationMessage;
            // The JSON is made before the request is built, so a serialization failure ends up in
            // the catch below and is reported as "GENERAL_EXCEPTION".
            String data = Common.GetGson().toJson(reserveTable);
            ActionUserRequest userRequest = new ActionUserRequest(data);
            DefaultResponseListener userResponseListener = new DefaultResponseListener(requestType, pAzureRequestListener);
            pSpiceManager.execute(userRequest, requestType, 1000l, userResponseListener);
        } catch (Exception ex) {
            pAzureRequestListener.onFailureListener(requestType, "GENERAL_EXCEPTION", "");
        }
    }

    /**
     * Adding, removing, reordering and favoriting a card all use ActionCardRequest with a verb
     * string. Each has its own tag, so responses can be told apart.
     */
    public static void AddUserCardRequest(SpiceManager pSpiceManager, AzureRequestListener pAzureRequestListener,
                                          Long pSrvCardId){
        String requestType = "ACTION_USER_CARD_ADD";
        try{
            // This uses the single-id form of the constructor with the "ADD" verb.
            ActionCardRequest actionCardRequest = new ActionCardRequest("ADD", pSrvCardId);
            DefaultResponseListener actionCardListener = new DefaultResponseListener(requestType, pAzureRequestListener);
            pSpiceManager.execute(actionCardRequest, requestType, 1000l, actionCardListener);
        } catch(Exception ex){
            pAzureRequestListener.onFailureListener(requestType, "GENERAL_EXCEPTION", "");
        }
    }

    /**
     * Removal takes a list, so several user cards can be removed in one call. These are user-card
     * ids, not the card ids used by the add method.
     */
    public static void RemoveUserCardRequest(SpiceManager pSpiceManager, AzureRequestListener pAzureRequestListener,
                                             List<Long> pSrvUserCardIds){
        String requestType = "ACTION_USER_CARD_REMOVE";
        try{
            // This uses the list form of the constructor. What an empty list does is left to
            // ActionCardRequest and the server.
            ActionCardRequest actionCardRequest = new ActionCardRequest("REMOVE", pSrvUserCardIds);
            DefaultResponseListener actionCardListener = new DefaultResponseListener(requestType, pAzureRequestListener);
            pSpiceManager.execute(actionCardRequest, requestType, 1000l, actionCardListener);
        } catch (Exception ex){
            pAzureRequestListener.onFailureListener(requestType, "GENERAL_EXCEPTION", "");
        }
    }

    public static void SetUserCardOrderRequest(SpiceManager pSpiceManager, AzureRequestListener pAzureRequestListener,
                                               Long pSrvCardId, Long pPosition){
        String requestType = "ACTION_USER_CARD_ORDER";
        try{
            // This uses the three-argument form: the card id and its new position.
            ActionCardRequest actionCardRequest = new ActionCardRequest("ORDER", pSrvCardId, pPosition);
            DefaultResponseListener actionCardListener = new DefaultResponseListener(requestType, pAzureRequestListener);
            pSpiceManager.execute(actionCardRequest, requestType, 1000l, actionCardListener);
        } catch (Exception ex){
            pAzureRequestListener.onFailureListener(requestType, "GENERAL_EXCEPTION", "");
        }
    }

    public static void SetUserCardFavoriteRequest(SpiceManager pSpiceManager, AzureRequestListener pAzureRequestListener,
                                                 Long pSrvCardId, Boolean pSetIsFavorite){
        // Setting and clearing the favorite share one tag, so the response alone does not say
        // which of the two was sent.
        String requestType = "ACTION_USER_CARD_FAVORITE";
        try{
            ActionCardRequest actionCardRequest;
            // The Boolean is unboxed here, so a null pSetIsFavorite throws a NullPointerException
            // inside the try. That is reported as "GENERAL_EXCEPTION" and no request is queued.
            if(pSetIsFavorite)
                actionCardRequest = new ActionCardRequest("FAVORITE", pSrvCardId);
            else
                actionCardRequest = new ActionCardRequest("NOT_FAVORITE", pSrvCardId);

            DefaultResponseListener actionCardListener = new DefaultResponseListener(requestType, pAzureRequestListener);
            pSpiceManager.execute(actionCardRequest, requestType, 1000l, actionCardListener);
        } catch (Exception ex){
            pAzureRequestListener.onFailureListener(requestType, "GENERAL_EXCEPTION", "");
        }
    }

    /**
     * This one method both creates and updates a custom card. The user-card id and up to three
     * image files go to ActionCustomCardRequest, which decides what a null id or a null image
     * means.
     */
    public static void SetCustomCardAddUpdateRequest(SpiceManager pSpiceManager, AzureRequestListener pAzureRequestListener,
                                                     Long pSrvUserCardId, String pTitle, String pBarcode, String pBarcodeType,
                                                     String pCardNumber, File pImage1, File pImage2, File pImage3){
        String requestType = "ACTION_CUSTOM_USER_CARD";
        try{
            ActionCustomCardRequest actionCustomCardRequest = new ActionCustomCardRequest(pSrvUserCardId, pTitle, pBarcode, pBarcodeType,
                    pCardNumber, pImage1, pImage2, pImage3);
            DefaultResponseListener actionCardListener = new DefaultResponseListener(requestType, pAzureRequestListener);
            pSpiceManager.execute(actionCustomCardRequest, requestType, 1000l, actionCardListener);
        } catch (Exception ex){
            pAzureRequestListener.onFailureListener(requestType, "GENERAL_EXCEPTION", "");
        }
    }

    /**
     * Marking as read and deleting share ActionUserNotificationSetRequest and differ only in the
     * verb and the tag.
     */
    public static void SetUserNotificationReadRequest(SpiceManager pSpiceManager, AzureRequestListener pAzureRequestListener,
                                                      Long pSrvUserNotificationId){
        String requestType = "ACTION_USER_NOTIFICATION_SET_READ";
        try{
            // The "SET_READ" verb is part of what the server receives, and the tag only labels the
            // response.
            ActionUserNotificationSetRequest actionNotificatoinRequest = new ActionUserNotificationSetRequest("SET_READ", pSrvUserNotificationId);
            DefaultResponseListener actionNotificationListener = new DefaultResponseListener(requestType, pAzureRequestListener);
            pSpiceManager.execute(actionNotificatoinRequest, requestType, 1000l, actionNotificationListener);
        } catch (Exception ex){
            pAzureRequestListener.onFailureListener(requestType, "GENERAL_EXCEPTION", "");
        }
    }

    public static void RemoveUserNotificationRequest(SpiceManager pSpiceManager, AzureRequestListener pAzureRequestListener,
                                                     Long pSrvUserNotificationId){
        String requestType = "ACTION_USER_NOTIFICATION_REMOVE";
        try{
            // The verb here is "DELETE" while the tag says "REMOVE". The server reads the verb,
            // and the caller listens for the tag.
            ActionUserNotificationSetRequest actionNotificatoinRequest = new ActionUserNotificationSetRequest("DELETE", pSrvUserNotificationId);
            DefaultResponseListener actionNotificationListener = new DefaultResponseListener(requestType, pAzureRequestListener);
            pSpiceManager.execute(actionNotificatoinRequest, requestType, 1000l, actionNotificationListener);
        } catch (Exception ex){
            pAzureRequestListener.onFailureListener(requestType, "GENERAL_EXCEPTION", "");
        }
    }

    /**
     * Recipients are given as two strings, one of ids and one of emails. Their format is whatever
     * the caller and the server agree on, and this method does not check it.
     */
    public static void SendUserNotificationRequest(SpiceManager pSpiceManager, AzureRequestListener pAzureRequestListener,
                                                   String pToIds, String pToEmails, String pTitle, String pMessage){
        String requestType = "ACTION_USER_NOTIFICATION_SEND";
        try{
            // The entity is filled and turned into JSON here, as in ReserveTable, and the request
            // gets only the JSON string.
            ActionUserNotificationSendEntity messageData = new ActionUserNotificationSendEntity();
            messageData.toIds = pToIds;
            messageData.toEmails = pToEmails;
            messageData.title = pTitle;
            messageData.message = pMessage;
            // fromId and parentMessageId stay unset here. That is all that separates a new message
            // from a reply, which sets both.
            String data = Common.GetGson().toJson(messageData);
            ActionUserNotificationSendRequest actionNotificatoinRequest = new ActionUserNotificationSendRequest(data);
            DefaultResponseListener actionNotificationListener = new DefaultResponseListener(requestType, pAzureRequestListener);
            pSpiceManager.execute(actionNotificatoinRequest, requestType, 1000l, actionNotificationListener);
        } catch (Exception ex){
            pAzureRequestListener.onFailureListener(requestType, "GENERAL_EXCEPTION", "");
        }
    }

    /**
     * Builds the same entity as SendUserNotificationRequest and adds the sender id and the id of
     * the message being answered, then sends it through a separate request class and tag.
     */
    public static void ReplyUserNotificationRequest(SpiceManager pSpiceManager, AzureRequestListener pAzureRequestListener,
                                                   String pToIds, String pToEmails, String pTitle, String pMessage,
                                                   Long pFromId, Long pParentMessageId){
        String requestType = "ACTION_USER_NOTIFICATION_SEND_REPLY";
        try{
            ActionUserNotificationSendEntity messageData = new ActionUserNotificationSendEntity();
            messageData.toIds = pToIds;
            messageData.toEmails = pToEmails;
            messageData.title = pTitle;
            messageData.message = pMessage;
            messageData.fromId = pFromId;
            // With parentMessageId set, the reply is linked to the earlier message in the JSON.
            messageData.parentMessageId = pParentMessageId;
            String data = Common.GetGson().toJson(messageData);
            ActionUserNotificationReplyRequest actionNotificatoinRequest = new ActionUserNotificationReplyRequest(data);
            DefaultResponseListener actionNotificationListener = new DefaultResponseListener(requestType, pAzureRequestListener);
            pSpiceManager.execute(actionNotificatoinRequest, requestType, 1000l, actionNotificationListener);
        } catch (Exception ex){
            pAzureRequestListener.onFailureListener(requestType, "GENERAL_EXCEPTION", "");
        }
    }


    /**
     * The set names which kinds of data the server should return. A Set removes repeated names
     * before the request is built.
     */
    public static void SyncRequest(SpiceManager pSpiceManager, AzureRequestListener pAzureRequestListener,
                                   Set<String> pSyncEntities) {
        String requestType = "SYNC";
        try {
            SyncRequest syncRequest = new SyncRequest(pSyncEntities);
            DefaultResponseListener syncResponseListener = new DefaultResponseListener(requestType, pAzureRequestListener);
            // The key is always "SYNC" whatever the set contains, so a sync of other entities
            // within the expiry can still be answered from the cache.
            pSpiceManager.execute(syncRequest, requestType, 1000l, syncResponseListener);
        } catch (Exception ex) {
            pAzureRequestListener.onFailureListener(requestType, "GENERAL_EXCEPTION", "");
        }
    }

    /**
     * The message id, the item count and the partner id are passed on unchanged. Together they
     * page through a partner's wall, and the request class decides how a null id is handled.
     */
    public static void SyncWallMessagesRequest(SpiceManager pSpiceManager, AzureRequestListener pAzureRequestListener,
                                               Long pSvrMessageId, Integer pItemCount, Long pSrvPartnerId){
        String requestType = "SYNC_WALL_MESSAGES";
        try {
            SyncWallMessagesRequest wallMessageRequest = new SyncWallMessagesRequest(pSvrMessageId, pItemCount, pSrvPartnerId);
            DefaultResponseListener wallMessageListener = new DefaultResponseListener(requestType, pAzureRequestListener);
            // The key stays "SYNC_WALL_MESSAGES" for every page and partner, like the other fixed
            // keys in this class.
            pSpiceManager.execute(wallMessageRequest, requestType, 1000l, wallMessageListener);
        } catch (Exception ex) {
            pAzureRequestListener.onFailureListener(requestType, "GENERAL_EXCEPTION", "");
        }
    }

    /**
     * This fetches the likes of one message under a fixed tag, so the response does not carry the
     * message id in its tag. The caller has to remember which message it asked about.
     */
    public static void SyncMessageLikesRequest(SpiceManager pSpiceManager, AzureRequestListener pAzureRequestListener,
                                               Long pSvrMessageId){
        String requestType = "SYNC_MESSAGE_LIKES";
        try {
            SyncMessageLikesRequest messageLikesRequest = new SyncMessageLikesRequest(pSvrMessageId);
            DefaultResponseListener messageLikesListener = new DefaultResponseListener(requestType, pAzureRequestListener);
            // Responses come through DefaultResponseListener, unlike LikeWallMessageRequest, which
            // posts a like through LikeResponseListener.
            pSpiceManager.execute(messageLikesRequest, requestType, 1000l, messageLikesListener);
        } catch (Exception ex) {
            pAzureRequestListener.onFailureListener(requestType, "GENERAL_EXCEPTION", "");
        }
    }
}
