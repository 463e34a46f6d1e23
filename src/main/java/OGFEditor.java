import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

import pr.components.ComponentSelector;
import pr.components.ImageHolder;
import pr.configList.ConfigFileException;
import pr.configList.ConfigFileIOException;
import pr.configList.ConfigFileNotFoundException;
import pr.configList.ConfigList;
import pr.dialogs.QuestionDialog;
import pr.fileViewer.FileViewer;
import pr.fileViewer.ViewerMonitor;
import pr.image.ogf.OGFFormatException;
import pr.image.ogf.OGFImageSaver;
import pr.image.ogf.OGFImageSource;
import pr.utils.GUIUtils;
import pr.utils.PRUtils;

/**
 * OGFEditor
 */

public class OGFEditor extends Frame implements FileViewer {
  private static final String CONFIG_FILE="OGFEditor.cfg";

  private String defaultTitle="Acme's OGF Editor"; //title
  private String defaultDialogTitle="Acme's OGF Editor"; //title for dialogs

  /**
   * Instance Variables
   */
  private ScrollPane scroller; //scroller
  private Panel scrollPanel; //each selector
  private ImageHolder[] holders; //images
  private ComponentSelector[] selectors; //selectors
  private Choice mipChoice; //mipmaps

  private Label mipLabel; //label
  private Panel toolPanel; //this will hold the label, and mipChoice

  //
  //a filename for the viewer if it was called as a viewer
  //
  private String viewerFileName;
  //
  //the viewermonitor if we were called as a viewer
  private ViewerMonitor viewerMonitor;

  //
  //this will hold ALL the images
  //
  private Vector theImages; //images

  //
  //the dimension of all the images
  private Vector theImageSizes; //their sizes

  /**
   * Menus
   */

  private MenuBar theMenuBar; //menubar
  //file
  private Menu fileMenu;
  private MenuItem newItem;
  private MenuItem openItem;
  private MenuItem saveItem;
  private MenuItem saveAsItem;
  private MenuItem exitItem;

  //tools
  private Menu toolsMenu;
  private MenuItem saveMipMapItem;
  private MenuItem addMipMapItem;
  private MenuItem deleteMipMapItem;
  private MenuItem replaceMipMapItem;
  private MenuItem generateMipMapItem;

  //help
  private Menu helpMenu;
  private MenuItem aboutItem;

  //
  //this saves a current directory to open from
  private String curDirectory;

  //
  //this would be the last opened file, if any
  // if nothing opened, this string should be empty (null)
  //
  private String openedFile;

  //
  //was the current image created, opened or modified by us?
  private boolean modified;

  //
  //our config file...
  private ConfigList config;

  //
  //and an auxiliary string to hold its filename
  private String configFile;

