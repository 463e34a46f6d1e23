package pr.image.ogf;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

/**
 *  Defines a class that extracts an Outcast image.
 *
 *@see    OGFImageSaver
 */

public class OGFImageSource {

    /**  The header is the first three bytes of every OGF file */
    private final static byte[] OGF_HEADER = {0x00, 0x00, 0x7a};

    /**  The size of the buffer to use */
    private final static int BUFFER_SIZE = 2048;

    /**  The name stored in the file */
    private String theInternalName;

    /**  The number of MipMaps in this file */
    private byte numMips;

    /**  The base-level width and height */
    private int width, height;

    /**  A vector containing data for each of the MipMap levels */
    private Vector mipMapData;


    /**
     *  Creates a new OGF Image Source from a file, passing in the file name.
     *
     *@param  fileName                    The file to open
     *@exception  IOException             thrown if there's a problem reading the
     *      file
     *@exception  FileNotFoundException   if the filename was not valid
     *@exception  OGFFormatException      Thrown if the file being read is not
     *      in the OGF format.
     */
    public OGFImageSource( String fileName )
             throws IOException, FileNotFoundException, OGFFormatException {
        readFile( fileName );
    }


    /**
     *  Creates a new OGF Image Source from any InputStream.
     *
     *@param  is                      The stream to read
     *@exception  IOException         thrown if there's a problem reading the
     *      file
     *@exception  OGFFormatException  Thrown if the file being read is not
     *      in the OGF format.
     */
    public OGFImageSource( InputStream is )
             throws IOException, OGFFormatException {
        // The caller's stream is not closed here; it is left positioned just after the last mip
        // level.
        readFile( is );
    }


    /**
     *  Creates a new OGF Image Source from a URL.
     *
     *@param  url                     The URL to read
     *@exception  IOException         thrown if there's a problem reading the
     *      file
     *@exception  OGFFormatException  Thrown if the file being read is not
     *      in the OGF format.
     */
    public OGFImageSource( java.net.URL url )
             throws IOException, OGFFormatException {
        readFile( url );
    }


    /**
     *  Reads the data of this file from an OGF image on the web.
     *
     *@param  theURL                  The URL to the web location
     *@exception  IOException         thrown if there's a problem reading the
     *      file
     *@exception  OGFFormatException  Thrown if the file being read is not
     *      in the OGF format.
     */
    protected void readFile( URL theURL )
             throws IOException, OGFFormatException {
        InputStream is = theURL.openStream();
        BufferedInputStream bis =
                new BufferedInputStream( is, BUFFER_SIZE );
        // Buffered because the parser reads the stream a byte or a short at a time.
        try {
            readFile( bis );
        } finally {
            bis.close();
        }
    }


    /**
     *  Reads the data of this file from an OGF image on disk.
     *
     *@param  fileName                The name of the file to read
     *@exception  IOException         thrown if there's a problem reading the
     *      file
     *@exception  OGFFormatException  Thrown if the file being read is not
     *      in the OGF format.
     */
    protected void readFile( String fileName )
             throws FileNotFoundException, IOException, OGFFormatException {
        FileInputStream fis = new FileInputStream( fileName );
        BufferedInputStream bis =
                new BufferedInputStream( fis, BUFFER_SIZE );
        try {
            readFile( bis );
        } finally {
            bis.close();
        }
    }


    /**
     *  Reads the data of this file from an input stream.
     *
     *@param  theFile                 The file stream
     *@exception  IOException         thrown if there's a problem reading the
     *      file
     *@exception  OGFFormatException  Thrown if the file being read is not
     *      in the OGF format.
     */
    protected void readFile( InputStream theFile )
             throws FileNotFoundException, IOException, OGFFormatException {
        // DataInputStream reads shorts big-endian while the file stores them little-endian, hence
        // convShort on each one.
        DataInputStream dis = new DataInputStream( theFile );
        byte header[] = new byte[3];
        // This method reads data byte by byte, and is able to handle the short
        // byte orders correctly

        // Read the Header
        dis.readFully( header );
        // Only the first three bytes of the header are checked
        checkOGFHeader( header );
        // readZString throws EOFException if the stream ends before the terminating zero.
        theInternalName = OGFUtils.readZString( dis );
        // numMips is a signed byte, so a count above 127 is negative and new Vector below throws
        // IllegalArgumentException.
        numMips = dis.readByte();
        // Matches the nine zero bytes OGFImageSaver writes after the count.
        dis.skipBytes( 9 );
        // Get the maximum sizes
        width = OGFUtils.convShort( dis.readShort() );
        // After the swap each size is 0..65535, so their product can exceed Integer.MAX_VALUE.
        height = OGFUtils.convShort( dis.readShort() );
        // Unknown data
        dis.skipBytes( 2 );
        // Allocate space for the MipMaps
        mipMapData = new Vector( numMips );
        // Read the MipMaps
        for ( int curLevel = 0; curLevel < numMips; curLevel++ ) {
            // Allocate the MipMap
            final int curWidth = width >> curLevel;
            // Each level halves by shift, 100x60 giving 50x30 at level 1; a size of 0 gives an
            // empty array and no data is read for it.
            final int curHeight = height >> curLevel;
            // The long multiply keeps the size check itself from overflowing, so oversized
            // dimensions fail before allocation.
            if ( ( long ) curWidth * curHeight > Integer.MAX_VALUE ) {
                throw new OGFFormatException( "Image dimensions too large" );
            }
            final int[] curData = new int[curWidth * curHeight];
            // Levels are stored back to back, so each must consume exactly its pixel count for the
            // next one to start at the right byte.
            readRLEData( dis, curData );
            mipMapData.addElement( curData );
        }
    }


