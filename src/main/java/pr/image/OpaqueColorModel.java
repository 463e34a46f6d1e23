package pr.image;

import java.awt.image.ColorModel;

/**
 * <p>
 * an <code>OpaqueColorModel</code> is a wrapper for any other 
 * <code>ColorModel</code> that returns an opaque pixel value regardless
 * of the value of the original.
 */
public class OpaqueColorModel extends ColorModel {

    /**
     * Delegate that supplies red, green and blue for each pixel; only alpha is overridden here.
     */
    private ColorModel theModel;
    
    /**
     * create an opaque color model based on the specificed model
     *
     * @param cm     the model on which to base this model
     */
    public OpaqueColorModel(ColorModel cm) {
	// The wrapped model's pixel size is copied, so pixels keep their original width in bits.
	super(cm.getPixelSize());
	theModel = cm;
    }

    /**
     * translate pixel to it's corresponding red value
     * @param p     the pixel to translate
     */
    public int getRed(int p) {
	return theModel.getRed(p);
    }

    /**
     * translate pixel to it's corresponding green value
     * @param p     the pixel to translate
     */
    public int getGreen(int p) {
	return theModel.getGreen(p);
    }

    /**
     * translate pixel to it's corresponding blue value
     * @param p     the pixel to translate
     */
    public int getBlue(int p) {
	return theModel.getBlue(p);
    }

    /**
     * translate pixel to it's corresponding alpha value
     * @param p     the pixel to translate
     */
    public int getAlpha(int p) {
	// Every pixel reports full opacity, whatever alpha the wrapped model holds.
	return 0xFF;
    }
}
