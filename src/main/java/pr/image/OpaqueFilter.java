package pr.image;

import java.awt.image.ColorModel;
import java.awt.image.RGBImageFilter;

/**
 * Makes every pixel fully opaque while leaving its color unchanged.
 */
public class OpaqueFilter extends RGBImageFilter {

    /**
     * constructor -- initialize the <code>canFilterIndexColorModel</code>
     * property to true
     */
    public OpaqueFilter() {
	// Lets index-color images be filtered through their palette instead of pixel by pixel.
	canFilterIndexColorModel = true;
    }

    /**
     * set a custom color model for this filter
     *
     * @param model     the model to set
     */
    public void setColorModel(ColorModel model) {
	substituteColorModel(model, new OpaqueColorModel(model));
    }

    /**
     * filter an specified RGB-pixel at a specified location
     *
     * @param x         the x-location of the pixel
     * @param y         the y-location of the pixel
     * @param rgb       the RGB pixel to filter
     *
     * @return the resulting pixel
     */
    public int filterRGB(int x, int y, int rgb) {
	// Keeps the 24 color bits and sets alpha to 0xFF, e.g. 0x00123456 becomes 0xFF123456.
	return (rgb & 0xFFFFFF) | 0xFF000000;
    }

}
