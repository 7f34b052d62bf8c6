package se.melterel.tvclient.gui.userdialog;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import se.melterel.tvclient.gui.InputBoxView;
import se.melterel.tvclient.gui.common.TextView;
import se.melterel.tvclient.gui.common.core.Action;
import se.melterel.tvclient.gui.common.core.ContainerView;
import se.melterel.tvclient.gui.common.core.Event;
import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.constants.Keys;
import se.melterel.tvclient.gui.graphics.MelterelGraphics;
import se.melterel.tvclient.gui.position.Point;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.notificationcenter.Notification;
import se.melterel.tvclient.notificationcenter.NotificationCenter;
import se.melterel.tvclient.util.Utils;

/**
 * Container for dialog anchors and buttons. It tracks a bounding anchor frame, the commands
 * attached to it, and optional up and down button groups that swap with the highlight.
 */
public class UserDialogContainerView extends ContainerView
{
	public final static String ACTION = "clicked";
	protected Vector parentContainer = null;
	protected Rect anchorFrame = null;
	private Vector anchorCommandsVector = new Vector();  //A vector containing all the commands
	                                   					 // for this anchor/button	
    private ButtonGroupTag buttonUp = null;
    private ButtonGroupTag buttonDown = null;

	public UserDialogContainerView()
	{
		opaque = false;
		setAction(new Action() {
			public void clicked(View sender) {
				// A click posts an ACTION notification with this view as the object.
				NotificationCenter.defaultCenter().postNotification(new Notification(ACTION, UserDialogContainerView.this, null));
			}
		});
	}
	
	/**
	 * Returns the nearest UserDialogView ancestor, or null. Every parent passed on the way up must
	 * be a ContainerView or the cast fails.
	 */
	public UserDialogView getUserDialogView()
	{
		ContainerView current = this;
		while (current.parent() != null) {			
			if (current.parent() instanceof UserDialogView)
				return (UserDialogView) current.parent();
			current = (ContainerView) current.parent();
		}
		return null;
	}

	public void addSubview(View view) 
	{
		// Every subview is made non-opaque.
		view.setOpaque(false);
		//Set anchorFrame
		if (anchorFrame==null)
			anchorFrame = new Rect(view.frame().x, view.frame().y, view.frame().width+2, view.frame().height+2);

		anchorFrame.unionRect(view.frame());

		super.addSubview(view);
	}

	/**
	 * Returns the parent container, or null if none has been set.
	 * @return the parent container or null
	 */
	public ContainerView getParentContainer() {
		// The vector holds at most one element, because setParentContainer clears it before
		// adding.
		if (parentContainer != null && parentContainer.size()>0)
			return (ContainerView) parentContainer.elementAt(0);
		else
			return null;
	}


	public void setParentContainer(ContainerView parentContainer) {
		if (this.parentContainer == null)
			this.parentContainer = new Vector();
		else
			this.parentContainer.removeAllElements();

		this.parentContainer.addElement(parentContainer);
	}

	public Rect getAnchorFrame() {
		return anchorFrame;
	}
	/**
	 * Returns the value of the textarea with the specified id.
	 * 
	 * @param id id of the textarea
	 * @return textarea value or null if not found
	 */
	public String getTextareaText(String id) {
		String textValue = null;
		UserDialogView svg =  getUserDialogView();
		if (svg != null){					
			// The first character of id is dropped before the lookup. Empty text returns null, the
			// same as a missing box.
			InputBoxView box = (InputBoxView) svg.getTextAreaMap().get(id.substring(1));
			if(box != null && box.getText() != null && box.getText().length() > 0){
				textValue = box.getText();
			}
		}
		return textValue;
	}
	/**
	 *
	 * If an anchor has subviews and the anchor is moved to a new absolut position
	 * the subviews has to be translated. That is done here.  
	 *
	 * @param point
	 */
	public void relateSubviewsAbsolutePoint(Point point){
		//Update subviews relative origins 
		View v = null;
		for(int i=0; i<subviews.size(); i++){
			v = (View)subviews.elementAt(i);
			// Subtracts point-1, so a subview at relative x 11 with point.x 10 ends at x 1. Frame
			// and relative origin are then equal.
			v.getRelativeOrgin().x = v.getRelativeOrgin().x - (point.x-1);
			v.getRelativeOrgin().y = v.getRelativeOrgin().y - (point.y-1);
			v.getFrame().x = v.getRelativeOrgin().x;
			v.getFrame().y = v.getRelativeOrgin().y;
		}	
	}

