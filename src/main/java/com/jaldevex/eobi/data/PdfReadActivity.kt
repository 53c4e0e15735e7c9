/*
 * Shows a PDF inside a WebView by loading the pdf.js viewer page bundled in the app assets and
 * passing the document location to it as the viewer's file query parameter. The location and the
 * header title come from the launching intent's extras under "url" and "title", and the back image
 * closes the screen. The view model type is only declared; the screen registers for no events and
 * loads nothing on resume.
 */
package com.jaldevex.eobi.data

import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.example.library.BaseVMActivity
import com.example.library.Utils.StatusBarUtil
import com.example.library.event.EventCenter
import com.jaldevex.eobi.data.viewmodel.DataDetailsViewModel

class PdfReadActivity : BaseVMActivity<DataDetailsViewModel>() {
    override fun getModel(): Class<DataDetailsViewModel> = DataDetailsViewModel::class.java


    override fun initViewAndEvents() {
        StatusBarUtil.setStatusBarColor(
            this,
            com.jaldevex.eobi.R.color.white
        )
        val mWebView =
            findViewById<android.webkit.WebView>(com.jaldevex.eobi.R.id.pdf_web)
        val settings = mWebView.settings
        // The viewer page is a script application, so it needs JavaScript to render anything.
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.setSupportZoom(true)
        settings.builtInZoomControls = true
        // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
        settings.displayZoomControls = false

        // 设置可以访问文件
        settings.allowFileAccess = true
        settings.allowFileAccessFromFileURLs = true
        // Both extras are read with !!, so the launching intent must carry an extras bundle.
        val url = intent.extras!!.getString("url")
        val title = intent.extras!!.getString("title")
        val tvTitle = findViewById<TextView>(com.jaldevex.eobi.R.id.tv_title)
        tvTitle.text=title
        // Uri.encode escapes the location so that its own slashes, ? and & stay inside the file
        // parameter. For example, "a b.pdf" becomes "a%20b.pdf".
        findViewById<android.webkit.WebView>(com.jaldevex.eobi.R.id.pdf_web)
            .loadUrl("file:///android_asset/pdfjs/web/viewer.html?file=${Uri.encode(url)}")

        findViewById<ImageView>(com.jaldevex.eobi.R.id.img_back).setOnClickListener {
            finish()
        }



    }

    override fun getLayoutId(): Int = com.jaldevex.eobi.R.layout.activity_pdf_read

    override fun getModelFactory(): ViewModelProvider.Factory? = null

    override fun requestDataOnResume() {

    }

    override fun isRegistReceiveEvent(): Boolean = false

    override fun onGetEvent(eventCenter: EventCenter<*>?) {
    }

    override fun isHighLightStateBar(): Boolean {
        return true
    }

    override fun isTransParentStateBar(): Boolean {
        return false
    }

}
