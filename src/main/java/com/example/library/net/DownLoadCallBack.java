/*
 * Observer that copies a downloaded ResponseBody into the file at path in 1 KB chunks and posts
 * progress to the main thread after each chunk. Subclasses implement onNetFailed, which receives
 * write and close errors as well as stream errors wrapped in an ApiException with code 666.
 * onSubscribe saves the disposable so the caller can read it once subscribe returns.
 */
package com.example.library.net;

import android.os.Handler;
import android.os.Looper;

import com.example.library.net.progress.ProgressCallBack;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.ResponseBody;

/**
 * 把下载内容写入path，并在主线程回调下载进度
 */
public  abstract class DownLoadCallBack implements Observer<ResponseBody> {
    private String path;
    protected Disposable disposable;
    private ProgressCallBack callBack;
      /**
       * Static and bound to the main looper, so every instance posts its progress callbacks to the
       * UI thread.
       */
      static Handler handler=new Handler(Looper.getMainLooper());

    public DownLoadCallBack(ProgressCallBack callBack,String path){
        this.callBack=callBack;
        this.path=path;
    }


     public abstract void onNetFailed(Exception e);
     @Override
    public void onSubscribe(@NonNull Disposable d) {
         this.disposable=d;
    }

    @Override
    public void onNext(@NonNull ResponseBody responseBody) {
       InputStream is=null;
        FileOutputStream fos=null;
        try {
            is=responseBody.byteStream();
            // contentLength() gives -1 when the response carries no length.
            final long total=responseBody.contentLength();
            File file=new File(path);
            fos=new FileOutputStream(file);
            byte[]bytes=new byte[1024];
            int length=0;
            int current=0;
            while ((length=is.read(bytes))!=-1){
                fos.write(bytes,0,length);
                fos.flush();
                current+=length;
                // Copied into a final local so that each posted Runnable reports the count reached
                // at its own chunk and not a later one.
                final int finalCurrent = current;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Percent is bytes so far over total, times 100: 512 of 2048 bytes gives
                        // 25.0.
                        callBack.downloadProgress(finalCurrent*1.0f/total*1.0f*100,total, finalCurrent);
                    }
                });
            }
        } catch (Exception e) {
            onNetFailed(e);
        }finally {
            try {
                if (is!=null)is.close();
                if (fos!=null)fos.close();

            } catch (Exception e) {
               onNetFailed(e);
            }
        }
    }

    @Override
    public void onError(@NonNull Throwable e) {
        // Every stream-level failure of a download reaches onNetFailed with code 666.
        ApiException apiException = new ApiException(e, 666);
        onNetFailed(apiException);
    }

    @Override
    public void onComplete() {

    }

}
