/*
 * A dialog that asks where and in which format to save a mipmap of a given size. The user picks a
 * format and a path, either typed or chosen in a Save file chooser that suggests a name built from
 * defFileName, appendName and the format's extension. OK validates the path, creates the
 * ImageSaver matching the format and disposes the dialog; no file is written here. Callers read
 * wasCancelled(), getImageSaver() and getFileName() afterwards.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import pr.image.ImageSaver;
import pr.image.bmp.BitmapImageSaver;
import pr.image.ogf.OGFImageSaver;
import pr.image.targa.TargaImageSaver;
import pr.utils.GUIUtils;
import pr.utils.PRUtils;

public class SaveMipMapDialog extends Dialog
{
	/* Control constants */
	private static final String formatStrings[] = { "Windows Bitmap File",
									"Targa File",
									"OGF File" };
	/**
	 * Parallel to formatStrings and to the cases in okButtonPressed, so all three must stay in the
	 * same order.
	 */
	private static final String formatExtensions[] = { "bmp",
									"tga",
									"ogf" };
	
	// Member variables
	private Frame pFrame;						
	private Label formatLabel, fileLabel, selectedLabel;
	private Label mipLabel;
	private Choice formatChoice;
	private TextField fileText;
	private Button fileSelectButton, okButton, cancelButton;
	private Image image;
	private Dimension imageSize;
	private boolean cancelled;
	private ImageSaver saver;
	private String theFileName;
	private String defFileName;
	/**
	 * appendName is inserted between the stripped default name and the new extension when a file
	 * name is suggested.
	 */
	private String curDirectory, appendName;

	public SaveMipMapDialog(Frame pFrame, String title,
							 Image image, Dimension imageSize,
							 String defFileName, String curDirectory,
							 String appendName)
	{
		super(pFrame, title);		
		
		this.image = image;
		this.imageSize = imageSize;
		this.pFrame = pFrame;
		this.defFileName = defFileName;
		this.curDirectory = curDirectory;
		this.appendName = appendName;
		
		// Closing the window acts like pressing Cancel
		addWindowListener(new SaveWindowAdapter(this));		
				
		// Construct file information panel
		selectedLabel = new Label("Mipmap: ");
		mipLabel = new Label(imageSize.width+" x "+
									imageSize.height);
		Container infoPanel = new Panel(new FlowLayout(FlowLayout.LEFT));
		infoPanel.add(selectedLabel);
		infoPanel.add(mipLabel);
		
		// Construct file format Panel
		formatLabel = new Label("File Format:");
		formatChoice = new Choice();
		for (int i=0; i<formatStrings.length; i++)
		{
			formatChoice.add(formatStrings[i]);
		}
		Container formatPanel = new Panel(new BorderLayout());
		formatPanel.add(formatLabel, BorderLayout.NORTH);
		formatPanel.add(formatChoice, BorderLayout.CENTER);
		
		// Construct file panel
		Container filePanel = new Panel(new BorderLayout());
		fileLabel = new Label("Save to file:");
		fileText = new TextField(30);
		Container fileTextPanel = new Panel();
		fileSelectButton = new Button("Change...");
		fileSelectButton.addActionListener(new FileSelectAdapter());
		fileTextPanel.add(fileText);
		fileTextPanel.add(fileSelectButton);
		filePanel.add(fileLabel, BorderLayout.NORTH);
		filePanel.add(fileTextPanel, BorderLayout.CENTER);
		
		// Construct button panel
		Container buttonPanel = new Panel();
		okButton = new Button("OK");
		cancelButton = new Button("Cancel");
		okButton.addActionListener(new OKButtonAdapter());
		cancelButton.addActionListener(new CancelButtonAdapter());
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		// Construct top panel
		Container topPanel = new Panel(new BorderLayout());
		topPanel.add(infoPanel, BorderLayout.NORTH);
		topPanel.add(formatPanel, BorderLayout.CENTER);
				
		// Construct main window
		setLayout(new BorderLayout());
		add(topPanel, BorderLayout.NORTH);
		add(filePanel, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
		
		// Properly Size Dialog box
		cancelled = false;
		setResizable(false);
		pack();
		
		// Center this Dialog
		GUIUtils.centerWindow(this);
	}
	
	/**
	 * Suggests a name only when the text field is blank; otherwise the typed path is passed back
	 * to the chooser.
	 */
	private void fileSelectButtonClicked()
	{
		FileDialog fd = new FileDialog(pFrame, "Save Image...", 
										FileDialog.SAVE);
		
		// If no file entered, preload with default base filename and format
		if (fileText.getText().trim().equals(""))
		{
			int index = formatChoice.getSelectedIndex();
			// getSelectedIndex returns -1 when nothing is selected, and that would be out of range
			// for formatExtensions.
			if (index >= 0)
			{
				// For example, assuming stripExtension drops the trailing extension, "wall.ogf"
				// with appendName "_1" and the Targa format gives "wall_1.tga".
				fd.setFile(PRUtils.stripExtension(defFileName)+
										appendName+"."+
				formatExtensions[index]);
			}
		}
		else
		{
			fd.setFile(fileText.getText());
		}
		// Preload directory with current directory
		fd.setDirectory(curDirectory);
		setEnabled(false);
		fd.show();
		setEnabled(true);
		toFront();
		
		curDirectory = fd.getDirectory();
		// A null file means the chooser was cancelled, so the field keeps its previous text.
		if (fd.getFile() != null)
		{
		    fileText.setText(fd.getDirectory()+fd.getFile());
		}
	}
	
	/**
	 * Rejects a blank path or a directory and keeps the dialog open in those cases. Otherwise it
	 * builds the saver for the selected format and always closes, even after an interrupt.
	 */
	private void okButtonPressed()
	{
		// Captured before validation, so getFileName reflects the last text submitted, even if it
		// was rejected.
		theFileName = fileText.getText();
		if (fileText.getText().trim().equals(""))
		{
			msgBox("You must enter a file name to save to!", getTitle());
		}
		else if (new File(fileText.getText()).isDirectory())
		{
		    msgBox("You can't specify a directory as the file to save to!",
		    		getTitle());
		}
		else
		{
		    try {
		    
    		    switch (formatChoice.getSelectedIndex())
    		    {
    		      case 0:
    		    		saver = new BitmapImageSaver(image,
    		    						imageSize.width, imageSize.height);
    		    		break;
    		    		
    		      case 1: // Targas
    		    		TargaImageSaver tgs = new TargaImageSaver(image,
    		    		                                          imageSize.width,
    									                              imageSize.height);
    		           // Targa output defaults to 16 bits per pixel.
    		           tgs.setDefaultFormat(TargaImageSaver.FORMAT_16BPP);
    		           saver = tgs;		                                          
    					break;

    		      case 2:
    		    		// The OGF saver takes an array of images, so the single mipmap is wrapped
    		    		// in a one-element array.
    		    		Image ims[] = new Image[1];
    		    		ims[0] = image;
    		    		saver = new OGFImageSaver(ims,
    		    						imageSize.width, imageSize.height);
    		    		break; 	    		
    		      default:
    		        saver = null;
    		        cancelled = true;
    		        break;
    		    }
    		}
    		catch (InterruptedException e)
    		{
    		    msgBox("Save interrupted!", getTitle());
    		    saver = null;
    		    cancelled = true;
    		}
    		closed();
		}		
	}
	
	public ImageSaver getImageSaver()
	{
	    return saver;
	}
	
	public String getFileName()
	{
	    return theFileName;
	}
	
	private void msgBox(String msg, String title)
	{
		GUIUtils.msgBox(pFrame, msg, title);
	}	
	
	public boolean wasCancelled()
	{
		return cancelled;
	}
	
	/**
	 * Clearing the saver makes getImageSaver return null after a cancel.
	 */
	private void cancelButtonPressed()
	{
		cancelled = true;
		saver = null;
		closed();
	}
	
	/**
	 * Re-enables the parent frame when modal before disposing, so the caller's window is usable
	 * again.
	 */
	private void closed()
	{
		// Enable parent frame
		if (isModal())
		{
			getParent().setEnabled(true);
		}
		
		// Close window and free its resources
		dispose();
	}	
	
	private class OKButtonAdapter implements ActionListener
	{
		public void actionPerformed(ActionEvent ev)
		{
			okButtonPressed();
		}
	}
	
	private class CancelButtonAdapter implements ActionListener
	{
	    public void actionPerformed(ActionEvent ev)
	    {
	        cancelButtonPressed();
	    }
	}
	
	private class FileSelectAdapter implements ActionListener
	{
		public void actionPerformed(ActionEvent ev)
		{
			fileSelectButtonClicked();
		}
	}
	
    /**
     * Makes closing the window behave exactly like pressing Cancel.
     */
    private static class SaveWindowAdapter extends WindowAdapter
    {
        private SaveMipMapDialog owner;
        
        SaveWindowAdapter(SaveMipMapDialog owner)
        {
        	this.owner = owner;
        }
        
        public void windowClosing(WindowEvent ev)
        {
            owner.cancelButtonPressed();
        }
    }	
}
