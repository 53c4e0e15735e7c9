/*
 * Shows a titled web page from the url and title intent extras. It uses the same settings and back
 * handling as NomalWebActivity, except that the initial scale is fixed. The toolbar back icon
 * routes through onBackPressed, so it walks back through page history before closing the screen.
 */
package com.jaldevex.eobi.web

import android.webkit.WebChromeClient
import android.webkit.WebViewClient

import com.example.library.BaseActivity
import com.example.library.Utils.MyLog
import com.example.library.Utils.StatusBarUtil
import com.example.library.event.EventCenter
import com.jaldevex.eobi.R

import kotlinx.android.synthetic.main.activity_web.*

class WebActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_web
    }

    override fun isTransParentStateBar(): Boolean {
        return false
    }

    override fun isHighLightStateBar(): Boolean {
        return true
    }

    override fun isRegistReceiveEvent(): Boolean {
        return false
    }

    override fun initViewAndEvents() {
        StatusBarUtil.setStatusBarColor(this, R.color.white)

        img_back.setOnClickListener {
            onBackPressed()
        }
        var url = intent.getStringExtra("url")
        var title = intent.getStringExtra("title")
        MyLog.e("url", url)

        tv_title.setText(title)

        web.settings.javaScriptEnabled = true//可用JS
        web.settings.builtInZoomControls = false//设置内置的缩放控件,若为false，则该WebView不可缩放
        web.settings.domStorageEnabled = true
        web.settings.setSupportZoom(false)

        web.settings.displayZoomControls = false
        // Starts the page at 100 percent scale instead of letting WebView choose the initial zoom.
        web.setInitialScale(100)

        web.webViewClient = WebViewClient()
        web.webChromeClient = WebChromeClient()

        web.loadUrl(url)

    }

    override fun onBackPressed() {
        // Each press goes back one history entry; once canGoBack is false, the default back
        // behavior runs.
        if (web.canGoBack()) {
            web.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun requestDataOnResume() {

    }

    override fun onGetEvent(eventCenter: EventCenter<*>?) {

    }

}
