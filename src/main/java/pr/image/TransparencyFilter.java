package pr.image;

import java.awt.Color;
import java.awt.image.ColorModel;
import java.awt.image.RGBImageFilter;

/**
 * Makes pixels of one color fully transparent and leaves all others as they are.
 */
public class TransparencyFilter extends RGBImageFilter {

    private Color transColor;
    
    /**
     * constructor -- initialize the <code>canFilterIndexColorModel</code>
     * property to true
     *
     * @param transColor    the specified transparent color
     */
    public TransparencyFilter(Color transColor) {
	canFilterIndexColorModel = true;
	this.transColor = transColor;
    }

    /**
     * set a custom color model for this filter
     *
     * @param model     the model to set
     */
    public void setColorModel(ColorModel model) {
	System.out.println("Using sub");
	// The pixel values themselves stay unchanged; only the model that interprets them is swapped.
	substituteColorModel(model,
                             new TransparentColorModel(model, transColor));
    }

    /**
     * filter an specified RGB-pixel at a specified location
     *
     * @param x         the x-location of the pixel
     * @param y         the y-location of the pixel
     * @param rgb       the RGB pixel to filter
     */
    public int filterRGB(int x, int y, int rgb) {
	// A new wrapper over the default RGB model is built for each pixel. Pixels that do not match
	// keep their own alpha.
	return new TransparentColorModel(ColorModel.getRGBdefault(),
                                         transColor).getRGB(rgb);
    }

}
