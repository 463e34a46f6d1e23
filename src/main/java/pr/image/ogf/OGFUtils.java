package pr.image.ogf;

import java.io.DataInputStream;
import java.io.IOException;

/**
 *  A set of helpful methods for working with OGF files.
 */
class OGFUtils {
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
     *  Casts the given signed byte a signed integer
     *
     *@param  b  Signed byte (can be negative)
     *@return    unsigned or positive integer with the same value as the byte
     */
    public static int unsignByte( byte b ) {
        // Example: (byte) 0xFA, read as -6, gives 250.
        if ( b < 0 )
            return 0x100 + b;
        else
            return b;
    }


    /**
     *  Converts a short from big-endian to little-endian or vise-versa. Switches
     *  the values of the upper and lower byte.
     *
     *@param  s  The short to convert
     *@return    The converted short
     */
    public static int convShort( short s ) {
        // Example: 0x1234 gives 0x3412. The result is 0..65535, so casting it back to short can
        // give a negative value.
        int is = unsignShort( s );
        int l8 = is % 256;
        int u8 = is / 256;
        return ( l8 << 8 ) + u8;
    }


    /**
     *  Reads a zero-terminated string from the input stream and places it in the
     *  string buffer.
     *
     *@param  dis              The stream to read the string from
     *@return                  The zero-terminated string
     *@exception  IOException  Thrown if there was a problem reading the stream
     *      or if end of stream was found
     */
    public static String readZString( DataInputStream dis )
             throws IOException {
        byte cur;
        StringBuffer strBuf = new StringBuffer();
        // Read in a buffer 1-byte at a time until a zero is encountered
        do {
            // readByte throws EOFException if the stream ends before the zero byte.
            cur = dis.readByte();
            if ( cur != 0 ) {
                // A byte above 127 is sign-extended, so 0xE9 becomes char 0xFFE9.
                strBuf.append( ( char ) cur );
            }
        } while ( cur != 0 );
        return strBuf.toString();
    }
}
