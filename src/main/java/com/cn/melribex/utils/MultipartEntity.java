/*
 * Builds the request body in memory: addPart appends an email field and a file part to mParts. The
 * closing boundary END is added only when the body is measured or written and is never stored in
 * mParts. Because the bytes are kept, the body can be read any number of times.
 */
package com.cn.melribex.utils;

import android.util.Log;

import org.apache.http.entity.AbstractHttpEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;

/**
 * A multipart/form-data body with the boundary AaB03x: the email as a form field and the file as
 * the named part.
 */
public class MultipartEntity extends AbstractHttpEntity {
    private static final String TAG = "MultipartEntity";
    private static final String BOUNDARY = "AaB03x";
    private static final byte[] END = ("--" + BOUNDARY + "--\r\n").getBytes();

    private final ByteArrayOutputStream mParts = new ByteArrayOutputStream();

    public MultipartEntity() {
        setContentType("multipart/form-data; boundary=" + BOUNDARY);
    }

    /**
     * Each call adds another email field and another file part; the stream is read to its end but
     * not closed here.
     */
    public void addPart(String email, String name, String fileName, InputStream in) {
        try {
            write("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"email\"\r\n\r\n" + email + "\r\n");
            write("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\""
                    + fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                mParts.write(buffer, 0, n);
            }
            // The CRLF ends the file data before the next boundary.
            write("\r\n");
        } catch (IOException e) {
            Log.e(TAG, "addPart", e);
        }
    }

    private void write(String text) throws IOException {
        mParts.write(text.getBytes("UTF-8"));
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public long getContentLength() {
        // Matches writeTo and getContent byte for byte: the parts plus the closing boundary.
        return mParts.size() + END.length;
    }

    @Override
    public InputStream getContent() {
        return new SequenceInputStream(new ByteArrayInputStream(mParts.toByteArray()), new ByteArrayInputStream(END));
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        mParts.writeTo(out);
        out.write(END);
    }

    @Override
    public boolean isStreaming() {
        // Not streamed: the whole content is in memory.
        return false;
    }
}
