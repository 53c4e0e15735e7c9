/*
 * Wraps failures of network calls in an exception that carries an int code and a message for the
 * user. newApiException maps a Throwable to one of the negative codes by its type and shows a
 * toast for every mapped type except the last, unknown one. An ApiException passed to it comes
 * back unchanged, and if its code is 3 the login activity is started as well. The method reads its
 * context from VMRetrofitManager, so that context has to be set before any failure is converted.
 */
package com.example.library.net;

import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.widget.Toast;

import com.google.gson.JsonParseException;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;

import retrofit2.HttpException;

public class ApiException extends Exception {
    private static final String LOGIN_ACTIVITY_NAME = "com.jaldevex.eobi.login.LoginActivity";
    /**
     * 未知错误
     */
    private static final int  UNKNOW_ERROR = -4;
    /**
     * 超时错误
     */
    private static final int  TIME_OUT = -6;
    /**
     * 解析错误
     */
    private static final int  JSON_ERROR_CODE = -1;
    /**
     * 证书错误
     */
    private static final int  SSL_ERROR = -3;
    /**
     * 连接错误
     */
    private static final int  NET_CONNECT_ERROR = -2;
    /**
     * 未知主机
     */
    private static final int  UNKNOW_HOST = -5;
    /**
     *服务器问题
     */
    private static final int  HTTP_EXCEPTION= -7;

    /**
     * Holds either one of the negative constants above or a code supplied by the caller, such as a
     * server status.
     */
    private int code;
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    private String msg;


    /**
     * msg starts as the cause's own message, and the factory then replaces it with readable text.
     */
    public ApiException(Throwable e, int code) {
        super(e);
        this.code=code;
        this.msg=e.getMessage();
    }

    public static ApiException newApiException(Throwable e){

       final Context context=VMRetrofitManager.getInstane().getContext();
        // Throws a RuntimeException whenever no context is set, even for errors that would show no
        // toast.
        if (context==null)throw new RuntimeException("请先初始化VMRetrofitManager中的context");
        if (e instanceof ApiException){
            ApiException apiException=(ApiException)e;
            // Code 3 starts the class named by LOGIN_ACTIVITY_NAME with the extra
            // token_time_out=timeout. FLAG_ACTIVITY_NEW_TASK lets a context that is not an
            // Activity start it.
            if (apiException.getCode()==3&&context!=null){
                Intent intent=new Intent();
                intent.putExtra("token_time_out","timeout");
                intent.setClassName(context,LOGIN_ACTIVITY_NAME);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                showToast(context,"登录已过期，请重新登录");
            }
            return apiException;
        }else if (e instanceof JsonParseException||e instanceof JSONException||e instanceof ParseException){
            ApiException apiException=new ApiException(e,JSON_ERROR_CODE);
            apiException.setMsg("数据异常");
            showToast(context, apiException.getMsg());
            return apiException;
        }else if (e instanceof ConnectException){
            ApiException apiException=new ApiException(e,NET_CONNECT_ERROR);
            apiException.setMsg("网络连接失败");
            showToast(context, apiException.getMsg());
            return apiException;
        }else if (e instanceof SSLHandshakeException){
            ApiException apiException = new ApiException(e, SSL_ERROR);
            apiException.setMsg("证书验证失败");
            showToast(context, apiException.getMsg());
            return apiException;
        }else if (e instanceof UnknownHostException){
            ApiException apiException = new ApiException(e, UNKNOW_HOST);
            apiException.setMsg("网络连接错误");
            showToast(context, apiException.getMsg());
            return apiException;
        }else if (e instanceof SocketTimeoutException){
            ApiException apiException = new ApiException(e, TIME_OUT);
            apiException.setMsg("网络连接超时");
            showToast(context, apiException.getMsg());
            return apiException;
        }else if (e instanceof HttpException) {
            ApiException apiException = new ApiException(e, HTTP_EXCEPTION);
            apiException.setMsg("服务器错误");
            showToast(context, apiException.getMsg());
            return apiException;
        }
            else {
            // Any other Throwable gets code -4 and, unlike the branches above, no toast.
            ApiException apiException = new ApiException(e, UNKNOW_ERROR);
            apiException.setMsg("请求异常");
            return apiException;
        }

    }

    /**
     * 显示
     * @param context
     * @param msg
     */
    private static void showToast(Context context,String msg){
        // The message is emitted through RxManager.Scheduler() and the toast is built in the
        // subscriber. makeText receives the captured msg, and setText then applies the emitted
        // value, which is the same string.
        Observable.just(msg).compose(RxManager.Scheduler()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                Toast toast=Toast.makeText(context,msg,Toast.LENGTH_SHORT);
                toast.setText(s);
                toast.show();
            }
        });
    }
}
