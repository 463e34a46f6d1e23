package pr.components;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

/**
 *	A Canvas which holds one image and contains logic to allow
 *	layout managers to easily create a sensible layout of the 
 *	image. The constructor blocks until the image is fully loaded
 *	into memory.
 *
 */
public class ImageHolder extends Canvas{

	// the image contained in the holder
	private Image theImage;
	// the total size required to draw the image
	private Dimension size;
	// a mediatracker used to ensure that the image is loaded before
	// drawing is attempted (in the constructor)
	private MediaTracker tracker;
	
	/**
	 *	Constructs a holder with the specified image loaded.
	 */
	public ImageHolder(Image imageToHold){
		theImage = imageToHold;
		tracker = new MediaTracker(this);
		// Blocks the constructing thread until the image has loaded.
		tracker.addImage(theImage,0);
		try{
			tracker.waitForAll();
		}catch(InterruptedException e){
		}
		// Size is captured once here. minimumSize and preferredSize keep returning it, while
		// getWidth and getHeight ask the image each time.
		size = new Dimension(theImage.getWidth(this),theImage.getHeight(this));
	}
	
	/**
	 *	The minimum size for the image
	 */
	public Dimension minimumSize(){
		return size;
	}
	
	/**
	 *	The preferred size for the image
	 */
	public Dimension preferredSize(){
		return size;
	}
	
	/**
	 *	The height of the image
	 */
	public int getHeight(){
		return theImage.getHeight(this);
	}
	
	/**
	 *	The width of the image
	 */
	public int getWidth(){
		return theImage.getWidth(this);
	}
	
	/**
	 *	Paints the image held by the class
	 */
	public void paint(Graphics g){
		super.paint(g);
		g.drawImage(theImage,0,0,this);
	}

}