  public OGFEditor () {
    addWindowListener (new OGFWindowAdapter(this));

    theImages = new Vector ();
    theImageSizes = new Vector ();

    theMenuBar = new MenuBar ();
      fileMenu = new Menu ("File");
        newItem = new MenuItem ("New...");
        openItem = new MenuItem ("Open...");
        saveItem = new MenuItem ("Save");
        saveAsItem = new MenuItem ("Save As...");
        exitItem = new MenuItem ("Exit");

        newItem.addActionListener (new NewItemAdapter ());
        openItem.addActionListener (new OpenItemAdapter ());
        saveItem.addActionListener (new SaveItemAdapter ());
        saveAsItem.addActionListener (new SaveAsItemAdapter ());
        exitItem.addActionListener (new ExitItemAdapter ());

        //FILE | NEW
        //FILE | OPEN...
        //FILE | SAVE
        //FILE | SAVE AS...
        //FILE | EXIT
        fileMenu.add (newItem);     //FILE | NEW
        fileMenu.addSeparator ();
        fileMenu.add (openItem);    //FILE | OPEN ...
        fileMenu.add (saveItem);    //FILE | SAVE
        fileMenu.add (saveAsItem);  //FILE | SAVE AS ...
        fileMenu.addSeparator ();
        fileMenu.add (exitItem);    //FILE | EXIT

        /*************************************************************************/
      toolsMenu = new Menu ("Tools");
        saveMipMapItem = new MenuItem ("Save Mipmap...");
        addMipMapItem = new MenuItem ("Add Mipmap...");
        deleteMipMapItem = new MenuItem ("Delete Mipmap...");
        replaceMipMapItem = new MenuItem ("Replace Mipmap...");
        generateMipMapItem = new MenuItem ("Generate Mipmap...");

        saveMipMapItem.addActionListener (new SaveMipMapItemAdapter ());
        addMipMapItem.addActionListener (new AddMipMapItemAdapter ());
        deleteMipMapItem.addActionListener (new DeleteMipMapItemAdapter ());
        replaceMipMapItem.addActionListener (new ReplaceMipMapItemAdapter ());
        generateMipMapItem.addActionListener (new GenerateMipMapItemAdapter ());

        //TOOLS | SAVE MIPMAP
        //TOOLS | ADD MIPMAP
        //TOOLS | DELETE MIPMAP
        //TOOLS | REPLACE MIPMAP
        //TOOLS | GENERATE MIPMAP
        toolsMenu.add (saveMipMapItem);     //TOOLS | SAVE MIPMAP
        toolsMenu.addSeparator ();
        toolsMenu.add (addMipMapItem);      //TOOLS | ADD MIPMAP
        toolsMenu.add (deleteMipMapItem);   //TOOLS | DELETE MIPMAP
        toolsMenu.add (replaceMipMapItem);  //TOOLS | REPLACE MIPMAP
        toolsMenu.addSeparator ();
        toolsMenu.add (generateMipMapItem); //TOOLS | GENERATE MIPMAP

        /*************************************************************************/
      helpMenu = new Menu ("Help");
        aboutItem = new MenuItem ("About...");

        aboutItem.addActionListener (new AboutItemAdapter ());

        //HELP | ABOUT
        helpMenu.add (aboutItem);   //HELP | ABOUT

      //FILE
      //TOOLS
      //HELP
      theMenuBar.add (fileMenu);
      theMenuBar.add (toolsMenu);
      theMenuBar.add (helpMenu);
      theMenuBar.setHelpMenu (helpMenu);

      setMenuBar (theMenuBar);

    //initialize
    curDirectory = ".";
    openedFile = null;
    setModified (false);

    //scroller
    scroller = new ScrollPane ();

      scrollPanel = new Panel (new FlowLayout (FlowLayout.LEFT, 0, 0));
      scrollPanel.setBackground (Color.white);
    scroller.add (scrollPanel);

    mipChoice = new Choice ();
    mipChoice.addItemListener (new MipChoiceAdapter ());

    mipLabel = new Label ("Selected: ");

    //holds the label and the choice
    toolPanel = new Panel (new BorderLayout ());
      toolPanel.setBackground (Color.lightGray);

    toolPanel.add (mipLabel, "West"); //label is on the west
    toolPanel.add (mipChoice, "Center"); //choice in the center

    setLayout (new BorderLayout ());
    add (scroller, "Center"); //the scroller will be in the center of the screen
    add (toolPanel, "North"); //the panel will be at the north, with the label on the west and the choice on the center

    setSize (300, 400); //default size

    // selectors stays null until drawImages runs, so saving, the mip choice and the tools stay
    // disabled until an image exists.
    allowOperations (false); //disable operations initially

    setTitleFile (""); //we start up as untitled!
    setBackground (Color.lightGray);
  }

  /**
   * Event Listeners
   */

  //this is invoked when the mip level is changed
  private class MipChoiceAdapter implements ItemListener {
    public void itemStateChanged (ItemEvent ie) {
      // Only selection acts; deselection events are ignored, so turning a selector off never
      // starts another round of selection.
      if (ie.getStateChange()==ItemEvent.SELECTED)
        mipChoiceClicked ();
    }
  }

  //this is invoked when the file->new option is clicked
  private class NewItemAdapter implements ActionListener {
    public void actionPerformed (ActionEvent ae) {fileNewClicked ();}
  }

  //this is invoked when the file->open option is clicked
  private class OpenItemAdapter implements ActionListener {
    public void actionPerformed (ActionEvent ae) {fileOpenClicked ();}
  }

