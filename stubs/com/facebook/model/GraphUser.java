// Stand-in for the Facebook SDK 3 com.facebook.model.GraphUser (not served): a Facebook user's profile fields.
package com.facebook.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A class copying a property map here, unlike the SDK's GraphUser interface.
 */
public class GraphUser {
    private final Map<String, Object> mProperties;

    public GraphUser(Map<String, Object> properties) {
        mProperties = new HashMap<String, Object>(properties);
    }

    public String getId() {
        return (String) mProperties.get("id");
    }

    public String getFirstName() {
        return (String) mProperties.get("first_name");
    }

    public String getLastName() {
        return (String) mProperties.get("last_name");
    }

    public Object getProperty(String propertyName) {
        return mProperties.get(propertyName);
    }
}
