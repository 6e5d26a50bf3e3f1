// Stand-in for RoboSpice's SpiceManager (not served): runs requests off the main thread through the Retrofit client of the given service and answers on the main thread.
package com.octo.android.robospice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;
import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One manager per screen, used from the main thread. start() creates the service (its onCreate()
 * registers the Retrofit interfaces) and runs the requests executed before it; shouldStop() drops
 * every answer still to come, so a stopped screen's listeners are never called.
 * Requests run one after another on a background thread. A successful result is kept under its
 * cache key: a request with the same key within cacheExpiry milliseconds is answered from it
 * without reaching the server.
 */
public class SpiceManager {

    private final Class<? extends RetrofitGsonSpiceService> mServiceClass;
    private RetrofitGsonSpiceService mService;
    private boolean mStarted;
    // raised by shouldStop(); answers of requests run in an earlier generation are dropped
    private int mGeneration;
    private final List<Runnable> mPending = new ArrayList<>();
    private final Map<Object, CachedResult> mCache = new HashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "SpiceManager");
                    thread.setDaemon(true);
                    return thread;
                }
            });

    private static class CachedResult {
        final Object result;
        final long time;

        CachedResult(Object result, long time) {
            this.result = result;
            this.time = time;
        }
    }

    public SpiceManager(Class<? extends RetrofitGsonSpiceService> serviceClass) {
        mServiceClass = serviceClass;
        mExecutor.allowCoreThreadTimeOut(true);
    }

    public void start(Context context) {
        if (mService == null) {
            try {
                mService = mServiceClass.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("Cannot create " + mServiceClass.getName(), e);
            }
            mService.onCreate();
        }
        mStarted = true;
        for (Runnable pending : mPending)
            pending.run();
        mPending.clear();
    }

    public void shouldStop() {
        mStarted = false;
        mGeneration++;
        mPending.clear();
    }

    public <T, S> void execute(final RetrofitSpiceRequest<T, S> request, final Object cacheKey,
                               final long cacheExpiry, final RequestListener<T> listener) {
        Runnable submit = new Runnable() {
            @Override
            public void run() {
                submit(request, cacheKey, cacheExpiry, listener);
            }
        };
        if (mStarted)
            submit.run();
        else
            mPending.add(submit);
    }

    private <T, S> void submit(final RetrofitSpiceRequest<T, S> request, final Object cacheKey,
                               final long cacheExpiry, final RequestListener<T> listener) {
        final RetrofitGsonSpiceService service = mService;
        final int generation = mGeneration;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                SpiceException failure = null;
                try {
                    result = load(service, request, cacheKey, cacheExpiry);
                } catch (Exception e) {
                    failure = new SpiceException("Request " + cacheKey + " failed", e);
                }
                final T answer = result;
                final SpiceException error = failure;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != mGeneration)
                            return;
                        if (error != null)
                            listener.onRequestFailure(error);
                        else
                            listener.onRequestSuccess(answer);
                    }
                });
            }
        });
    }

    // runs on the background thread
    private <T, S> T load(RetrofitGsonSpiceService service, RetrofitSpiceRequest<T, S> request,
                          Object cacheKey, long cacheExpiry) throws Exception {
        synchronized (mCache) {
            CachedResult cached = cacheKey == null ? null : mCache.get(cacheKey);
            if (cached != null && System.currentTimeMillis() - cached.time < cacheExpiry
                    && request.getResultType().isInstance(cached.result))
                return request.getResultType().cast(cached.result);
        }
        request.setService(service.getRetrofitService(request.getServiceClass()));
        T result = request.loadDataFromNetwork();
        if (cacheKey != null && result != null) {
            synchronized (mCache) {
                mCache.put(cacheKey, new CachedResult(result, System.currentTimeMillis()));
            }
        }
        return result;
    }
}
