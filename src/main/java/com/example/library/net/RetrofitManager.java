/*
 * Lazily created singleton that builds one OkHttpClient and one Retrofit for a fixed base URL and
 * offers single-call helpers for GET, POST, PUT, uploads and downloads. Each request helper calls
 * the matching Api method and applies RxManager.Scheduler(). It then maps the body to the
 * callback's generic type through ApiFuction and getSubType, subscribes the callback and returns
 * the Disposable the callback stored in onSubscribe. addIntercept replaces both the client and
 * Retrofit, and later calls use the new pair. Downloads run on a copy of the client without the
 * body logger.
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
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {
    /**
     * volatile lets the double-checked locking in getInstane publish a fully built instance to
     * other threads.
     */
    private static volatile RetrofitManager instance;
    private static String BASE_URL = "https://crm.example/api/";
    private OkHttpClient client;
    private Retrofit retrofit;
    /**
     * 5 * 1000 * 4 = 20000 ms, so reads and writes time out after 20 seconds, and connects use the
     * same value.
     */
    private long DEFAULT_TIMEOUT_TIME = 5 * 1000 * 4;
    private long CONNECT_TIMEOUT_TIME = 5 * 1000 * 4;
    private Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * json日志的打印开关
     */
    private boolean isJsonLog = true;

    /**
     * The Logger adapter reads this flag each time it decides whether to log, so a change applies
     * to later logs without rebuilding anything. Returns this for chaining.
     */
    public RetrofitManager setJsonLog(boolean json) {
        isJsonLog = json;
        return this;
    }

    /**
     * Kept as a field so that downLoadApi can find this exact instance and remove it from a copied
     * client.
     */
    private final HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
    /**
     * Used only to build the first client; later changes go through client.newBuilder().
     */
    private final OkHttpClient.Builder builder;

    private RetrofitManager() {
        // BODY level logs headers and full bodies of every request and response but downloads
        // (see downLoadApi).
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        builder = new OkHttpClient.Builder()
                .addNetworkInterceptor(httpLoggingInterceptor)
                .connectTimeout(CONNECT_TIMEOUT_TIME, TimeUnit.MILLISECONDS)
                .readTimeout(DEFAULT_TIMEOUT_TIME, TimeUnit.MILLISECONDS)
                .sslSocketFactory(SSlClient.getSSLSocketFactory(), SSlClient.getTrustManager())
                .writeTimeout(DEFAULT_TIMEOUT_TIME, TimeUnit.MILLISECONDS);

        client = builder.build();
        // Runs after client is built, because Retrofit takes that client.
        initRetrofit();
    }


    /**
     * Registers a Logger adapter gated by isJsonLog, which covers ApiFuction's Logger.json, and
     * builds Retrofit with the RxJava2 call adapter and Gson conversion.
     */
    private void initRetrofit() {
        //        json 日志输出
        Logger.addLogAdapter(new AndroidLogAdapter() {
            @Override
            public boolean isLoggable(int priority, @Nullable String tag) {
                return isJsonLog;
            }
        });
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client).build();
    }

    /**
     * OkHttpClient and Retrofit are immutable, so a client with the extra application interceptor
     * is built and Retrofit is rebuilt around it. Each call adds one more interceptor on top of
     * earlier ones.
     */
    public RetrofitManager addIntercept(Interceptor interceptor) {
        client = client.newBuilder()
                .addInterceptor(interceptor)
                .build();
        retrofit = retrofit.newBuilder().client(client).build();
        return instance;
    }

    /**
     * The unlocked first check skips locking once the instance exists. The second check inside the
     * lock stops two threads from both constructing it.
     */
    public static RetrofitManager getInstane() {
        if (instance == null) {
            synchronized (RetrofitManager.class) {
                if (instance == null) {
                    instance = new RetrofitManager();
                }
            }
        }
        return instance;
    }

    /**
     * Creates a service proxy from the current retrofit on every call, so interceptors added later
     * apply to later requests.
     */
    private <S> S create(Class<S> cl) {
        return retrofit.create(cl);
    }

    /**
     * Api for downloads: a client without the body logger, which would read the whole file into
     * memory before the callback sees a byte.
     */
    private Api downLoadApi() {
        // newBuilder copies the interceptor lists, so removing the logger from the copy leaves the
        // shared client logging as before.
        OkHttpClient.Builder download = client.newBuilder();
        download.networkInterceptors().remove(httpLoggingInterceptor);
        return retrofit.newBuilder().client(download.build()).build().create(Api.class);
    }
    /**
     * post封装
     *
     * @param url
     * @param params
     * @param back
     * @return
     */
    public <T> Disposable post(String url, Map<String, Object> params, NetCallBack<T> back) {
        // back.disposable is already set on return because subscribe calls onSubscribe before it
        // returns.
        create(Api.class).requestPost(url, params)
                .compose(RxManager.Scheduler())
                .map(new ApiFuction<T>(getSubType(back)))
                .subscribe(back);
        return back.disposable;
    }  /**
     * put封装
     *
     * @param url
     * @param params
     * @param back
     * @return
     */
    public <T> Disposable put(String url, Map params, NetCallBack<T> back) {
        // params goes out as the request body through the Gson converter, not as form fields.
        create(Api.class).requestPut(url, params)
                .compose(RxManager.Scheduler())
                .map(new ApiFuction<T>(getSubType(back)))
                .subscribe(back);
        return back.disposable;
    }

    /**
     * post封装
     *
     * @param url
     * @param params
     * @param header @Header("Accept:application/vnd.github.v3+json") 之类的设置
     * @param back
     * @return
     */
    public <T> Disposable post(String url, Map<String, Object> params, Map<String, Object> header, NetCallBack<T> back) {
        // The header entries are added as request headers through @HeaderMap.
        create(Api.class).requestPost(url, params, header)
                .compose(RxManager.Scheduler())
                .map(new ApiFuction<T>(getSubType(back)))
                .subscribe(back);
        return back.disposable;
    }


    /**
     * post封装
     *
     * @param url
     * @param body
     * @param back
     * @return
     */
    public <T> Disposable postObject(String url, Object body, NetCallBack<T> back) {
        // body can be any object the Gson converter can serialize.
        create(Api.class).requestPostJson(url, body)
                .compose(RxManager.Scheduler())
                .map(new ApiFuction<T>(getSubType(back)))
                .subscribe(back);
        return back.disposable;
    }


    /**
     * get封装
     *
     * @param url
     * @param params
     * @param back
     * @return
     */
    public <T> Disposable get(String url, Map params, NetCallBack<T> back) {
        // The map entries become query parameters.
        create(Api.class).requestGet(url, params)
                .compose(RxManager.Scheduler())
                .map(new ApiFuction<T>(getSubType(back)))
                .subscribe(back);
        return back.disposable;
    }


    /**
     * 文件上传封装
     *
     * @param url      请求地址
     * @param file     上传的文件
     * @param partName 文件的key
     * @param back
     * @return
     */
    public <T> Disposable upLoadFile(String url, File file, String partName, NetCallBack<T> back) {
        // The whole file is the part body. partName is the form field name, and the file's own
        // name is sent as the filename.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/form-data"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData(partName, file.getName(), requestBody);
        // Here map comes before compose, unlike in post and get, so ApiFuction parses the body
        // before the thread change that compose applies.
        create(Api.class).upLoadFile(url, part)
                .map(new ApiFuction<T>(getSubType(back)))
                .compose(RxManager.Scheduler())
                .subscribe(back);
        return back.disposable;
    }

    /**
     * 文件上传
     *
     * @param url
     * @param file     上传的文件类型
     * @param partName 上传的文件的key
     * @param params   携带的参数
     * @param back
     * @return
     */
    public <T> Disposable upLoadFile(String url, File file, String partName, Map<String, Object> params, NetCallBack<T> back) {
        // A null params map sends nothing and returns null, so callers need to handle a null
        // Disposable.
        if (params == null) return null;
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        Map<String, RequestBody> paramsMap = new HashMap<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Each extra value travels as its toString() text in its own part, keyed by the map
            // key.
            RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), entry.getValue().toString());
            paramsMap.put(entry.getKey(), body);
            MyLog.e(entry.getValue().toString());
            MyLog.e(entry.getKey());
        }
        MultipartBody.Part part = MultipartBody.Part.createFormData(partName, file.getName(), requestBody);
        create(Api.class).upLoadFileWithParams(url, part, paramsMap)
                .map(new ApiFuction<T>(getSubType(back)))
                .compose(RxManager.Scheduler())
                .subscribe(back);
        return back.disposable;
    }

    /**
     * 上传文件的时候返回上传进度
     *
     * @param url
     * @param file
     * @param partName
     * @param back
     * @param progressCallBack
     * @return
     */
    public <T> Disposable upLoadFile(String url, File file, String partName, NetCallBack<T> back, ProgressCallBack progressCallBack) {
        RequestBody body = RequestBody.create(MediaType.parse("application/form-data"), file);
        // The multipart part is built on the ProgressRequestBody wrapper rather than on the raw
        // body, which is how progressCallBack is attached to the upload.
        RequestBody requestBody = new ProgressRequestBody(body, progressCallBack);
        MultipartBody.Part part = MultipartBody.Part.createFormData(partName, file.getName(), requestBody);
        create(Api.class).upLoadFile(url, part)
                .map(new ApiFuction<T>(getSubType(back)))
                .compose(RxManager.Scheduler())
                .subscribe(back);
        return back.disposable;
    }

    /**
     * 根据传入的url与文件，直接上传
     *
     * @param url
     * @param files
     */
    public <T> Disposable upLoadFiles(String url, Map<String, File> files, NetCallBack<T> back) {
        // A null or empty map sends nothing and returns null.
        if (files == null || files.size() == 0) {
            return null;
        }
        Map<String, RequestBody> map = new HashMap<>();

        for (Map.Entry<String, File> entry : files.entrySet()) {
            File file = entry.getValue();
            RequestBody body = RequestBody.create(MediaType.parse("application/form-data"), file);
            // Each key becomes a part name, with the whole file as that part's body.
            map.put(entry.getKey(), body);
        }
        create(Api.class).upLoadFiles(url, map)
                .map(new ApiFuction<T>(getSubType(back)))
                .compose(RxManager.Scheduler())
                .subscribe(back);
        return back.disposable;
    }

    /**
     * 下载封装
     *
     * @param url      文件下载地址
     * @param params   请求参数
     * @param back
     * @return
     */
    public Disposable downLoadFile(String url, Map params, DownLoadCallBack back) {
        // Builds a new logger-free client and Retrofit for each download, so the streamed body is
        // not read in full by the logger.
        downLoadApi().downLoadFile(url, params)
                .compose(RxManager.Scheduler())
                .subscribe(back);
        return back.disposable;
    }

    /**
     * 下载封装
     *
     * @param url      文件下载地址
     */
    public Disposable downLoadFile(String url, DownLoadCallBack back) {
        downLoadApi().downLoadFile(url)
                .compose(RxManager.Scheduler())
                .subscribe(back);
        return back.disposable;
    }


    /**
     * 子类传入的泛型,只是拿到当前的回调，然后获取到其泛型参数类型
     *
     * @param callback
     * @param <T>
     * @return
     */
    protected <T> Type getSubType(T callback) {
        // Reads the type arguments that the callback's class passes to its direct superclass, so
        // only a subclass or anonymous class with concrete arguments works: new
        // NetCallBack<User>(){} gives User. A superclass without type arguments fails at the cast.
        Type genType = callback.getClass().getGenericSuperclass();
        Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
        Type subType = params[0];
        Type finalNeedType;
        // With two or more arguments, the first one must itself be parameterized and its first
        // argument is used: for Foo<List<User>, X> the result is User.
        if (params.length > 1) {
            if (!(subType instanceof ParameterizedType)) {
                throw new IllegalStateException("没有填写泛型参数");
            }
            finalNeedType = ((ParameterizedType) subType).getActualTypeArguments()[0];
        } else {
            finalNeedType = subType;
        }
        return finalNeedType;
    }
}
