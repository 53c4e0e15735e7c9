/*
 * Shows a swipeable full-screen gallery of image URLs passed in the intent, and can save the image
 * on screen to the device's photo storage. initViewAndEvents reads the "photos" list and the
 * starting "index", builds a ViewPager adapter that makes one PhotoView per page, and keeps the
 * "n/total" counter in step with the selected page. The save button loads the current URL as a
 * Bitmap and stores it in the bitmap field. On Android Q and later it then writes the image
 * through MediaStore; below Q it calls save() once both storage permissions are held. When
 * permissions must first be requested, onRequestPermissionsResult calls save() later, and save()
 * relies on the bitmap field still holding that image.
 */
package com.jaldevex.eobi.message

import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.example.library.BaseActivity
import com.example.library.Utils.StatusBarUtil
import com.example.library.event.EventCenter
import com.github.chrisbanes.photoview.OnPhotoTapListener
import com.github.chrisbanes.photoview.PhotoView
import com.jaldevex.eobi.R
import com.jaldevex.eobi.utils.ImageLoad
import com.jaldevex.eobi.utils.toast

import java.io.File
import java.io.FileOutputStream

import kotlinx.android.synthetic.main.activity_lookpic.*

class LookPicActivity : BaseActivity() {

    override fun isRegistReceiveEvent(): Boolean {
        return false;
    }

    override fun isHighLightStateBar(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_lookpic
    }

    override fun isTransParentStateBar(): Boolean {
        return false
    }

    override fun onGetEvent(eventCenter: EventCenter<*>?) {

    }

