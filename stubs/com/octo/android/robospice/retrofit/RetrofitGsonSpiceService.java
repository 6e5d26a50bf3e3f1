// Stand-in for RoboSpice's RetrofitGsonSpiceService (not served): builds the Retrofit 1.9 client from getServerUrl() and createConverter().
package com.octo.android.robospice.retrofit;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import retrofit.RestAdapter;
import retrofit.converter.Converter;
import retrofit.converter.GsonConverter;

/**
 * onCreate() builds the RestAdapter; subclasses then register their Retrofit interfaces with
 * addRetrofitInterface(). SpiceManager creates the service itself and asks it for the client of
 * each request's interface.
 */
public abstract class RetrofitGsonSpiceService extends Service {

    private RestAdapter mRestAdapter;
    private final Map<Class<?>, Object> mRetrofitServices = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        mRestAdapter = new RestAdapter.Builder()
                .setEndpoint(getServerUrl())
                .setConverter(createConverter())
                .build();
    }

    protected abstract String getServerUrl();

    protected Converter createConverter() {
        return new GsonConverter(new Gson());
    }

    public void addRetrofitInterface(Class<?> serviceClass) {
        mRetrofitServices.put(serviceClass, mRestAdapter.create(serviceClass));
    }

    /**
     * The client of a registered interface; an interface that was not registered fails the request.
     */
    public <T> T getRetrofitService(Class<T> serviceClass) {
        Object service = mRetrofitServices.get(serviceClass);
        if (service == null)
            throw new IllegalStateException(serviceClass.getName() + " is not a registered Retrofit interface");
        return serviceClass.cast(service);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
