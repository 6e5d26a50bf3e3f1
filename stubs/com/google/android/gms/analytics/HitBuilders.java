// Stand-in for Google Play services' com.google.android.gms.analytics.HitBuilders (not served): builds the parameters of an exception hit.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ExceptionBuilder {
        private final Map<String, String> mParams = new HashMap<String, String>();

        public ExceptionBuilder() {
            mParams.put("&t", "exception");
        }

        public ExceptionBuilder setDescription(String description) {
            mParams.put("&exd", description);
            return this;
        }

        /**
         * Package-private here; the library's setFatal is public.
         */
        ExceptionBuilder setFatal(boolean fatal) {
            mParams.put("&exf", fatal ? "1" : "0");
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(mParams);
        }
    }
}
