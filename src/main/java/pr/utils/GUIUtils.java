/*
 * Static helpers for AWT windows: applying one cursor to a whole component tree, showing a message
 * dialog that application-modal dialogs do not block, and centring a window on its parent or on
 * the screen.
 */
package pr.utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

import pr.dialogs.MessageDialog;

public class GUIUtils {
	public static final int CENTER_PARENT = 0;
	public static final int CENTER_SCREEN = 1;
public GUIUtils() {
	}

/**
 * Sets the cursor on the container and, recursively, on all of its components.
 */
public static void setContainerCursor(Container c, Cursor curs) {
        c.setCursor(curs);
        Component[] comps = c.getComponents();
        for (int i = 0; i < comps.length; i++) {
            // Nested containers recurse so every descendant gets the cursor too.
            if (comps[i] instanceof Container)
                GUIUtils.setContainerCursor((Container)comps[i], curs);
            else
                comps[i].setCursor(curs);
        }
    }
    
/**
 * Displays a message dialog with the specified message and title.
 */
public static void msgBox(Frame f, String msg, String title) {
	MessageDialog dlg = new MessageDialog(f, title, msg);
	dlg.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
	dlg.show();
	}
    
public static void centerWindow(Window w) {
	centerWindow(w, CENTER_SCREEN);
	}
    
public static void centerWindow(Window w, int mode) {
	// Any mode other than the two constants leaves the window where it is.
	switch (mode) {
		case CENTER_PARENT:
		    // Requires the window to have a parent. Example: parent x 100, width 800, window width
		    // 200 gives x = 100 + 300 = 400.
		    Rectangle pRect = w.getParent().getBounds();
		    Rectangle r = w.getBounds();
		    w.setLocation(pRect.x + (pRect.width - r.width)/2,
		                  pRect.y + (pRect.height - r.height)/2);
		    break;
		    
		case CENTER_SCREEN:
		    Toolkit toolkit = w.getToolkit();
		    int screenWidth = toolkit.getScreenSize().width;
		    int screenHeight = toolkit.getScreenSize().height;
		    int windowWidth = w.getSize().width; 
		    int windowHeight = w.getSize().height;
		    // Integer halves: screen width 1920 and window width 401 give x = 960 - 200 = 760.
		    w.setLocation(screenWidth/2-windowWidth/2, screenHeight/2-windowHeight/2);
		    break;
		}
	}
}
