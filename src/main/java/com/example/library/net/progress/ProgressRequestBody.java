package com.example.library.net.progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Wraps a request body and reports upload progress to callBack on the writing thread, once per
 * chunk written. The body is reported again each time it is written (for example by a logging
 * interceptor or a retry).
 */
public class ProgressRequestBody extends RequestBody {
    private final RequestBody delegate;
    private final ProgressCallBack callBack;

    public ProgressRequestBody(RequestBody delegate, ProgressCallBack callBack) {
        this.delegate = delegate;
        this.callBack = callBack;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    /**
     * progress is a percentage, e.g. 512 of 2048 bytes gives 25.0; isDone is true once every byte
     * of a known length has been written.
     */
    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        final long total = contentLength();
        BufferedSink progressSink = Okio.buffer(new ForwardingSink(sink) {
            private long written;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                callBack.uploadProgress(written * 100f / total, written == total);
            }
        });
        delegate.writeTo(progressSink);
        progressSink.flush();
    }
}
