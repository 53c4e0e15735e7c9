/*
 * RxJava map step that reads a ResponseBody as text, logs it with Logger.json and converts it to
 * the target Type. A String target gets the raw text; any other type goes through Gson. The body's
 * code and msg fields are read before conversion, so a Gson syntax error can be rethrown as an
 * ApiException carrying that code and message.
 */
package com.example.library.net;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.orhanobut.logger.Logger;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class ApiFuction<T> implements Function<ResponseBody, T> {

    private Type type;


    public ApiFuction(Type type) {
        this.type = type;
    }

    @Override
    public T apply(@NonNull ResponseBody responseBody) throws Exception {
        Gson gson = new Gson();
        T t = null;
        String string = "";
        int statu = 0;
        try {
            // string() consumes the body, so it can be read only once; every later step works on
            // str.
            String str = responseBody.string();
            Logger.json(str);
            JSONObject object = new JSONObject(str);
            statu = object.optInt("code");
            string = object.optString("msg");
            if (type.equals(String.class)) {
                t = (T) str;
            } else {
                t = gson.fromJson(str, type);
            }
            return t;
        } catch (JsonSyntaxException syntaxException) {
            ApiException apiException = new ApiException(syntaxException, statu);
            apiException.setMsg(string);
            throw apiException;
        } catch (Exception e) {
            throw e;
        }

    }
}
