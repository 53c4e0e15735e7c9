/*
 * Shows one message as a card, with author photo, name, time, title, tags, a photo grid and an
 * HTML body in a WebView, and turns that card into a bitmap that the view model saves or shares.
 * The bean arrives as an intent extra and bindData fills the views from it. Button clicks call
 * view2Bitmap and pass the result to viewModle.downPic or viewModle.share, and the save result
 * comes back through isSaveSuccess as a toast. Below Android Q, saving first asks for both storage
 * permissions with request code 100, and onRequestPermissionsResult resumes the save once both are
 * granted.
 */
package com.jaldevex.eobi.message

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.view.View.GONE
import android.view.View.VISIBLE
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.library.BaseVMActivity
import com.example.library.event.EventCenter
import com.umeng.socialize.bean.SHARE_MEDIA
import com.jaldevex.eobi.NewsInfoBean
import com.jaldevex.eobi.R
import com.jaldevex.eobi.message.adapter.TalkingMesPhotoAdapter
import com.jaldevex.eobi.message.viewmodle.ShareViewModle
import com.jaldevex.eobi.utils.tagLayout
import com.jaldevex.eobi.utils.toast
import com.jaldevex.eobi.utils.userPhotoMessage
import com.zhy.view.flowlayout.TagFlowLayout

class ShareCardPicActivity : BaseVMActivity<ShareViewModle>() {

    override fun getModel(): Class<ShareViewModle> = ShareViewModle::class.java

    override fun getModelFactory(): ViewModelProvider.Factory? = null

    override fun isRegistReceiveEvent(): Boolean = false

    override fun isHighLightStateBar(): Boolean = false

    override fun isTransParentStateBar(): Boolean =true

    override fun onGetEvent(eventCenter: EventCenter<*>?) {

    }

    override fun getLayoutId(): Int = R.layout.activity_share_pic

    @RequiresApi(Build.VERSION_CODES.M)
    override fun initViewAndEvents() {
        viewModle.isShareSuccess.observe(this, Observer {
        })
        // Shows a success toast when the view model reports true and a failure toast otherwise, so
        // every save attempt ends in visible feedback.
        viewModle.isSaveSuccess.observe(this, Observer {
            if (it) {
                "图片保存成功到相册".toast()
            } else {
                "图片保存失败".toast()
            }
        })

        // Expects a NewsInfoBean stored under the "picBean" key; the cast is non-nullable, so the
        // extra must be present.
        val newsInfoBean=intent.extras?.getSerializable("picBean") as NewsInfoBean
        // clickEvent must run before bindData because it creates talkingMesPhotoAdapter, which
        // bindData fills; in the other order the lateinit field would be read before it is
        // assigned and throw.
        clickEvent()
        bindData(newsInfoBean)
    }

