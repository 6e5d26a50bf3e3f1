// Stand-in for RoboSpice's RetrofitSpiceRequest (not served): a request whose loadDataFromNetwork() calls the Retrofit client of its interface.
package com.octo.android.robospice.request.retrofit;

/**
 * RESULT is what loadDataFromNetwork() returns, SERVICE the Retrofit interface it calls through
 * getService(). SpiceManager sets the service before it runs the request off the main thread.
 */
public abstract class RetrofitSpiceRequest<RESULT, SERVICE> {

    private final Class<RESULT> mResultType;
    private final Class<SERVICE> mServiceClass;
    private SERVICE mService;

    public RetrofitSpiceRequest(Class<RESULT> resultType, Class<SERVICE> serviceClass) {
        mResultType = resultType;
        mServiceClass = serviceClass;
    }

    public abstract RESULT loadDataFromNetwork() throws Exception;

    public SERVICE getService() {
        return mService;
    }

    public void setService(SERVICE service) {
        mService = service;
    }

    public Class<RESULT> getResultType() {
        return mResultType;
    }

    public Class<SERVICE> getServiceClass() {
        return mServiceClass;
    }
}
