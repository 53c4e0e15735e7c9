/*
 * Retrofit service in which each method takes the request address as its first argument through
 * @Url and returns the raw ResponseBody as an Observable, leaving parsing to the caller. The
 * variants cover query-string GET, form-encoded POST with optional header maps, multipart uploads,
 * object bodies for POST, PUT and DELETE, and streamed downloads.
 */
package com.example.library.net;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface Api {

    /**
     * get
     * @param url
     * @param params
     * @return
     */
    @GET
    Observable<ResponseBody> requestGet(@Url String url, @QueryMap Map<String,Object>params);

    @GET
    @Streaming
    Observable<ResponseBody> downLoadFile(@Url String url);
    @GET
    @Streaming
    Observable<ResponseBody> downLoadFile(@Url String url,@QueryMap Map<String,Object>params);
    /**
     * get
     * @param url
     * @return header 参数设置
     */
    @GET
    Observable<ResponseBody> requestGet(@Url String url, @QueryMap Map<String,Object>params, @HeaderMap Map<String,Object> header);

    /**
     *  post
     * @param url
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST
    Observable<ResponseBody>requestPost(@Url String url, @FieldMap Map<String,Object> params);

    /**
     * post
     * @param url
     * @param params
     * @param header
     * @return
     */
    @FormUrlEncoded
    @POST
    Observable<ResponseBody>requestPost(@Url String url, @FieldMap Map<String,Object> params,@HeaderMap Map<String,Object> header);

    /**
     * Sends one file part together with extra named parts whose values are already RequestBody
     * objects.
     */
    @Multipart
    @POST
    Observable<ResponseBody> upLoadFileWithParams(@Url String url, @Part MultipartBody.Part file, @PartMap Map<String, RequestBody> params);

    @Multipart
    @POST
    Observable<ResponseBody> upLoadFile(@Url String url,@Part MultipartBody.Part part);

    /**
     * Each map key becomes the name of the part that carries its body.
     */
    @Multipart
    @POST
    Observable<ResponseBody> upLoadFiles(@Url String url, @PartMap Map<String, RequestBody> params);

    /**
     * The body object is serialized by the converter set on the Retrofit instance, which is Gson
     * in RetrofitManager.
     */
    @POST
    Observable<ResponseBody> requestPostJson(@Url String url, @Body Object body);

    @HTTP(method = "DELETE",hasBody = true)
    Observable<ResponseBody> requestDelete(@Url String url, @Body Object body);

    @PUT
    Observable<ResponseBody> requestPut(@Url String url, @Body Object body);

}
