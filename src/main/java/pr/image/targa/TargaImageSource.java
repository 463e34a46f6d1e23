package pr.image.targa;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 *  This class is responsible for reading a targa by a specified filename and
 *  then using the Java Image methods to convert the targa to a regular Image
 *  instance.
 */
public class TargaImageSource {
    /**  The size of the number of buffer to use */
    private final static int BUFFER_SIZE = 4096;

    /**  Vague description of a TrueColor image with color mapping */
    private final static int TARGA_COLORMAP = 1;

    /**  Vague description of true color image */
    private final static int TARGA_RGB = 2;

    /**  Vague description of a RLE image using color mapping */
    private final static int TARGA_RLE_COLORMAP = 9;

    /**  The name of the file this TargaImageSource is reading. */
    private String targaFile;

    /**  The width of the image stored in the targa file. */
    private int width;

    /**
     *  The height of the image stored in the targa file.
     */
    private int height;

    /**  The depth/format of the image stored in the given targa file. */
    private int bits;

    /**  The type of the image in the Targa file */
    private int type;

    /**  When the image is loaded the pixels are stored here */
    private int[] pixels;

    /**
     *  When an indexed version of the image is loaded the rgb values are stored
     *  here
     */
    private byte[] reds;

    /**  Green values of the color map */
    private byte[] greens;

    /**  Blue values of the color map */
    private byte[] blues;

    /**  Alpha values of the color map */
    private byte[] alphas;

    /**  The color model to use to convert the pixels to an Image */
    private ColorModel theColorModel;

    /**  Whether transparency info in the file is used */
    private boolean useTransparency;

    /**  This byte is used for determing the source the of decoded bits. */
    private int attributes;


    /**
     *  Reads the targa file with the given name. The file is not set to be
     *  transparent by default, so if there is transparency info in the targa file
     *  it will not be used. This method will call this( filename, false );
     *
     *@param  filename                   the name of the targa file to read
     *@exception  IOException            thrown if there is some problem reading the file or
     *      data
     *@exception  FileNotFoundException  Thrown if the file is not found
     *@exception  TargaFormatException   Thrown if the file cannot be read as a targa
     */
    public TargaImageSource( String filename )
             throws IOException, FileNotFoundException, TargaFormatException {
        this( filename, false );
    }


    /**
     *  Constructs the targa image source for the specified filename.
     *
     *@param  filename                   the name of the targa file to read
     *@param  useTransparency            whether transparency info is used
     *@exception  IOException            Thrown if there's a problem reading the data
     *@exception  FileNotFoundException  Thrown if the file is not found
     *@exception  TargaFormatException   Thrown if the file cannot be read as a targa
     */
    public TargaImageSource( String filename, boolean useTransparency )
             throws IOException, FileNotFoundException, TargaFormatException {
        this.useTransparency = useTransparency;
        targaFile = filename;
        // All parsing happens here, so a constructed instance always holds pixels and a color
        // model.
        readFile();
    }


    /**
     *  Reads the header, color map and image data of the targa file.
     *
     *@exception  IOException            Thrown if there's a problem reading the data
     *@exception  FileNotFoundException  Thrown if the file is not found
     *@exception  TargaFormatException   Thrown if the file cannot be read as a targa
     */
    protected void readFile()
             throws IOException, FileNotFoundException, TargaFormatException {
        FileInputStream fis = new FileInputStream( targaFile );
        BufferedInputStream bis = new BufferedInputStream( fis, BUFFER_SIZE );
        DataInputStream dis = new DataInputStream( bis );
        // The finally closes the whole stream chain, also when a format error is thrown.
        try {
            // Header fields are read in Targa order; 16-bit fields are little-endian, hence
            // convShort.
            int idLength = dis.readUnsignedByte();
            byte colorMapType = dis.readByte();
            int imageType = dis.readUnsignedByte();
            int colorMapSpecOffset = convShort( dis.readShort() );
            int colorMapLength = convShort( dis.readShort() );
            byte colorMapEntrySize = dis.readByte();
            // Skips the x and y origin, which are not used.
            dis.skipBytes( 4 );
            width = convShort( dis.readShort() );
            height = convShort( dis.readShort() );
            bits = dis.readUnsignedByte();
            // Only bit 5 (0x20, rows stored top-down) is used, by the pixel readers below.
            attributes = dis.readUnsignedByte();
            // The image ID follows the 18-byte header and is skipped; the color map comes next.
            dis.skipBytes( idLength );
            // A color map is decoded only for types 1 and 9; for other types it is skipped by its
            // byte size, e.g. 256 entries of 24 bits are 768 bytes.
            if ( colorMapType == 1 ) {
                switch ( imageType ) {
                    case TARGA_COLORMAP:
                    case TARGA_RLE_COLORMAP:
                        readColorMap( dis, colorMapLength, colorMapEntrySize );
                        break;
                    default:
                        dis.skipBytes( ( colorMapLength * colorMapEntrySize ) / 8 );
                }
            }
            // Now read the image
            switch ( imageType ) {
                // Only uncompressed color-mapped (1) and true-color (2) data are decoded; every
                // other type, RLE included, ends in TargaFormatException.
                case TARGA_COLORMAP:
                    // Indexed image
                    readCMImage( dis, colorMapLength, colorMapEntrySize );
                    break;
                case TARGA_RGB:
                    readRGB( dis );
                    break;
                default:
                    throw new TargaFormatException( "Cannot read targa image type" );
            }
        } finally {
            // Make sure stream is closed
            dis.close();
        }
    }


