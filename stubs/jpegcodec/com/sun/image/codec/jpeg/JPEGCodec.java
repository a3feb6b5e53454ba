/*
 * Stand-in for the JDK's former com.sun.image.codec.jpeg.JPEGCodec (removed after Java 6).
 * Only the member the project calls; the decoding is handed on to javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.io.InputStream;

public class JPEGCodec {

    public static JPEGImageDecoder createJPEGDecoder(InputStream in) {
        return new JPEGImageDecoder(in);
    }
}
