/*
 * Public-field payload carrying a whole user record in one object: login fields, referral fields,
 * personal details, address parts, phone, image, userToken and cliData.
 */
package hr.velneto.loyaltybonus.network.request.entity;

import java.util.Date;

public class UserRequestBody {

    public Long userId;

    public String loginType;

    public String extId;

    public String email;

    public String sicret;
    public String sicretNew;

    public String recommendedBy;
    public Long recommendedByUserId;

    public String title;

    public String firstName;

    public String lastName;

    public String gender;

    public Date birthday;

    /**
     * City, county, country and zip each appear twice, once as a Long id and once as a String.
     */
    public Long cityId;
    public String city;

    public Long countyId;
    public String county;

    public Long countryId;
    public String country;

    public Long zipId;
    public String zip;

    public String address;

    public String phone;

    public String image;

    public String userToken;

    public String cliData;

}