    /**
     *  Reads the image where the colorMap directly corresponds to pixel colors
     *
     *@param  dis                       The stream to read from
     *@param  colorEntries              The number of color map entries
     *@param  colorEntryBits            The number of bits per color map entry
     *@exception  IOException           Thrown if there's a problem reading the data
     *@exception  TargaFormatException  Thrown if the data cannot be read
     */
    protected void readCMImage( DataInputStream dis, int colorEntries,
            int colorEntryBits )
             throws IOException, TargaFormatException {
        // Reference to the Color Mapping byte(s)
        int cmBytes;

        // The colorEntries contains how many entries it contains, not
        // how many bytes it required
        // If greater than 256, we assume 2 bytes were needed
        if ( colorEntries > 256 ) {
            // Indices are one byte for up to 256 entries and two bytes above that, whatever the
            // depth field says.
            cmBytes = 2;
        } else {
            cmBytes = 1;
        }

        // Only create one colormodel, no need to create more than one
        if ( this.useTransparency ) {
            // With transparency on, the alpha values from the map are used; without them every
            // entry is opaque.
            this.theColorModel = new IndexColorModel( cmBytes * 8, colorEntries,
                    reds, greens, blues, alphas );
        } else {
            this.theColorModel = new IndexColorModel( cmBytes * 8, colorEntries,
                    reds, greens, blues );
        }

        // Flip to align graphics with Java pixels
        int flip;

        // Bit 5 clear means rows are stored bottom row first, so they must be flipped into Java's
        // top-down order.
        if ( ( attributes & 0x20 ) == 0 ) {
            flip = 1;
        } else {
            flip = 0;
        }

        // Create our array
        if ( ( long ) width * height > Integer.MAX_VALUE ) {
            throw new TargaFormatException( "Image dimensions too large" );
        }
        int total = width * height;
        pixels = new int[total];

        // Pixel is used for one index into the color map array of integers
        for ( int i = 0; i < total; i++ ) {
            // Get index and remap for bottom-up images
            int index;

            if ( flip == 1 ) {
                // Example: width 4, height 3, i = 1 (file row 0, column 1) goes to (3-0-1)*4+1 =
                // 9, in the bottom row.
                index = ( height - i / width - 1 ) * width + i % width;
            } else {
                index = i;
            }

            if ( cmBytes == 2 ) {
                // Two-byte indices are little-endian.
                pixels[index] = convShort( dis.readShort() );
            } else {
                pixels[index] = dis.readUnsignedByte();
            }
        }
    }


    /**
     *  Read the color map and stores it in array red, green, blue, and alpha
     *
     *@param  dis                       The stream to read from
     *@param  colorEntries              The number of color map entries
     *@param  colorEntryBits            The number of bits per color map entry
     *@exception  IOException           Thrown if there's a problem reading the data
     *@exception  TargaFormatException  Thrown if the entry size is not supported
     */
    protected void readColorMap( DataInputStream dis, int colorEntries,
            int colorEntryBits )
             throws IOException, TargaFormatException {
        // The color map is read in and converted to bytes, one byte each
        // Red, Green, Blue, Alpha
        int pixel, k;

        // One byte per channel per entry, sized by the entry count.
        this.reds = new byte[colorEntries];
        this.greens = new byte[colorEntries];
        this.blues = new byte[colorEntries];
        this.alphas = new byte[colorEntries];

        switch ( colorEntryBits ) {
            // Entries are stored B, G, R, with A as a fourth byte when present.
            case 32:
            case 24:
                for ( k = 0; k < colorEntries; k++ ) {
                    blues[k] = dis.readByte();
                    greens[k] = dis.readByte();
                    reds[k] = dis.readByte();

                    if ( colorEntryBits == 32 ) {
                        alphas[k] = dis.readByte();
                    } else {
                        // No alpha bits are read
                        alphas[k] = ( byte ) 0xFF;
                        // Set to one --> opaque
                    }
                }

                break;
            case 16:
                // 1:5:5:5 Format. Bit15 is Alpha 1==opaque 0==transparent
                final ColorModel cm =
                        new DirectColorModel( 16, 0x7C00, 0x03E0, 0x001F, 0x8000 );
                // DirectColorModel scales each five-bit value to 0..255: entry 0x801F gives red 0,
                // green 0, blue 255, alpha 255.
                for ( k = 0; k < colorEntries; k++ ) {
                    // Read two bytes of info
                    pixel = convShort( dis.readShort() );
                    // Remap to data to be one byte each, R,G,B and alpha
                    reds[k] = ( byte ) cm.getRed( pixel );
                    greens[k] = ( byte ) cm.getGreen( pixel );
                    blues[k] = ( byte ) cm.getBlue( pixel );
                    // The single alpha bit becomes 0 or 255.
                    alphas[k] = ( byte ) cm.getAlpha( pixel );
                }
                break;
            default:
                throw new TargaFormatException( "Invalid number of bits in color map!" );
        }
    }