  //this is invoked when the file->save option is clicked
  private class SaveItemAdapter implements ActionListener {
    public void actionPerformed (ActionEvent ae) {fileSaveClicked ();}
  }

  //this is invoked when the file->saveas option is clicked
  private class SaveAsItemAdapter implements ActionListener {
    public void actionPerformed (ActionEvent ae) {fileSaveAsClicked ();}
  }

  //this is invoked when the file->exit option is clicked
  private class ExitItemAdapter implements ActionListener {
    public void actionPerformed (ActionEvent ae) {fileExitClicked ();}
  }

  //this is invoked when the tools->addMipMap option is clicked
  private class AddMipMapItemAdapter implements ActionListener {
    public void actionPerformed (ActionEvent ae) {toolsAddClicked ();}
  }

  //this is invoked when the tools->deleteMipMap option is clicked
  private class DeleteMipMapItemAdapter implements ActionListener {
    public void actionPerformed (ActionEvent ae) {toolsDeleteClicked ();}
  }

  //this is invoked when the tools->replaceMipMap option is clicked
  private class ReplaceMipMapItemAdapter implements ActionListener {
    public void actionPerformed (ActionEvent ae) {toolsReplaceClicked ();}
  }

  //this is invoked when the tools->GenerateMipMap option is clicked
  private class GenerateMipMapItemAdapter implements ActionListener {
    public void actionPerformed (ActionEvent ae) {toolsGenerateClicked ();}
  }

  //this is invoked when the tools->SaveMipMap option is clicked
  private class SaveMipMapItemAdapter implements ActionListener {
    public void actionPerformed (ActionEvent ae) {toolsSaveClicked ();}
  }

  //this is invoked when the help->about option is clicked
  private class AboutItemAdapter implements ActionListener {
    public void actionPerformed (ActionEvent ae) {helpAboutClicked ();}
  }

  //this is invoked when an imageselector is selected
  private class SelectorAdapter implements ItemListener {
    public void itemStateChanged (ItemEvent ie) {
      // The cast expects the event item to be the selector itself.
      if (ie.getStateChange()==ItemEvent.SELECTED)
        selectorClicked (((ComponentSelector)ie.getItem()));
    }
  }

  //
  //this window adapter is used to trap the window closing
  //
  private static class OGFWindowAdapter extends WindowAdapter {
    private OGFEditor owner;

    public void windowClosing (WindowEvent e) {
      owner.closed (); //call that closed
    }

    OGFWindowAdapter (OGFEditor owner) {
      this.owner=owner; //who is the owner
    }
  }

  /**
   * Functions
   */
  private void writeConfig () {
    // Stores the window geometry. config must exist, so readConfig has to run first; a write
    // failure is only logged and closing goes on.
    try {
      config.setIntValue ("mainWindow.x", getLocation ().x);
      config.setIntValue ("mainWindow.y", getLocation ().y);
      config.setIntValue ("mainWindow.width", getSize ().width);
      config.setIntValue ("mainWindow.height", getSize ().height);

      config.writeFile (configFile);
    } catch (ConfigFileException cfe) {System.err.println ("Error writing configuration data!");}
  }

  public void readConfig () {
    readConfig (CONFIG_FILE);
  }

  /**
   * Remembers the path so writeConfig writes back to the same file. A missing or unreadable file
   * only shows a message; the window then falls back to 0,0 and 200 x 200.
   */
  private void readConfig (String configFile) {
    //to begin with ...
    this.configFile = configFile;

    //create a config
    config = new ConfigList ();

    //load it from the specified file ...
    try {
      config.readFile (this.configFile);
    } catch (ConfigFileNotFoundException cfnfe) {msgBox ("Could not find configuration file!", defaultDialogTitle);
    } catch (ConfigFileIOException cfioe) {msgBox ("Error reading configuration file!", defaultDialogTitle);}

    //init
    int x = config.getIntValue ("mainWindow.x", 0);
    int y = config.getIntValue ("mainWindow.y", 0);
    int width = config.getIntValue ("mainWindow.width", 200);
    int height = config.getIntValue ("mainWindow.height", 200);

    setLocation (x, y);
    setSize (width, height);
  }