	public void drawInRect(MelterelGraphics g, Rect rect)
	{
		Rect clip = g.getClipRect();

		g.setClipRect(rect);
		// While highlighted, buttonDown is shown and buttonUp hidden. Otherwise the reverse
		// applies. This runs before super.drawInRect so the subviews' activity is set before they
		// draw.
		if (highlight) 
		{
            if(buttonUp != null){
                buttonUp.setDisplay("none");               
            }
            if(buttonDown != null){
                buttonDown.setDisplay("inline");                             
            }
            
            // The dotted outline is drawn only when no button groups are set.
            if (buttonDown == null && buttonUp == null){
                //Draw anchor highlight (blue sqaure) 
                g.setStrokeStyle(Graphics.DOTTED);
                g.setColor(0xFF0000FF); 
                g.graphics().drawRect(frame.x, frame.y, frame.width - 1, frame.height - 1);
                g.setStrokeStyle(Graphics.SOLID); //reset
            }
		}
        else{            
            if(buttonUp != null)
                buttonUp.setDisplay("inline");
            if(buttonDown != null)
                buttonDown.setDisplay("none");                
        }

		super.drawInRect(g, rect);  
		
		g.setClipRect(clip);
	}
	
	public boolean event(Event event){//Consume event
		
		// Only a joystick press fires the action, and only while highlighted and
		// active. That event is consumed even if no action is set.
		if(highlight && active && 
				event.type() == Event.KEY_PRESSED &&
				event.keyCode() == Keys.JOYSTICK_PRESS_DOWN){
			
			if (action != null) {
				action.clicked(this);
				// After the action, the calling thread is paused for 300 ms.
				Utils.sleep(300);
			}
			
			return true;
		}
		else
			return super.event(event);
		
	}


    public void setButtonDown(ButtonGroupTag buttonDown)
    {
        this.buttonDown = buttonDown;
    }

    public void setButtonUp(ButtonGroupTag buttonUp)
    {
        this.buttonUp = buttonUp;
    }
    
    public Vector getAnchorCommands(){
    	// Returns the live vector. Commands are kept in the order they were added.
    	return anchorCommandsVector;
    }
    
    public void addAnchorCommand(Command command){
    	anchorCommandsVector.addElement(command);
    }

	/**
	 * Scales this container view by the scaling factors, this involves both the frame 
	 * and the relativeOrgin (if this view has any parent) and the subviews.
	 * 
	 * @param sfX horizontal scaling factor
	 * @param sfY vertical scaling factor
	 */
    public void scale(double sfX, double sfY) {
		super.scale(sfX,sfY);
		View subview = null;
		TextView textView = null;
		int xDiff = 0, yDiff = 0;
		
		// Calculate xDiff and yDiff
		for (int i=0;i<subviews.size();i++) {
            subview = (View)subviews.elementAt(i);
            // TextViews anchored "middle" shift left by half their width and "end" by their full
            // width, in both frame and relative origin. getAnchor must not return null.
            if (subview instanceof TextView) {
            	textView = (TextView) subview ;
            	if (textView.getAnchor().equals("middle")){
            		//Change both frame and relativeOrgin
            		Point p = null;
            		subview.frame().x = subview.frame().x - subview.frame().width/2;
            		p = subview.getRelativeOrgin();
            		p.x = p.x - subview.frame().width/2;
            		subview.setRelativeOrgin(p);
            	}
            	else if (textView.getAnchor().equals("end")){
            		//Change both frame and relativeOrgin
            		Point p = null;
            		subview.frame().x = subview.frame().x - subview.frame().width;
            		p = subview.getRelativeOrgin();
            		p.x = p.x - subview.frame().width;
            		subview.setRelativeOrgin(p);
            	}
			} 
            // xDiff and yDiff are never positive. Each holds how far the furthest subview lies
            // left of or above this frame.
            if (subview.frame().x < frame.x)
            	xDiff = Math.min(xDiff, subview.frame().x - frame.x);
            if (subview.frame().y < frame.y)
            	yDiff = Math.min(yDiff, subview.frame().y - frame.y);
		}		
		
		// Adjust frame and relativeOrgin (if child view)
		if (parent != null) {
			relativeOrgin.x += xDiff;
			relativeOrgin.y += yDiff;
			frame.x += xDiff;
			frame.y += yDiff;
		} else {
			frame.x += xDiff;
			frame.y += yDiff;			
		}
		
		// Adjust subview relativeOrgin and frame size
		int maxX = frame.x + frame.width;
		int maxY = frame.y + frame.height;
		for (int i=0;i<subviews.size();i++) {
            subview = (View)subviews.elementAt(i);
            // Subview relative origins move the opposite way, so their positions on screen stay
            // the same.
            subview.setRelativeOrgin(new Point(subview.getRelativeOrgin().x-xDiff, subview.getRelativeOrgin().y-yDiff));          
                        
    		maxX = Math.max(maxX, subview.frame().x + subview.frame().width);
    		maxY = Math.max(maxY, subview.frame().y + subview.frame().height);
		}
		// The frame grows to cover every subview's right and bottom edge, but never shrinks below
		// its shifted size. For example, x 50 and width 40 with a subview at 45 gives x 45 and
		// width 40, unless a subview reaches past 85.
		frame.width = maxX - frame.x;
		frame.height = maxY - frame.y;
	}    

}
