/*
 * Saves a bitmap as a JPEG at quality 100 to shared storage and returns whether it succeeded. On
 * Android Q and later it inserts a MediaStore row under Pictures and writes through the returned
 * URI. On older versions it writes a file into the public DCIM directory, then inserts a row that
 * points at that path. It also broadcasts a media-scan intent for the file.
 */
package com.example.library.Utils

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.FileOutputStream

/**
 * Silences the NewApi lint check; the Q-only RELATIVE_PATH column is used only behind the SDK
 * check below.
 */
@SuppressLint("NewApi")
fun saveImageToPhone(context: Context, bitmap: Bitmap):Boolean{
    val values = ContentValues()
    val contentResolver = context.contentResolver
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        try {
            values.put(MediaStore.Images.Media.RELATIVE_PATH,Environment.DIRECTORY_PICTURES)
            values.put(MediaStore.Images.Media.TITLE, "share.jpg")
            values.put(MediaStore.Images.Media.DESCRIPTION, "")
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            // If the insert returns null, !! throws, and the catch turns that into a false result.
            val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values)!!
            val outputStream = contentResolver.openOutputStream(uri)
            bitmap.compress(Bitmap.CompressFormat.JPEG,100,outputStream)
            outputStream!!.flush()
            outputStream.close()
        } catch (e: Exception) {
            // Any failure in the Q branch, including a null output stream, yields false rather
            // than propagating.
            return false
        }
        return true
    } else {
        val file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        val absoluteFile = file.absoluteFile
        if (!absoluteFile.exists()) {
            absoluteFile.mkdir()
        }
        // A millisecond count of 1234 gives the name 1234temp.jpg, so each call writes a new file.
        val name: String = System.currentTimeMillis().toString() + "temp.jpg"
        val imageFile = File(absoluteFile, name)
        // This branch has no try, so I/O errors propagate to the caller instead of returning
        // false.
        val fileOutputStream = FileOutputStream(imageFile)
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
        fileOutputStream.flush()
        fileOutputStream.close()
        values.put(MediaStore.MediaColumns.DATA, imageFile.absolutePath)
        values.put(MediaStore.MediaColumns.TITLE, imageFile.name)
        values.put(MediaStore.Images.Media.DESCRIPTION, "")
        values.put("mime_type", "image/jpeg")
        val uri: Uri? = contentResolver.insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            values
        )
        context.sendBroadcast(
            Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(imageFile)
            )
        )
        // The image file is already written at this point, so the result reflects only whether the
        // MediaStore insert produced a URI.
        return if (uri == null) {
            false
        } else true
    }
}