  private void allowOperations (boolean value) {
    saveItem.setEnabled (value);
    saveAsItem.setEnabled (value);
    mipChoice.setEnabled (value);
    toolsMenu.setEnabled (value);
  }

  /**
   * Viewer entry point. With directory.base set to "base", the config is read from "base" +
   * separator + "OGFEditor.cfg"; a missing or non-String value uses the working directory.
   */
  public void execute (String fileName, String name, ViewerMonitor mon) {
    this.viewerFileName = fileName;
    this.viewerMonitor = mon;

    //see if there's a "directory.base" variable ...
    Object tmpObject = mon.getProperties ().get ("directory.base");

    // instanceof is also false for null, so an absent property takes the default branch.
    if (tmpObject instanceof String)
      readConfig (((String) tmpObject)+java.io.File.separator+CONFIG_FILE);
    else
      readConfig (); //default behaviour

    loadFile (fileName);

    show ();
  }

  /**
   * Each image is flushed to release its pixel data before both vectors are emptied together,
   * keeping them the same length.
   */
  private void clearImages () {
    //this should call flush on all images before clearing the vectors ...

    Image tmpImage;

    for (int c=0;c<theImages.size ();c++) {
      tmpImage = (Image) theImages.elementAt (c);
      tmpImage.flush (); //call flush ...
    }

    //run the garbage collector!
    Runtime.getRuntime ().gc ();

    theImages.removeAllElements ();
    theImageSizes.removeAllElements ();
  }

  /**
   * Clears the current levels first, then fills both vectors in step: index c in theImages and
   * theImageSizes is mip level c. Returns false after showing a message on any read or format
   * error.
   */
  private boolean getOGFImages (String fileName) {
    clearImages ();

    try {
      OGFImageSource tmpSource = new OGFImageSource (fileName);

      for (int c=0;c<tmpSource.getNumMipMapLevels ();c++) {
        theImages.addElement (tmpSource.getImage (c));
        theImageSizes.addElement (new Dimension (tmpSource.getMipMapWidth (c), tmpSource.getMipMapHeight (c)));
      }
      return true;
    } catch (FileNotFoundException fnfe) {msgBox ("Could not find file "+fileName, defaultDialogTitle);
    } catch (IOException ioe) {msgBox ("IO Exception", defaultDialogTitle);
    } catch (OGFFormatException ofe) {msgBox ("Bad OGF Format", defaultDialogTitle);
    }
    return false;
  }

  private void setModified (boolean value) {
    modified = value;
  }

  private boolean isModified () {
    return modified;
  }

  /**
   * Closing can be refused: if the save prompt is cancelled, nothing is written and the window
   * stays open. In viewer mode the monitor is told instead of ending the VM.
   */
  private void closed () {
    boolean val;

    val = checkSave ();

    if (val) {
      writeConfig (); //save our config info
      dispose (); //close the app
      if (viewerMonitor!=null) viewerMonitor.finished (0, viewerFileName); else System.exit (0);
    }
  }

  /**
   * Returns true when the current image may be dropped. Yes saves first and goes on only if the
   * save was written, Cancel cancels, and any other result goes on without saving.
   */
  private boolean checkSave () {
    if (isModified ()) {
      QuestionDialog qd = new QuestionDialog (this, "Do you wish to save the changes?", defaultDialogTitle, QuestionDialog.TYPE_YESNOCANCEL);
      qd.setModal (true);
      qd.show ();

      if (qd.getResult ()==QuestionDialog.ANS_YES) fileSaveClicked ();
      if ((qd.getResult ()==QuestionDialog.ANS_CANCEL)||((qd.getResult ()==QuestionDialog.ANS_YES)&&isModified ())) return false;
    }
    return true;
  }

  private void msgBox (String Msg, String Title) {
    GUIUtils.msgBox (this, Msg, Title);
  }

  /**
   * The choice index equals the selector index because drawImages fills both in the same order.
   */
  private void mipChoiceClicked () {
    int curMip;

    curMip = mipChoice.getSelectedIndex ();
    selectorClicked (selectors[curMip]);
  }

