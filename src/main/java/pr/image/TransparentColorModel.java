package pr.image;

import java.awt.Color;
import java.awt.image.ColorModel;

/**
 * <p>
 * a <code>TransparentColorModel</code> is a wrapper for any other 
 * <code>ColorModel</code> that returns a fully transparent alpha value
 * for pixels matching the specified transparent color.
 */
public class TransparentColorModel extends ColorModel {

    /**
     * Supplies the color, and the alpha of every pixel that does not match.
     */
    private ColorModel theModel;
    private Color transColor;
    
    /**
     * create a transparent color model based on the specificed model
     *
     * @param cm     the model on which to base this model
     * @param tc     the specified transparent color
     */
    public TransparentColorModel(ColorModel cm, Color tc) {
	// Keeps the wrapped model's pixel size.
	super(cm.getPixelSize());
	theModel = cm;
	transColor = tc;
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
	// The pixel's color from the wrapped model is compared, so an index into a palette matches by
	// its entry. Only the low 24 bits of it and of the color are compared, so alpha in either never
	// prevents a match. A match gives alpha 0, e.g. RGB 0xFFFF00FF against a color of 0xFF00FF.
	return ((theModel.getRGB(p) & 0xffffff) == (transColor.getRGB() & 0xffffff)) ? 0
	    				    : theModel.getAlpha(p);
    }
}
