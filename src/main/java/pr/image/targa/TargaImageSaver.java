package pr.image.targa;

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
 *  TargaImageSaver is a class that has the responsibility of saving an image to
 *  a Targa graphic file. This class implements the ImageSaver interface, so it
 *  can save an image to a Targa format. By default the TargaImageSaver will
 *  write out images as a 24 bit BGR file.
 */
public class TargaImageSaver
        implements ImageSaver {
    /**
     *  The format of this image will be 32 bit (8 bits for red, green, blue
     *  and alpha)
     */
    final public static int FORMAT_32BPP = 0;

    /**
     *  The format of this image will be 24 bit (8 bits for red, green, blue)
     */
    final public static int FORMAT_24BPP = 1;

    /**
     *  The format of this image will be 16 bit (5 bits for red, green, blue &
     *  1/alpha)
     */
    final public static int FORMAT_16BPP = 2;

    /**
     *  The size of the buffer to use
     */
    final private static int BUFFER_SIZE = 8192;

    /**
     *  A reference to the image being saved
     */
    private Image theImage;

    /**
     *  The width of the image being saved
     */
    private int theWidth;

    /**
     *  The height of the image being saved
     */
    private int theHeight;

    /**
     *  The image format of this Targa file
     */
    private int imageFormat;

    /**
     *  The pixels being saved. Using an integer array because color model is RGB
     *  values, so no need to worry about endianness
     */
    private int[] pixels;


    /**
     *  Constructs the TargaImageSaver with the image, width and height that is
     *  specified. The default format of the image to write is 24BPP. Note: Before
     *  a Targa image can be written to disk, the writeFile() method must be
     *  called.
     *
     *@param  theImage                  The image to write to disk
     *@param  theWidth                  The width of the image
     *@param  theHeight                 The height of the image
     *@exception  InterruptedException  Thrown if the image conversion was interrupted
     */
    public TargaImageSaver( Image theImage, int theWidth, int theHeight )
             throws InterruptedException {
        this.theImage = theImage;
        this.theWidth = theWidth;
        this.theHeight = theHeight;
        // Stays 24 bits unless setDefaultFormat is called before writeFile.
        this.imageFormat = FORMAT_24BPP;
        // Pixels are grabbed once here, so later changes to the image do not reach the saved file.
        readImage();
    }


    /**
     *  Reads the passed in Image and stores all the pixels in the Image so that
     *  other methods can operate on the pixels. This method scans the passed in
     *  image from the top-left corner of the image to the bottom-right corner and
     *  reads all the pixels in the Image. This method is called from the
     *  TargaImageSaver constructor.
     *
     *@exception  InterruptedException  Thrown if the image conversion was interrupted
     */
    private void readImage()
             throws InterruptedException {
        // allocate the int array to hold the image
        pixels = new int[theWidth * theHeight];
        // Pixels arrive in the default ARGB model, row by row from the top-left, with scansize
        // equal to the width.
        PixelGrabber pg = new PixelGrabber( theImage, 0, 0, theWidth, theHeight,
                pixels, 0, theWidth );
        // Blocks until the pixels arrive; an interrupt, or an image that fails to load or aborts,
        // surfaces as InterruptedException from the constructor.
        if ( !pg.grabPixels() ) {
            throw new InterruptedException( "Image pixels could not be grabbed" );
        }
    }


    /**
     *  Sets the default format of this image. Passing in the format of the image,
     *  so it can be "remembered" for when the writeFile( String ) method is
     *  called
     *
     *@param  imageFormat  Sets what image format
     */
    public void setDefaultFormat( int imageFormat ) {
        // Not checked here; an unknown value makes writeFile throw IllegalArgumentException.
        this.imageFormat = imageFormat;
    }


    /**
     *  This method saves the stored image to a Targa graphic. The file is saved
     *  in the format specified by the method setDefaultFormat( int ). By default
     *  the targa format is 24bit BGR
     *
     *@param  filename         The name of the file to write
     *@exception  IOException  Throw if there is a problem writing the file
     */
    public void writeFile( String filename )
             throws IOException {
        writeFile( filename, imageFormat );
    }


    /**
     *  This method actually does all the work of turning the RGB pixel data into
     *  BGRA pixels data, written bottom row first.
     *
     *@param  dos              The stream to write data on
     *@exception  IOException  If there's a problem writing the stream
     */
    protected void writeImage32( DataOutputStream dos )
             throws IOException {
        int i, j;
        final ColorModel cm = ColorModel.getRGBdefault();
        // Rows go bottom row first, Targa's origin when descriptor bit 5 is clear, as it is for
        // every format written here.
        for ( i = theHeight - 1; i >= 0; i-- ) {
            for ( j = 0; j < theWidth; j++ ) {
                byte aByte, rByte, gByte, bByte;
                final int offset = ( i * theWidth ) + j;
                // Within a pixel the order is B, G, R, A, as Targa stores it.
                bByte = ( byte ) cm.getBlue( pixels[offset] );
                gByte = ( byte ) cm.getGreen( pixels[offset] );
                rByte = ( byte ) cm.getRed( pixels[offset] );
                // The casts keep the low 8 bits; components 128..255 become negative bytes but are
                // written unchanged.
                aByte = ( byte ) cm.getAlpha( pixels[offset] );
                dos.writeByte( bByte );
                dos.writeByte( gByte );
                dos.writeByte( rByte );
                dos.writeByte( aByte );
            }
        }
    }


    /**
     *  This method actually does all the work of turning the RGB pixel data into
     *  BGR pixels data, written bottom row first.
     *
     *@param  dos              The stream to write data on
     *@exception  IOException  If there's a problem writing the stream
     */
    protected void writeImage24( DataOutputStream dos )
             throws IOException {
        int i, j;
        final ColorModel cm = ColorModel.getRGBdefault();
        // Bottom row first and B, G, R order, three bytes per pixel with no alpha.
        for ( i = theHeight - 1; i >= 0; i-- ) {
            for ( j = 0; j < theWidth; j++ ) {
                byte rByte, gByte, bByte;
                final int offset = ( i * theWidth ) + j;
                bByte = ( byte ) cm.getBlue( pixels[offset] );
                gByte = ( byte ) cm.getGreen( pixels[offset] );
                rByte = ( byte ) cm.getRed( pixels[offset] );
                dos.writeByte( bByte );
                dos.writeByte( gByte );
                dos.writeByte( rByte );
            }
        }
    }


    /**
     *  This method actually does all the work of turning the RGB pixel data into
     *  ARRRRRGGGGGBBBBB pixels data. The pixels are written with their bytes
     *  swapped, so they end up little-endian in the file.
     *
     *@param  dos              The stream to write data on
     *@exception  IOException  If there's a problem writing the stream
     */
    protected void writeImage16( DataOutputStream dos )
             throws IOException {
        int i, j;
        int aBits, rBits, gBits, bBits;
        ColorModel cm = ColorModel.getRGBdefault();
        for ( i = theHeight - 1; i >= 0; i-- ) {
            for ( j = 0; j < theWidth; j++ ) {
                // Example: opaque red 0xFFFF0000 packs to 0xFC00 and is written as bytes 0x00,
                // 0xFC.
                final int offset = ( i * theWidth ) + j;
                // Convert the references to the pixels in the image
                // to 5 bit numbers. They must be shifted right 3 bits
                bBits = cm.getBlue( pixels[offset] ) >>> 3;
                gBits = cm.getGreen( pixels[offset] ) >>> 3;
                // Each color keeps its top five bits (200 becomes 25); alpha keeps one bit, so
                // 0..127 becomes transparent.
                rBits = cm.getRed( pixels[offset] ) >>> 3;
                // Alpha has only 2 possible values, either 0 or 1
                // 0 is transparent, and 1 is opaque
                aBits = cm.getAlpha( pixels[offset] ) >>> 7;
                // Shift the numbers over, and OR them
                final int pixel = ( aBits << 15 ) |
                        ( rBits << 10 ) |
                        ( gBits << 5 ) |
                        bBits;
                // Reverse the bytes for little-endian order
                dos.writeShort( convShort( ( short ) pixel ) );
            }
        }
    }


    /**
     *  This method will create a Targa formatted image. The specified format will
     *  be used to write the data out to the hard drive. The specified format
     *  flags are the constants defined as final int in this class. These constant
     *  flags control the depth and format of the image to be written.
     *
     *@param  filename         The name of the file to write
     *@param  format           Format of the image to write
     *@exception  IOException  Throw if there is a problem writing the file
     */
    public void writeFile( String filename, int format )
             throws IOException, IllegalArgumentException {
        // Forcefully delete any previous file, in case it exists
        final File theTarga = new File( filename );
        // FileOutputStream below truncates an existing file anyway, so the write does not depend
        // on this delete succeeding.
        if ( theTarga.exists() ) {
            theTarga.delete();
        }

        // Next, determine format parameters
        int bpp, descriptor;
        // The format is checked before the file is opened, so an invalid format creates no new
        // file, though any old one is already deleted.
        switch ( format ) {
            case TargaImageSaver.FORMAT_32BPP:
                bpp = 32;
                // The descriptor's low four bits give the alpha bits per pixel: 8 for 32 bits, 0
                // for 24, 1 for 16; bit 5 stays clear for bottom-up rows.
                descriptor = 8;
                break;
            case TargaImageSaver.FORMAT_24BPP:
                bpp = 24;
                descriptor = 0;
                break;
            case TargaImageSaver.FORMAT_16BPP:
                bpp = 16;
                descriptor = 1;
                break;
            default:
                throw new IllegalArgumentException( "Invalid format!" );
        }

        // Finally, write out the file
        FileOutputStream fos = new FileOutputStream( filename );
        DataOutputStream dos =
                new DataOutputStream( new BufferedOutputStream( fos, BUFFER_SIZE ) );
        // The 18-byte header: ID length, color map type, image type 2 (uncompressed true color),
        // five color map bytes, x and y origin, width, height, depth, descriptor. Each inline
        // comment below describes the write before it, and the short casts make sizes above 65535
        // wrap.
        try {

            // Writeout the header
            dos.writeByte( 0 );
            // Write a zero id field
            dos.writeByte( 0 );
            // No colormap
            dos.writeByte( 2 );
            // Uncompressed RGB == 2
            dos.writeShort( 0 );
            // Colormap origin is 0 (but unused)
            dos.writeShort( 0 );
            // Colormap length is also 0
            dos.writeByte( 0 );
            // Colormap has zero bits per entry
            dos.writeShort( 0 );
            // X origin - always zero for our uses
            dos.writeShort( 0 );
            // Y origin - also zero
            dos.writeShort( convShort( ( short ) theWidth ) );
            // Width of the image
            dos.writeShort( convShort( ( short ) theHeight ) );
            // Height of the image
            dos.writeByte( bpp );
            // Depth of the image
            dos.writeByte( descriptor );
            // ImageDescriptor byte
            // Write out the image
            switch ( format ) {
                // Must match the depth written in the header, or the data length will not fit the
                // header.
                case TargaImageSaver.FORMAT_32BPP:
                    writeImage32( dos );
                    break;
                case TargaImageSaver.FORMAT_24BPP:
                    writeImage24( dos );
                    break;
                case TargaImageSaver.FORMAT_16BPP:
                    writeImage16( dos );
                    break;
            }
        } finally {
            // Make sure we close the file, even if exceptions have occured
            dos.close();
        }
    }


    /**
     *  Casts the given signed short to a signed integer
     *
     *@param  s  Signed short (can be negative)
     *@return    unsigned or positive integer with the same value as the short
     */
    public static int unsignShort( short s ) {
        // Example: -2 gives 0xFFFE (65534); non-negative values are returned as is.
        if ( s < 0 )
            return 0x10000 + s;
        else
            return s;
    }


    /**
     *  Converts a short from big-endian to little-endian or vise-versa. Switches
     *  the values of the upper and lower byte.
     *
     *@param  s  The short to convert
     *@return    The converted short
     */
    public static int convShort( short s ) {
        // Example: 0x0280 (width 640) gives 0x8002, which writeShort emits as bytes 0x80, 0x02.
        int is = unsignShort( s );
        int l8 = is % 256;
        int u8 = is / 256;
        return ( l8 << 8 ) + u8;
    }
}
