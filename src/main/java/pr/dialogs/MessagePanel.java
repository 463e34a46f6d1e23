package pr.dialogs;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This panel class is a component that simply displays a message to the user.
 * The message can be as long as it is desired and the class takes care of
 * formating the message (creating paragraphs) to suit whatever width is 
 * required.
 *
 */
public class MessagePanel extends Panel{

	/**
	 * Wrap width in pixels when none is given.
	 */
	private final static int DEFAULT_WIDTH = 200;
	private Label theLabels[];
	private String theText;
	private int wantedWidth;
	
	/**
	 *	Constructs a new panel showing the specified text, using the default
	  *	width
	 */
	public MessagePanel(String message){
		this(message,DEFAULT_WIDTH);
	}
	
	/**
	 *	Constructs a new panel with the message wrapped at a particular width
	 */
	public MessagePanel(String message, int width){
		theText = message;
		theLabels = new Label[0];
		wantedWidth = width;
		// One column with one row per label; GridLayout gives every row the same height.
		setLayout(new GridLayout(0,1));
		// The panel has no size yet, so this first pass wraps at width 1.
		doLayout();
	}
	
	/**
	 *	Calulates the preferred size to show the panel and returns this
	 */
	public Dimension getPreferredSize(){
		int maxLabelWidth = getMaxLabelWidth(wantedWidth);
		// Width is the widest wrapped line, which may be narrower than wantedWidth, and the height
		// is computed for that narrower width.
		return new Dimension(maxLabelWidth,getRequiredHeight(maxLabelWidth));
	}
	
	/**
	 *	Returns getPreferredSize()
	 */
	public Dimension getMinimumSize(){
		return getPreferredSize();
	}
	
	// Works-out the maximum width required to preserve the maximum wrapwidth
	private int getMaxLabelWidth(int wrapWidth){
		int maxWidth = 0;
		Label[] curLabels = getLineLabels(theText,wrapWidth);
		// need a temporary Panel to use for evaluating label's preferred size
		Panel tmp = new Panel();
		add(tmp);
		for(int i=0;i<curLabels.length;i++){
			tmp.add(curLabels[i]);
			maxWidth = Math.max(maxWidth,curLabels[i].getPreferredSize().width);
		}
		remove(tmp);
		return maxWidth;
	}
	
	// This method calculates how tall the message panel will need to be to 
	// to show the text wrapped at the wrapWidth
	private int getRequiredHeight(int wrapWidth){
		// make the lines that we will see
		Label[] curLabels = getLineLabels(theText,wrapWidth,getFont());
		int curHeight;
		// Row height comes from the labels built by the last doLayout, multiplied by the line
		// count. For example, 15-pixel rows and 4 lines give 60.
		if(theLabels.length <= 0){
			// if there are no labels we have zero height
			curHeight = 0;
		}else{
			// For each line we add another row of pixels
			curHeight = (theLabels[0].getPreferredSize().height * curLabels.length);
		}
		return curHeight;
	}
	
	/**
	 *	Performs the actual work of laying out the panel's components.
	 */
	public void doLayout(){
		// Old labels are removed first, so each pass rebuilds the lines for the current width and
		// font instead of stacking them.
		for(int i=0;i<theLabels.length;i++){
			remove(theLabels[i]);
		}
		// get the actual width (not preferredSize)
		int tmpWidth = getSize().width;
		if(tmpWidth <= 0){
			// Before the panel has been sized its width is 0, so 1 is used as the wrap width
			// instead.
			tmpWidth = 1;
		}
		
		theLabels = getLineLabels(theText,tmpWidth,getFont());
		
		for(int i=0;i<theLabels.length;i++){
			add(theLabels[i]);
		}
		
		super.doLayout();
	}
	
	// Calls getLineLabels with MessagePanel's font
	private Label[] getLineLabels(String toParse,int maxWidth){
		return getLineLabels(toParse,maxWidth,getFont());
	}

	// Retrieves a array of labels, each one line of the message wrapped
	// at maxWidth pixels
	private Label[] getLineLabels(String toParse,int maxWidth, Font theFont){
		// use words as tokens
		StringTokenizer msg = new StringTokenizer(toParse," ",true);
		// Spaces come back as tokens too, so the gaps are counted in the widths and kept in the
		// label text.
		Font tmpFont = theFont;
		if(tmpFont == null){
			// Fallback when neither the panel nor any parent has a font yet.
			tmpFont = new Font("Dialog",Font.PLAIN,12);
		}
		FontMetrics metrics = getFontMetrics(tmpFont);
		Vector labels = new Vector();
		int curWidth = 0;
		// we need to preload the curToken because we need a value if
		// there are no tokens following the first
		String curToken = "";

		Label tmpLabel;
		StringBuffer curTokens;
		while(curToken != null){
			curTokens = new StringBuffer();
			// A token carried over from the previous line starts this one, so its width is counted
			// first.
			curWidth = metrics.stringWidth(curToken);

			while(true){
				// append to the buffer of words
				curTokens.append(curToken);
				if(msg.hasMoreTokens()){
					// and get the next token
					curToken = msg.nextToken();
					curWidth += metrics.stringWidth(curToken);
				}else{
					// if no tokens are left we need to null the token so that
					// we don't loop again
					curToken = null;
				}
				// The width includes the token just fetched but not yet appended, so that token
				// opens the next line. With maxWidth 90 and widths aaa=30, space=5, bbb=30,
				// ccc=30, the total reaches 100 at ccc. The line becomes "aaa bbb" and ccc begins
				// the next one. A line breaks only once it holds text, so a first word wider than
				// maxWidth makes no empty line above it.
				if(((curWidth > maxWidth) && (curTokens.length() > 0)) || (curToken == null)){
					// break and make the label, it has gotten too long
					// or we have got all the widths
					break;
				}
			}
			// Trimming drops spaces at line ends. Empty text still yields one empty label.
			tmpLabel = new Label(curTokens.toString().trim());
			// Each label gets the font explicitly, which is why setFont must rebuild them.
			tmpLabel.setFont(tmpFont);
			labels.addElement(tmpLabel);
		}
		Label[] labelArray = new Label[labels.size()];
		labels.copyInto(labelArray);
		return labelArray;
	}
	
	/**
	 *	Sets the font the same as super() and then forces a layout to adjust
	 *	to any change in the size of the panel
	 */
	public void setFont(Font theFont){
		super.setFont(theFont);
		doLayout();
	}
}
