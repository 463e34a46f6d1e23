/*
 * Reads an uncompressed bitmap file into memory and turns it into an AWT image. The constructor
 * calls readFile, which checks the signature, parses the little-endian header through convShort
 * and convInt, and rejects compressed, negative-size or oversized images. It then fills pixels
 * with ARGB values for 24 bits per pixel, or with palette indices plus the reds, greens and blues
 * palette for 8, 4 or 1 bit. getImage wraps those fields in a MemoryImageSource, so it only works
 * after a successful read.
 */
package pr.image.bmp;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BitmapImageSource {
   
    private static final int BUFFER_SIZE = 4096;
    private static final byte[] BITMAP_HEADER = { 0x42, 0x4D };
    private static final int BITMAP_WIN30 = 0;
    private static final int BITMAP_OS2   = 1;
    private static final int BITMAP_FILE_HEADER_SIZE = 14;
    
    private String bitmapFile;
    private int width;
    private int height;
    /**
     * Zero bytes that end each file row so that its length is a multiple of four.
     */
    private int padBytes;
    private int bits;
    /**
     * Chosen by the info header length; it only decides whether palette entries carry a fourth
     * byte.
     */
    private int type;
    /**
     * Row-major with the top row first: ARGB values for 24-bit images and palette indices
     * otherwise.
     */
    private int[] pixels;
    /**
     * Filled only for depths 1, 4 and 8; they stay null for 24-bit images.
     */
    private byte [] reds, greens, blues;
    
    public BitmapImageSource(String bmpFile) 
    	throws IOException, FileNotFoundException, BitmapFormatException { 
        bitmapFile = bmpFile;
        readFile();
    }

    protected void readFile() 
		throws IOException, FileNotFoundException, BitmapFormatException {
        FileInputStream in = new FileInputStream(bitmapFile);
        BufferedInputStream bin = new BufferedInputStream(in, BUFFER_SIZE);
        DataInputStream dis = new DataInputStream(bin);

        try {
            // Marks the file start so that each reset returns to byte zero, which makes the later
            // skipBytes offsets absolute file positions.
            dis.mark(2048);
            /*
             * Check the two bytes that each and every bitmap should have: 
             * 0x42 0x4D
             */
            byte[] check = new byte[2];
            dis.readFully(check);
			checkHeader(check);
            /*
             * Skip the bitmap file size and the reserved fields
             */
			dis.skipBytes(8);

            /*
             * Read the data offset and header length, then the image width and 
             * height (which, depending on whether we deal with a OS/2 or 
             * MS Windows 3.0 bitmap is an int or a short)
             */
            int start = convInt(dis.readInt());
            // A 12-byte info header selects the OS/2 layout with 16-bit sizes; any other length is
            // read as the Windows layout with 32-bit sizes.
            int hLen = convInt(dis.readInt());
            if (hLen == 12) {
                type = BITMAP_OS2;
                width = convShort(dis.readShort());
                height = convShort(dis.readShort());
				dis.skipBytes(2);
    			bits   = convShort(dis.readShort());  // pixel depth
            } 
            else { 
                type = BITMAP_WIN30;
                width = convInt(dis.readInt());
                height = convInt(dis.readInt());
				// Skips the planes field that sits between the size and the depth.
				dis.skipBytes(2);
    			bits   = convShort(dis.readShort());  // pixel depth
				int compr = convInt(dis.readInt());
				if (compr != 0) {
					throw new BitmapFormatException(
								"Cannot read compressed bitmaps");
				}
            }
			// Rewinds to the file start before the palette or the pixel data is located.
			dis.reset();

            /*
             * Following the Microsoft bitmap specs, the widths of 
             * rows of pixels must be a multiple of four bytes
             */
            if (width < 0 || height < 0) {
                throw new BitmapFormatException("Invalid bitmap dimensions "
                                                + width + "x" + height);
            }
            // Computed in long so that width * height cannot overflow before the comparison.
            long pixelCount = (long) width * height;
            // Rounds each row up to whole bytes, without padding; e.g. width 10 at 4 bits gives
            // (40 + 7) / 8 = 5 bytes per row. A total larger than the file is rejected before the
            // array is allocated.
            long dataLength = ((long) bits * width + 7L) / 8L
                              * height;
            if (pixelCount > Integer.MAX_VALUE
                || dataLength > in.getChannel().size()) {
                throw new BitmapFormatException("Invalid bitmap dimensions "
                                                + width + "x" + height);
            }
            pixels = new int[width*height];
            // Bytes per row, fractional for 1 and 4 bits; e.g. width 3 at 4 bits gives 1.5, so
            // padBytes = (int)(4 - 1.5) = 2, and the 2 bytes read plus 2 skipped make a 4-byte
            // row.
            double lnW = bits / 8.0 * width;
            if ((lnW % 4.0)== 0) padBytes = (int) (lnW % 4.0);
            else padBytes = (int) (4 - (lnW % 4.0));
           
            if(bits==24) {
            	// start is the pixel data offset counted from the file start, which is valid
            	// because the stream was just reset.
            	dis.skipBytes(start);
              
                // Rows are stored bottom-up in the file, so the first row read fills the last
                // image row.
                for(int i = height -1; i >= 0; i--) {
                    for(int j = 0; j < width; j++) {
                        int blue = unsignByte(dis.readByte());
                        int green = unsignByte(dis.readByte());
                        int red = unsignByte(dis.readByte());
                        // The file stores blue, green, red, and they are packed here as a fully
                        // opaque ARGB value.
                        int pixel=0xFF000000 | red << 16 | green << 8 | blue;
						pixels[i * width + j] = pixel;
                    }
                    dis.skipBytes(padBytes);
                }
            } 
            else if((bits == 8)) {
                /* read in the colour map information */
                dis.skipBytes(BITMAP_FILE_HEADER_SIZE+hLen);
                // The palette follows the 14-byte file header and the info header, at byte 54 for
                // Windows and 26 for OS/2, and 256 entries are read whatever the header's colour
                // count.
                int numberOfColors = 256;
                reds = new byte[numberOfColors];
                greens = new byte[numberOfColors];
                blues = new byte[numberOfColors];

                for(int i=0; i<numberOfColors; i++) {
                    blues[i] = dis.readByte();
                    greens[i] = dis.readByte();
                    reds[i] = dis.readByte();
                    // Windows palette entries have a trailing unused byte; OS/2 entries have three
                    // bytes.
                    if (type != BITMAP_OS2) dis.skipBytes(1);
                }
                // The position after the palette need not be the pixel offset, so the stream
                // rewinds and jumps to start.
                dis.reset();
                dis.skipBytes(start);

                for(int i = height - 1; i >= 0; i--) {
                    for(int j = 0; j < width; j++) {
						// One byte per pixel, kept as a palette index.
						int pixel = unsignByte(dis.readByte());
						pixels[i * width + j] = pixel;
                    }
                    dis.skipBytes(padBytes);
                }
            }
            else if (bits==4){
                // The palette is at the same place as in the 8-bit case, with 16 entries.
                dis.skipBytes(BITMAP_FILE_HEADER_SIZE+hLen);
                int numberOfColors = 16;
                reds = new byte[numberOfColors];
                greens = new byte[numberOfColors];
                blues = new byte[numberOfColors];
                for(int i=0; i<numberOfColors; i++) {
                    blues[i] = dis.readByte();
                    greens[i] = dis.readByte();
                    reds[i] = dis.readByte();
                    if (type != BITMAP_OS2) dis.skipBytes(1);
                }
                dis.reset();
                dis.skipBytes(start);

                for(int i = height - 1; i >= 0; i--) {
                    for(int j = 0; j < width; j+=2) {
                    	// The high nibble is the left pixel; e.g. 0xA3 gives indices 10 then 3.
                    	// With an odd width, the low nibble of the last byte is dropped by the
                    	// check below.
                    	int bt = unsignByte(dis.readByte());
						pixels[i * width + j] = bt >> 4;
						if ((j+1 < width))
						  pixels[i * width + j + 1] = bt % 16;
                    }
                    dis.skipBytes(padBytes);
                }
            }
            else if((bits == 1)) {
                /* read in the colour map information */
                dis.skipBytes(BITMAP_FILE_HEADER_SIZE+hLen);
                int numberOfColors = 2;
                reds = new byte[numberOfColors];
                greens = new byte[numberOfColors];
                blues = new byte[numberOfColors];

                for(int i=0; i<numberOfColors; i++) {
                    blues[i] = dis.readByte();
                    greens[i] = dis.readByte();
                    reds[i] = dis.readByte();
                    if (type != BITMAP_OS2) dis.skipBytes(1);
                }
                dis.reset();
                dis.skipBytes(start);

                for(int i = height - 1; i >= 0; i--) {
                    for(int j = 0; j < width; j+=8) 
					{
						// Bit 7 is the leftmost pixel; e.g. 0x80 gives index 1 then seven 0s. Bits
						// past the width in a row's last byte are ignored.
						int pixel = unsignByte(dis.readByte());
						/* each byte holds eight pixels, most significant bit first */
						for(int z=0;z<8;z++){
							if((j+z)< width)
								pixels[i * width + j + z] = (pixel &
                                   (1<<(7-z)))>>>(7-z);
						}
					}
                    dis.skipBytes(padBytes);
                }
            }

            else {
                // Other depths, such as 16 or 32, are rejected after the header checks.
                throw new BitmapFormatException("Pixel depth of " + bits 
                                                + " bpp not supported!");
            }
        }
        finally {
            // Closing the outer stream also closes the file, on success or on failure.
            dis.close();
        }
    }
    
    public Image getImage() {
        MemoryImageSource mis;
        
		// 24-bit pixels already hold ARGB values, so the default RGB model reads them directly.
		if (bits == 24) {
	        //create RGB-image
    	    mis = new MemoryImageSource(width, height, ColorModel.getRGBdefault()
                                        , pixels, 0, width);
        }
        else{//this would be the case if (bits==1)||(bits==4)||(bits==8)
			//create image with indexcolormodel
			IndexColorModel colorModel = 
				new IndexColorModel(8, reds.length, reds, greens, blues);
    	    // Each int holds one index, and the palette size comes from the array length: 2, 16 or
    	    // 256.
    	    mis = new MemoryImageSource(width, height, colorModel, pixels, 0, 
                                        width);
    	}

        return Toolkit.getDefaultToolkit().createImage(mis);
    }

    /**
     * Compares each byte read against BITMAP_HEADER; check must be no longer than that array.
     */
    private void checkHeader(byte[] check) throws BitmapFormatException {
        for(int i=0; i < check.length; i++)
            if(check[i] != BITMAP_HEADER[i])
                throw new BitmapFormatException("Invalid Bitmap Header");
    }

	/**
	 *  Converts a negative byte to the positive number that it
	 *  keeps as a maximum absolute value minus number.
	 *  e.g.  byte	-1 is -1+256
	 *
	 *	@param x Signed byte
	 *	@return unsigned value (0-255)
	 *
	 */
    public static int unsignByte(byte x)
    {
    	if (x < 0)
			return 256 + x;
    	else
    		return x;
	}
	/**
	 *  Converts a negative short to the positive number that it
	 *  keeps as a maximum absolute value minus number.
	 *  e.g. short -1 is -1+65536 (all 1's in the first 16 bits)
	 *
	 *	@param x Signed short
	 *	@return unsigned value (0-65535)
	 *
	 */
    public static int unsignShort(short x)
    {
    	if (x < 0)
    		return 65536 + x;
    	else
    		return x;
	}
    /**
     * DataInputStream reads big-endian, but bitmap headers are little-endian, so the two bytes are
     * swapped: bytes 0C 00 read as 3072, then (3072 % 256) << 8 = 0 plus 3072 / 256 = 12.
     */
    public static int convShort(short a)
    {
    	int y = unsignShort(a);
        return ((y % 256) << 8) + (y/256);
    }
    /**
     * Reverses the four bytes; e.g. bytes 28 00 00 00 read as 0x28000000 become 0x00000028 = 40,
     * the Windows header length.
     */
    private static int convInt(int a)
    {
    	return (	((a&0xFF)<<24) + 
    				(((a>>8)&0xFF)<<16) + 
    				(((a>>16)&0xFF)<<8) + 
    				((a>>24)&0xFF)	);
	}
}
