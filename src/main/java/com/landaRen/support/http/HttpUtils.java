/*
 * Builds and caches Retrofit service proxies that all share one OkHttpClient, and stores the
 * user-facing network message strings in static fields of S. Loading the class creates the single
 * instance. Its constructor builds the client with the gzip and logging interceptors and a 20
 * second connect timeout, then swaps the client's interceptor list for a mutable copy so
 * addInterceptor can insert more later. create looks up or builds a Retrofit per base URL with
 * Gson and RxJava adapters, and can rewrite the shared client's connect timeout by reflection.
 */
package com.landaRen.support.http;

import android.text.TextUtils;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.subscriptions.CompositeSubscription;
import com.landaRen.support.constants.S;
import com.landaRen.support.utils.LogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

/**
 * http
 */

public class HttpUtils {

    /**
     * Sole instance, created when the class is first loaded; its constructor fills the static
     * client and logging interceptor below.
     */
    private static HttpUtils mHttp;
    private static HashMap<String, CompositeSubscription> composites = new HashMap<>();
    private static HttpLoggingInterceptor httpLoggingInterceptor;
    private static OkHttpClient okHttpClient;
    /**
     * Font file path read by LoadingLayout; when null or empty the loading text keeps the default
     * typeface.
     */
    public static String fontsPath;

    private static final int TIME_OUT = 20;

    static {
        mHttp = new HttpUtils();
    }

    /**
     * Keyed by base URL; as a WeakHashMap, an entry can vanish once its key string is no longer
     * strongly held elsewhere, and the next create call for that URL then builds a new Retrofit.
     */
    private WeakHashMap<String, Retrofit> mRetrofits;


    private HttpUtils() {
        mRetrofits = new WeakHashMap<>();
        httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                LogUtils.d("http message:" + message);
            }
        });
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Interceptors run in list order, so the logging interceptor sees each request as the gzip
        // one passed it on.
        builder.addInterceptor(GzipRequestInterceptor.getInstance());
        builder.addInterceptor(httpLoggingInterceptor);
        builder.connectTimeout(TIME_OUT, TimeUnit.SECONDS);
        okHttpClient = builder.build();
        // Must run before any addInterceptor call, since the list the built client holds cannot be
        // added to.
        changeOkHttpClientInterceptor();
    }

    /**
     * Inserts just before the logging interceptor, so the log shows the request after every added
     * interceptor, e.g. [gzip, logging] becomes [gzip, X, logging]. An interceptor already present
     * by equals is not added again. The list belongs to the shared client, so services created
     * earlier are affected too.
     */
    public static void addInterceptor(Interceptor interceptor) {
        if (!okHttpClient.interceptors().contains(interceptor)) {
            int index = okHttpClient.interceptors().indexOf(httpLoggingInterceptor);
            okHttpClient.interceptors().add(index, interceptor);
            LogUtils.d("okHttpClient:" + okHttpClient.interceptors());
        }
    }

    /**
     * timeOut is in seconds; any value other than 20 rewrites the connect timeout of the shared
     * client.
     */
    public static <T> T create(Class<T> tClass, String baseUrl, int timeOut) {
        return mHttp.create(baseUrl, timeOut).create(tClass);
    }

    public static <T> T create(Class<T> tClass, String baseUrl) {
        return create(tClass, baseUrl, TIME_OUT);
    }

    public static <T> Observable<T> compose(Observable<BaseResponse<T>> observable) {
        return ApiFilteredFactory.compose(observable);
    }

    /**
     * Null or empty arguments leave the matching S value unchanged.
     */
    public static void setNoticeWords (String unknowHost,String httpTimeOut,String loading) {
        if (!TextUtils.isEmpty(unknowHost)) {
            S.unknowHost = unknowHost;
        }
        if (!TextUtils.isEmpty(httpTimeOut)) {
            S.httpTimeOut = httpTimeOut;
        }

        if (!TextUtils.isEmpty(loading)) {
            S.loading = loading;
        }
    }

    /**
     * No empty check here; the 4xx and 5xx texts get a "(%s)" placeholder appended, e.g. "Client
     * error" becomes "Client error(%s)".
     */
    public static void setTimeOutNotice(String http429Error, String http4xxError, String http5xxServerError) {
        S.httpError429 = http429Error;
        S.httpError4xx = http4xxError + "(%s)";
        S.httpErrorServer5xx = http5xxServerError + "(%s)";
    }

    /**
     * Passing "" keeps the current loading text.
     */
    public static void setNoticeWords (String unknowHost,String httpTimeOut) {
        setNoticeWords(unknowHost, httpTimeOut, "");
    }

    /**
     * Every cached Retrofit is given the same shared okHttpClient, so they share its interceptors
     * and timeouts.
     */
    private Retrofit create(String baseUrl, int timeOut) {
        Retrofit retrofit = mRetrofits.get(baseUrl);
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .client(okHttpClient)
                    .build();
            mRetrofits.put(baseUrl, retrofit);
        }
        // A call with the default 20 skips the rewrite, so a timeout set by an earlier call stays
        // in effect.
        if (timeOut != TIME_OUT) {
            setTimeOut(retrofit, timeOut);
        }
        return retrofit;
    }

    /**
     * Retrofit keeps the client as its callFactory; the client's private connectTimeout field
     * holds milliseconds, so 30 seconds is stored as 30000. Reflection errors are only printed,
     * leaving the timeout as it was.
     */
    private void setTimeOut(Retrofit retrofit, int timeout) {
        Field callFactory = null;
        try {
            callFactory = retrofit.getClass().getDeclaredField("callFactory");
            callFactory.setAccessible(true);
            OkHttpClient okhttp = (OkHttpClient) callFactory.get(retrofit);
            Field connectTimeOut = okhttp.getClass().getDeclaredField("connectTimeout");
            connectTimeOut.setAccessible(true);
            connectTimeOut.setInt(okhttp, timeout * 1000);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }


    /**
     * OkHttpClient.interceptors() returns an unmodifiable list, so the private field is replaced
     * with an ArrayList copy; if reflection fails the exception is printed and the list stays
     * unmodifiable.
     */
    private void changeOkHttpClientInterceptor() {
        Field field = null;
        try {
            field = okHttpClient.getClass().getDeclaredField("interceptors");
            field.setAccessible(true);
            List<Interceptor> list = okHttpClient.interceptors();
            //替换成可变的List
            field.set(okHttpClient, new ArrayList<>(list));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

}
