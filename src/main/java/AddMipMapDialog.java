/*
 * Offers a dialog that adds one level to a mipmap chain, either double the largest size or half
 * the smallest. The caller passes parallel vectors of images and sizes, ordered largest at index 0
 * to smallest at the end. The constructor derives both candidate sizes from the two ends, and OK
 * inserts a blank image and its size into those same vectors. After the dialog closes,
 * wasCancelled and getAddedIndex report the outcome and where the new level sits.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.MemoryImageSource;
import java.util.Vector;

import pr.utils.GUIUtils;

public class AddMipMapDialog extends Dialog {
    private Frame pFrame;
    /**
     * Only the reference is stored, so the insertions in okButtonClicked change the caller's
     * vector, which must stay in step with theSizes.
     */
    private Vector theImages;
    private Vector theSizes;
    private Dimension smallSize;
    private Dimension largeSize;
    private Label descripLabel;
    private Panel buttonPanel;
    private Button okButton;
    private Button cancelButton;
    private Panel choicePanel;
    private CheckboxGroup theGroup;
    private Checkbox largeCheckbox;
    private Checkbox smallCheckbox;
    private boolean cancelled = false;
    /**
     * Index of the inserted level; it is -1 until OK is pressed and is reset to -1 on cancel.
     */
    private int addedPos = -1;

    private class OKButtonAdapter implements ActionListener {
        public void actionPerformed (ActionEvent e) {
            okButtonClicked();
        }
    }

    private class CancelButtonAdapter implements ActionListener {
        public void actionPerformed (ActionEvent e) {
            cancelButtonClicked();
        }
    }

    private static class TheWindowAdapter extends WindowAdapter {

        private AddMipMapDialog owner;

        TheWindowAdapter (AddMipMapDialog owner) {
            this.owner = owner;
        }

        public void windowClosing (WindowEvent e) {
            owner.cancelButtonClicked();
        }

    }

    public AddMipMapDialog (Frame pFrame, String name, Vector theImages, Vector theSizes) {
        super (pFrame, name);

        ///// initialize variables ////////////////////////
        this.pFrame = pFrame;
        this.theImages = theImages;
        this.theSizes = theSizes;
        this.addWindowListener(new TheWindowAdapter(this));

        // The sizes vector must hold at least one entry, since elementAt throws on an empty
        // vector.
        Dimension firstSize = (Dimension) this.theSizes.elementAt(0);
        Dimension lastSize = (Dimension) this.theSizes.elementAt(this.theSizes.size() - 1);

        // Shifts halve the last level and double the first, so a first size of 64 x 32 and a last
        // of 4 x 2 give a large choice of 128 x 64 and a small one of 2 x 1.
        int smallWidth = lastSize.width >>> 1;
        int smallHeight = lastSize.height >>> 1;
        int largeWidth = firstSize.width << 1;
        int largeHeight = firstSize.height << 1;

        smallSize = new Dimension(smallWidth, smallHeight);
        largeSize = new Dimension(largeWidth, largeHeight);

        ///// create components ///////////////////////////
        descripLabel = new Label("Select the size of the mipmap to add:");

        buttonPanel = new Panel();
        okButton = new Button("OK");
        cancelButton = new Button("Cancel");
        okButton.addActionListener(new OKButtonAdapter());
        cancelButton.addActionListener(new CancelButtonAdapter());
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        choicePanel = new Panel(new GridLayout(0, 1));
        theGroup = new CheckboxGroup();
        // The larger size starts selected, so OK still has a choice when the small box is hidden.
        largeCheckbox = new Checkbox(largeWidth + " x " + largeHeight, true, theGroup);
        smallCheckbox = new Checkbox(smallWidth + " x " + smallHeight, false, theGroup);
        choicePanel.add(largeCheckbox);
        choicePanel.add(smallCheckbox);

        ///// put them together ///////////////////////////
        this.setLayout(new BorderLayout());
        this.add(descripLabel, "North");
        this.add(buttonPanel, "South");
        this.add(choicePanel, "Center");

        // The small option is hidden when halving reaches zero or drops a remainder: a last level
        // of 1 x 1 gives 0 x 0, and 5 x 4 has an odd width.
        if (smallWidth <= 0 | smallHeight <= 0 | lastSize.width % 2 != 0 | lastSize.height % 2 != 0) {
            smallCheckbox.setVisible(false);
        }

        ///// pack and center /////////////////////////////
        this.setResizable(false);
        this.pack();
        GUIUtils.centerWindow(this);

    }

    public boolean wasCancelled() {
        return cancelled;
    }

    public int getAddedIndex() {
        return addedPos;
    }

    /**
     * Re-enables the parent only for a modal dialog, then disposes; every close path ends here.
     */
    private void closed() {
        if (this.isModal()) {
            this.getParent().setEnabled(true);
        }
        this.dispose();
    }

    private void okButtonClicked() {
        Dimension newSize;
        int newPos;

        // A larger level goes in front and a smaller one after the last entry, which keeps the
        // largest-first order; with five levels, a small choice lands at index 5.
        if (theGroup.getSelectedCheckbox() == largeCheckbox) {
            newSize = largeSize;
            newPos = 0;
        }
        else {
            newSize = smallSize;
            newPos = theImages.size();
        }

        addedPos = newPos;

        // One int per pixel, so a 128 x 64 level gets an 8192-entry buffer, read with a scan width
        // equal to the row width.
        int[] blankData = new int[newSize.width * newSize.height];
        Image newImage = Toolkit.getDefaultToolkit().createImage(
            new MemoryImageSource(newSize.width, newSize.height, blankData, 0, newSize.width)
        );

        // Both vectors use the same position, so the image and size at each index still belong
        // together.
        theImages.insertElementAt(newImage, newPos);
        theSizes.insertElementAt(newSize, newPos);

        closed();

    }

    private void cancelButtonClicked() {
        cancelled = true;
        addedPos = -1;
        closed();
    }
}
