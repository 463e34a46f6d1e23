package pr.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

/**
 *	This class is a panel on which other components can be loaded. When
 *	the user presses the left mouse button on the panel (or on one of
 *	its components), the panel becomes selected and reports the change
 *	of its state to any interested ItemListeners.
 *	The panel graphically shows if it is selected by painting its
 *	selection area in a different colour.
 *
 */
public class ComponentSelector extends Panel implements ItemSelectable{

	/**
	 *	The states the selector can have
	 */
	protected static final int NOT_SELECTED = 0;
	/**
	 * Only these two states exist; isSelected() is true exactly when state is SELECTED.
	 */
	protected static final int SELECTED = 1;
	
	// The mouse listener that this class will add to all new components (and itself)
	private MouseListener mListener;
	
	// the size of the selection border
	private int borderSize = 4;
	private int insetSize = 4;
	
	// the current state of the panel, either SELECTED or NOT_SELECTED
	private int state;
	
	// a vector of all listeners on this selector
	private Vector itemListeners;
	
	/**
	 *	Constructs a new selector with a FlowLayout
	 */
	public ComponentSelector(){
		this(new FlowLayout());
	}
	
	/**
	 *	Constructs a new selector at a specified level. This is used when many
	 *	ComponentSelectors are used, some under/over the others. The border 
	 *	size of this gets smaller, allowing the selection borders to be drawn
	 *	without overlap.
	 */
	public ComponentSelector(int level){
		this();
		// Deeper levels get thinner borders: level 1 gives 9 - 1 = 8 pixels, and level 5 gives 4,
		// the default. The insets stay at 4 whatever the level.
		borderSize = 9 - level;
	}
	
	/**
	 *	Constructs the selector with a particular layout.
	 */
	public ComponentSelector(LayoutManager lay){
		super(lay);
		// One shared listener instance, so the same object can later be removed from each child by
		// identity.
		mListener = new InPanelMouseAdapter(this);
		addMouseListener(mListener);
		// Only direct children are tracked. Components added inside a child container do not get
		// the selection listener.
		addContainerListener(new InPanelContainerAdapter());
		state = NOT_SELECTED;
		itemListeners = new Vector();
	}
	
	/**
	 *	Allows outsiders to listen for the selection of the panel. They
	 *	are notified that the panel has been selected when an ITEM_STATE_CHANGED
	 *	is sent through the ItemListeners.
	 */
	public void addItemListener(ItemListener listener){
		// Vector keeps duplicates, so a listener added twice is notified twice.
		itemListeners.addElement(listener);
	}
	
	/**
	 *	Removes an interested object from the ItemListeners
	 */
	public void removeItemListener(ItemListener listener){
		itemListeners.removeElement(listener);
	}
	
	/**
	 *	Sends a state change notification to all interested ItemListeners
	 */
	protected void processItemEvent(ItemEvent event){
		// Listeners run synchronously, in the order they were added.
		for(int i=0;i<itemListeners.size();i++){
			((ItemListener)itemListeners.elementAt(i)).itemStateChanged(event);
		}
	}
	
	/**
	 *	Returns the insets for the panel, so that none of its components
	 *	ever touches the border.
	 */
	public Insets getInsets(){
		return new Insets(insetSize,insetSize,insetSize,insetSize);
	}
	
	/**
	 *	Draws itself and its selection area (blue if selected, light gray otherwise)
	 */
	public void paint(Graphics g){
		super.paint(g);
		// The fill is drawn after super.paint, inset by borderSize on every side. For example, a
		// 100x40 panel with border 4 gets a 92x32 rectangle.
		if(state == SELECTED){
			g.setColor(Color.blue);
			g.fillRect(borderSize,borderSize,
					   getSize().width - (2 * borderSize),
					   getSize().height - (2 * borderSize));
		}else{
			g.setColor(Color.lightGray);
			g.fillRect(borderSize,borderSize,
					   getSize().width - (2 * borderSize),
					   getSize().height - (2 * borderSize));
		}
		
	}
	
	// when a component is added the selector has to add its mouse listener
	// to the component so that it can be selected by clicking
	// on the component
	private void aComponentAdded(Component added){
		added.addMouseListener(mListener);
	}
	
	// when a component is removed the selector has to remove its
	// mouse listener from the component
	private void aComponentRemoved(Component removed){
		// Removing the shared instance detaches it, so a component moved elsewhere no longer
		// selects this panel.
		removed.removeMouseListener(mListener);
	}
	
	/**
	 *	If the selector is selected it returns itself as a selected object
	 *	-otherwise it returns a zero length object[]
	 */
	public Object[] getSelectedObjects(){
		Object[] selectList;
		if(isSelected()){
			// make a object[] with itself as a member
			selectList = new Object[1];
			selectList[0] = this;
		}else{
			selectList = new Object[0];
		}
		return selectList;
	}
	
	/**
	 *	Returns true if the ComponentSelector is currently selected, false
	 *	otherwise.
	 */
	public boolean isSelected(){
		if(state == SELECTED){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 *	Allows components to set the state on the component programmatically (rather
	 *	than by clicking on the component)
	 */
	public void setState(boolean newState){
		if(newState == true){
			select();
		}else{
			deselect();
		}
	}
	
	/**
	 *	Selects the ComponentSelector (but does not notify anyone).
	 */
	public void select(){
		// Programmatic selection sends no ItemEvent; only a mouse press does.
		state = SELECTED;
		repaint();
	}
	
	// called when a component is selected by a mousePress
	private void mouseSelected(){
		if(state != SELECTED){
			// Listeners are notified before the state changes, so isSelected() still returns false
			// inside their callbacks. Pressing an already selected panel sends nothing, and no
			// DESELECTED event is ever sent.
			processItemEvent(new ItemEvent(this,ItemEvent.ITEM_STATE_CHANGED,this,ItemEvent.SELECTED));
			select();
		}
	}
	
	/**
	 *	Deselects the ComponentSelector (but does not notify anyone).
	 */
	public void deselect(){
		state = NOT_SELECTED;
		repaint();
	}
    private class InPanelContainerAdapter implements ContainerListener{
        public void componentAdded(ContainerEvent event){
            aComponentAdded(event.getChild());
        }
        
        public void componentRemoved(ContainerEvent event){
            aComponentRemoved(event.getChild());
        }
    }
    private static class InPanelMouseAdapter extends MouseAdapter{
        private ComponentSelector owner;
        
        public void mousePressed(MouseEvent event){
            // if the user is left clicking
            if(((event.getModifiers() & MouseEvent.BUTTON1_MASK) != 0)){
                owner.mouseSelected();
            }
        }
        InPanelMouseAdapter(ComponentSelector theOwner){
            owner = theOwner;
        }
    }
}