  /**
   * Turns on only the invoker and turns off the rest, then moves the choice to the same index,
   * keeping the two views in step.
   */
  private void selectorClicked (ComponentSelector invoker) {
    for (int c=0;c<selectors.length;c++) {
      if (selectors[c]!=invoker) {
        selectors[c].setState (false);
      } else {
        selectors[c].setState (true);
            mipChoice.select (c);
      }
    }
  }

  /**
   * The new image becomes the only level. openedFile is cleared so the first Save goes through
   * Save As, and the image counts as modified because it was never written.
   */
  private void fileNewClicked () {
    if (checkSave ()) {
      NewMipMapDialog nmmd = new NewMipMapDialog (this, "New...");
      nmmd.setModal (true);
      nmmd.show ();
      if (!nmmd.wasCancelled ()) {
        int w, h;

        w = nmmd.getDimension ().width;
        h = nmmd.getDimension ().height;


        scrollPanel.removeAll ();
        mipChoice.removeAll ();
        // The title is set before the images are replaced.
        setTitleFile ("Untitled");

        setModified (true);

        clearImages ();

        openedFile = null;

        Image theImage = nmmd.getImage (); //must be flushed!
        theImages.addElement (theImage);
        theImageSizes.addElement (new Dimension (w, h));

        drawImages (-1); //show our item at the highest level

        allowOperations (true); //we can save the file!
      }
    }
  }

  private void fileOpenClicked () {
    if (checkSave ()) {
      FileDialog fd = new FileDialog (this, "Open...", FileDialog.LOAD);
      fd.setFile ("*.ogf");
      fd.setDirectory (curDirectory);
      fd.show ();
      curDirectory = fd.getDirectory ();
      if (fd.getFile ()!=null) {
        // The path is built from the dialog's directory and file name.
        loadFile (fd.getDirectory ()+java.io.File.separator+fd.getFile ());
      }
    }
  }

  /**
   * With no opened file, Save behaves as Save As.
   */
  private void fileSaveClicked () {
    if (openedFile!=null) {
      saveFile (openedFile);
    } else fileSaveAsClicked (); //go save as...
  }

  private void fileSaveAsClicked () {
    FileDialog fd = new FileDialog (this, "Save As...", FileDialog.SAVE);
    fd.setDirectory (curDirectory);
    fd.show ();
    curDirectory = fd.getDirectory ();
    if (fd.getFile ()!=null) {
      saveFile (fd.getDirectory ()+java.io.File.separator+fd.getFile ());
    }
  }

  private void fileExitClicked () {
    closed ();
  }

  private void toolsAddClicked () {
    // The dialog receives the live vectors, not copies.
    AddMipMapDialog ammd = new AddMipMapDialog (this, "Add...", theImages, theImageSizes);
    ammd.setModal (true);
    ammd.show ();
    if (!ammd.wasCancelled ()) {
      // drawImages reads only theImages and theImageSizes, so the added level must already be in
      // them; the new level becomes the selected one.
      drawImages (ammd.getAddedIndex ());

      setModified (true); //it was modified...
    }
  }

  private void toolsDeleteClicked () {
    int curIndex;

    curIndex = getSelectedMipMapIndex ();

    if (curIndex>=0) { //if one was selected
      // Only the first or last level may go, so the remaining levels stay a contiguous chain. With
      // four levels, only indices 0 and 3 qualify; at least one level must always remain.
      if ((curIndex==0)||(curIndex==(theImages.size ()-1))) {
        if (theImages.size ()>1) {
          String question;
          QuestionDialog qd;
          Dimension curDimension;
          Image curImage;

          curDimension = (Dimension) theImageSizes.elementAt (curIndex);
          curImage = (Image) theImages.elementAt (curIndex);

          question = "Are you sure you wish to delete the "+curDimension.width+" x "+curDimension.height+" mipmap?";
          qd = new QuestionDialog (this, question, defaultDialogTitle, QuestionDialog.TYPE_YESNO);
          qd.setModal (true);
          qd.show ();

          if (qd.getResult ()==QuestionDialog.ANS_YES) {
            setModified (true);

            theImages.removeElementAt (curIndex);
            theImageSizes.removeElementAt (curIndex);

            drawImages (-1); //draw the images and show the biggest by default

            // The old image is flushed only after drawImages has rebuilt the holders, so no holder
            // still shows it when its data is released.
            curImage.flush (); //flush the image!
          }

        } else msgBox ("You can't delete the last mipmap!", defaultDialogTitle);
      } else msgBox ("You can only delete the biggest or smallest mipmap!", defaultDialogTitle);
    }
  }

