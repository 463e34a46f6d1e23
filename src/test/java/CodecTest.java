/*
 * Writes images with each saver into a temporary folder and reads them back, both as raw bytes and
 * through the matching image source, comparing pixels with the TestData helpers. Broken files are
 * made in two ways: by patching one header field of a good file, or by writing a Targa header by
 * hand with the targa helper. Each expected exception message is checked word for word. The only
 * state the tests share is the temporary folder, which JUnit makes fresh for every test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pr.image.bmp.BitmapFormatException;
import pr.image.bmp.BitmapImageSaver;
import pr.image.bmp.BitmapImageSource;
import pr.image.ogf.OGFFormatException;
import pr.image.ogf.OGFImageSaver;
import pr.image.ogf.OGFImageSource;
import pr.image.targa.TargaFormatException;
import pr.image.targa.TargaImageSaver;
import pr.image.targa.TargaImageSource;

/**
 * The OGF, bitmap and Targa readers and writers, and their format errors.
 */
public class CodecTest {
    /**
     * JUnit creates and deletes this folder around each test, so tests can reuse names such as
     * "t.tga" without clashing.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String path(String name) {
        return new File(tmp.getRoot(), name).getPath();
    }

    /** 32 x 16 of one colour but for a transparent first pixel and a blue last one. */
    private static int[] picture() {
        // 32 x 16 gives 512 pixels, all red except the two set below.
        int[] p = new int[32 * 16];
        java.util.Arrays.fill(p, TestData.RED);
        // Alpha 0 makes pixel 0 transparent, so the readers must keep it apart from the red that
        // follows it.
        p[0] = 0x00FFFFFF;
        // A distinct last pixel shows whether the rows came back in the right order and to the
        // very end.
        p[p.length - 1] = TestData.BLUE;
        return p;
    }

    @Test
    public void ogfRoundTripsThroughFileStreamAndUrlWithRunsOver250() throws Exception {
        int[] level0 = picture();
        int[] level1 = new int[16 * 8];
        java.util.Arrays.fill(level1, TestData.GREEN);
        new OGFImageSaver(new java.awt.Image[] { TestData.image(32, 16, level0), TestData.image(16, 8, level1) }, 32, 16)
                .writeFile(path("x.ogf"));
        byte[] data = Files.readAllBytes(new File(path("x.ogf")).toPath());
        // after 25 header bytes: the lone transparent pixel (count 0), then red in runs of 250 at most
        assertEquals(0, data[25]);
        // The byte is signed, so without the mask a count of 250 would read as -6; the 511 red
        // pixels need runs of 250, 250 and 11.
        assertEquals(250, data[28] & 0xFF);

        // A path, a stream and a URL must give the same result; the stream has no file name, so
        // "x.ogf" has to come from the file's own data.
        OGFImageSource[] sources = { new OGFImageSource(path("x.ogf")), new OGFImageSource(new ByteArrayInputStream(data)),
                new OGFImageSource(new File(path("x.ogf")).toURI().toURL()) };
        for (int i = 0; i < sources.length; i++) {
            assertEquals("x.ogf", sources[i].getInternalName());
            assertEquals(2, sources[i].getNumMipMapLevels());
            assertEquals(8, sources[i].getMipMapHeight(1));
            assertArrayEquals(level0, TestData.pixels(sources[i].getImage(0), 32, 16));
            assertArrayEquals(level1, TestData.pixels(sources[i].getImage(1), 16, 8));
        }
    }

    @Test
    public void ogfRejectsABadHeaderAndARunPastTheLevel() throws Exception {
        // A hand-built header for a small image; the bad copy differs only at index 2, which the
        // reader must reject.
        byte[] head = { 0, 0, 0x7a, 'a', 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 1, 0, 0x20, 0x28 };
        byte[] bad = head.clone();
        bad[2] = 0x7b;
        try {
            new OGFImageSource(new ByteArrayInputStream(bad));
            fail();
        } catch (OGFFormatException e) {
            assertEquals("Bad header", e.getMessage());
        }
        ByteArrayOutputStream run = new ByteArrayOutputStream();
        run.write(head);
        // These three bytes form one run that the reader must find longer than the level it fills.
        run.write(new byte[] { 3, 0x1f, (byte) 0x80 });
        try {
            new OGFImageSource(new ByteArrayInputStream(run.toByteArray()));
            fail();
        } catch (IOException e) {
            assertEquals("Run length exceeds image size", e.getMessage());
        }
    }

