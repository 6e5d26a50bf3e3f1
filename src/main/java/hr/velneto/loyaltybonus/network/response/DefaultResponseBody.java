/*
 * Receives, through Gson, the answer of a server call: the result code and text, any errors, the
 * user and lists of changed rows, one list per entity type. Each field is filled from the JSON key
 * in its SerializedName, and since there are no setters the object is read only once parsed. The
 * getters hand out the stored lists themselves, so a caller that changes one changes what later
 * callers see.
 */
package hr.velneto.loyaltybonus.network.response;

import com.google.gson.annotations.SerializedName;

import hr.velneto.loyaltybonus.model.ActionPoints;
import hr.velneto.loyaltybonus.model.Card;
import hr.velneto.loyaltybonus.model.CardExtProperties;
import hr.velneto.loyaltybonus.model.CardOfferPoints;
import hr.velneto.loyaltybonus.model.Category;
import hr.velneto.loyaltybonus.model.City;
import hr.velneto.loyaltybonus.model.Commercial;
import hr.velneto.loyaltybonus.model.Loyalty;
import hr.velneto.loyaltybonus.model.Offer;
import hr.velneto.loyaltybonus.model.Office;
import hr.velneto.loyaltybonus.model.Partner;
import hr.velneto.loyaltybonus.model.PartnerExtProperties;
import hr.velneto.loyaltybonus.model.PartnerStaff;
import hr.velneto.loyaltybonus.model.User;
import hr.velneto.loyaltybonus.model.UserCard;
import hr.velneto.loyaltybonus.model.UserNotification;
import hr.velneto.loyaltybonus.model.UserOffer;
import hr.velneto.loyaltybonus.model.UserPartner;
import hr.velneto.loyaltybonus.model.UserTransaction;
import hr.velneto.loyaltybonus.model.WallMessage;
import hr.velneto.loyaltybonus.model.ZipCode;

import java.util.List;

/**
 * Answer of every server call except the wall like: a result code and text, an error list, the
 * user and the changed rows of each entity type. Every list may be absent (null).
 */
public class DefaultResponseBody {

    /**
     * 0 = success, 9001 = wrong client version, anything else a failure. A missing code reads 0.
     */
    @SerializedName("code")
    private int code;
    /**
     * Text sent with the code; null when the JSON has no "text" key.
     */
    @SerializedName("text")
    private String text;
    @SerializedName("errors")
    private List<ErrorResponseEntity> errors;
    /**
     * The user row of the answer; null when the JSON has no "user" key.
     */
    @SerializedName("user")
    private User user;
    /**
     * The JSON keys keep the server's spelling ("loyaltys", "categorys", "citys"); correcting them
     * here would leave those lists null.
     */
    @SerializedName("loyaltys")
    private List<Loyalty> loyaltys;
    @SerializedName("partners")
    private List<Partner> partners;
    @SerializedName("partnerExtProperties")
    private List<PartnerExtProperties> partnerExtProperties;
    @SerializedName("categorys")
    private List<Category> categorys;
    @SerializedName("cards")
    private List<Card> cards;
    @SerializedName("cardExtProperties")
    private List<CardExtProperties> cardExtProperties;
    @SerializedName("offices")
    private List<Office> offices;
    @SerializedName("offers")
    private List<Offer> offers;
    @SerializedName("cardOfferPoints")
    private List<CardOfferPoints> cardOfferPoints;
    @SerializedName("commercials")
    private List<Commercial> commercials;
    /**
     * Wall messages come with this general answer, while the like answer carries only the like
     * count and likes of one message.
     */
    @SerializedName("wallMessages")
    private List<WallMessage> wallMessages;
    @SerializedName("userPartners")
    private List<UserPartner> userPartners;
    /**
     * Parsed transactions come without a DAO session, so their getCard, delete, update and refresh
     * throw DaoException until a session is attached.
     */
    @SerializedName("userTransactions")
    private List<UserTransaction> userTransactions;
    @SerializedName("userCards")
    private List<UserCard> userCards;
    @SerializedName("userOffers")
    private List<UserOffer> userOffers;
    @SerializedName("actionPoints")
    private List<ActionPoints> actionPoints;
    @SerializedName("citys")
    private List<City> citys;
    /**
     * Zip codes arrive with only the server's city id; linking them to local cities is up to the
     * code that reads this list.
     */
    @SerializedName("zipCodes")
    private List<ZipCode> zipCodes;
    /**
     * A list in spite of the singular key "partnerStaff".
     */
    @SerializedName("partnerStaff")
    private List<PartnerStaff> partnerStaff;
    @SerializedName("userNotifications")
    private List<UserNotification> userNotifications;

    public int getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    public List<ErrorResponseEntity> getErrors() {
        return errors;
    }

    public User getUser() {
        return user;
    }

    public List<Loyalty> getLoyaltys() {
        return loyaltys;
    }

    public List<Partner> getPartners() {
        return partners;
    }

    public List<PartnerExtProperties> getPartnerExtProperties() {
        return partnerExtProperties;
    }

    public List<Category> getCategorys() {
        return categorys;
    }

    public List<Card> getCards() {
        return cards;
    }

    public List<CardExtProperties> getCardExtProperties() {
        return cardExtProperties;
    }

    public List<Office> getOffices() {
        return offices;
    }

    public List<Offer> getOffers() {
        return offers;
    }

    public List<CardOfferPoints> getCardOfferPoints() {
        return cardOfferPoints;
    }

    public List<Commercial> getCommercials() {
        return commercials;
    }

    public List<WallMessage> getWallMessages() {
        return wallMessages;
    }

    public List<UserPartner> getUserPartners() {
        return userPartners;
    }

    public List<UserTransaction> getUserTransactions() {
        return userTransactions;
    }

    public List<UserCard> getUserCards() {
        return userCards;
    }

    public List<UserOffer> getUserOffers() {
        return userOffers;
    }

    public List<ActionPoints> getActionPoints() {
        return actionPoints;
    }

    public List<City> getCitys() {
        return citys;
    }

    public List<ZipCode> getZipCodes() {
        return zipCodes;
    }

    public List<PartnerStaff> getPartnerStaff() {
        return partnerStaff;
    }

    /**
     * Returns the same list instance on each call, or null, so callers check for null before
     * iterating.
     */
    public List<UserNotification> getUserNotifications() {
        return userNotifications;
    }
}
