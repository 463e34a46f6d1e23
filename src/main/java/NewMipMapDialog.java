/*
 * Asks for a width and a height and builds a blank image of that size. OK parses both fields. Bad
 * input shows a message and leaves the dialog open, while good input stores the size and image and
 * closes it. Cancel or closing the window clears both and sets the cancelled flag, so callers
 * check wasCancelled before reading getDimension and getImage.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.MemoryImageSource;

import pr.utils.GUIUtils;

public class NewMipMapDialog extends Dialog {
    private Label widthLabel;
    private TextField widthText;
    private Label heightLabel;
    private TextField heightText;
    private Button okButton;
    private Button cancelButton;
    private Frame pFrame;
    /**
     * Stays false when OK closes the dialog; only the cancel path sets it.
     */
    private boolean cancelled = false;
    private Dimension theDimension;
    private Image theImage;

    private static class NewWindowAdapter extends WindowAdapter {

        private NewMipMapDialog owner;

        NewWindowAdapter (NewMipMapDialog owner) {
            this.owner = owner;
        }

        public void windowClosing (WindowEvent e) {
            owner.cancelButtonClicked();
        }
    }

    private class OKButtonAdapter implements ActionListener {
        public void actionPerformed (ActionEvent e) {
            okButtonClicked();
        }
        OKButtonAdapter() {}
    }

    private class CancelButtonAdapter implements ActionListener {
        public void actionPerformed (ActionEvent e) {
            cancelButtonClicked();
        }
        CancelButtonAdapter() {}
    }

    public NewMipMapDialog (Frame pFrame, String name) {
        super (pFrame, name);

        ///// initialize members //////////////////////////
        this.pFrame = pFrame;
        this.addWindowListener(new NewWindowAdapter(this));

        ///// create components ///////////////////////////
        widthLabel = new Label("Width:");
        // Seven columns sets the field's preferred width, not a limit on how many digits can be
        // typed.
        widthText = new TextField(7);
        heightLabel = new Label("Height:");
        heightText = new TextField(7);

        Panel sizePanel = new Panel(new GridLayout(0, 1));
        Panel widthPanel = new Panel(new GridLayout());
        Panel heightPanel = new Panel(new GridLayout());
        widthPanel.add(widthLabel, "West");
        widthPanel.add(widthText, "Center");
        heightPanel.add(heightLabel, "West");
        heightPanel.add(heightText, "Center");
        sizePanel.add(widthPanel);
        sizePanel.add(heightPanel);

        Panel buttonPanel = new Panel();
        okButton = new Button("OK");
        cancelButton = new Button("Cancel");
        okButton.addActionListener(new OKButtonAdapter());
        cancelButton.addActionListener(new CancelButtonAdapter());

        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        this.setLayout(new BorderLayout());
        this.add(sizePanel, "Center");
        this.add(buttonPanel, "South");

        ///// pack and center /////////////////////////////
        this.pack();
        GUIUtils.centerWindow(this);

    }

    public boolean wasCancelled() {
        return cancelled;
    }

    private void closed() {
        if (this.isModal()) {
            this.getParent().setEnabled(true);
        }
        this.dispose();
    }

    public Image getImage() {
        return theImage;
    }

    private void okButtonClicked() {
        cancelled = false;
        String widthString = widthText.getText();
        String heightString = heightText.getText();
        try {
            // parseInt throws on empty text, letters, spaces or values outside the int range, and
            // each of these lands in the catch below.
            int width = Integer.parseInt(widthString);
            int height = Integer.parseInt(heightString);
            // Zero or negative sizes, and sizes whose pixel count passes the int range, reuse the
            // same exception, so every bad entry ends at one message.
            if (width <= 0 | height <= 0 | (long) width * height > Integer.MAX_VALUE) {
                throw new NumberFormatException();
            }
            theDimension = new Dimension(width, height);
            // The check above keeps width * height within int range; for example, 256 x 256
            // allocates 65536 ints.
            int[] blankData = new int[width * height];
            theImage = Toolkit.getDefaultToolkit().createImage(
                new MemoryImageSource(width, height, blankData, 0, width)
            );
        }
        catch (NumberFormatException e) {
            msgBox ("You must enter positive integers for width and height!", this.getTitle());
            // Returning skips closed(), so the dialog stays open with the typed text for another
            // try, and theDimension and theImage keep their earlier values.
            return;
        }
        closed();
    }

    private void cancelButtonClicked() {
        cancelled = true;
        theDimension = null;
        theImage = null;
        closed();
    }

    /**
     * The message is parented to the owning frame rather than to this dialog.
     */
    private void msgBox (String message, String title) {
        GUIUtils.msgBox(pFrame, message, title);
    }

    public Dimension getDimension() {
        return theDimension;
    }

}
