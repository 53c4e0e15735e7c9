/*
 * Wraps Glide so callers load a URL, path, File or resource into an ImageView or bitmap target in
 * one call. Every method starts Glide from BiApplication.context, which must be set first or the
 * !! throws. Those requests are tied to the application, not to an activity lifecycle. Each method
 * builds its own RequestOptions, adds cropping, border, rounding, blur or a placeholder, and hands
 * the request straight to into().
 */
package com.jaldevex.eobi.utils

import android.graphics.Bitmap
import android.graphics.Color
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.jaldevex.eobi.BiApplication

import java.io.File

import jp.wasabeef.glide.transformations.BlurTransformation
import jp.wasabeef.glide.transformations.CropCircleWithBorderTransformation
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * 图片加载工具类
 */
object ImageLoad {
    /**
     * 加载圆形图片
     * @param url String url地址
     * @param placeHolder Int 占位图
     * @param img ImageView imageview
     */
    fun loadCircleImg(url:String, placeHolder:Int,img:ImageView){
        //创建图片加载配置类
        val options = RequestOptions()
        // An unlocked RequestOptions changes in place, so the discarded return values don't
        // matter.
        options.circleCrop()
        options.placeholder(placeHolder)
        Glide.with(BiApplication.context!!)
            .load(url)
            .apply(options)
            .into(img)
    }

    /**
     * 圆形加载
     */
    fun loadCircleImg(url:String,img:ImageView){
        //创建图片加载配置类
        val options = RequestOptions()
        options.circleCrop()
        Glide.with(BiApplication.context!!)
            .load(url)
            .apply(options)
            .into(img)
    }

    /**
     * 加载带边框的图片
     */
    fun loadCircleWithBorderImg(url:String, placeHolder:Int,img:ImageView){
        val options = RequestOptions()
        // Border width is 4 here, against 3 in the overload without a placeholder.
        options.transform(CropCircleWithBorderTransformation(4,Color.WHITE))
        options.placeholder(placeHolder)
        Glide.with(BiApplication.context!!)
            .load(url)
            .apply(options)
            .into(img)
    }

    /**
     * 加载带边框的图片
     */
    fun loadCircleWithBorderImg(url:String,img:ImageView){
        //创建图片加载配置类
        val options = RequestOptions()
        options.transform(CropCircleWithBorderTransformation(3,Color.WHITE))
        Glide.with(BiApplication.context!!)
            .load(url)
            .apply(options)
            .into(img)
    }

    /**
     * Wraps the local path in a File, so Glide reads from disk instead of the network.
     */
    fun loadCircleImgPath(path:String,placeHolder: Int,img:ImageView){
        val options = RequestOptions()
        options.circleCrop()
        options.placeholder(placeHolder)
        Glide.with(BiApplication.context!!)
            .load(File(path))
            .apply(options)
            .into(img)
    }



    /**
     * 加载圆角图片
     * @param url String
     * @param placeHolder placeHolder
     * @param img ImageView
     */
    fun loadRoundImg(url:String,placeHolder: Int,img:ImageView){
        //创建图片加载配置类
        val options = RequestOptions()
        // Rounds corners with radius 8 and margin 0. There is no CenterCrop, so the image is not
        // cropped before rounding.
        options.transform(RoundedCornersTransformation(8,0))
        options.placeholder(placeHolder)
        Glide.with(BiApplication.context!!)
            .load(url)
            .apply(options)
            .into(img)
    }

    fun loadRoundImg(url:String,placeHolder: Int,img:ImageView, size:Int){
        //创建图片加载配置类
        val options = RequestOptions()
        // Both transformations in one call run in order. The image is cropped to fill the view
        // first, so the corners of the cropped result are rounded.
        options.transform(CenterCrop(),RoundedCornersTransformation(size,0))
        options.placeholder(placeHolder)
        Glide.with(BiApplication.context!!)
            .load(url)
            .apply(options)
            .into(img)
    }

    fun loadRoundImg(url:String,img:ImageView, size:Int){
        //创建图片加载配置类
        val options = RequestOptions()
        options.transform(CenterCrop(),RoundedCornersTransformation(size,0))
        Glide.with(BiApplication.context!!)
            .load(url)
            .apply(options)
            .into(img)
    }

    /**
     * Unlike loadRoundImg, there is no CenterCrop, so size rounds the uncropped image.
     */
    fun loadRoundNoCropImg(url:String,img:ImageView, size:Int){
        //创建图片加载配置类
        val options = RequestOptions()
        options.transform(RoundedCornersTransformation(size,0))
        Glide.with(BiApplication.context!!)
            .load(url)
            .apply(options)
            .into(img)
    }
    fun loadRoundNoCropImgWithDefaultPic(url:String,img:ImageView, size:Int,placeholder:Int){
        //创建图片加载配置类
        val options = RequestOptions()
        // Setting the placeholder before or after the transform gives the same options.
        options.placeholder(placeholder)
        options.transform(RoundedCornersTransformation(size,0))
        Glide.with(BiApplication.context!!)
            .load(url)
            .apply(options)
            .into(img)
    }



    fun loadUrl(url:String,placeHolder: Int,img:ImageView){
        // asBitmap decodes one still bitmap, so an animated source shows a single frame.
        Glide.with(BiApplication.context!!)
            .asBitmap()
            .load(url)
            .placeholder(placeHolder)
            .into(img)
    }

    fun loadUrl(url:String,img: ImageView){
        Glide.with(BiApplication.context!!)
            .asBitmap()
            .load(url)
            .into(img)
    }

    /**
     * 加载url，可以获取bitmap
     * @param url String
     */
    fun loadUrl(url:String,target: Target<Bitmap>){
        // The caller's Target receives the decoded Bitmap through its callbacks instead of an
        // ImageView.
        Glide.with(BiApplication.context!!)
            .asBitmap()
            .load(url)
            .into(target)
    }

    /**
     * 加载gif图片
     * @param url String
     */
    fun loadGifUrl(url:String, target:ImageView){
        Glide.with(BiApplication.context!!)
            .asGif()
            .load(url)
            .into(target)
    }

    /**
     * No options are applied, so Glide's default sizing and caching decide the result.
     */
    fun loadFile(file:File,img:ImageView){
        Glide.with(BiApplication.context!!)
            .load(file)
            .into(img)
    }

    /**
     * 加载高斯模糊图片
     */
    fun loadBlurTransform(url:String, img:ImageView){
        val options = RequestOptions()
        // Blur radius 25 runs on an image first downsampled by 4, which costs less than blurring
        // at full size.
        options.transform(BlurTransformation(25,4))
        Glide.with(BiApplication.context!!)
            .load(url)
            .apply(options)
            .into(img)
    }
    fun loadBlurTransformRound(url:String,img: ImageView,radius:Int){
        // Blur (radius 25, sampling 1, so no downsampling) runs before Glide's RoundedCorners. The
        // rounded corners are therefore cut after blurring and stay sharp.
        val multi = MultiTransformation(BlurTransformation(25,1),RoundedCorners(radius))
        val options = RequestOptions()
        options.transform(multi)
        Glide.with(BiApplication.context!!)
            .load(url)
            .apply(options)
            .into(img)
    }

    /**
     * 加载高斯模糊图片
     */
    fun loadBlurTransformRes(resId:Int, img:ImageView){
        val options = RequestOptions()
        // Loads a drawable resource id with radius 10 and sampling 15, a heavier downsample than
        // the URL variant.
        options.transform(BlurTransformation(10,15))
        Glide.with(BiApplication.context!!)
            .load(resId)
            .apply(options)
            .into(img)
    }
}
