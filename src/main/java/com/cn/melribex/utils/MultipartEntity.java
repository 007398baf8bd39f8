package com.cn.melribex.utils;
// SKELETON: compiles only; issue 7 replaces it.

import org.apache.http.entity.AbstractHttpEntity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class MultipartEntity extends AbstractHttpEntity {
    public void addPart(String email, String name, String fileName, InputStream in) {}
    @Override public boolean isRepeatable() { return false; }
    @Override public long getContentLength() { return 0; }
    @Override public InputStream getContent() { return new ByteArrayInputStream(new byte[0]); }
    @Override public void writeTo(OutputStream out) {}
    @Override public boolean isStreaming() { return false; }
}