  /**
   * The selected level's size is handed to the dialog so the replacement can match it.
   */
  private void toolsReplaceClicked () {
    int curIndex;
    Dimension curDimension;

    curIndex = getSelectedMipMapIndex ();
    curDimension = (Dimension) theImageSizes.elementAt (curIndex);

    ReplaceMipMapDialog rmmd = new ReplaceMipMapDialog (this, "Replace Mipmap", curDirectory, curDimension);
    rmmd.setModal (true);
    rmmd.show ();
    if (!rmmd.wasCancelled ()) {
      Image nuevaImagen;

      nuevaImagen = rmmd.getSelectedImage ();
      if (nuevaImagen!=null) {
        setModified (true);

        Image oldImage;
        oldImage = (Image) theImages.elementAt (curIndex);

        theImages.setElementAt (nuevaImagen, curIndex);

        //
        //redraw the images, leave the focus in the same element
        //
        drawImages (getSelectedMipMapIndex ());

        // Flushed after the redraw for the same reason as in delete; the size entry is left
        // unchanged because the dialog was given the current size to match.
        oldImage.flush ();
      }
    }
  }
  private void toolsSaveClicked () {
    int curIndex;
    Image curImage;
    Dimension curDimension;

    curIndex = getSelectedMipMapIndex ();
    if (curIndex>=0) {
      curImage = (Image) theImages.elementAt (curIndex);
      curDimension = (Dimension) theImageSizes.elementAt (curIndex);

      String fnameStr;

      if (openedFile==null) fnameStr = "untitled.ogf"; else fnameStr = PRUtils.stripPath (openedFile);

      // The suggested name comes from the opened file or "untitled.ogf", with a 1-based level
      // suffix: index 0 gives "_1".
      SaveMipMapDialog smmd = new SaveMipMapDialog (this, "Save Mipmap", curImage, curDimension, fnameStr, curDirectory, "_"+(curIndex+1));
      smmd.setModal (true);
      smmd.show ();
      if (!smmd.wasCancelled ()) {
        try {
          smmd.getImageSaver ().writeFile (smmd.getFileName ());
        } catch (IOException ioe) {msgBox ("IO Exception saving file", defaultDialogTitle);}
      }
    }
  }

  /**
   * The dialog gets copies of both lists plus the selected index; the generated image replaces
   * that level in place and keeps its size.
   */
  private void toolsGenerateClicked () {
    int curIndex;
    Dimension curDimension;

    curIndex = getSelectedMipMapIndex ();
    if (curIndex>=0) {
      Image[] tmpImages;
      Dimension[] tmpSizes;

      curDimension = (Dimension) theImageSizes.elementAt (curIndex);

      tmpImages = new Image[theImages.size ()];
      theImages.copyInto (tmpImages);

      tmpSizes = new Dimension[theImageSizes.size ()];
      theImageSizes.copyInto (tmpSizes);

      GenerateMipMapDialog gmmd = new GenerateMipMapDialog (this, "Generate Mipmap", tmpImages, tmpSizes, curIndex);

      // No valid sizes means nothing can be generated, so the dialog is never shown.
      if (gmmd.getValidSizes ().length>0) { //if we can generate some mipmap
        gmmd.setModal (true);
        gmmd.show ();

        if (!gmmd.wasCancelled ()) {
          // Marked modified as soon as the dialog is accepted, even if it returns no image.
          setModified (true);

          Image nuevaImagen;

          nuevaImagen = gmmd.getGeneratedImage ();
          if (nuevaImagen!=null) {
            Image oldImage;
            oldImage = (Image) theImages.elementAt (curIndex);

            theImages.setElementAt (nuevaImagen, curIndex);

            drawImages (getSelectedMipMapIndex ());

            oldImage.flush ();
          }
        }
      } else msgBox ("You cannot create a mipmap for the largest image!", defaultDialogTitle);
    }
  }

