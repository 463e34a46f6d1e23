import java.util.Hashtable;

import pr.fileViewer.FileViewer;
import pr.fileViewer.ViewerMonitor;

/**
 * Stands in for the host program that loads the editor as a file viewer plug-in: it does the
 * host's part and no more. Run after the build, from the repository root:
 * java -cp target/classes examples/ViewerHost.java file.ogf [config-dir]
 */
public class ViewerHost implements ViewerMonitor {
    private Hashtable properties = new Hashtable();

    public static void main (String[] args) {
        ViewerHost host = new ViewerHost();
        if (args.length > 1) host.properties.put("directory.base", args[1]);

        System.out.println(OGFEditApp.getFileViewerDescrip());
        FileViewer viewer = OGFEditApp.getFileViewer();
        viewer.execute(args[0], args[0], host);
    }

    public void finished (int status, String msg) {
        System.out.println("Viewer finished: " + status + " " + msg);
    }

    public Hashtable getProperties () {
        return properties;
    }
}