    @Test
    public void bitmapSaverWritesTrueLengthsAndReadsBack() throws Exception {
        int[] p = new int[5 * 3];
        // Each pixel is opaque and distinct; the largest is 14 * 0x0A0B0C = 0x8C9AA8, which stays
        // below the alpha byte.
        for (int i = 0; i < p.length; i++) p[i] = 0xFF000000 | i * 0x0A0B0C;
        new BitmapImageSaver(TestData.image(5, 3, p), 5, 3).writeFile(path("p.bmp"));
        byte[] data = Files.readAllBytes(new File(path("p.bmp")).toPath());
        ByteBuffer header = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        // Offset 2 of a BMP header holds the whole file size, which must match the bytes written.
        assertEquals(data.length, header.getInt(2));
        // Offset 34 holds the image data size: 5 pixels * 3 bytes = 15 bytes per row, padded to
        // 16, times 3 rows = 48.
        assertEquals(16 * 3, header.getInt(34));
        assertArrayEquals(p, TestData.pixels(new BitmapImageSource(path("p.bmp")).getImage(), 5, 3));
    }

    @Test
    public void bitmapReadsOneFourAndEightBitPalettes() throws Exception {
        int[] palette = new int[256];
        // The mask keeps entries to 24 bits; for i = 255 the product is 0x010100FD, and the mask
        // leaves 0x0100FD.
        for (int i = 0; i < palette.length; i++) palette[i] = i * 0x010203 & 0xFFFFFF;
        int[] bits = { 1, 4, 8 };
        for (int b = 0; b < bits.length; b++) {
            int[] index = new int[9 * 2];
            // The modulo keeps every index inside the palette. A row 9 pixels wide fills 2 bytes
            // at 1 bit and 5 bytes at 4 bits, so partial bytes at the row ends get read.
            for (int i = 0; i < index.length; i++) index[i] = (i * 7) % (1 << bits[b]);
            TestData.bmp(new File(path("i.bmp")), bits[b], 9, 2, palette, index);
            int[] read = TestData.pixels(new BitmapImageSource(path("i.bmp")).getImage(), 9, 2);
            // The reader must return the palette colour as opaque.
            for (int i = 0; i < index.length; i++) assertEquals(bits[b] + " bits, pixel " + i, 0xFF000000 | palette[index[i]], read[i]);
        }
    }