    /**
     *  Gets the InternalName of this file.
     *
     *@return    The internal name of this image
     */
    public String getInternalName() {
        return theInternalName;
    }


    /**
     *  Gets the Image which is located at the given MipMap level.
     *
     *@param  mipMapLevel                    The index of the MipMap to get
     *@return                                The image value
     *@exception  ArrayIndexOutOfBoundsException  If the MipMapLevel requested
     *      is not available
     */
    public Image getImage( int mipMapLevel )
             throws ArrayIndexOutOfBoundsException {
        // elementAt throws ArrayIndexOutOfBoundsException for a level outside 0..numMips-1.
        int[] data = ( int[] ) mipMapData.elementAt( mipMapLevel );
        int theWidth = getMipMapWidth( mipMapLevel );
        int theHeight = getMipMapHeight( mipMapLevel );

        // Pixels stay in the file's 1:5:5:5 layout; the color model interprets them with no
        // conversion.
        ColorModel ogfColorModel = getOGFColorModel();
        MemoryImageSource mis =
                new MemoryImageSource( theWidth, theHeight, ogfColorModel,
                data, 0, theWidth );
        // Each call creates a new Image.
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        return toolkit.createImage( mis );
    }


    /**
     *  Gets the number of MipMaps supported by this image.
     *
     *@return    The number of MipMap levels
     */
    public int getNumMipMapLevels() {
        // Always 0..127 here, since a negative count makes readFile fail.
        return numMips;
    }


    /**
     *  Gets the width of the given MipMapLevel.
     *
     *@param  mipMapLevel  The MipMap Level to get the width for
     *@return              The actual width
     */
    public int getMipMapWidth( int mipMapLevel ) {
        // Computed from the base size, so it answers for any level, stored or not.
        return this.width >> mipMapLevel;
    }


    /**
     *  Gets the height of the given MipMapLevel.
     *
     *@param  mipMapLevel  The MipMap Level to get the height for
     *@return              The height
     */
    public int getMipMapHeight( int mipMapLevel ) {
        return this.height >> mipMapLevel;
    }


    /**
     *  This method generates a Color Model that can be used to convert an Object
     *  into a Buffered image.
     *
     *@return    A color model for the image.
     */
    public static ColorModel getOGFColorModel() {
        // Bit 15 is alpha, then five bits each of red, green and blue: 0xFFFF is opaque white and
        // 0x7FFF transparent white.
        int bits = 16;

        int redMask = 0x7c00;
        int greenMask = 0x03e0;
        int blueMask = 0x001f;
        int alphaMask = 0x8000;

        return new DirectColorModel( bits, redMask, greenMask, blueMask, alphaMask );
    }


    /**
     *  Retrieves a RLE Mip Map from an input stream OGF, RLE extention, Not Real
     *  RLE
     *
     *@param  dis                    The stream to read from
     *@param  theData                The data read in will be place in this array
     *@exception  IOException        thrown if there was a problem reading from the
     *      stream
     */
    private static void readRLEData( DataInputStream dis, int[] theData )
             throws IOException {
        // The position we're at in the array
        int curPos = 0;
        // Loop while more data can be read
        while ( curPos < theData.length ) {
            // Determine how many repeats of this short
            int numRepeats = OGFUtils.unsignByte( dis.readByte() );
            // Zero counts as one
            if ( numRepeats == 0 ) {
                // Counts 0 and 1 both mean one pixel, matching the saver, which writes 0 for lone
                // pixels; a record covers 1..255 pixels.
                numRepeats = 1;
            }
            // A run that would pass the end of this level is rejected rather than spilling into
            // the next level.
            if ( numRepeats > theData.length - curPos ) {
                throw new IOException( "Run length exceeds image size" );
            }
            // The pixel is stored little-endian, so need to reverse bytes
            int lb = OGFUtils.unsignByte( dis.readByte() );
            int hb = OGFUtils.unsignByte( dis.readByte() );
            // Example: bytes 0x1F, 0x80 give 0x801F, opaque pure blue.
            int pixel = hb * 256 + lb;
            // Repeat the color
            for ( int j = 0; j < numRepeats; j++ ) {
                theData[j + curPos] = pixel;
            }
            // Move the position
            curPos += numRepeats;
        }
    }


    /**
     *  This method makes sure the passed in Header is valid.
     *
     *@param  header                  The header to check
     *@exception  OGFFormatException  Thrown if the header is not valid
     */
    protected void checkOGFHeader( byte header[] )
             throws OGFFormatException {
        // Only the length of OGF_HEADER is compared; the caller passes exactly three bytes.
        for ( int i = 0; i < OGF_HEADER.length; i++ ) {
            if ( header[i] != OGF_HEADER[i] )
                throw new OGFFormatException( "Bad header" );
        }
    }
}
