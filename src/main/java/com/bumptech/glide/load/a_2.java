/*
 * Asks an ordered list of image header parsers for an image's orientation or type, and returns the
 * first answer that is not unknown (-1 or UNKNOWN). Each public entry point wraps its source in a
 * small reader callback that gives one parser the data. For streams and file descriptors, the
 * callback then puts the source back at its start, so the next parser sees the same bytes. The two
 * private loops walk the parsers in list order and stop at the first known result.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

public final class a_2 {

    // Reads an orientation with a single parser; -1 means unknown
    private interface OrientationReader {
        int getOrientation(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    // Reads an image type with a single parser
    private interface TypeReader {
        ImageHeaderParser.ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    /**
     * A null stream gives -1 without consulting any parser; an empty parser list also gives -1.
     */
    public static int getOrientation(List<ImageHeaderParser> parsers, final InputStream is, final ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return -1;
        }
        InputStream is2 = is;
        // A stream that cannot mark is wrapped in a pooled buffered stream, so the mark and reset
        // below work for every source.
        if (!is2.markSupported()) {
            is2 = new RecyclableBufferedInputStream(is2, byteArrayPool);
        }
        final InputStream finalIs = is2;
        // Mark so that every parser can reset to the start of the stream
        finalIs.mark(5242880);
        return getOrientationInternal(parsers, new OrientationReader() {
            @Override
            public int getOrientation(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getOrientation(finalIs, byteArrayPool);
                } finally {
                    // Reset in finally returns the stream to the mark after each parser, whether
                    // it answered or threw.
                    finalIs.reset();
                }
            }
        });
    }

    /**
     * Same mark-and-reset scheme as the stream orientation lookup, but asks for the image type; a
     * null stream gives UNKNOWN.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, final InputStream is, final ArrayPool byteArrayPool) throws IOException {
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
        return getTypeInternal(parsers, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getType(finalIs);
                } finally {
                    finalIs.reset();
                }
            }
        });
    }

    /**
     * The buffer is handed to each parser as it is; nothing here rewinds it between parsers.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, final ByteBuffer buffer) throws IOException {
        if (buffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return getTypeInternal(parsers, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException {
                return parser.getType(buffer);
            }
        });
    }

    /**
     * Example: with parsers [A gives UNKNOWN, B gives JPEG, C], the result is JPEG and C is never
     * called. An exception from any parser propagates and ends the loop.
     */
    private static ImageHeaderParser.ImageType getTypeInternal(List<ImageHeaderParser> parsers, TypeReader reader) throws IOException {
        int size = parsers.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser.ImageType type = reader.getType(parsers.get(i));
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Each parser gets a fresh buffered FileInputStream over the rewound descriptor instead of
     * sharing one stream.
     */
    public static int getOrientation(List<ImageHeaderParser> parsers, final ParcelFileDescriptorRewinder descriptorSource, final ArrayPool byteArrayPool) throws IOException {
        return getOrientationInternal(parsers, new OrientationReader() {
            @Override
            public int getOrientation(ImageHeaderParser parser) throws IOException {
                InputStream is = null;
                try {
                    is = new RecyclableBufferedInputStream(new FileInputStream(descriptorSource.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    return parser.getOrientation(is, byteArrayPool);
                } finally {
                    // Close errors are swallowed so they cannot replace the parser's result or its
                    // exception.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException tempIgnored) {
                            // Ignored.
                        }
                    }
                    // Rewinds once more after closing, leaving the descriptor at its start for the
                    // next parser or later use.
                    descriptorSource.rewindAndGet();
                }
            }
        });
    }

    /**
     * Mirrors the type loop, with -1 standing for unknown: the first parser that returns anything
     * other than -1 wins.
     */
    private static int getOrientationInternal(List<ImageHeaderParser> parsers, OrientationReader reader) throws IOException {
        int size = parsers.size();
        for (int i = 0; i < size; i++) {
            int orientation = reader.getOrientation(parsers.get(i));
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }

    /**
     * Type counterpart of the descriptor orientation lookup, with the same per-parser open, close
     * and rewind.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, final ParcelFileDescriptorRewinder descriptorSource, final ArrayPool byteArrayPool) throws IOException {
        return getTypeInternal(parsers, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException {
                InputStream is = null;
                try {
                    is = new RecyclableBufferedInputStream(new FileInputStream(descriptorSource.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    return parser.getType(is);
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
