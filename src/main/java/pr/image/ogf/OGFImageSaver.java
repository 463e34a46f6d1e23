package pr.image.ogf;

import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.PixelGrabber;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import pr.image.ImageSaver;

/**
 *  This class has the responsibility of storing an Outcast image source to a
 *  file. The format of the image is defined by Outcast
 */
public class OGFImageSaver
        implements ImageSaver {
    /**  The size of the buffer to use */
    private final static int BUFFER_SIZE = 2048;

    /**  The header is the first three bytes of every OGF file */
    protected final static byte[] OGF_HEADER = {0x00, 0x00, 0x7a};

    /**  A 2 byte unterminated ASCII string that isn't really understood */
    protected final static byte[] OGF_UNKNOWN = {0x20, 0x28};

    /**  The image data to save */
    private Vector imageData;

    /**  The original images */
    private Image[] theImages;

    /**  The base-level width */
    private int width;

    /**  The base-level height */
    private int height;


    /**
     *  Creates a new OGFImageSaver for a given array of images (MipMaps) and a
     *  base width/height
     *
     *@param  theImages                 The image data to save
     *@param  width                     The base-level width
     *@param  height                    The base-level height
     *@exception  InterruptedException  thrown if the converstion was interrupted
     */
    public OGFImageSaver( Image[] theImages, int width, int height )
             throws InterruptedException {
        this.theImages = theImages;
        this.width = width;
        this.height = height;
        imageData = new Vector();
        // All mip levels are grabbed and converted here, so the constructor blocks until every
        // image has delivered its pixels.
        readImages();
    }


    /**
     *  This method loads the images into Outcast data
     *
     *@exception  InterruptedException  thrown if the converstion was interrupted
     */
    private void readImages()
             throws InterruptedException {
        int width, height;
        int[] pixels;
        for ( int mipMap = 0; mipMap < theImages.length; mipMap++ ) {
            // Level n is the base size shifted right n times; a 256x128 base gives 64x32 at level
            // 2.
            width = getMipMapWidth( mipMap );
            height = getMipMapHeight( mipMap );
            pixels = new int[width * height];
            // grabPixels waits for the pixels and throws InterruptedException if that wait is
            // interrupted; an image that fails to load or aborts ends the same way.
            if ( !new PixelGrabber( theImages[mipMap], 0, 0,
                    width, height, pixels, 0, width ).grabPixels() ) {
                throw new InterruptedException( "Image pixels could not be grabbed" );
            }
            imageData.addElement( convertPixels( pixels ) );
        }
    }


    /**
     *  Gets the width of this size MipMap
     *
     *@param  mipMap  The number of this MipMap level (0-based)
     *@return         The mipMapWidth value
     */
    private int getMipMapWidth( int mipMap ) {
        // The shift truncates: a width of 5 gives 2 at level 1 and 0 from level 3 on, which yields
        // an empty pixel array.
        return width >> mipMap;
    }


    /**
     *  Gets the height of this size MipMap
     *
     *@param  mipMap  The number of this MipMap level (0-based)
     *@return         The mipMapHeight value
     */
    private int getMipMapHeight( int mipMap ) {
        return height >> mipMap;
    }


    /**
     *  Convert an integer array holding pixel ARGB values to an array of shorts
     *  holding ARGB 1555 values.
     *
     *@param  pixels  The ARGB pixels to convert
     *@return         The converted pixels
     */
    private short[] convertPixels( int[] pixels ) {
        short newPixels[] = new short[pixels.length];
        int i;
        ColorModel cm = ColorModel.getRGBdefault();
        for ( i = 0; i < pixels.length; i++ ) {
            // Packs to 1:5:5:5, each color keeping its top five bits and alpha only its top bit,
            // so alpha 0..127 is transparent. Example: 0xFF80FF40 packs to 0xC3E8.
            newPixels[i] = ( short )
                    ( ( ( cm.getRed( pixels[i] ) >>> 3 ) << 10 ) |
                    ( ( cm.getGreen( pixels[i] ) >>> 3 ) << 5 ) |
                    ( ( cm.getBlue( pixels[i] ) >>> 3 ) ) |
                    ( ( cm.getAlpha( pixels[i] ) >>> 7 ) << 15 ) );
        }
        return newPixels;
    }


    /**
     *  Writes the data of this file to an OGF image.
     *
     *@param  fileName         The name of the file to write
     *@exception  IOException  Thrown if there's a problem writing the file
     */
    public void writeFile( String fileName )
             throws IOException {
        File file = new File( fileName );
        // Be sure to delete any old file
        if ( file.exists() )
            file.delete();
        FileOutputStream fos = new FileOutputStream( fileName );
        // Field order must match OGFImageSource.readFile: header, zero-terminated name, one count
        // byte, nine zero bytes, width, height, two unknown bytes, then the levels. write(int)
        // keeps only the low byte of the count, so more than 255 levels wrap.
        DataOutputStream dos =
                new DataOutputStream( new BufferedOutputStream( fos, BUFFER_SIZE ) );
        try {
            // Header
            dos.write( OGF_HEADER, 0, OGF_HEADER.length );
            // Internal name
            writeZString( stripPath( fileName ), dos );
            // Number of mip maps
            dos.write( imageData.size() );
            // Null bytes
            for ( int i = 0; i < 9; i++ ) {
                // Exactly nine padding bytes; the reader skips nine.
                dos.write( 0 );
            }
            // Write width and height
            dos.writeShort( OGFUtils.convShort( (short) width ) );
            // The sizes are byte-swapped so they land little-endian; the cast keeps only 16 bits, so
            // sizes above 65535 wrap.
            dos.writeShort( OGFUtils.convShort( (short) height ) );
            // Unknown data
            dos.write( OGF_UNKNOWN, 0, OGF_UNKNOWN.length );
            // Writeout the main image data
            for ( int mipMap = 0; mipMap < imageData.size(); mipMap++ ) {
                final short[] pixels = ( short[] ) imageData.elementAt( mipMap );
                // Levels follow level 0 first with no length prefix; the reader derives each level's
                // pixel count from the base size.
                writeRLE( pixels, dos );
            }
        } finally {
            // Closing flushes the buffered stream; without it the end of the pixel data would not
            // reach the file.
            dos.close();
        }
    }


    /**
     *  Writes a MipMap, compressing using RLE extention (not real RLE)
     *
     *@param  pixels           The pixels to write
     *@param  dos              The stream to write the pixels to
     *@exception  IOException  Thrown if there's a problem writing to the stream
     */
    private void writeRLE( short[] pixels, DataOutputStream dos )
             throws IOException {
        // num counts the current run including pixel i.
        int num = 1;
        for ( int i = 0; i < pixels.length; i++ ) {
            // If the next pixels are the same, add one to the number and continue
            // Max 250 copies per record
            if ( i + 1 < pixels.length &&
                    pixels[i] == pixels[i + 1] &&
                    num < 250 ) {
                // A run ends when the next pixel differs, the array ends, or 250 copies are
                // reached; the next pixel then starts a new run.
                num++;
            } else {
                // A lone pixel is written with count 0; the reader treats 0 and 1 both as one
                // copy.
                if ( num == 1 ) {
                    num = 0;
                }
                // Each record is 3 bytes: a count, then the pixel as a byte-swapped short.
                // Example: pixels 7,7,7,9,9 give records (3,7) and (2,9).
                dos.write( num );
                dos.writeShort( OGFUtils.convShort( pixels[i] ) );
                num = 1;
            }
        }
    }


    /**
     *  Writes a Zero-terminated ASCII string to the given data output stream
     *
     *@param  str              The string to write
     *@param  dos              The stream to write the string to
     *@exception  IOException  If there's a problem writing to the stream
     */
    private static void writeZString( String str, DataOutputStream dos )
             throws IOException {
        // writeBytes keeps only the low byte of each char; the zero byte marks the end for
        // readZString.
        dos.writeBytes( str );
        dos.write( 0 );
    }


    /**
     *  Gets the Base File name for the given file.
     *
     *@param  fileName  file name to strip path from
     *@return           The file name without the path
     */
    private static String stripPath( String fileName ) {
        // Only the last path element is stored, so "dir/a.ogf" stores "a.ogf".
        File theFile = new File( fileName );
        return theFile.getName();
    }
}
