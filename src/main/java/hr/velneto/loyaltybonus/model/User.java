/*
 * Holds the app user's profile: login data, personal details, address parts kept as text plus an
 * optional id, referral data and the server user id. Gson maps it to JSON with the local key under
 * "myId" and the server key under "id". As a greenDAO entity it receives a DaoSession through
 * __setDaoSession. After that, getUserOffers lazily queries and caches the offers linked to this
 * user's local id, resetUserOffers drops that cache, and delete, update and refresh forward to the
 * session's UserDao. With no session attached, the relation and the three active-entity methods
 * throw DaoException.
 */
package hr.velneto.loyaltybonus.model;

import com.google.gson.annotations.SerializedName;

import de.greenrobot.dao.DaoException;

import hr.velneto.loyaltybonus.dao.DaoSession;
import hr.velneto.loyaltybonus.dao.UserDao;
import hr.velneto.loyaltybonus.dao.UserOfferDao;

import java.util.List;

/**
 * Entity mapped to table "User".
 */
public class User {

    /**
     * Local row key; getUserOffers passes this value as the key of its offers query, so offers are
     * found by it rather than by srvUserId.
     */
    @SerializedName("myId")
    private Long id;
    /**
     * Stored as a plain String; no set of allowed values is checked here.
     */
    @SerializedName("loginType")
    private String loginType;
    @SerializedName("email")
    private String email;
    @SerializedName("password")
    private String password;
    @SerializedName("facebookId")
    private String facebookId;
    @SerializedName("facebookToken")
    private String facebookToken;
    @SerializedName("title")
    private String title;
    @SerializedName("firstName")
    private String firstName;
    @SerializedName("lastName")
    private String lastName;
    @SerializedName("gender")
    private String gender;
    @SerializedName("birthday")
    private java.util.Date birthday;
    @SerializedName("phone")
    private String phone;
    @SerializedName("address")
    private String address;
    /**
     * City, zip, county and country each come as display text plus a nullable Long id. The two are
     * set independently, so nothing here keeps them consistent.
     */
    @SerializedName("city")
    private String city;
    @SerializedName("cityId")
    private Long cityId;
    @SerializedName("zip")
    private String zip;
    @SerializedName("zipId")
    private Long zipId;
    @SerializedName("county")
    private String county;
    @SerializedName("countyId")
    private Long countyId;
    @SerializedName("country")
    private String country;
    @SerializedName("countryId")
    private Long countryId;
    /**
     * The referral is given both as free text and as a nullable user id, and either may be null on
     * its own.
     */
    @SerializedName("recommendedBy")
    private String recommendedBy;
    @SerializedName("recommendedByUserId")
    private Long recommendedByUserId;
    @SerializedName("image")
    private String image;
    /**
     * Server user id under the JSON key "id", while the local key uses "myId"; swapping these
     * annotations would exchange the two ids on every parse.
     */
    @SerializedName("id")
    private Long srvUserId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient UserDao myDao;

    /**
     * Cached offers: null means not loaded yet or cleared by resetUserOffers. Once set, the same
     * list is returned until a reset, so later database changes are not seen through it.
     */
    private List<UserOffer> UserOffers;


    public User() {
    }

    public User(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow the field order above; the long runs of adjacent String and Long parameters
     * mean a misplaced argument still compiles.
     */
    public User(Long id, String loginType, String email, String password, String facebookId, String facebookToken, String title, String firstName, String lastName, String gender, java.util.Date birthday, String phone, String address, String city, Long cityId, String zip, Long zipId, String county, Long countyId, String country, Long countryId, String recommendedBy, Long recommendedByUserId, String image, Long srvUserId) {
        this.id = id;
        this.loginType = loginType;
        this.email = email;
        this.password = password;
        this.facebookId = facebookId;
        this.facebookToken = facebookToken;
        this.title = title;
        this.firstName = firstName;
        this.lastName = lastName;
        this.gender = gender;
        this.birthday = birthday;
        this.phone = phone;
        this.address = address;
        this.city = city;
        this.cityId = cityId;
        this.zip = zip;
        this.zipId = zipId;
        this.county = county;
        this.countyId = countyId;
        this.country = country;
        this.countryId = countryId;
        this.recommendedBy = recommendedBy;
        this.recommendedByUserId = recommendedByUserId;
        this.image = image;
        this.srvUserId = srvUserId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Attaching null clears both the relation lookup and the UserDao at once.
        myDao = daoSession != null ? daoSession.getUserDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getFacebookToken() {
        return facebookToken;
    }

    public void setFacebookToken(String facebookToken) {
        this.facebookToken = facebookToken;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public java.util.Date getBirthday() {
        return birthday;
    }

    public void setBirthday(java.util.Date birthday) {
        this.birthday = birthday;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Long getCityId() {
        return cityId;
    }

    public void setCityId(Long cityId) {
        this.cityId = cityId;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public Long getZipId() {
        return zipId;
    }

    public void setZipId(Long zipId) {
        this.zipId = zipId;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public Long getCountyId() {
        return countyId;
    }

    public void setCountyId(Long countyId) {
        this.countyId = countyId;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public Long getCountryId() {
        return countryId;
    }

    public void setCountryId(Long countryId) {
        this.countryId = countryId;
    }

    public String getRecommendedBy() {
        return recommendedBy;
    }

    public void setRecommendedBy(String recommendedBy) {
        this.recommendedBy = recommendedBy;
    }

    public Long getRecommendedByUserId() {
        return recommendedByUserId;
    }

    public void setRecommendedByUserId(Long recommendedByUserId) {
        this.recommendedByUserId = recommendedByUserId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Long getSrvUserId() {
        return srvUserId;
    }

    public void setSrvUserId(Long srvUserId) {
        this.srvUserId = srvUserId;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<UserOffer> getUserOffers() {
        // The query runs outside the lock, so two threads can both query on first access. The
        // second null check inside the lock keeps whichever list was stored first, and both
        // callers then return that list.
        if (UserOffers == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserOfferDao targetDao = daoSession.getUserOfferDao();
            List<UserOffer> UserOffersNew = targetDao._queryUser_UserOffers(id);
            synchronized (this) {
                if(UserOffers == null) {
                    UserOffers = UserOffersNew;
                }
            }
        }
        // The cached list itself is returned, so edits to it change what later callers see but are
        // not written to the database.
        return UserOffers;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetUserOffers() {
        // Synchronized on this like the store in getUserOffers, so a reset cannot interleave with
        // that write; the next get runs a fresh query.
        UserOffers = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // delete, update and refresh all need __setDaoSession to have been called with a non-null
        // session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

}
