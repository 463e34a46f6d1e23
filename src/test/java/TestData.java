/*
 * Builds in-memory images from ARGB arrays and reads their pixels back, and writes the test input
 * files: OGF files through OGFImageSaver and hand-assembled BMP bytes, which le lays out
 * little-endian and write stores to disk.
 */
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import pr.image.ogf.OGFImageSaver;

/**
 * Makes the files the tests read, and reads pixels back.
 */
class TestData {
    /**
     * Fully opaque ARGB primaries.
     */
    static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF;

    static Image image(int w, int h, int[] argb) {
        return Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(w, h, argb, 0, w));
    }

    static int[] pixels(Image im, int w, int h) throws InterruptedException {
        int[] p = new int[w * h];
        // grabPixels blocks until the whole w by h area is in p, row by row with a scan of w, in
        // default ARGB.
        new PixelGrabber(im, 0, 0, w, h, p, 0, w).grabPixels();
        return p;
    }

    /** An OGF file of w x h with one level for each colour, each level filled with its colour. */
    static File ogf(File f, int w, int h, int... colours) throws Exception {
        Image[] levels = new Image[colours.length];
        for (int i = 0; i < colours.length; i++) {
            // Level i halves the size i times: 8 by 8 with three colours gives 8x8, 4x4 and 2x2.
            int[] p = new int[(w >> i) * (h >> i)];
            java.util.Arrays.fill(p, colours[i]);
            levels[i] = image(w >> i, h >> i, p);
        }
        new OGFImageSaver(levels, w, h).writeFile(f.getPath());
        return f;
    }

    /** An uncompressed 1, 4 or 8-bit Windows bitmap, rows top to bottom in index. */
    static File bmp(File f, int bits, int w, int h, int[] palette, int[] index) throws IOException {
        // Rows pad to whole 4-byte words: 4 bits by 3 pixels is 12 bits, (12+31)/32*4 = 4 bytes.
        int row = (bits * w + 31) / 32 * 4;
        // 14-byte file header plus 40-byte info header, then 2^bits palette entries of 4 bytes; 8
        // bits gives 54+1024 = 1078.
        int start = 54 + 4 * (1 << bits);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('B');
        out.write('M');
        le(out, start + row * h, 4);
        le(out, 0, 4);
        le(out, start, 4);
        le(out, 40, 4);
        le(out, w, 4);
        // A positive height means rows are stored bottom up, hence the loop below runs from h-1
        // down.
        le(out, h, 4);
        le(out, 1, 2);
        le(out, bits, 2);
        // Compression 0 and the remaining five header fields zero.
        for (int i = 0; i < 6; i++) le(out, 0, 4);
        // Each 0x00RRGGBB entry is written low byte first, landing as B, G, R, 0.
        for (int i = 0; i < (1 << bits); i++) le(out, i < palette.length ? palette[i] : 0, 4);
        for (int y = h - 1; y >= 0; y--) {
            byte[] line = new byte[row];
            for (int x = 0; x < w; x++) {
                int bit = x * bits;
                // The leftmost pixel goes into the high bits: with 1 bit at x=3 the shift is 8-1-3
                // = 4.
                line[bit / 8] |= index[y * w + x] << (8 - bits - bit % 8);
            }
            out.write(line);
        }
        return write(f, out.toByteArray());
    }

    static void le(ByteArrayOutputStream out, int value, int bytes) {
        // Low byte first; ByteArrayOutputStream.write keeps only the low 8 bits of each shifted
        // value.
        for (int i = 0; i < bytes; i++) out.write(value >> (8 * i));
    }

    static File write(File f, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        return f;
    }
}
