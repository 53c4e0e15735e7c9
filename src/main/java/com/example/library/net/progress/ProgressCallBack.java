package com.example.library.net.progress;

/**
 *progress 回调
 */
public interface ProgressCallBack {
    /**
     * @param progress  进度
     * @param written   已传输的字节
     * @param total     总字节
     */
    void downloadProgress(float progress, long written, long total);

    /**
     * @param progress  上传的进度
     * @param isDone    是否结束
     */
    void uploadProgress(float progress, boolean isDone);

}
