/*
 * Saves a bitmap as a JPEG into the shared gallery and shares it through the Umeng share SDK,
 * reporting each outcome through its own LiveData flag. On API 29 and later, downPic inserts a
 * MediaStore row first and then writes into it. On older versions it writes a file into DCIM, then
 * adds a MediaStore row and sends a scan broadcast. Both flags are set with value, which LiveData
 * only allows on the main thread, so both methods must be called there.
 */
package com.jaldevex.eobi.message.viewmodle

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import androidx.lifecycle.MutableLiveData

import com.example.library.base.BaseViewModle
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage

import java.io.File
import java.io.FileOutputStream

class ShareViewModle:BaseViewModle() {
    var isSaveSuccess= MutableLiveData<Boolean>()
    var isShareSuccess= MutableLiveData<Boolean>()
    fun downPic(context: Context, bitmap: Bitmap){
        var contentValues=ContentValues()
        val contentResolver=context.contentResolver
        // RELATIVE_PATH only exists as a MediaStore column from API 29, which is why the two
        // branches differ.
        if (Build.VERSION.SDK_INT>=29) {
            var uri: Uri? = null
            try {
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                contentValues.put(MediaStore.Images.Media.TITLE, "share.jpg")
                contentValues.put(MediaStore.Images.Media.DESCRIPTION, "")
                contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                // If insert returns null, the uri!! below throws, the catch finds no row to
                // delete, and the flag becomes false.
                uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                contentResolver.openOutputStream(uri!!)!!.use { outputStream ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                    outputStream.flush()
                }
                isSaveSuccess.value=true
            } catch (e: Exception) {
                // A failed write removes the row it inserted.
                uri?.let { contentResolver.delete(it, null, null) }
                isSaveSuccess.value=false
            }
        }
        else {
            val contentValues = ContentValues()
            val imageFileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)// 系统图库目录
            val mImageFileDir = imageFileDir.absoluteFile
            // mkdir creates only the final directory level, and its result is not checked.
            if (!mImageFileDir.exists()) {
                mImageFileDir.mkdir()
            }
            // The millisecond prefix keeps repeated saves from overwriting each other, for example
            // a millisecond count followed by "share.jpg".
            val mImageFileName = "${System.currentTimeMillis()}share.jpg"
            val storageFile = File(mImageFileDir, mImageFileName)
            // This branch has no try/catch, so a write failure throws to the caller (after the
            // stream is closed) and leaves isSaveSuccess unchanged.
            FileOutputStream(storageFile).use { outputStream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                outputStream.flush()
            }
            // 其次把文件插入到系统图库
            contentValues.put(MediaStore.Images.Media.DATA, storageFile.absolutePath)
            contentValues.put(MediaStore.Images.Media.TITLE, storageFile.name)
            contentValues.put(MediaStore.Images.Media.DESCRIPTION, "")
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            // The row points at the already written file through its absolute path.
            val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
            // 最后通知图库更新
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(storageFile)))
            isSaveSuccess.value=uri!=null
        }

    }
    fun share(context: Activity,type:SHARE_MEDIA, bitmap: Bitmap){
        // The same bitmap serves as both the shared image and its thumbnail.
        var image= UMImage(context,bitmap)
        var thumimg= UMImage(context,bitmap)
        image.setThumb(thumimg)
        // The shared copy uses PNG, while downPic saves JPEG.
        image.compressFormat=Bitmap.CompressFormat.PNG
        ShareAction(context).withMedia(image).setPlatform(type).setCallback(object :
            UMShareListener {
            override fun onStart(p0: SHARE_MEDIA?) {

            }

            // Only a successful result touches the flag. Cancel and error leave it alone, and
            // nothing resets it to false, so a true from an earlier share stays set.
            override fun onResult(p0: SHARE_MEDIA) {
                isShareSuccess.value=true
            }

            override fun onCancel(p0: SHARE_MEDIA) {
            }

            override fun onError(p0: SHARE_MEDIA, p1: Throwable?) {
            }

        }).share()
    }
}
