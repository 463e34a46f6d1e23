package pr.dialogs;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.Vector;

/**
 *	Demands classes extending CloseableDialog call notifyCloseListeners at
 *	the end of their lifetimes.
 */
public class CloseableDialog extends Dialog{

	/**
	 * Nothing here calls notifyCloseListeners. Each subclass must call it when it closes, or
	 * listeners are never told.
	 */
	private Vector closeListeners;
	
	/**
	 *	Constructs a non-modal dialog
	 */
	public CloseableDialog(Frame owner){
		super(owner);
		closeListeners = new Vector();
	}
	
	/**
	 *	Constructs a non-modal dialog with a title
	 */
	public CloseableDialog(Frame owner,String title){
		super(owner,title);
		closeListeners = new Vector();
	}
	
	/**
	 *	Add a listener to the list of listeners who are notified when
	 *	the dialog closes
	 */
	public void addCloseListener(CloseListener cl){
		closeListeners.addElement(cl);
	}
	
	/**
	 *	Remove a listener from the list of listeners who are notified when
	 *	the dialog closes
	 */
	public void removeCloseListener(CloseListener cl){
		closeListeners.removeElement(cl);
	}
	
	/**
	 *	Send notifications of the closing of the dialog to any closeListeners
	 *	and pass the final result of the dialog to them
	 */
	protected void notifyCloseListeners(Object optionsResult){
		CloseListener cl;
		// Listeners are called synchronously in the order they were added, with this dialog as the
		// window argument.
		for(int i=0;i<closeListeners.size();i++){
			cl = (CloseListener)closeListeners.elementAt(i);
			cl.closed(this,optionsResult);
		}
	}
}
