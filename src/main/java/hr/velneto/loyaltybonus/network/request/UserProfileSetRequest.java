/*
 * Sends an edited user profile to the backend. The constructor copies the profile fields of the
 * given User into a UserRequestBody along with client data. It adds a password pair only when a
 * new password is supplied. loadDataFromNetwork posts the body to setUserProfileRequest and
 * returns a DefaultResponseBody.
 */
package hr.velneto.loyaltybonus.network.request;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import hr.velneto.loyaltybonus.model.User;
import hr.velneto.loyaltybonus.network.AzureAPI;
import hr.velneto.loyaltybonus.network.request.entity.UserRequestBody;
import hr.velneto.loyaltybonus.network.response.DefaultResponseBody;
import hr.velneto.loyaltybonus.util.Common;

public class UserProfileSetRequest extends RetrofitSpiceRequest<DefaultResponseBody, AzureAPI> {

    private UserRequestBody mUserRequestBody;

    public UserProfileSetRequest(User pUser, String pPasswordNew) {
        super(DefaultResponseBody.class, AzureAPI.class);

        mUserRequestBody = new UserRequestBody();
        mUserRequestBody.cliData = Common.getClientData();
        // userId is sent as null rather than read from Preferences, unlike most requests in this
        // package.
        mUserRequestBody.userId = null;

        // This is a field-by-field copy, and UserRegisterRequest repeats the same mapping. A
        // profile field added to User and UserRequestBody has to be copied in both places, or it
        // is silently left out of the request.
        mUserRequestBody.loginType = pUser.getLoginType();
        mUserRequestBody.image = pUser.getImage();
        mUserRequestBody.title = pUser.getTitle();
        mUserRequestBody.lastName = pUser.getLastName();
        mUserRequestBody.firstName = pUser.getFirstName();
        mUserRequestBody.birthday = pUser.getBirthday();
        mUserRequestBody.gender = pUser.getGender();
        mUserRequestBody.phone = pUser.getPhone();
        mUserRequestBody.email = pUser.getEmail();
        mUserRequestBody.address = pUser.getAddress();
        mUserRequestBody.city = pUser.getCity();
        mUserRequestBody.cityId = pUser.getCityId();
        mUserRequestBody.zip = pUser.getZip();
        mUserRequestBody.zipId = pUser.getZipId();
        mUserRequestBody.country = pUser.getCountry();
        mUserRequestBody.countryId = pUser.getCountryId();
        mUserRequestBody.county = pUser.getCounty();
        mUserRequestBody.countyId = pUser.getCountyId();
        mUserRequestBody.recommendedBy = pUser.getRecommendedBy();
        mUserRequestBody.recommendedByUserId = pUser.getRecommendedByUserId();

        // With a non-null new password, sicret receives the password already held in the User and
        // sicretNew receives the new one. With null, this constructor leaves both fields unset, so
        // a plain profile save carries no password values.
        if (pPasswordNew != null) {
            mUserRequestBody.sicret = pUser.getPassword();
            mUserRequestBody.sicretNew = pPasswordNew;
        }
    }

    @Override
    public DefaultResponseBody loadDataFromNetwork() {
        return getService().setUserProfileRequest(mUserRequestBody);
    }

}
