/*
 * Shows a fixed about box with the program title, a version line and the JVM's free and total
 * memory. The memory figures are read once in the constructor, so they show the moment the dialog
 * was built, not when it is viewed. OK and the window's close box both call okButtonClicked, which
 * only disposes the dialog.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import pr.utils.GUIUtils;

public class OGFEditAboutDialog extends Dialog {
    private Label mainLabel;
    private Label versionLabel;
    private Button okButton;

    private class OKButtonAdapter implements ActionListener {
        public void actionPerformed (ActionEvent e) {
            okButtonClicked();
        }
        OKButtonAdapter() {}
    }

    private static class AboutWindowAdapter extends WindowAdapter {
        private OGFEditAboutDialog owner;

        AboutWindowAdapter (OGFEditAboutDialog owner) {
            this.owner = owner;
        }

        public void windowClosing (WindowEvent e) {
            // Closing the window counts as OK, since there is nothing to cancel.
            owner.okButtonClicked();
        }
    }

    public OGFEditAboutDialog (Frame frame, String name) {

        ///// initialize superclass ///////////////////////
        super (frame, name);
        this.addWindowListener(new AboutWindowAdapter(this));

        ///// create components ///////////////////////////
        Panel mainPanel = new Panel(new GridLayout(0, 1));
        mainLabel = new Label("Acme's OGF Editor", Label.CENTER);
        mainLabel.setForeground(Color.blue);
        Font bigFont = new Font("Helvetica", Font.BOLD, 20);
        if (bigFont != null) {
            mainLabel.setFont(bigFont);
        }
        versionLabel = new Label("version 1.03", Label.CENTER);
        versionLabel.setForeground(Color.red);

        mainPanel.add(mainLabel);
        mainPanel.add(versionLabel);

        Panel buttonPanel = new Panel();
        okButton = new Button("OK");
        okButton.addActionListener(new OKButtonAdapter());
        buttonPanel.add(okButton);

        Panel memoryPanel = new Panel(new GridLayout(0, 1));
        // Runtime reports these values in bytes, and the labels are not refreshed while the dialog
        // stays open.
        Label freeMemoryLabel = new Label ("Free Memory: " + Runtime.getRuntime().freeMemory() + " bytes");
        Label totalMemoryLabel = new Label ("Total Memory: " + Runtime.getRuntime().totalMemory() + " bytes");
        memoryPanel.add(freeMemoryLabel);
        memoryPanel.add(totalMemoryLabel);

        mainPanel.add(memoryPanel);

        ///// put them together ///////////////////////////
        this.setLayout(new BorderLayout());
        this.add(mainPanel, "Center");
        this.add(buttonPanel, "South");

        ///// pack and center /////////////////////////////
        this.pack();
        GUIUtils.centerWindow(this);
    }

    /**
     * Unlike the other dialogs here, this one never re-enables the parent, even if it is shown
     * modal.
     */
    private void okButtonClicked() {
        this.dispose();
    }

}
