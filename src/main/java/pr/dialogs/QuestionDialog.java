package pr.dialogs;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import pr.utils.GUIUtils;

/**
 * A QuestionDialog is a modal dialog window. It displays a message
 * and a set of buttons.
 * The user selects one of the buttons to provide input for the
 * application.
 * The class has a method, getResult, to read the user's selection.
 * <p> 
 * One option for buttons is "Yes" and "No".
 * If the user closes the dialog (using the close box), getResult
 * reports "No".
 * <p>
 * A second option is "Yes", "No" and "Cancel".
 * In this case, if the dialog is closed, getResult reports the "Cancel"
 * option.
 * <p>
 * Applications that display a modal question dialog usually
 * wait for the user to press one of the buttons. For this reason
 * the getResult method is not covered by notification in the style
 * of the other dialogs in this package.
 *
 * <p> A sample use (in current thread - not notified):
 *
 * <pre>
 * QuestionDialog yn = 
 *	new QuestionDialog(Frame,"Do you want to delete the file?",
 *						"Question",QuestionDialog.TYPE_YESNO);
 * yn.show();
 * if(yn.getResult() == QuestionDialog.ANS_YES){
 *	//
 * }
 * </pre>
 */
public class QuestionDialog extends Dialog{

	public static final int TYPE_YESNO = 0;
	public static final int TYPE_YESNOCANCEL = 1;

	// These values are the values returned from the
	// getResult method.
	public static final int ANS_NONE = 0;
	public static final int ANS_YES = 1;
	public static final int ANS_NO = 2;
	public static final int ANS_CANCEL = 3;
	
	private Button yesButton,noButton,cancelButton;
	private MessagePanel promptPanel;
	private Panel buttonPanel;

	private int result, type;

	/**
	 * Constructs a modal question dialog box centered on parent.
	 * With two buttons "Yes" or "No".
	 * 
	 * @param parent The parent of the dialog box
	 */
	public QuestionDialog(Frame parent,String txt,String title){
		this(parent,txt,title,TYPE_YESNO);
	}

	/**
	 * Constructs a modal question dialog box centered on parent.
	 * With two or three buttons as specified by the type value.
	 * 
	 * @param parent The parent of the dialog box
	 * @param type Whether the dialog is YESNO or YESNOCANCEL
	 */
	public QuestionDialog(Frame parent,String txt,String title,int type){
		// Modal: show() blocks the caller until finish() disposes the dialog, so getResult can be
		// read straight after.
		super(parent,title,true);
		this.type = type;
		// ANS_NONE remains only if getResult is read before any button or close is handled.
		result = ANS_NONE;
		addWindowListener(new QuestionWindowAdapter(this));

		// set up the hold the buttons
		buttonPanel = new Panel();
		yesButton = new Button("Yes");
		yesButton.addActionListener(new YesButtonAdapter());
		noButton = new Button("No");
		noButton.addActionListener(new NoButtonAdapter());
		// Cancel is always built but added only for TYPE_YESNOCANCEL, so under any other type it
		// cannot be pressed.
		cancelButton = new Button("Cancel");
		cancelButton.addActionListener(new CancelButtonAdapter());
		buttonPanel.add(yesButton);
		buttonPanel.add(noButton);
		// Any type value other than TYPE_YESNOCANCEL behaves as YES/NO, both here and on window
		// close.
		if(type == TYPE_YESNOCANCEL){
			// only have cancel if the user asks for it
			buttonPanel.add(cancelButton);
		}
		
		// set-up to hold the message
		setLayout(new BorderLayout());
		int screenWidth;
		screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
		// The prompt wraps at half the screen width, as in MessageDialog.
		int wantedWidth = screenWidth / 2;
		promptPanel =  new MessagePanel(txt,wantedWidth);

		// Positions are BorderLayout constraint names.
		add("South",buttonPanel);
		add("Center",promptPanel);
		pack();
		GUIUtils.centerWindow(this);
	}
	
	/**
	 *	Returns the result of the dialog - one of ANS_YES or ANS_NO or ANS_CANCEL
	 */
	public int getResult(){
		return result;
	}
	
	// This method is called by all the actionListeners to finish the dialog
	// it re-enables the parent and then closes the dialog
	private void finish(){
		// The parent is re-enabled before the dialog is disposed.
		getParent().setEnabled(true);
		dispose();
	}
	
	private void yesButtonClicked(){
		result = ANS_YES;
		finish();
	}
	
	private void noButtonClicked(){
		result = ANS_NO;
		finish();
	}
	
	private void cancelButtonClicked(){
		result = ANS_CANCEL;
		finish();
	}
	
	private void windowCloseClicked(){
		// The close box means Cancel when Cancel is offered, and No otherwise.
		if(type == TYPE_YESNOCANCEL){
			result = ANS_CANCEL;
		}else{
			result = ANS_NO;
		}
		finish();
	}
	
	class YesButtonAdapter implements ActionListener{
		public void actionPerformed(ActionEvent ev){
			yesButtonClicked();
		}
	}
	
	class NoButtonAdapter implements ActionListener{
		public void actionPerformed(ActionEvent ev){
			noButtonClicked();
		}
	}
	
	class CancelButtonAdapter implements ActionListener{
		public void actionPerformed(ActionEvent ev){
			cancelButtonClicked();
		}
	}
	
	/**
	 * Static with an explicit owner, unlike the button adapters, which reach the dialog as inner
	 * classes.
	 */
	static class QuestionWindowAdapter extends WindowAdapter{
		private QuestionDialog owner;
		
		public void windowClosing(WindowEvent ev){
			owner.windowCloseClicked();
		}
		
		QuestionWindowAdapter(QuestionDialog dlg){
	    	owner = dlg;
		}
	}
}
