// Stands in for PictureSelector's PictureSelectionModel: the request builder. Gallery-look options
// (theme, columns, preview, animation, orientation, engine) have no effect on the system picker.
package com.luck.picture.lib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Unlike the library, which shows its own gallery screen and an interactive uCrop screen,
 * forResult here starts the system picker or the camera app. Cropping is done later by
 * obtainMultipleResult, with no screen, and maxSelectNum is kept by dropping extra results there
 * rather than by the picker.
 */
public class PictureSelectionModel {
    /** The last request started; its result is read by PictureSelector.obtainMultipleResult. */
    static PictureSelectionModel lastRequest;

    private final PictureSelector selector;
    private final boolean camera;
    private Context context;
    int maxSelectNum = 9;
    private int selectionMode;
    boolean enableCrop;
    private int aspectRatioX;
    private int aspectRatioY;
    private int cropQuality = 90;
    File cameraFile;

    PictureSelectionModel(PictureSelector selector, boolean camera) {
        this.selector = selector;
        this.camera = camera;
    }

    public PictureSelectionModel theme(int themeStyleId) {
        return this;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelectionModel isAndroidQTransform(boolean transform) {
        return this;
    }

    public PictureSelectionModel setRequestedOrientation(int orientation) {
        return this;
    }

    public PictureSelectionModel imageEngine(ImageEngine engine) {
        return this;
    }

    public PictureSelectionModel imageSpanCount(int spanCount) {
        return this;
    }

    public PictureSelectionModel isOpenStyleNumComplete(boolean numComplete) {
        return this;
    }

    public PictureSelectionModel previewImage(boolean preview) {
        return this;
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    /** Compression is not done; every caller passes false. */
    public PictureSelectionModel compress(boolean compress) {
        return this;
    }

    /**
     * The size limit is ignored here, while the library leaves files larger than this many
     * megabytes out of its gallery.
     */
    public PictureSelectionModel queryMaxFileSize(float megabytes) {
        return this;
    }

    public PictureSelectionModel withAspectRatio(int x, int y) {
        this.aspectRatioX = x;
        this.aspectRatioY = y;
        return this;
    }

    public PictureSelectionModel isEnableCrop(boolean enableCrop) {
        this.enableCrop = enableCrop;
        return this;
    }

    public PictureSelectionModel cropCompressQuality(int quality) {
        this.cropQuality = quality;
        return this;
    }

    public PictureSelectionModel isCamera(boolean showCamera) {
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean zoomAnim) {
        return this;
    }

    public void forResult(int requestCode) {
        context = selector.context().getApplicationContext();
        Intent intent;
        if (camera) {
            maxSelectNum = 1;
            cameraFile = PictureSelector.cameraFile(context);
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, selectionMode == PictureConfig.MULTIPLE && maxSelectNum > 1);
        }
        lastRequest = this;
        selector.startForResult(intent, requestCode);
    }

    /** Cuts the picture's centre to the aspect ratio asked for and saves it as a JPEG in the cache. */
    void crop(LocalMedia media) {
        Bitmap source = decode(media.getPath());
        if (source == null) {
            return;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        if (aspectRatioX > 0 && aspectRatioY > 0) {
            if ((long) width * aspectRatioY > (long) height * aspectRatioX) {
                width = height * aspectRatioX / aspectRatioY;
            } else {
                height = width * aspectRatioY / aspectRatioX;
            }
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                (source.getHeight() - height) / 2, width, height);
        File out = new File(context.getCacheDir(), "crop_" + System.nanoTime() + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            if (cropped.compress(Bitmap.CompressFormat.JPEG, cropQuality, os)) {
                media.setCutPath(out.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Bitmap decode(String path) {
        if (!path.startsWith("content://")) {
            return BitmapFactory.decodeFile(path);
        }
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(path))) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
