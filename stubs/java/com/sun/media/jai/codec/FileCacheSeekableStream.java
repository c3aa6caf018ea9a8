/*
 * Stand-in for JAI's com.sun.media.jai.codec.FileCacheSeekableStream, which no package registry
 * serves: makes any input stream seekable. This replacement caches the bytes in memory rather
 * than in a temporary file.
 */
package com.sun.media.jai.codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileCacheSeekableStream extends SeekableStream {

    private byte[] data;
    private int pos = 0;

    public FileCacheSeekableStream(InputStream stream) throws IOException {
        ByteArrayOutputStream cache = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read = stream.read(buffer); read != -1; read = stream.read(buffer)) {
            cache.write(buffer, 0, read);
        }
        data = cache.toByteArray();
    }

    public int read() {
        return pos < data.length ? (data[pos++] & 0xff) : -1;
    }

    public int read(byte[] b, int off, int len) {
        if (pos >= data.length) {
            return -1;
        }
        len = Math.min(len, data.length - pos);
        System.arraycopy(data, pos, b, off, len);
        pos += len;
        return len;
    }

    public void seek(long pos) {
        this.pos = (int) pos;
    }

    public long getFilePointer() {
        return pos;
    }

    public boolean canSeekBackwards() {
        return true;
    }
}
