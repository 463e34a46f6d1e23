package pr.image.targa;

/**
 *  This exception denotes an exception that occured from an abnormal formatting
 *  of a Targa graphic image.
 *
 *@see    java.lang.Exception
 */
public class TargaFormatException extends Exception {
    /**
     *  Constructor for the TargaFormatException object
     */
    public TargaFormatException() {
        // Used when a file cannot be read as a supported Targa image.
        super();
    }


    /**
     *  Constructor for the TargaFormatException object
     *
     *@param  s  Description of the exception.
     */
    public TargaFormatException( String s ) {
        // The message names the unsupported image type, bit depth or oversized dimensions.
        super( s );
    }
}
