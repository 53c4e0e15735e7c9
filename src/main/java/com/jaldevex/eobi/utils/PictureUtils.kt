/*
 * Launches the PictureSelector image gallery or camera from an activity or a fragment, with each
 * call building one configured request that ends in forResult. The selection is returned to the
 * caller as an activity result tagged with requestCode. The activity overloads can crop to a 1:1
 * ratio and the fragment overloads cannot, and only the activity gallery caps source file size
 * through queryMaxFileSize.
 */
package com.jaldevex.eobi.utils

import android.app.Activity
import android.content.pm.ActivityInfo

import androidx.fragment.app.Fragment

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.jaldevex.eobi.R

/**
 * 图库JavaApi调用封装
 */
object PictureUtils {

    fun pickImg(
        activity: Activity,
        requestCode: Int,
        selectNum: Int,      //最大选择数
        imgSpanCount: Int,   //照片的列数
        isNeedCrop: Boolean,    //是否拍照需要裁剪
        isCompress: Boolean,    //是否裁剪完成后压缩图片
        isAndroidQSupport: Boolean  //是否支持 Android Q
    ) {
        // The gallery shows images only, stays in portrait, allows multi-select up to selectNum
        // and loads thumbnails through Glide; its in-gallery camera button is turned off, so
        // photos come only from existing images.
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage())
            .theme(R.style.picture_white_style)                  //主题样式
            .maxSelectNum(selectNum)                             //最大图片数
            .isAndroidQTransform(isAndroidQSupport)
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)  //一直竖屏
            .imageEngine(GlideEngine.createGlideEngine())        //图片加载方式
            .imageSpanCount(imgSpanCount)                        //每行显示个数
            .isOpenStyleNumComplete(true)                        //相册样式(数字类似微信)
            .previewImage(true)                                  //是否长按预览图片
            .selectionMode(PictureConfig.MULTIPLE)
            .compress(isCompress)                                 //是否压缩
            .queryMaxFileSize(10F)                               //源文件最大 多少M
            .withAspectRatio(1, 1)                               //剪裁比例 1:1 1:2 等
            .isEnableCrop(isNeedCrop)                            //开启裁剪模式，默认不开启裁剪模式,(只支持单选)
            .cropCompressQuality(50)                             ////压缩质量
            .isCamera(false)                                     //关闭相机拍照功能
            .isZoomAnim(false)                                   //动画模式类似微信 关闭可能更轻快
            .forResult(requestCode)
    }

    /**
     * Uses the same gallery setup as the activity overload but without crop or the source size
     * cap, so results from this path are never cropped.
     */
    fun pickImg(
        fragment: Fragment,
        requestCode: Int,
        selectNum: Int,
        imgSpanCount: Int,
        isCompress: Boolean,
        isAndroidQSupport: Boolean
    ) {
        PictureSelector.create(fragment)
            .openGallery(PictureMimeType.ofImage())
            .theme(R.style.picture_white_style)                  //主题样式
            .maxSelectNum(selectNum)                             //最大图片数
            .isAndroidQTransform(isAndroidQSupport)
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)  //一直竖屏
            .imageEngine(GlideEngine.createGlideEngine())        //图片加载方式
            .imageSpanCount(imgSpanCount)                        //每行显示个数
            .isOpenStyleNumComplete(true)                        //相册样式(数字类似微信)
            .previewImage(true)                                  //是否长按预览图片
            .selectionMode(PictureConfig.MULTIPLE) // 多选
            .compress(isCompress)                                 //是否压缩
            .cropCompressQuality(50)                             ////压缩质量
            .isCamera(false)                                     //关闭相机拍照功能
            .isZoomAnim(false)                                   //动画模式类似微信 关闭可能更轻快
            .forResult(requestCode)
    }

    fun camera(activity: Activity, requestCode: Int, isNeedCrop: Boolean) {
        // Opens the camera directly for one image; when isNeedCrop is true, the shot goes through
        // the 1:1 cropper before it is returned.
        PictureSelector.create(activity)
            .openCamera(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())        //图片加载方式
            .isEnableCrop(isNeedCrop)
            .withAspectRatio(1, 1)
            .forResult(requestCode)
    }

    fun camera(fragment: Fragment, requestCode: Int) {
        // Fragment camera variant with no crop option, so the photo is returned as taken.
        PictureSelector.create(fragment)
            .openCamera(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())        //图片加载方式
            .forResult(requestCode)
    }

}
