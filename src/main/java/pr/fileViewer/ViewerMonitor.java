package pr.fileViewer;

import java.util.Hashtable;

public interface ViewerMonitor {
	/**
	 * 
	 * @param status user defined return status
	 * @param msg returned message
	 */
	void finished(int status, String msg); 
	/**
	 * Returns the raw Hashtable type, so keys and values are untyped.
	 */
	Hashtable getProperties();
}
