/*
 * Holds one shared OkHttp client and Retrofit instance, reached through getInstane, and turns each
 * request method into a call on the Api interface. Each response is mapped by ApiFuction to the
 * type argument that getSubType reads from the callback, and the result is delivered to that
 * callback. The constructor builds the client with timeouts, a body logger and a host-redirect
 * interceptor, and initRetrofit wraps that client. addIntercept rebuilds both the client and
 * Retrofit, so an interceptor it adds only reaches calls made after it returns. Downloads go
 * through a copy of the current client that has no body logger.
 */
package com.example.library.net;

import android.content.Context;

import androidx.annotation.Nullable;

import com.example.library.Utils.MyLog;
import com.example.library.net.progress.ProgressCallBack;
import com.example.library.net.progress.ProgressRequestBody;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class VMRetrofitManager {
    /**
     * Read and write timeout in milliseconds, 20000 ms, the same as the connect timeout below;
     * both fields are read only in the constructor.
     */
    private long DEFAULT_TIMEOUT_TIME = 20 * 1000L;  //读写超时
    private long CONNECT_TIMEOUT_TIME = 20 * 1000L; //连接超时

    private static String BASE_URL = "https://service.example/api/";
    /**
     * volatile so that the double-checked lock in getInstane never hands out a partly built
     * manager.
     */
    private static volatile VMRetrofitManager instance;
    /**
     * Both retrofit and client are replaced by addIntercept; create and downLoadApi always read
     * the current pair.
     */
    private Retrofit retrofit;
    private OkHttpClient client;
    private boolean isJsonLog = true;
    private Context context;
    /**
     * Kept in a field so that downLoadApi can find and remove this exact object from a copied
     * builder.
     */
    private final HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    //设置是否需要 打印Json
    public VMRetrofitManager setJsonLog(boolean jsonLog) {
        this.isJsonLog = jsonLog;
        return this;
    }

    private VMRetrofitManager() {
        // BODY logs full request and response bodies, but for downloads (see downLoadApi). As a
        // network interceptor it sees the request after the application interceptors added by
        // addIntercept have run.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        final OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addNetworkInterceptor(httpLoggingInterceptor)
                .connectTimeout(CONNECT_TIMEOUT_TIME, TimeUnit.MILLISECONDS)
                .readTimeout(DEFAULT_TIMEOUT_TIME, TimeUnit.MILLISECONDS)
                .sslSocketFactory(SSlClient.getSSLSocketFactory(), SSlClient.getTrustManager())
                .writeTimeout(DEFAULT_TIMEOUT_TIME, TimeUnit.MILLISECONDS);
        // -Deobi.api=http://127.0.0.1:PORT sends every request to that scheme, host and port.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                String api = System.getProperty("eobi.api");
                if (api == null) return chain.proceed(request);
                // HttpUrl.get throws IllegalArgumentException when the property value is not a
                // well-formed http or https url.
                HttpUrl apiUrl = HttpUrl.get(api);
                return chain.proceed(request.newBuilder().url(request.url().newBuilder()
                        .scheme(apiUrl.scheme()).host(apiUrl.host()).port(apiUrl.port()).build()).build());
            }
        });
        client = builder.build();
        initRetrofit();

    }

    private void initRetrofit() {
        // isLoggable reads isJsonLog on every log call, so setJsonLog turns Logger output on or
        // off at any time. This is reached only from the private constructor, so the singleton
        // adds the adapter once.
        Logger.addLogAdapter(new AndroidLogAdapter() {
            @Override
            public boolean isLoggable(int priority, @Nullable String tag) {
                return isJsonLog;
            }
        });
        // The RxJava2 adapter makes the Api methods return streams that the request methods below
        // can map and subscribe to, and Gson converts the bodies.
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
    }

    /**
     * The new interceptor runs after the ones already present, including the redirect, and
     * Retrofit is copied onto the new client. Adding the same interceptor twice makes it run
     * twice. Returns the singleton for chaining.
     */
    public VMRetrofitManager addIntercept(Interceptor interceptor) {
        client = client.newBuilder().
                addInterceptor(interceptor)
                .build();
        retrofit = retrofit.newBuilder().client(client).build();
        return instance;
    }

    /**
     * The outer check keeps later calls free of the lock. The inner check stops two threads that
     * both saw null from building two managers.
     */
    public static VMRetrofitManager getInstane() {

        if (instance == null) {
            synchronized (VMRetrofitManager.class) {
                if (instance == null) {
                    instance = new VMRetrofitManager();
                }
            }
        }

        return instance;
    }


    /**
     * Builds an Api proxy from whichever Retrofit is current, so each request picks up
     * interceptors added before it.
     */
    private <S> S create(Class<S> clazz) {
        return retrofit.create(clazz);
    }

    /**
     * Api for downloads: a client without the body logger, which would read the whole file into
     * memory before the callback sees a byte.
     */
    private Api downLoadApi() {
        // Starts from the current client on every call, so timeouts, the redirect and interceptors
        // from addIntercept still apply to downloads.
        OkHttpClient.Builder download = client.newBuilder();
        download.networkInterceptors().remove(httpLoggingInterceptor);
        return retrofit.newBuilder().client(download.build()).build().create(Api.class);
    }

    //post
    public <T> Disposable post(String url, Map<String, Object> params, final NetCallBack<T> callBack) {

        // The body is mapped to the callback's type argument before delivery. subscribe runs
        // before the return, so the disposable field is read after the subscription has begun.
        create(Api.class).requestPost(url, params)
                .map(new ApiFuction<T>(getSubType(callBack)))
                .subscribe(callBack);
        return callBack.disposable;
    }

    //post 带header
    public <T> Disposable post(String url, Map<String, Object> params, Map<String, Object> headers, final NetCallBack<T> callBack) {

        create(Api.class).requestPost(url, params, headers)
                .map(new ApiFuction<T>(getSubType(callBack)))
                .subscribe(callBack);
        return callBack.disposable;
    }

    //post json 数据 带body
    public <T> Disposable postObject(String url, Object params, final NetCallBack<T> callBack) {

        create(Api.class).requestPostJson(url, params)
                .map(new ApiFuction<T>(getSubType(callBack)))
                .subscribe(callBack);
        return callBack.disposable;
    }

    //get
    public <T> Disposable get(String url, Map params, final NetCallBack<T> callBack) {

        create(Api.class).requestGet(url, params)
                .map(new ApiFuction<T>(getSubType(callBack)))
                .subscribe(callBack);
        return callBack.disposable;
    }

    public <T> Disposable put(String url, Map params, final NetCallBack<T> callBack) {

        create(Api.class).requestPut(url, params)
                .map(new ApiFuction<T>(getSubType(callBack)))
                .subscribe(callBack);
        return callBack.disposable;
    }

    public <T> Disposable delete(String url, Map params, final NetCallBack<T> callBack) {

        create(Api.class).requestDelete(url, params)
                .map(new ApiFuction<T>(getSubType(callBack)))
                .subscribe(callBack);
        return callBack.disposable;
    }

    public <T> Disposable upLoadFile(String url, File file, String fileName, final NetCallBack<T> callBack) {
        // The whole file becomes one part named fileName, with the file's own name as its
        // filename.
        RequestBody requestBody = MultipartBody.create(MediaType.parse("application/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData(fileName, file.getName(), requestBody);
        create(Api.class).upLoadFile(url, body)
                .map(new ApiFuction<T>(getSubType(callBack)))
                .subscribe(callBack);
        return callBack.disposable;
    }

    public <T> Disposable upLoadFile(String url, File file, String fileName, Map<String, Object> params, final NetCallBack<T> callBack) {
        MultipartBody.Part body;
        // Without params no request is made, and null is returned instead of a disposable.
        if (params == null) {
            return null;
        }
        HashMap<String,RequestBody> requestBodyMap = new HashMap<>();
        for (Map.Entry<String,Object> entry:params.entrySet()
             ) {
            // Each value is sent as its toString text in its own part under its map key; a null
            // value throws NullPointerException here, before any request.
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"),
                    entry.getValue().toString());
            requestBodyMap.put(entry.getKey(),requestBody);
            MyLog.e(entry.getValue().toString());
            MyLog.e(entry.getKey());
        }
       // With no file, an empty part is still passed, so the Api call always gets a non-null part.
       if (file==null){
           body = MultipartBody.Part.createFormData("","");
       }else {
           RequestBody requestBody = MultipartBody.create(MediaType.parse("multipart/form-data"), file);
           body = MultipartBody.Part.createFormData(fileName, file.getName(), requestBody);

       }
        create(Api.class).upLoadFileWithParams(url, body, requestBodyMap)
                .map(new ApiFuction<T>(getSubType(callBack)))
                .subscribe(callBack);
        return callBack.disposable;
    }




    //filename 是后台对应的请求参数
    public <T> Disposable upLoadFile(String url, File file, String fileName,
                                     final NetCallBack<T> callBack, ProgressCallBack progressCallBack) {
        RequestBody body = MultipartBody.create(MediaType.parse("application/form-data"), file);
        ProgressRequestBody requestBody = new ProgressRequestBody(body, progressCallBack);
        // The part carries the progress wrapper rather than the plain body, so the wrapper's work
        // happens while the upload is written.
        MultipartBody.Part body2 = MultipartBody.Part.createFormData(fileName, file.getName(), requestBody);
        create(Api.class).upLoadFile(url, body2)
                .map(new ApiFuction<T>(getSubType(callBack)))
                .subscribe(callBack);
        return callBack.disposable;
    }

    public <T> Disposable upLoadFiles(String url, String key, List<File> files, final NetCallBack<T> callBack) {
        // A null or empty list makes no request and returns null.
        if (files == null || files.size() == 0) {
            return null;
        }
        Map<String, RequestBody> fileMap = new HashMap<>();
        // For key files and a.jpg the map key is files"; filename="a.jpg. Two files with the same
        // name produce the same key, and the later one replaces the earlier in the HashMap.
        for (File file : files) {
            //在 key 中拼接 filename，使每个文件作为单独的表单文件上传
            fileMap.put(key + "\"; filename=\"" + file.getName(), RequestBody.create(MediaType.parse("application/form-data"), file));
        }
        create(Api.class).upLoadFiles(url, fileMap)
                .map(new ApiFuction<T>(getSubType(callBack)))
                .subscribe(callBack);
        return callBack.disposable;
    }

    public Disposable downLoadFile(String url, Map params, DownLoadCallBack callBack) {
        // Every download call builds a fresh client and Retrofit through downLoadApi.
        downLoadApi().downLoadFile(url, params).subscribe(callBack);
        return callBack.disposable;
    }

    public Disposable downLoadFile(String url, DownLoadCallBack callBack) {
        downLoadApi().downLoadFile(url)
                .compose(RxManager.SchedulerDownLoad())
                .subscribe(callBack);
        return callBack.disposable;
    }


    /**
     * The callback must be an instance of a subclass that names its type argument: an anonymous
     * new NetCallBack<User>() {...} yields User. A class whose generic superclass is not
     * parameterized fails the cast with ClassCastException.
     */
    protected <T> Type getSubType(T o) {
        Class<?> myType = o.getClass();
        Type genericSuperclass = myType.getGenericSuperclass();
        ParameterizedType ps = (ParameterizedType) genericSuperclass;
        Type[] actualTypeArguments = ps.getActualTypeArguments();
        Type type = actualTypeArguments[0];
        // With two or more arguments the first must itself be parameterized, and its own first
        // argument is used: Base<List<User>, X> yields User. Otherwise IllegalStateException is
        // thrown.
        if (actualTypeArguments.length > 1) {
            if (!(type instanceof ParameterizedType)) {
                throw new IllegalStateException("没有填写泛型参数");
            }
            ParameterizedType pType = (ParameterizedType) type;
            type = pType.getActualTypeArguments()[0];
        }
        return type;
    }
}
