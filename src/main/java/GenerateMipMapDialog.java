/*
 * Lets the user fill one mipmap level by scaling down a wider level already in the chain. The
 * constructor takes parallel arrays of images and sizes plus the target index. It keeps only the
 * levels wider than the target as sources and lists them in a choice whose positions match
 * validSizes and validImages. OK scales the chosen source to the target size with the chosen
 * quality hint. The caller then reads wasCancelled and getGeneratedImage, which is null after
 * cancel.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import pr.utils.GUIUtils;

public class GenerateMipMapDialog extends Dialog {
    /**
     * Parallel to typeParms: the label at index i in the type choice selects the hint at the same
     * index, so both arrays must keep the same length and order.
     */
    private static final String[] typeOptions = { "Best", "Fastest" };
    private static final int[] typeParms = { Image.SCALE_SMOOTH, Image.SCALE_FAST };

    private Frame pFrame;
    private Label forLabel;
    private Label forResLabel;
    private Label fromLabel;
    private Choice fromChoice;
    private Label typeLabel;
    private Choice typeChoice;
    private Button okButton;
    private Button cancelButton;

    private Dimension theSize;
    private Dimension[] validSizes;
    private Image[] validImages;
    private boolean cancelled;
    private int forIndex;
    /**
     * Null until OK is pressed; set back to null on cancel.
     */
    private Image newImage;

    private static class GenerateWindowAdapter extends WindowAdapter {
        private GenerateMipMapDialog owner;
        
        GenerateWindowAdapter (GenerateMipMapDialog owner) {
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

    public GenerateMipMapDialog (Frame pFrame, String name, Image[] theImages, Dimension[] theSizes, int mipLevel) {
        super (pFrame, name);

        ///// initialize variables ////////////////////////
        this.pFrame = pFrame;
        // mipLevel must be a valid index into theSizes, and theImages must line up with theSizes
        // index for index.
        theSize = theSizes[mipLevel];
        cancelled = false;
        forIndex = mipLevel;
        this.addWindowListener(new GenerateWindowAdapter(this));

        ///// create components ///////////////////////////
        Panel forPanel = new Panel(new BorderLayout());
        forLabel = new Label("For:");
        forResLabel = new Label(theSize.width + " x " + theSize.height);
        forPanel.add(forLabel, "West");
        forPanel.add(forResLabel, "Center");

        Panel fromPanel = new Panel(new BorderLayout());
        fromLabel = new Label("From:");
        fromChoice = new Choice();

        Vector validSizeVector = new Vector();
        Vector validImageVector = new Vector();

        // Only width is compared, and strictly, so the target and any equal-width level are left
        // out. For widths 64, 32 and 16 with mipLevel 2, the sources are 64 and 32, kept in array
        // order.
        for (int i = 0; i < theSizes.length; i++) {
            if (theSizes[i].width > theSize.width) {
                fromChoice.add(theSizes[i].width + " x " + theSizes[i].height);
                validSizeVector.addElement(theSizes[i]);
                validImageVector.addElement(theImages[i]);
            }
        }

        // Copying in loop order keeps choice index i pointing at validImages[i] and validSizes[i].
        validSizes = new Dimension[validSizeVector.size()];
        validImages = new Image[validImageVector.size()];
        validSizeVector.copyInto(validSizes);
        validImageVector.copyInto(validImages);

        fromPanel.add(fromLabel, "West");
        fromPanel.add(fromChoice, "Center");

        Panel typePanel = new Panel(new BorderLayout());
        typeLabel = new Label("Type:");
        typeChoice = new Choice();
        for (int i = 0; i < typeOptions.length; i++) {
            typeChoice.add(typeOptions[i]);
        }
        typePanel.add(typeLabel, "West");
        typePanel.add(typeChoice, "Center");

        Panel buttonPanel = new Panel();
        okButton = new Button("OK");
        // With no wider level there is nothing to scale from, so OK is offered only with a source.
        okButton.setEnabled(validSizes.length > 0);
        cancelButton = new Button("Cancel");
        okButton.addActionListener(new OKButtonAdapter());
        cancelButton.addActionListener(new CancelButtonAdapter());
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        Panel topPanel = new Panel(new GridLayout(0, 1));
        topPanel.add(forPanel);
        topPanel.add(fromPanel);

        ///// put them together ///////////////////////////
        this.setLayout(new BorderLayout());
        this.add(topPanel, "North");
        this.add(typePanel, "Center");
        this.add(buttonPanel, "South");

        ///// pack and center /////////////////////////////
        this.pack();
        GUIUtils.centerWindow(this);

    }

    /**
     * Empty when no level is wider than the target.
     */
    public Dimension[] getValidSizes() {
        return validSizes;
    }

    public boolean wasCancelled() {
        return cancelled;
    }

    public Image getGeneratedImage() {
        return newImage;
    }

    private void okButtonClicked() {
        // OK is enabled only when the choice holds a source entry, so the index is never -1.
        int from = fromChoice.getSelectedIndex();
        Image fromImage = validImages[from];
        // The type choice index maps straight into typeParms; for example, Fastest at index 1
        // gives SCALE_FAST.
        int type = typeParms[typeChoice.getSelectedIndex()];
        // Width and height both come from the target, so a source with a different aspect ratio is
        // stretched to fit.
        newImage = fromImage.getScaledInstance(theSize.width, theSize.height, type);
        cancelled = false;
        closed();
    }

    private void cancelButtonClicked() {
        newImage = null;
        cancelled = true;
        closed();
    }

    /**
     * Re-enables the parent if modal, then disposes; OK, Cancel and window close all end here.
     */
    private void closed() {
        if (this.isModal()) {
            this.getParent().setEnabled(true);
        }
        this.dispose();
    }

}
