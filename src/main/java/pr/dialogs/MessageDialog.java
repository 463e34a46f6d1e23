package pr.dialogs;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import pr.utils.GUIUtils;

/**
 * This dialog box can display a parameterised message to the user and can
 * wrap the text if need be (reformat it into paragraphs).
 *
 *
 * <p>e.g:
 *
 * <pre>
 * {@code new MessageDialog(myframe,"Notification","Please read this message");
 * }
 * </pre>
 *
 */
public class MessageDialog extends CloseableDialog{
	private int maxWidth;
	private Label[] theLabels;
	private Button okButton;

	/**
	 * Makes a new message dialog box and centres it.
	 *
	 * @param parentFrame The parent frame of the dialog
	 * @param title The title of the dialog
	 * @param message The message of the dialog
	 */
	public MessageDialog(Frame parentFrame,String title,String message){
		super(parentFrame,title);
		setResizable(false);
		addWindowListener(new MessageWindowAdapter(this));
		int screenWidth;
		screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
		// Text wraps at half the screen width, for example 960 pixels on a 1920-pixel-wide screen.
		maxWidth = screenWidth / 2;

		MessagePanel tmpPanel = new MessagePanel(message,maxWidth);

		okButton = new Button("OK");
		okButton.addActionListener(new OKButtonAdapter());

        Panel	buttonPanel = new Panel();
		buttonPanel.add(okButton);

		add(tmpPanel,BorderLayout.CENTER);
		add(buttonPanel,BorderLayout.SOUTH);

		pack();
		// Centring comes after pack() so the final size is known.
		centerWindow();
	}

	public Insets getInsets(){
		// Padding added on top of the frame's own insets. With a 25-pixel title bar, the top inset
		// becomes 30.
		int hInset = 13;
		int vInset = 5;
		int topInset = vInset + super.getInsets().top;
		int bottomInset = vInset + super.getInsets().bottom;
		int leftInset = hInset + super.getInsets().left;
		int rightInset = hInset + super.getInsets().right;

		return new Insets(topInset,leftInset,bottomInset,rightInset);
	}

	private void okButtonClicked(){
		// Listeners always receive null, since this dialog has no result to report. They run
		// before dispose().
		notifyCloseListeners(null);
		dispose();
	}
	
	/**
	 * Centre the dialog
	 */
	protected void centerWindow(){
		GUIUtils.centerWindow(this);
	}
    private class OKButtonAdapter implements ActionListener{
        public void actionPerformed(ActionEvent event){
            okButtonClicked();
        }
    }
    private static class MessageWindowAdapter extends WindowAdapter{
        private MessageDialog owner;
        
        public void windowClosing(WindowEvent event){
            // Closing the window takes the same path as OK, so listeners are notified either way.
            owner.okButtonClicked();
        }
        MessageWindowAdapter(MessageDialog theOwner){
            owner = theOwner;
        }

    }
}
