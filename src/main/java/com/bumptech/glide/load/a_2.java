package com.bumptech.glide.load;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

/**
 * Helpers that ask each header parser in list order and return the first known answer.
 */
public final class a_2 {

    // Reads an orientation with a single parser; -1 means unknown
    private interface f_2 {
        int a(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    // Reads an image type with a single parser
    private interface g_2 {
        ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    public static int a(List<ImageHeaderParser> parsers, final InputStream is, final ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return -1;
        }
        // Streams without mark support are wrapped, because each parser needs reset() to start
        // again from the beginning.
        InputStream is2 = is;
        if (!is2.markSupported()) {
            is2 = new RecyclableBufferedInputStream(is2, byteArrayPool);
        }
        // The read limit is 5242880 bytes (5 × 1024 × 1024). If a parser reads past it, the mark
        // may no longer be valid for reset().
        final InputStream finalIs = is2;
        // Mark so that every parser can reset to the start of the stream
        finalIs.mark(5242880);
        return c(parsers, new f_2() {
            @Override
            public int a(ImageHeaderParser parser) throws IOException {
                try {
                    int orientation = parser.getOrientation(finalIs, byteArrayPool);
                    return orientation;
                } finally {
                    finalIs.reset();
                }
            }
        });
    }

    public static ImageHeaderParser.ImageType d(List<ImageHeaderParser> parsers, final InputStream is, final ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        InputStream is2 = is;
        if (!is2.markSupported()) {
            is2 = new RecyclableBufferedInputStream(is2, byteArrayPool);
        }
        final InputStream finalIs = is2;
        // Mark so that every parser can reset to the start of the stream
        finalIs.mark(5242880);
        return g(parsers, new g_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                try {
                    ImageHeaderParser.ImageType type = parser.getType(finalIs);
                    return type;
                } finally {
                    finalIs.reset();
                }
            }
        });
    }

    /**
     * A null buffer gives UNKNOWN without asking any parser.
     */
    public static ImageHeaderParser.ImageType e(List<ImageHeaderParser> parsers, final ByteBuffer buffer) throws IOException {
        if (buffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return g(parsers, new g_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                return parser.getType(buffer);
            }
        });
    }

    /**
     * The first type other than UNKNOWN wins. An empty list, or all parsers answering UNKNOWN,
     * gives UNKNOWN.
     */
    private static ImageHeaderParser.ImageType g(List<ImageHeaderParser> parsers, g_2 reader) throws IOException {
        int size = parsers.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser.ImageType type = reader.a(parsers.get(i));
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Each parser gets a fresh buffered stream over the descriptor, rewound first. The descriptor
     * is rewound again afterwards so the next parser and the caller start at the beginning.
     */
    public static int b(List<ImageHeaderParser> parsers, final ParcelFileDescriptorRewinder descriptorSource, final ArrayPool byteArrayPool) throws IOException {
        return c(parsers, new f_2() {
            @Override
            public int a(ImageHeaderParser parser) throws IOException {
                InputStream is = null;
                try {
                    is = new RecyclableBufferedInputStream(new FileInputStream(descriptorSource.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    int orientation = parser.getOrientation(is, byteArrayPool);
                    return orientation;
                } finally {
                    // A failure while closing is ignored so it cannot replace the parser's result.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException tempIgnored) {
                            // Ignored.
                        }
                    }
                    descriptorSource.rewindAndGet();
                }
            }
        });
    }

    /**
     * The first orientation other than -1 wins. An empty list, or all parsers answering -1, gives
     * -1.
     */
    private static int c(List<ImageHeaderParser> parsers, f_2 reader) throws IOException {
        int size = parsers.size();
        for (int i = 0; i < size; i++) {
            int orientation = reader.a(parsers.get(i));
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }

    public static ImageHeaderParser.ImageType f(List<ImageHeaderParser> parsers, final ParcelFileDescriptorRewinder descriptorSource, final ArrayPool byteArrayPool) throws IOException {
        return g(parsers, new g_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                InputStream is = null;
                try {
                    is = new RecyclableBufferedInputStream(new FileInputStream(descriptorSource.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    ImageHeaderParser.ImageType type = parser.getType(is);
                    return type;
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException tempIgnored) {
                            // Ignored.
                        }
                    }
                    descriptorSource.rewindAndGet();
                }
            }
        });
    }
}
