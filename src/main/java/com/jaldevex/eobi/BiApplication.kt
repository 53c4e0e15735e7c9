/*
 * Starts the app by storing the application context, initializing MMKV storage and building the
 * shared Retrofit manager with a token-adding interceptor, then setting up analytics, sharing,
 * crash reporting, logging and push. The interceptor runs on each request sent through that
 * manager and reads the saved token at request time, so a later login or logout takes effect
 * without rebuilding the manager.
 */
package com.jaldevex.eobi

import android.app.Application
import android.content.Context
import com.example.library.Utils.MyLog
import com.example.library.net.VMRetrofitManager
import com.igexin.sdk.PushManager
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import com.jaldevex.eobi.utils.userToken
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response

class BiApplication : Application() {
    companion object {
        @JvmField
        var context: Context? = null
        /**
         * Set only by initNetManeger; reading retrofitManager before onCreate has run throws
         * UninitializedPropertyAccessException.
         */
        lateinit var manager: VMRetrofitManager
        val retrofitManager: VMRetrofitManager get() = manager
    }


    override fun onCreate() {
        super.onCreate()
        context =applicationContext
        MMKV.initialize(this)
        // The singleton gets its context before initNetManeger adds the interceptor and stores the
        // result in manager.
        VMRetrofitManager.getInstane().setContext(this)
        initNetManeger()
        UMConfigure.init(
            this, "YOUR_UMENG_APP_KEY", "xiaomi",
            UMConfigure.DEVICE_TYPE_PHONE, ""
        )
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET")
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false);
        MyLog.LOG_ENABLE = false

        UMConfigure.setLogEnabled(false)
        initPush()
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
    }

    private fun initPush() {
        PushManager.getInstance().initialize(this)
    }

    fun initNetManeger() {
        manager = VMRetrofitManager.getInstane().addIntercept(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                var request = chain.request()
                val method = request.method
                // Read on every request; an empty token leaves the request untouched and it goes
                // straight to chain.proceed.
                val token = com.jaldevex.eobi.utils.MMKV.getString("user_token")
                if (token.isNotEmpty()) {
                    // Every method, not only GET and POST, gets the token header once a saved
                    // token exists.
                    request = request.newBuilder().addHeader("token", userToken).build()
                    if ("GET" == method) {
                        // 获取HttpUrl
                        val url =
                            request.url.newBuilder().addQueryParameter("token", token).build()
                        request = request.newBuilder().url(url).build()
                    } else if ("POST" == method) {
                        // 获取RequestBody
                        val body = request.body
                        val builder = FormBody.Builder()
                        // Only form bodies are rebuilt: all original encoded pairs are copied in
                        // order and token is appended, so a=1 becomes a=1&token=value; other POST
                        // bodies keep only the header.
                        if (body is FormBody) {
                            for (i in 0 until body.size) {
                                builder.addEncoded(body.encodedName(i), body.encodedValue(i))
                            }
                            builder.addEncoded("token", token)
                            request = request.newBuilder().post(builder.build()).build();
                        }
                    }
                }
                return chain.proceed(request)
            }

        })


    }

}
