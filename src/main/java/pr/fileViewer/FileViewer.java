/*
 * Single-method contract taking input and output file names plus a ViewerMonitor.
 */
package pr.fileViewer;

public interface FileViewer {
	void execute(String inFile, String outFile, ViewerMonitor vmon);
}
