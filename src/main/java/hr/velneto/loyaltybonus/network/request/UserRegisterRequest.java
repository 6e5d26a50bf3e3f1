/*
 * Registers a new user account through the AzureAPI registerNewUser call. The constructor copies
 * the User's profile fields into a UserRequestBody, then adds credentials chosen by login type.
 * loadDataFromNetwork writes a debug log line, sends the body and returns a DefaultResponseBody.
 */
package hr.velneto.loyaltybonus.network.request;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import hr.velneto.loyaltybonus.model.User;
import hr.velneto.loyaltybonus.network.AzureAPI;
import hr.velneto.loyaltybonus.network.request.entity.UserRequestBody;
import hr.velneto.loyaltybonus.network.response.DefaultResponseBody;
import hr.velneto.loyaltybonus.util.Common;

import roboguice.util.temp.Ln;

public class UserRegisterRequest extends RetrofitSpiceRequest<DefaultResponseBody, AzureAPI> {

    private UserRequestBody mUserRequestBody;

    public UserRegisterRequest(User pUser) {
        super(DefaultResponseBody.class, AzureAPI.class);

        mUserRequestBody = new UserRequestBody();
        mUserRequestBody.cliData = Common.getClientData();
        // userId is sent as null; nothing is read from Preferences here.
        mUserRequestBody.userId = null;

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

        // A switch on a String throws NullPointerException when the login type is null. Matching
        // is exact and case-sensitive, so any value other than these two labels adds no
        // credentials at all.
        switch (pUser.getLoginType()) {
            case "Loyalty":
                // A password login fills both sicret and sicretNew with the same password, e.g.
                // "abc" goes into both fields.
                mUserRequestBody.sicret = pUser.getPassword();
                mUserRequestBody.sicretNew = pUser.getPassword();
                break;
            case "Facebook":
                // A Facebook login sends the Facebook token as userToken and the Facebook id as
                // extId, and sets no password fields.
                mUserRequestBody.userToken = pUser.getFacebookToken();
                mUserRequestBody.extId = pUser.getFacebookId();
                break;
        }
    }

    @Override
    public DefaultResponseBody loadDataFromNetwork() {
        Ln.d("Call web service " );
        return getService().registerNewUser(mUserRequestBody);
    }

}
