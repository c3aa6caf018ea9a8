/*
 * Stand-in for JAI's com.sun.media.jai.codec.TIFFDecodeParam, which no package registry serves.
 * The program passes it with default settings only, so it carries none.
 */
package com.sun.media.jai.codec;

public class TIFFDecodeParam {
}
