/*
 * Starts the editor from the command line and offers it to a file-viewer host through two static
 * hooks.
 */
import pr.fileViewer.FileViewer;

public class OGFEditApp {
    private static final String VIEWER_DESCRIP = "Acme's OGF Editor 1.03";

    public static void main (String[] args) {
        OGFEditor og = new OGFEditor();
        // The config is read before the first show; a file named on the command line loads
        // afterwards, and the editor is shown again.
        og.readConfig();
        og.show();
        if (args.length > 0) {
            String theFile = "";
            // Arguments are joined with one space, so "my" "file.ogf" becomes "my file.ogf".
            for (int i = 0; i < args.length; i++) {
                if (i > 0) theFile += " ";
                theFile += args[i];
            }
            og.loadFile(theFile);
            og.show();
        }
    }

    public static FileViewer getFileViewer() {
        return new OGFEditor();
    }

    public static String getFileViewerDescrip() {
        return VIEWER_DESCRIP;
    }
}
