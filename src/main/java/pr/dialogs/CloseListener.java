package pr.dialogs;

import java.awt.Window;

/**
 *	This intrerface is the basis of notification for the CloseableDialog
 *	class. When a CloseableDialog closes the listeners are called. The result
 *	of the dialog becomes the optionResult parameter. This is used so that 
 *	the dialog can communicate the results of the operations of the dialog back to
 *	the calling class. For example, a file selection dialog would use 
 *	this method to return the selected file.
 *
 */
public interface CloseListener{
	/**
	 *	What to do when the dialog exits.
	 */
	public void closed(Window dialog,Object optionsResult);
}