    override fun requestDataOnResume() {

    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun initViewAndEvents() {
        // The list arrives as a Serializable extra and is cast unchecked; "index" is the
        // zero-based page to open on.
        var photos = intent.extras?.getSerializable("photos") as ArrayList<String>
        var index = intent.extras?.getInt("index")!!
        // The counter is one-based: index 0 in a 3-photo list shows "1/3".
        findViewById<TextView>(R.id.tv_count).text = (index + 1).toString() + "/" + photos.size
        StatusBarUtil.setStatusBarColor(this, R.color.black)
        findViewById<ImageView>(R.id.img_back).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
               finish()
            }

        })
        // Pages are plain views. instantiateItem returns the PhotoView itself, so isViewFromObject
        // can compare by identity and destroyItem can remove that same object from the container.
        val pagerAdapter:PagerAdapter= object : PagerAdapter(){
            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view==`object`
            }

            override fun getCount(): Int {
                return photos.size
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
               // Each page gets a fresh PhotoView, and tapping the photo closes the whole
               // activity, just as the back button does.
               var photoView=PhotoView(this@LookPicActivity)
                var url=photos[position]
                container.addView(photoView)
                photoView.setOnPhotoTapListener( object : OnPhotoTapListener {
                    override fun onPhotoTap(view: ImageView, x: Float, y: Float) {
                     finish()
                    }

                })
                ImageLoad.loadUrl(url,photoView)
                return photoView
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(`object` as View)
            }

        }
        viewpager.adapter=pagerAdapter
        // This is set after the adapter is attached so the pager can open directly on the
        // requested page.
        viewpager.currentItem=index
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Keeps the counter in step with swipes, using the same one-based format as the
                // first label.
                findViewById<TextView>(R.id.tv_count).text = (position + 1).toString() + "/" + photos.size
            }

        })

        findViewById<ImageView>(R.id.img_save).setOnClickListener(object :View.OnClickListener{

            override fun onClick(v: View?) {
                // Reads the page shown at tap time, so the saved image is the one on screen rather
                // than the starting index.
                val index =   findViewById<ViewPager>(R.id.viewpager).currentItem
                val url = photos[index]
             // The image is fetched again as a Bitmap into a target bound to the layout's
             // photoview; because the failure and clear callbacks are empty, a failed load saves
             // nothing and shows nothing.
             ImageLoad.loadUrl(url,object :CustomViewTarget<ImageView,Bitmap>(findViewById<PhotoView>(R.id.photoview)){
                 override fun onLoadFailed(errorDrawable: Drawable?) {

                 }

                 override fun onResourceCleared(placeholder: Drawable?) {

                 }

                 override fun onResourceReady(
                     resource: Bitmap,
                     transition: Transition<in Bitmap>?
                 ) {
                     // Kept in a field because the pre-Q path may have to wait for a permission
                     // dialog before save() can write it.
                     bitmap =resource
                     val values = ContentValues()
                     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                         var insertUri: Uri? = null
                         try {
                             // On Q and later the row is created under Pictures via RELATIVE_PATH
                             // and the bytes go through the returned content URI, so this path
                             // checks no storage permission.
                             values.put(MediaStore.MediaColumns.RELATIVE_PATH,Environment.DIRECTORY_PICTURES)
                             values.put(MediaStore.Images.Media.TITLE, "share.jpg")
                             values.put(MediaStore.Images.Media.DESCRIPTION, "")
                             values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                             insertUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                             contentResolver.openOutputStream(insertUri!!)!!.use { os ->
                                 bitmap?.compress(Bitmap.CompressFormat.JPEG,100,os)
                                 os.flush()
                             }
                             toast("图片保存到相册")
                         } catch (e: Exception) {
                             // A failed write removes the row it inserted.
                             insertUri?.let { contentResolver.delete(it, null, null) }
                         }
                     } else {
                         // Below Q, save() writes a real file, so both read and write storage
                         // permissions must already be granted; otherwise they are requested with
                         // code 100, which onRequestPermissionsResult matches.
                         if(checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager .PERMISSION_GRANTED&&checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)==PackageManager .PERMISSION_GRANTED){
                             save()
                         }else{
                             requestPermissions(arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE),100)
                         }

                     }
                 }

             })

            }

        })
    }
    // The last bitmap loaded by the save button; save() is only reached after onResourceReady has
    // set it.
    var bitmap: Bitmap? = null
    // Writes the bitmap as a JPEG at quality 100 into the public DCIM directory, then registers
    // the file in MediaStore and asks the media scanner to index it.
    fun save(){
        val values = ContentValues()
        var externalPublicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        var dcimDir = externalPublicDirectory.getAbsoluteFile()
        if (!dcimDir.exists())
            // mkdir creates only the last directory level, so this depends on the parent storage
            // directory already existing.
            dcimDir.mkdir()
        // Prefixing the current time in milliseconds gives each save a different name, so saves
        // made in different milliseconds never overwrite each other.
        var fileName =System.currentTimeMillis().toString()+ "share.jpg"
        var imageFile = File(dcimDir, fileName)
        FileOutputStream(imageFile).use { os ->
            bitmap?.compress(Bitmap.CompressFormat.JPEG,100,os)
            os.flush()
        }
        values.put(MediaStore.Images.Media.DATA, imageFile.absolutePath)
        values.put(MediaStore.Images.Media.TITLE, imageFile.name)
        values.put(MediaStore.Images.Media.DESCRIPTION, "")
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        var uri =
            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        // The scan broadcast uses the file URI. The toast depends only on whether the MediaStore
        // insert returned a URI.
        sendBroadcast(Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(imageFile)))
        if (uri != null) {
            toast("图片保存到相册")
        }
    }
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A cancelled request gives empty results and does nothing.
        if(requestCode==100&&grantResults.isNotEmpty()){
            // Results follow the order of the request, so index 0 is READ and index 1 is WRITE;
            // save() runs only when both were granted.
            if(grantResults[0]==PackageManager.PERMISSION_GRANTED&&grantResults[1]==PackageManager.PERMISSION_GRANTED){
                save()
            }else{
                // shouldShowRequestPermissionRationale returns false once the user has chosen not
                // to be asked again, so the toast sends them to the app settings instead of asking
                // again.
                if(!shouldShowRequestPermissionRationale(android.Manifest.permission.READ_EXTERNAL_STORAGE)||!shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    toast("请前往应用设置页面打开存储权限")
                }
            }
        }
    }
}
