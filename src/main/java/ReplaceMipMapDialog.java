/*
 * A dialog for choosing an image file to replace a mipmap that must have a fixed size, reqSize.
 * Browse opens a file chooser and validates the path. It then loads the file with the BMP or Targa
 * decoder or the default Toolkit, waits for it with a MediaTracker, and compares its size with
 * reqSize to turn the scaling controls on or off. OK applies the chosen transparency filter,
 * scales to reqSize when needed, stores the result and disposes the dialog. Cancel or closing the
 * window clears the image and sets the cancelled flag. Callers read wasCancelled() and
 * getSelectedImage() once it closes.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.FilteredImageSource;
import java.io.File;

import pr.image.OpaqueFilter;
import pr.image.TransparencyFilter;
import pr.image.bmp.BitmapImageSource;
import pr.image.targa.TargaImageSource;
import pr.utils.GUIUtils;
import pr.utils.PRUtils;

public class ReplaceMipMapDialog extends Dialog
{
    
    /* Control constants */
    private static final String transOptions[] = { "From File",
    										"None",
    										"from Black",
    										"from White" };
    /**
     * Joined by makeFileMask into the initial file name shown in the browse dialog.
     */
    private static final String fileExtensions[] = { "*.jpg",
    										"*.jpeg",
    										"*.gif",
    										"*.bmp",
    										"*.tga" };
    private static final String scaleOptions[] = { "Smooth",
    										"Fast" };
    /**
     * Parallel to scaleOptions: the selected index of scaleChoice picks the hint passed to
     * getScaledInstance.
     */
    private static final int scaleTypes[] = { Image.SCALE_SMOOTH,
    									Image.SCALE_FAST };
    
    private Frame pFrame;
    private Label imageSizeLabel, requiredSizeLabel, fileLabel, transLabel;
    private Label scaleLabel;
    private TextField fileText;
    private Button browseButton, okButton, cancelButton;
    private Choice transChoice, scaleChoice;
    /**
     * Stays false unless Cancel is pressed or the window is closed; a successful OK sets it back
     * to false.
     */
    private boolean cancelled;
    private String curDirectory, fileMask;
    /**
     * Holds the raw image after a successful browse and is replaced by the converted image on OK;
     * set to null on cancel.
     */
    private Image theImage;
    private Dimension reqSize;
    /**
     * Written only by setNeedsScaling, so it always matches the enabled state of the scaling
     * controls once an image has been checked.
     */
    private boolean needsScaling;
    
    public ReplaceMipMapDialog(Frame pFrame, String title, 
    							String curDirectory, Dimension reqSize)
    {	
    	super(pFrame, title);
    	this.pFrame = pFrame;
    	cancelled = false;
    	
    	// Closing the window acts like pressing Cancel
    	this.curDirectory = curDirectory;
    	addWindowListener(new ReplaceWindowAdapter(this));   
    	 
    	// Make up a string representing file mask
    	fileMask = makeFileMask(fileExtensions);
    	
    	// Remember the size the image must have
    	this.reqSize = reqSize;
    	
    	// Construct fileSelect Panel    	
    	Container fileSelectPanel = new Panel(new BorderLayout());
    	fileLabel = new Label("Image File:");
    	fileText = new TextField(30);
    	fileText.setEditable(false);
    	browseButton = new Button("Browse...");
    	browseButton.addActionListener(new BrowseButtonAdapter());    	
        
        Container fileTextPanel = new Panel(new FlowLayout());
        fileTextPanel.add(fileText);
        fileTextPanel.add(browseButton);
    	fileSelectPanel.add(fileLabel, BorderLayout.NORTH);
    	fileSelectPanel.add(fileTextPanel, BorderLayout.CENTER);    	
		
		// Construct transparency panel
		Container transPanel = new Panel(new BorderLayout());
		transLabel = new Label("Transparency:");
		transChoice = new Choice();
		for (int i=0; i<transOptions.length; i++)
		{
			transChoice.add(transOptions[i]);
		}
		// Preselects "None", so OK makes the image opaque unless the user chooses another option.
		transChoice.select(1);
		transPanel.add(transLabel, BorderLayout.WEST);
		transPanel.add(transChoice, BorderLayout.CENTER);
		
		// Construct Size panel
		Container sizePanel = new Panel(new GridLayout());
		requiredSizeLabel = new Label("Required Size: "+reqSize.width+
								" x "+reqSize.height);
		imageSizeLabel = new Label("Image Size: ?");
		sizePanel.add(requiredSizeLabel);
		sizePanel.add(imageSizeLabel);
		
		// Construct scale panel
		Container scalePanel = new Panel(new BorderLayout());
		scaleLabel = new Label("Scaling:");
		scaleChoice = new Choice();
		for (int i=0; i<scaleOptions.length; i++)
		{
			scaleChoice.add(scaleOptions[i]);
		}
		scalePanel.add(scaleLabel, BorderLayout.WEST);
		scalePanel.add(scaleChoice, BorderLayout.CENTER);
		scalePanel.add(sizePanel, BorderLayout.SOUTH);

		// Construct other panel
		Container otherPanel = new Panel(new BorderLayout());
		otherPanel.add(transPanel, BorderLayout.NORTH);
		otherPanel.add(scalePanel, BorderLayout.SOUTH);
		    	
    	// Construct Button Panel
    	Container buttonPanel = new Panel();
    	okButton = new Button("OK");
    	cancelButton = new Button("Cancel");
    	okButton.addActionListener(new OKButtonAdapter());
    	cancelButton.addActionListener(new CancelButtonAdapter());
    	buttonPanel.add(okButton);
    	buttonPanel.add(cancelButton);
    	
    	// Construct main window
    	setLayout(new BorderLayout());
    	add(fileSelectPanel, BorderLayout.NORTH);
    	add(otherPanel, BorderLayout.CENTER);
    	add(buttonPanel, BorderLayout.SOUTH);
    	pack();
    	setResizable(false);
    	GUIUtils.centerWindow(this);
    }
    
    /**
     * Joins the patterns with the platform path separator, placing it only between entries; with
     * ";" the result is "*.jpg;*.jpeg;*.gif;*.bmp;*.tga". An empty array gives an empty string.
     */
    private static String makeFileMask(String patterns[])
    {
    	StringBuffer sb = new StringBuffer();
    	for (int i=0; i<patterns.length; i++)
    	{
    		sb.append(patterns[i]);
    		if (i < patterns.length - 1)
    		{
    			sb.append(File.pathSeparator);
    		}
    	}
    	
    	return sb.toString();    	
    }
    
    public boolean wasCancelled()
    {
    	return cancelled;
    }
    
    public Image getSelectedImage()
    {
        return theImage;
    }
    
    /**
     * Shows a message and returns false for a blank name, a directory, or a path that is not an
     * existing regular file. The directory test comes first so that case gets its own message.
     */
    private boolean isValidName(String fname)
    {
    	if (fname.trim().equals(""))
    	{
    	    msgBox("You must enter a file name to import!", getTitle());
    	    return false;
    	}
    	else
    	{
    		File f = new File(fname);
    		if (f.isDirectory())
    		{
    			msgBox("You specified a directory as the file to import!",
    					getTitle());
    			return false;
    		}
    		else if (!f.isFile())
    		{
    			msgBox("Could not find specified file!", getTitle());
    			return false;
    		}
    		else
    		{
    			return true;
    		}
    	}
    }
    
    /**
     * Reads the transparency and scale choices at the moment OK is pressed. Each filter wraps the
     * previous image's source in a new FilteredImageSource. For black or white, OpaqueFilter runs
     * before TransparencyFilter. Index 0 matches no case, so the image passes through unfiltered.
     * Scaling is applied last, to the filtered image.
     */
    private Image convertImage(Image imTemp)
    {
    	int transIndex = transChoice.getSelectedIndex();
    	Image newIm = imTemp;
    	Toolkit tk = Toolkit.getDefaultToolkit();

    	switch (transIndex)
    	{
    	    case 1: // No transparency
    			newIm = tk.createImage(new FilteredImageSource(newIm.
    									getSource(), new OpaqueFilter()));    			
    			break;
    			
    	    case 2: // From black
    			newIm = tk.createImage(new FilteredImageSource(newIm.
    									getSource(), new OpaqueFilter()));
    			newIm = tk.createImage(new FilteredImageSource(newIm.
    		        			getSource(), new TransparencyFilter(Color.black)));
    			break;
    			
    	    case 3: // From white
    			newIm = tk.createImage(new FilteredImageSource(newIm.
    									getSource(), new OpaqueFilter()));
    			newIm = tk.createImage(new FilteredImageSource(newIm.
    		        			getSource(), new TransparencyFilter(Color.white)));
    			break;    			
    	}
    	
    	if (needsScaling)
    	{
    		// For example, with reqSize 64 x 64 and "Fast" selected, index 1 gives
    		// Image.SCALE_FAST and the result is 64 x 64 whatever the source size.
    		int scaleIndex = scaleChoice.getSelectedIndex();
    		int scaleType = scaleTypes[scaleIndex];
    		newIm = newIm.getScaledInstance(reqSize.width, reqSize.height,
    										scaleType);
    	}
    	
    	return newIm;
    }
    
    private void okButtonClicked()
    {
    	// A null image means no file has loaded successfully, so the dialog stays open and shows a
    	// message.
    	if (theImage != null)
    	{
    		theImage = convertImage(theImage);
    	    
		    cancelled = false;
		    closed();
		}
		else
		{
		    msgBox("You did not specify a valid image to replace with!", 
		    								getTitle());
		}
	}
	
	/**
	 * Picks the decoder by file extension, ignoring case. Returns null when there is no extension
	 * or when the decoder throws.
	 */
	private Image getImage(String fname)
	{
		String ext = PRUtils.getExtension(fname);
		
		if (ext != null)
		{
			if (ext.toLowerCase().equals("bmp"))
			{
				try
				{
					BitmapImageSource BMS = new BitmapImageSource(fname);
					return BMS.getImage();
				}
				catch (Exception e)
				{
					return null;
				}
			}
			else if (ext.toLowerCase().equals("tga"))
			{
				try
				{
					TargaImageSource TIS = new TargaImageSource(fname, true);
					return TIS.getImage();
				}
				catch (Exception e)
				{
				    return null;
				}
			}
			else
			{
				// Get JPEGs, GIFs and any other formats
				try
				{
					// Toolkit.getImage loads asynchronously, so size and errors are only known
					// after checkImage waits on it.
					return Toolkit.getDefaultToolkit().getImage(fname);
				}
				catch (Exception e)
				{
					return null;
				}
			}
		}
		return null;
	}
	
	/**
	 * Blocks until the image finishes loading, then shows its size and decides whether scaling is
	 * needed. If the wait is interrupted, it returns without updating the label or the flag.
	 */
	private void checkImage(Image im)
	{
		MediaTracker tracker = new MediaTracker(this);
		tracker.addImage(im, 1);
		try { tracker.waitForAll(); }
		catch (InterruptedException e) { return; }
		int w = im.getWidth(this);
		int h = im.getHeight(this);
		
		imageSizeLabel.setText("Image Size: "+w+" x "+h);
		
		// Any mismatch in either dimension triggers scaling; a 128 x 64 image against a required
		// 64 x 64 needs scaling because the widths differ.
		if ((w != reqSize.width) || (h != reqSize.height))
		{
			setNeedsScaling(true);
		}
		else
		{
			setNeedsScaling(false);
		}	
	}
	
	/**
	 * Keeps the scaling controls usable only when convertImage will actually scale.
	 */
	private void setNeedsScaling(boolean scale)
	{
		scaleChoice.setEnabled(scale);
		scaleLabel.setEnabled(scale);
		needsScaling = scale;
	}
	
	private void cancelButtonClicked()
	{
		theImage = null;
		cancelled = true;
		closed();
	}
	
	/**
	 * Disables this dialog while the file chooser is shown and brings it back to the front
	 * afterwards. The chosen directory is remembered for the next browse.
	 */
	private void browseButtonClicked()
	{
	    // Browse Button pressed
		FileDialog fd = new FileDialog(pFrame, "Open Image...", 
									FileDialog.LOAD);
		fd.setDirectory(curDirectory);
		fd.setFile(fileMask);
		setEnabled(false);
		fd.show();
		setEnabled(true);
		toFront();
		
		curDirectory = fd.getDirectory();
		
		// getFile returns null when the user cancels the chooser, in which case nothing changes.
		if (fd.getFile() != null)
		{
		    String fname = fd.getDirectory()+fd.getFile();
		
		    if (isValidName(fname))
		    {
		    	Image imTemp = getImage(fname);
		    	if (imTemp != null)
		    	{
		    		checkImage(imTemp);
		    		// Stored only after checkImage so that needsScaling describes this image.
		    		theImage = imTemp;
		    		fileText.setText(fname);
    		   	}
    		   	else
    		   	{
    		   		msgBox("Image is in an unknown format!", getTitle());
    		   	}
		    }
		}
	}
	
    /**
     * Re-enables the parent when this dialog is modal, then releases the window.
     */
    private void closed()
    {
    	if (isModal())
    	{
    		getParent().setEnabled(true);
    	}
		dispose();    	
    }
    
    private void msgBox(String msg, String title)
    {
    	GUIUtils.msgBox(pFrame, msg, title);
    }
	
	private class OKButtonAdapter implements ActionListener
	{
		public void actionPerformed(ActionEvent ev)
		{
			okButtonClicked();
		}
	}
	
	private class CancelButtonAdapter implements ActionListener
	{
		public void actionPerformed(ActionEvent ev)
		{
			cancelButtonClicked();
		}
	}
	
	private class BrowseButtonAdapter implements ActionListener
	{
		public void actionPerformed(ActionEvent ev)
		{
			browseButtonClicked();
		}
	}
    /**
     * Routes the window-close button through the same path as Cancel, so the image is cleared and
     * cancelled is set.
     */
    private static class ReplaceWindowAdapter extends WindowAdapter
    {
        private ReplaceMipMapDialog owner;
        
        ReplaceWindowAdapter(ReplaceMipMapDialog owner)
        {
        	this.owner = owner;
        }
        
        public void windowClosing(WindowEvent ev)
        {
            owner.cancelButtonClicked();
        }
    }	
}
