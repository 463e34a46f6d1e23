package pr.image;

import java.io.IOException;

	/**
	 * The interface for classes reponsible for translating the image held by an
	 * implementing class into an image file for permanent storage on some
	 * medium.
	 */
	public interface ImageSaver {
	    /**
	     * writes the image file
	     * 
	     * @param fn name of the file to create
	     */
	    public void writeFile(String fn) throws IOException;

	}
