/*
 * Checked exception for bitmap files whose header or layout is rejected.
 */
package pr.image.bmp;

public class BitmapFormatException extends Exception {
    public BitmapFormatException() {
        super();
    }

    public BitmapFormatException(String s) {
        super(s);
    }
}
