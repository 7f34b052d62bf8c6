/*
 * Adds keyboard focus navigation on top of View's subview dispatch. Views registered with
 * addKeyView form an ordered list that need not match the subviews, and currentKeyView indexes the
 * highlighted one. event first lets View dispatch to subviews and only handles joystick down and
 * up when none of them took the event, clearing the highlight on the old key view, setting it on
 * the new one and requesting a redraw of both. The wrap and skipDisabled flags change how that
 * step behaves at the ends of the list and over disabled views.
 */
package se.melterel.tvclient.gui.common.core;

import java.util.Vector;

import se.melterel.tvclient.gui.constants.Keys;

/**
 * Keeps an ordered list of key views, separate from subviews, and moves the highlight through it
 * with joystick down (forward) and joystick up (backward).
 */
public class HighlightContainerView extends ContainerView
{
    Vector keyViews = new Vector();
    /**
     * Index into keyViews; it is only meaningful while keyViews is non-empty.
     */
    protected int currentKeyView = 0;
    boolean wrap = false;
    boolean skipDisabled = false;
    
    public View getCurrentKeyView()
    {
	try{
	    // On an empty list or an out-of-range index, elementAt throws and the catch turns that
	    // into a null result.
	    return (View) keyViews.elementAt(currentKeyView);
	}catch(Exception e){return null;}
    }



    public void addKeyView(View av)
    {
	//add the view to the key views array
	keyViews.addElement(av);
    }
    
    public void removeKeyView(View av)
    {
	keyViews.removeElement(av);
	// currentKeyView stays where it is, within the list: past its end it moves to the last view.
	if (currentKeyView >= keyViews.size())
	    currentKeyView = Math.max(0, keyViews.size() - 1);
    }
    
    public void replaceKeyViewWithView(View viewToBeReplaced,View newView)
    {
	// The view keeps its slot and currentKeyView is untouched, so the new view takes over the old
	// one's position and, possibly, the current index, without any highlight change.
	if(!keyViews.contains(viewToBeReplaced)){return;}
	int index = keyViews.indexOf(viewToBeReplaced);
	keyViews.setElementAt(newView,index);
	
    }
    
    public void setInitialKeyView(int idx)
    {
        int size = keyViews.size();
        
        // An index outside the list is ignored and leaves every highlight as it was.
        if (idx >= 0 && idx < size)
        {
            View keyView = null;
            
            // Every key view is visited so that exactly one ends up highlighted; for idx 2 of 4,
            // views 0, 1 and 3 are cleared and view 2 is set.
            for (int i = 0; i < size; i++)            
            {
                keyView = (View) keyViews.elementAt(i);
                
                if (i == idx)
                {                 
                    currentKeyView = idx;
                    keyView.setHighlight(true);
                    keyView.setNeedsDisplay();
                }
                else 
                {
                    keyView.setHighlight(false);
                    keyView.setNeedsDisplay();
                }
            }
        }
    }
    
    public void setWrapKeyViews(boolean wrap)
    {
    	this.wrap = wrap;
    }
    
    public void setSkipDisabled(boolean b){
    	skipDisabled = b;
    }
    
    public boolean event(Event event)
    {
	//hand the event to the subviews first
	boolean result = super.event(event);
	
	// Reaching this point means no subview handled the event and there is at least one key view,
	// so the elementAt calls below have a valid index.
	if(!result && keyViews.size() > 0)
	{
	    //try handling the event
  	    if(event.type() == Event.KEY_PRESSED){
            	int keyCode = event.keyCode();
            	if(keyCode == Keys.JOYSTICK_DOWN){ // move highlight forward
                	// i counts down from the list size and bounds the skip loop to size steps, so
                	// a list with every view disabled cannot loop forever.
                	int i = keyViews.size();
                	do{
                		i--;
            	    // This is the view highlighted before the step, captured so its highlight can
            	    // be cleared.
            	    View keyView = (View)keyViews.elementAt(currentKeyView);
            	    	if(currentKeyView < keyViews.size() - 1){
            		    	keyView.setHighlight(false);
            		    	keyView.setNeedsDisplay();
            		    	currentKeyView++;
            		    	keyView = (View)keyViews.elementAt(currentKeyView);
            		    	keyView.setHighlight(true);
            		    	keyView.setNeedsDisplay();
            	    	}else if(currentKeyView == keyViews.size() - 1 && wrap){
            	    		 keyView.setHighlight(false);
            		    	keyView.setNeedsDisplay();
            		    	currentKeyView = 0;
            		    	keyView = (View)keyViews.elementAt(currentKeyView);
            		    	keyView.setHighlight(true);
            		    	keyView.setNeedsDisplay();
            	    	}
                	}while (skipDisabled && !((View)keyViews.elementAt(currentKeyView)).isEnabled() && i!=0);
                	// The key is consumed even when the highlight could not move, such as at the
                	// last view with wrap off.
                	return true;
            	}else if(keyCode == Keys.JOYSTICK_UP){ // move highlight backward
                	int i = keyViews.size();
            		do{
            			i--;
            			View keyView = (View)keyViews.elementAt(currentKeyView);
                    	if(currentKeyView>0){
                    		keyView.setHighlight(false);
                    		keyView.setNeedsDisplay();
                    		currentKeyView--;
                    		keyView = (View)keyViews.elementAt(currentKeyView);
                    		keyView.setHighlight(true);
                    		keyView.setNeedsDisplay();
                    	}else if(currentKeyView == 0 && wrap){
            	    		 keyView.setHighlight(false);
            		    	keyView.setNeedsDisplay();
            		    	currentKeyView = keyViews.size() - 1;
            		    	keyView = (View)keyViews.elementAt(currentKeyView);
            		    	keyView.setHighlight(true);
            		    	keyView.setNeedsDisplay();
            	    	}
            		}while (skipDisabled && !((View)keyViews.elementAt(currentKeyView)).isEnabled() && i!=0);
                	return true;
            	}
            	
        	}
	    
	    
	}
	return result;
    }
    
    public Vector getKeyViews()
    {
    	// The live Vector is returned, so changes made through it bypass removeKeyView's index
    	// adjustment.
    	return keyViews;
    }
    
    
    public int indexOfKeyView(View v)
    {
    	return keyViews.indexOf(v);
    }
}
