/*
 * Hosts a web page in a WebView and links it to native screens. Page script can call back, modify
 * and modifyTalking through the interface registered as "web". These calls close the screen or
 * open one of two rich-text editors with a draft parsed from JSON. File inputs on the page go
 * through onShowFileChooser, which stores the WebView callback and starts the image picker with
 * request code 100; onActivityResult later answers that stored callback. An incoming event whose
 * data equals the exact string literal below makes the page run its changeBillionArticleData
 * function.
 */
package com.jaldevex.eobi.web

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.core.content.FileProvider

import com.example.library.BaseActivity
import com.example.library.Utils.MyLog
import com.example.library.Utils.StatusBarUtil
import com.example.library.event.EventCenter
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.jaldevex.eobi.DraftListBean
import com.jaldevex.eobi.R
import com.jaldevex.eobi.publish.WebPublishRichEditorActivity
import com.jaldevex.eobi.publish.WebPublishTalkingRichEditorActivity
import com.jaldevex.eobi.utils.PictureUtils

import kotlinx.android.synthetic.main.activity_manager_web.*

import java.io.File

class ManagerWebActivity : BaseActivity() {

    override fun onGetEvent(eventCenter: EventCenter<*>) {
        if (eventCenter.getData() == "修改成功") {
            // A javascript: URL runs the call inside the page that is already loaded instead of
            // navigating away from it.
            web.loadUrl("javascript:changeBillionArticleData()")
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_manager_web
    }

    override fun isTransParentStateBar(): Boolean {
        return false
    }

    override fun isHighLightStateBar(): Boolean {
        return true
    }

    /**
     * Returns true, unlike the two other web screens in this package, which return false and leave
     * onGetEvent empty.
     */
    override fun isRegistReceiveEvent(): Boolean {
        return true
    }

    override fun initViewAndEvents() {
        StatusBarUtil.setStatusBarColor(this, R.color.white)

        var url = intent.getStringExtra("url")
        MyLog.e("url", url)

        web.settings.javaScriptEnabled = true//可用JS
        web.settings.builtInZoomControls = false//设置内置的缩放控件,若为false，则该WebView不可缩放
        web.settings.domStorageEnabled = false
        web.settings.setSupportZoom(false)
        web.settings.displayZoomControls = false
        // Every load goes to the network and ignores cached copies; with DOM storage off, the page
        // cannot keep localStorage data.
        web.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        // Runs from API 22 up, where HTTPS pages are then refused any HTTP subresources.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            web.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW;
        }
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        web.webViewClient = WebViewClient()
        web.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                pb.progress = newProgress
                // The bar hides once loading reports 100 and shows again when the next load
                // starts.
                pb.visibility = if (newProgress == 100) View.GONE else View.VISIBLE
            }

            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
                // The callback is kept so onActivityResult can hand back the picked file; 100 is
                // the request code that method checks for.
                resultCallBack = filePathCallback

                PictureUtils.pickImg(this@ManagerWebActivity, 100, 1, 3, false, false, false)

                // Returning true tells WebView the callback will be answered later, so it must
                // receive one onReceiveValue call.
                return true
            }
        }
        // Exposes this activity's @JavascriptInterface methods to page script as window.web.
        web.addJavascriptInterface(this, "web")

        web.loadUrl(url)

    }

    /**
     * Stays null until the page opens a file input, which is why the calls below use safe calls.
     */
    var resultCallBack: ValueCallback<Array<Uri>>? = null
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                val selectList = PictureSelector.obtainMultipleResult(data)
                // Only the first picked item is passed back to the page.
                var localMedia = selectList.get(0)
                MyLog.e(localMedia.path)
                var path = localMedia.path

                // A path that is already a content URI is parsed as is; a plain file path is
                // wrapped first.
                if (path.contains("content://")) {
                    resultCallBack?.onReceiveValue(arrayOf(Uri.parse(localMedia.path)))

                } else {
                    val file = File(localMedia.path)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // On API 24 and up the file is exposed through the FileProvider with this
                        // authority, which has to match a provider declared in the manifest or
                        // getUriForFile throws.
                        resultCallBack?.onReceiveValue(arrayOf(FileProvider.getUriForFile(this, "com.jaldevex.eobi.provider", file)))
                    } else {
                        resultCallBack?.onReceiveValue(arrayOf(Uri.fromFile(file)))
                    }

                }


            } else {
                // Passing null cancels the chooser, so the page's file input stays empty.
                resultCallBack?.onReceiveValue(null)
            }
        }
    }

    // 禁用返回键
    override fun onBackPressed() {
    }

    override fun requestDataOnResume() {

    }

    @JavascriptInterface
    fun back() {
        // Called from page script; with the back key disabled, the page closes this screen through
        // this call.
        finish()
    }

    @JavascriptInterface
    fun modify(json: String) {
        MyLog.e(json)
        try {
            // Malformed JSON makes Gson throw, which the catch below logs, so no editor is opened.
            var draftListBean = Gson().fromJson(json, DraftListBean::class.java)
            var bundle = Bundle()
            // The parsed draft is passed as a Serializable under the key draftBean.
            bundle.putSerializable("draftBean", draftListBean)
            goToActivityWithBundle(WebPublishRichEditorActivity::class.java, bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    @JavascriptInterface
    fun modifyTalking(json: String) {
        MyLog.e(json)
        try {
            var draftListBean = Gson().fromJson(json, DraftListBean::class.java)
            var bundle = Bundle()
            bundle.putSerializable("draftBean", draftListBean)
            // Same flow as modify, but it opens the talking editor instead.
            goToActivityWithBundle(WebPublishTalkingRichEditorActivity::class.java, bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


}
