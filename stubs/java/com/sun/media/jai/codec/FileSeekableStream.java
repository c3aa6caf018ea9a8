/*
 * Stand-in for JAI's com.sun.media.jai.codec.FileSeekableStream, which no package registry
 * serves: a seekable stream over a file, read through RandomAccessFile.
 */
package com.sun.media.jai.codec;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileSeekableStream extends SeekableStream {

    private RandomAccessFile file;

    public FileSeekableStream(File file) throws IOException {
        this.file = new RandomAccessFile(file, "r");
    }

    public int read() throws IOException {
        return file.read();
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return file.read(b, off, len);
    }

    public void seek(long pos) throws IOException {
        file.seek(pos);
    }

    public long getFilePointer() throws IOException {
        return file.getFilePointer();
    }

    public boolean canSeekBackwards() {
        return true;
    }

    public void close() throws IOException {
        file.close();
    }
}