    @Test
    public void bitmapRejectsBadHeadersCompressionDepthsAndSizes() throws Exception {
        // A valid 8-bit 2 x 2 file with an empty palette, which each case below breaks in exactly
        // one field.
        File f = TestData.bmp(new File(path("b.bmp")), 8, 2, 2, new int[0], new int[4]);
        byte[] good = Files.readAllBytes(f.toPath());
        String[] expected = { "Invalid Bitmap Header", "Cannot read compressed bitmaps", "Pixel depth of 16 bpp not supported!",
                "Invalid bitmap dimensions 2x100000" };
        // Each pair is an offset and a little-endian int to write there: signature at 0,
        // compression at 30, bit count at 28, height at 22.
        int[][] change = { { 0, 'X' }, { 30, 1 }, { 28, 16 }, { 22, 100000 } };
        for (int i = 0; i < change.length; i++) {
            // Cloning the good bytes each time means only one field is wrong per case.
            byte[] data = good.clone();
            ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).putInt(change[i][0], change[i][1]);
            TestData.write(f, data);
            try {
                new BitmapImageSource(f.getPath());
                fail(expected[i]);
            } catch (BitmapFormatException e) {
                assertEquals(expected[i], e.getMessage());
            }
        }
    }

    @Test
    public void targaSaverWrites32And24And16BitsThatReadBack() throws Exception {
        int[] p = picture();
        TargaImageSaver saver = new TargaImageSaver(TestData.image(32, 16, p), 32, 16);
        int[] format = { TargaImageSaver.FORMAT_32BPP, TargaImageSaver.FORMAT_24BPP, TargaImageSaver.FORMAT_16BPP };
        int[] bytes = { 4, 3, 2 };
        for (int i = 0; i < format.length; i++) {
            // The same saver writes every format over the same file.
            saver.writeFile(path("t.tga"), format[i]);
            // An 18-byte header plus bytes per pixel times 512 pixels; at 16 bpp that is 18 + 1024
            // = 1042.
            assertEquals(18 + bytes[i] * 32 * 16, new File(path("t.tga")).length());
            int[] read = TestData.pixels(new TargaImageSource(path("t.tga"), true).getImage(), 32, 16);
            // Only the 24 bpp file (i == 1) brings the transparent first pixel back as opaque; the
            // test expects the 32 and 16 bpp files to keep alpha 0.
            assertEquals(i == 1 ? 255 : 0, read[0] >>> 24);
            assertEquals(TestData.RED, read[1]);
            assertEquals(TestData.BLUE, read[read.length - 1]);
        }
        try {
            // 3 is not one of the format constants used above, and it must be refused.
            saver.writeFile(path("t.tga"), 3);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Invalid format!", e.getMessage());
        }
    }

    @Test
    public void saversRefuseAnImageThatFailsToLoad() throws Exception {
        // Bytes that are not image data, so the image never loads; both savers are expected to
        // throw InterruptedException.
        java.awt.Image broken = java.awt.Toolkit.getDefaultToolkit().createImage("not an image".getBytes());
        try {
            new OGFImageSaver(new java.awt.Image[] { broken }, 4, 4);
            fail();
        } catch (InterruptedException e) {
        }
        try {
            new BitmapImageSaver(broken, 4, 4);
            fail();
        } catch (InterruptedException e) {
        }
    }

    /** An uncompressed Targa header, then the given bytes. */
    private File targa(String name, int cmType, int type, int cmLength, int cmBits, int bits, int w, int h, byte[] rest) throws IOException {
        // Follows the Targa header layout: colour-map type at byte 1, image type at 2, map length
        // little-endian at 5 and 6, entry bits at 7, width at 12, height at 14, depth at 16, and
        // 0x20 for top-left origin. Width and height take only the low byte, so they must be at
        // most 255.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] { 0, (byte) cmType, (byte) type, 0, 0, (byte) cmLength, (byte) (cmLength >> 8), (byte) cmBits,
                0, 0, 0, 0, (byte) w, 0, (byte) h, 0, (byte) bits, 0x20 });
        out.write(rest);
        return TestData.write(new File(path(name)), out.toByteArray());
    }

    @Test
    public void targaReadsColourMapsWith32BitEntries() throws Exception {
        // Two 4-byte colour-map entries, then the four pixel indexes 0, 1, 1, 0.
        byte[] rest = { 0, 0, (byte) 255, (byte) 255, (byte) 255, 0, 0, 0, 0, 1, 1, 0 };
        File f = targa("c.tga", 1, 1, 2, 32, 8, 2, 2, rest);
        int[] read = TestData.pixels(new TargaImageSource(f.getPath(), true).getImage(), 2, 2);
        assertArrayEquals(new int[] { TestData.RED, 0x000000FF, 0x000000FF, TestData.RED }, read);
        // With only the path, the second entry comes back as TestData.BLUE rather than with its
        // stored alpha of 0.
        read = TestData.pixels(new TargaImageSource(f.getPath()).getImage(), 2, 2);
        assertEquals(TestData.BLUE, read[1]);
    }

    @Test
    public void targaRejectsUnsupportedTypesAndDepths() throws Exception {
        String[] expected = { "Cannot read targa image type", "Invalid number of bits in image data!", "Invalid number of bits in color map!" };
        // In order: image type 10, an 8-bit depth for a true-colour image, and 8-bit colour-map
        // entries; each must fail with its own message.
        File[] files = { targa("rle.tga", 0, 10, 0, 0, 24, 1, 1, new byte[3]), targa("8.tga", 0, 2, 0, 0, 8, 1, 1, new byte[1]),
                targa("map8.tga", 1, 1, 1, 8, 8, 1, 1, new byte[2]) };
        for (int i = 0; i < files.length; i++) {
            try {
                new TargaImageSource(files[i].getPath());
                fail(expected[i]);
            } catch (TargaFormatException e) {
                assertEquals(expected[i], e.getMessage());
            }
        }
    }
}