  private void helpAboutClicked () {
    OGFEditAboutDialog oead = new OGFEditAboutDialog (this, "About...");
    oead.show ();
  }

  /**
   * A null or empty name shows the plain title; otherwise only the file part of the path is
   * appended after " - ".
   */
  protected void setTitleFile (String filename) {
    if ((filename==null)||(filename.length ()==0)) {
      setTitle (defaultTitle);
      return;
    }

    String finalString = PRUtils.stripPath (filename);
    setTitle (defaultTitle+" - "+finalString);
  }

  /**
   * Returns -1 when no selector is on. selectors must already be built by drawImages.
   */
  protected int getSelectedMipMapIndex () {
    for (int c=0;c<selectors.length;c++) {
      if (selectors[c].isSelected()) return c;
    }
    return -1;
  }

  /**
   * The frame is disabled during the write. Only a successful write clears the modified flag and
   * makes this the opened file; on error the previous name stays.
   */
  protected void saveFile (String theFileName) {
    setEnabled (false);
    try {
      Image[] tmpImage;
      int mW, mH;

      tmpImage = new Image[theImages.size ()];
      theImages.copyInto (tmpImage);

      // Level 0 is taken as the base image, so its width and height go to the saver as the overall
      // size; every save assumes the largest level sits at index 0.
      mW = ((Dimension)theImageSizes.elementAt (0)).width;
      mH = ((Dimension)theImageSizes.elementAt (0)).height;
      OGFImageSaver saver = new OGFImageSaver (tmpImage, mW, mH);

      saver.writeFile (theFileName);

      setModified (false); //it isn't considered modified anymore
      openedFile = theFileName;
      setTitleFile (openedFile);
    } catch (InterruptedException ie) {msgBox ("Save interrupted!", defaultDialogTitle);
    } catch (IOException ioe) {msgBox ("IO Exception!", defaultDialogTitle);}
    setEnabled (true);
  }

  /**
   * Rebuilds every selector, holder and choice entry from the two vectors in the same order, so
   * choice index c always matches selectors[c]. An index of -1 means level 0.
   */
  private void drawImages (int selectedIndex) {
    // Input is blocked while the component arrays are replaced, and enabled again at the end.
    setEnabled (false); //paranoia
    Image[] tmpImages;
    Dimension[] tmpDimension;

    tmpImages = new Image[theImages.size ()];
    theImages.copyInto (tmpImages);

    tmpDimension = new Dimension[theImageSizes.size ()];
    theImageSizes.copyInto (tmpDimension);

    //create all objects
    holders = new ImageHolder[tmpImages.length];
    selectors = new ComponentSelector [tmpImages.length];

    scrollPanel.removeAll (); //delete all components
    mipChoice.removeAll ();   //and all choices

    for (int c=0;c<tmpImages.length;c++) {
      selectors[c] = new ComponentSelector (2);
      selectors[c].addItemListener (new SelectorAdapter ());
      holders[c] = new ImageHolder (tmpImages[c]);
      selectors[c].add (holders[c]);
      scrollPanel.add (selectors[c]);
      mipChoice.addItem (""+tmpDimension[c].width+" x "+tmpDimension[c].height);
    }

    //re-layout
    show ();

    //select an image
    if (selectedIndex==-1) selectedIndex=0;
    mipChoice.select (selectedIndex);
    // Pushes the choice's index to the selectors so exactly one of them is on.
    mipChoiceClicked ();
    setEnabled (true);
  }

  /**
   * On success the file becomes the opened file and counts as unmodified; on failure the editor
   * returns to the empty, disabled state.
   */
  public void loadFile (String fileName) {
    setEnabled (false);
    if (getOGFImages (fileName)) {
      drawImages (-1);

      openedFile = fileName;
      setTitleFile (openedFile);
      setModified (false);

      allowOperations (true); //enable file operations
    } else { //it failed
      scrollPanel.removeAll ();
      mipChoice.removeAll ();
      setTitleFile ("");
      setModified (false);

      allowOperations (false); //disable the options in the menu

      //clear the images to release the memory
      theImages.removeAllElements ();
      theImageSizes.removeAllElements ();
    }
    setEnabled (true);
  }
}
