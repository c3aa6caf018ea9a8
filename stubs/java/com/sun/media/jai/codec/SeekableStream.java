/*
 * Stand-in for JAI's com.sun.media.jai.codec.SeekableStream, which no package registry serves:
 * an input stream that can be repositioned. Only the members this program calls.
 */
package com.sun.media.jai.codec;

import java.io.IOException;
import java.io.InputStream;

public abstract class SeekableStream extends InputStream {

    /** Moves the read position to the given byte offset from the start. */
    public abstract void seek(long pos) throws IOException;

    /** The current byte offset from the start. */
    public abstract long getFilePointer() throws IOException;

    public boolean canSeekBackwards() {
        return false;
    }
}