    /**
     * 绑定数据
     */
    private fun bindData(newsInfoBean: NewsInfoBean) {
        //webview适配
        val webSettings: WebSettings = findViewById<WebView>(R.id.web).settings
        webSettings.javaScriptEnabled = true  //允许执行脚本
        webSettings.setSupportZoom(false) //不支持缩放
        webSettings.displayZoomControls = false //隐藏缩放按钮
        webSettings.builtInZoomControls = false //关闭内建的缩放工具
        findViewById<WebView>(R.id.web).isVerticalScrollBarEnabled = false//取消滚动条
        findViewById<WebView>(R.id.web).isHorizontalScrollBarEnabled = false
        findViewById<WebView>(R.id.web).webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // Returning true for every request keeps the WebView on the loaded card, so tapped
                // links inside the content do not navigate.
                return true
            }
        }

        userPhotoMessage(
            newsInfoBean.photo,
            newsInfoBean.userName,
            findViewById(R.id.rl_photo)
        )
        findViewById<TextView>(R.id.tv_name).text = newsInfoBean.userName
        findViewById<TextView>(R.id.tv_time).text = newsInfoBean.pubTime//时间
        findViewById<TextView>(R.id.tv_news_title).text = newsInfoBean.title

        // A title that is null or an empty string collapses the title view, so no blank gap is
        // left above the body.
        findViewById<TextView>(R.id.tv_news_title).visibility = if(newsInfoBean.title==null||newsInfoBean.title==""){
            GONE
        }else{
            VISIBLE
        }//标题
        val tagbean = newsInfoBean.iyiouMessageTagPVOS
        // The tag layout is made visible when there is at least one tag bean or a non-empty name;
        // it is never set to GONE here.
        if (!tagbean.isNullOrEmpty() || !newsInfoBean.name.isNullOrEmpty()) {
            findViewById<TagFlowLayout>(R.id.tag_layout).visibility = VISIBLE
        }
        //图片消息展示照片
        if (newsInfoBean.type == "1") {
            // Photos appear only for type "1" messages with at least one URL; any other type, or
            // an empty or null list, hides the grid.
            if (newsInfoBean.picUrls == null || newsInfoBean.picUrls!!.isEmpty()) {
                findViewById<RecyclerView>(R.id.recycleview_photo).visibility = GONE
            } else {
                findViewById<RecyclerView>(R.id.recycleview_photo).visibility = VISIBLE
                talkingMesPhotoAdapter.setList(newsInfoBean.picUrls)
            }
        } else {
            findViewById<RecyclerView>(R.id.recycleview_photo).visibility = GONE
        }

        tagLayout(
            findViewById(R.id.tag_layout),
            newsInfoBean.iyiouMessageTagPVOS,
            newsInfoBean.name, newsInfoBean.topicId, newsInfoBean.topicType
        )//标签布局

        var data = newsInfoBean.contentHtml
        // Deletes every shortest run that starts with " i" and ends with "i ", spaces included;
        // for example "a i x i b" becomes "ab".
        var cleaned = Regex(" i.*?i ").replace(data!!, "")
        // Swaps every exact occurrence of the color #0086f0 for #367AC7 before display.
        var recolored = Regex("#0086f0").replace(cleaned, "#367AC7" )
        // Wraps the body in a page that links the local asset stylesheet a.css and script b.js,
        // with UTF-8 text and no base URL.
        findViewById<WebView>(R.id.web).loadDataWithBaseURL(
            null,
            "<HTML><HEAD><LINK href=\"file:///android_asset/a.css\" type=\"text/css\" rel=\"stylesheet\"/> <script type=\"text/javascript\" src=\"file:///android_asset/b.js\"></script></HEAD><body>" + recolored + "</body></HTML>",
            "text/html",
            "utf-8",
            null
        )
    }

    /**
     * 存储权限申请回调
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            100 -> {
                // 判断两项存储权限是否都已经授予了
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                ) {
                    // The result indexes follow the array passed at the request: index 0 is the
                    // read permission and index 1 is the write permission.
                    viewModle.downPic(this, view2Bitmap())
                } else {
                    // 禁止后不再弹框，到“设置”中手动打开权限
                    if (!shouldShowRequestPermissionRationale(
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ) || !shouldShowRequestPermissionRationale(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                    ) {
                        "请前往应用设置页面打开存储权限".toast()
                    }
                }
                return
            }
        }
    }

    /**
     * 点击事件
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private fun clickEvent() {
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener {
            finish()
        }


        /**
         * 图片保存
         */
        findViewById<ImageView>(R.id.img_down).setOnClickListener {
            // Because && binds tighter than ||, Android Q and later skip the check entirely, and
            // older versions need both storage permissions granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED){
                viewModle.downPic(this, view2Bitmap())
            }else{
                // Code 100 must match the case in onRequestPermissionsResult, which resumes the
                // save after the user answers.
                requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE),100)
            }
        }
        findViewById<ImageView>(R.id.img_cicle).setOnClickListener {
            viewModle.share(this, SHARE_MEDIA.WEIXIN_CIRCLE, view2Bitmap())
        }
        findViewById<ImageView>(R.id.img_wechat).setOnClickListener {
            viewModle.share(this, SHARE_MEDIA.WEIXIN, view2Bitmap())
        }
        //图片相关
        findViewById<RecyclerView>(R.id.recycleview_photo).let { recycleView ->
            talkingMesPhotoAdapter = TalkingMesPhotoAdapter()
            recycleView.adapter = talkingMesPhotoAdapter
            // Lays photos out in three columns; seven URLs, for example, fill rows of 3, 3 and 1.
            recycleView.layoutManager = GridLayoutManager(this, 3)
        }
    }

    /**
     * view转bitmap
     */
    fun view2Bitmap(): Bitmap {
        // Captures the whole scroll content, not just the part on screen, so cards taller than the
        // screen are saved in full.
        val nestview = findViewById<NestedScrollView>(R.id.nesc)
        var height = 0
        // A NestedScrollView holds a single direct child, so this sum is that child's full height.
        for (i in 0 until nestview.childCount) {
            val child = nestview.getChildAt(i)
            height += child.height //计算scrollView中所有的子控件的高度
        }
        //创建一个新的bitmap作为截屏保存的屏幕图,并设定需要的大小
        val bitmap = Bitmap.createBitmap(nestview.width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap) //用绘图工具在bitmap上截屏
        // Only the first child is drawn. For a 1080 px wide view with a 2400 px tall child, the
        // ARGB_8888 bitmap is 1080×2400×4 = 10,368,000 bytes.
        val child = nestview.getChildAt(0)
        child.draw(canvas)
        return bitmap
    }

    /**
     * Created in clickEvent and filled in bindData; it must not be read before clickEvent runs.
     */
    lateinit var talkingMesPhotoAdapter: TalkingMesPhotoAdapter

    override fun requestDataOnResume() {

    }

}