    /**
     *  Reads a true image, no color mapping -- color stored into buffer
     *
     *@param  dis                       The stream to read from
     *@exception  IOException           Thrown if there's a problem reading the data
     *@exception  TargaFormatException  Thrown if the pixel depth is not supported
     */
    protected void readRGB( DataInputStream dis )
             throws IOException, TargaFormatException {
        // Determine whether flipping needs to happen
        int flip;

        // Bit 5 clear means bottom-up rows, as in readCMImage.
        if ( ( attributes & 0x20 ) == 0 ) {
            flip = 1;
        } else {
            flip = 0;
        }

        if ( ( long ) width * height > Integer.MAX_VALUE ) {
            throw new TargaFormatException( "Image dimensions too large" );
        }
        int total = width * height;
        pixels = new int[total];

        switch ( bits ) {
            case 16:
                // 16-bit pixels keep their 1:5:5:5 layout and are decoded by this model.
                theColorModel = new DirectColorModel( 16, 0x7c00, 0x03e0, 0x001f, 0x8000 );
                break;
            case 24:
                // The file stores B, G, R; the loop below puts the first byte in bits 16..23,
                // which this model reads as blue, and the third in bits 0..7, read as red.
                theColorModel = new DirectColorModel( 24, 0xff, 0xff00, 0xff0000 );
                break;
            case 32:
                // readInt places the file's B, G, R, A bytes at bits 31..24, 23..16, 15..8 and
                // 7..0, which these masks pick out; alpha mask 0 leaves every pixel opaque when
                // transparency is off.
                theColorModel = new DirectColorModel( 32, 0xff00, 0xff0000, 0xff000000,
                        useTransparency ? 0xff : 0 );
                break;
            default:
                throw new TargaFormatException( "Invalid number of bits in image data!" );
        }

        for ( int i = 0; i < total; i++ ) {
            // ** Remap in the case that the graphic read should be flipped
            int index;

            if ( flip == 1 ) {
                index = ( height - i / width - 1 ) * width + i % width;
            } else {
                index = i;
            }

            // Read in information from the file
            switch ( bits ) {
                case 32:
                    pixels[index] = dis.readInt();
                    break;
                case 24:
                    int r = dis.readUnsignedByte();
                    int g = dis.readUnsignedByte();
                    int b = dis.readUnsignedByte();
                    pixels[index] = ( r << 16 ) | ( g << 8 ) | b;
                    break;
                case 16:
                    // Byte-swapped into the value layout the 16-bit model expects.
                    pixels[index] = convShort( dis.readShort() );
                    break;
            }
        }
    }


    /**
     *  Method returns the image in its TargaSource.
     *
     *@return    The image from the targa source
     */
    public Image getImage() {
        // Each call creates a new Image from the stored pixels and color model.
        MemoryImageSource mis = new MemoryImageSource( width, height,
                theColorModel, pixels, 0, width );
        return Toolkit.getDefaultToolkit().createImage( mis );
    }


    /**
     *  Casts the given signed short to a signed integer
     *
     *@param  s  Signed short (can be negative)
     *@return    unsigned or positive integer with the same value as the short
     */
    public static int unsignShort( short s ) {
        // Example: -1 gives 0xFFFF (65535); non-negative values are returned as is.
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
        // Example: bytes 0x00, 0x01 read big-endian as 0x0001 and swap to 0x0100 (256).
        int is = unsignShort( s );
        int l8 = is % 256;
        int u8 = is / 256;
        return ( l8 << 8 ) + u8;
    }
}
