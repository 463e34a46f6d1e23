package pr.image.ogf;

/**
 *  The class <code>OGFFormatException</code> indicates exceptional
 *  formatting of an OGF image (Outcast Game Format).
 */
public class OGFFormatException extends Exception {

    /**
     *  Constructor for the OGFFormatException object
     */
    public OGFFormatException() {
    }


    /**
     *  Constructor for the OGFFormatException object
     *
     *@param  s  Description of the exception.
     */
    public OGFFormatException( String s ) {
        // Carries the reason shown to callers, such as a bad header or oversized image dimensions.
        super( s );
    }
}
