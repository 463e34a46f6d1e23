package pr.image.bmp;

import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.PixelGrabber;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import pr.image.ImageSaver;

/**
 * Writes a grabbed image as an uncompressed 24-bit bitmap. Pixels are captured once, in the
 * constructor.
 */
public class BitmapImageSaver implements ImageSaver {
	
    private static final int BUFFER_SIZE = 8192;
    private static final String BITMAP_HEADER = "BM";
    
    private Image theImage;
    private int theWidth;
    private int theHeight;
    private int[] pixels;

    /**
     * constructor 
     * @param src the src for the image rendering 
     * @param w the image's width (in pixels)
     * @param h the image's height (in pixels)
     */
    public BitmapImageSaver(Image src, int w, int h) throws InterruptedException {
        theImage = src;
        theWidth = w;
        theHeight = h;
        // Pixels are copied here, so later changes to the source image do not reach writeFile.
        readImage();
    }

    private void readImage() throws InterruptedException {
        pixels = new int[theWidth * theHeight];
        PixelGrabber pg = new PixelGrabber(theImage, 0, 0, 
                                           theWidth, theHeight, 
                                           pixels, 0, theWidth);
        // Blocks until the pixels are delivered; may throw InterruptedException, as does an image
        // that fails to load or aborts.
        if (!pg.grabPixels()) {
            throw new InterruptedException("Image pixels could not be grabbed");
        }
        ColorModel cm = pg.getColorModel();
        /* change all the pixels to have the most appropriate colormodel. 
         * We need to translate according to the default colormodel
         * in order to be able to access the individual parts of the pixel 
         */
        for (int i = 0; i < pixels.length; i++) {
            int r = cm.getRed(pixels[i]);
            int g = cm.getGreen(pixels[i]);
            int b = cm.getBlue(pixels[i]);
            int a = cm.getAlpha(pixels[i]);
            // Packs alpha in the low byte and blue in the high byte, e.g. r=0x12, g=0x34, b=0x56,
            // a=0xFF gives 0x563412FF. writeFile relies on this layout.
            pixels[i] = a | (r << 8) | (g << 16) | (b << 24);
        }
    }

    public void writeFile(String fn) throws IOException {
		File oldfile = new File(fn);
	
		// A failed delete is ignored, and the stream below then overwrites the file.
		if (oldfile.exists()) oldfile.delete();
		
        FileOutputStream out = new FileOutputStream(fn);
        DataOutputStream dos = new DataOutputStream(
                                 new BufferedOutputStream(out, BUFFER_SIZE));
        try {
            // DataOutputStream writes big-endian, so every multi-byte field passes through convInt or
            // convShort to land little-endian.
            dos.writeBytes(BITMAP_HEADER);             // bitmap header
            dos.writeInt(convInt(54 + (3 * theWidth + 3) / 4 * 4 * theHeight));  // file length: headers + padded rows
            dos.writeInt(convInt(0));                  // reserved
            // 54 = 14-byte file header + 40-byte info header, which is where pixel rows begin.
            dos.writeInt(convInt(54));                 // offset to data
            dos.writeInt(convInt(40));                 // header length
            dos.writeInt(convInt(theWidth));           // image width
            dos.writeInt(convInt(theHeight));          // image height
            dos.writeShort(convShort((short) 1));      // video planes
            dos.writeShort(convShort((short) 24));     // bits per pixel
            dos.writeInt(convInt(0));                  // compression flag
            dos.writeInt(convInt((3 * theWidth + 3) / 4 * 4 * theHeight));  // image length: rows of 3 bytes a pixel, padded to 4
            dos.writeInt(convInt(0));                  // x pixels per meter
            dos.writeInt(convInt(0));                  // y pixels per meter
            dos.writeInt(convInt(0));                  // colours used
            dos.writeInt(convInt(0));                  // colours important

			/* Bytes in each line must be multiple of four!! */
			int padBytes;
			// Example: width 5 gives 15 row bytes, and 15 % 4 = 3, so one pad byte.
			if(((3*theWidth) % 4) == 0){
				padBytes = 0;
			}else{
				padBytes = 4 - (((3*theWidth) % 4));
			}

			// Rows are written from the last stored row upward, because bitmap rows run bottom to top.
			for (int i = pixels.length-theWidth;  i >= 0; i -= theWidth){
				for (int j = 0; j < theWidth; j++){
						int pixel = pixels[i + j];
						// writeByte keeps only the low eight bits, so each shift selects one packed
						// channel.
						dos.writeByte(pixel >>> 24); // blue
						dos.writeByte(pixel >>> 16); // green
						dos.writeByte(pixel >>> 8);  // red
				}
				for (int k = 0 ; k < padBytes ; k++){	
					dos.writeByte( 0);
				}
			}	    
        } finally {
			// Closing flushes the buffered output to the file.
			dos.close();
        }
	}
    public static int unsignShort(short x)
    {
    	// Maps a signed short to 0..65535, e.g. -1 becomes 65535.
    	if (x < 0)
    		return 65536 + x;
    	else
    		return x;
	}
    /**
     * Swaps the two bytes of a 16-bit value, e.g. 24 (0x0018) becomes 0x1800.
     */
    public static int convShort(short a)
    {
    	int y = unsignShort(a);
        return ((y % 256) << 8) + (y/256);
    }
    /**
     * Reverses byte order, e.g. 54 (0x00000036) becomes 0x36000000, so writeInt emits 36 00 00 00.
     */
    private static int convInt(int a)
    {
    	return ( ((a&0xFF)<<24) + (((a>>8)&0xFF)<<16) + (((a>>16)&0xFF)<<8) + ((a>>24)&0xFF) );
	}
}
