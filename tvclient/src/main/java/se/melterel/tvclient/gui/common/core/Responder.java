/*
 * Base of the view hierarchy, holding a highlight flag and a doubly linked next/previous responder
 * chain. By default it refuses first-responder status but accepts becoming or resigning it, and
 * its event handler claims every event.
 */
package se.melterel.tvclient.gui.common.core;

public class Responder {
    
    Responder previousResponder; 
    Responder nextResponder;
    protected boolean highlight;
    
    public boolean acceptsFirstResponder(){
        return false; 
    }
    
    public boolean becomeFirstResponder(){
        return true;
    }
    
    public boolean resignFirstResponder(){
        return true;
    }

    /**
     * The link is made in both directions, so the argument must not be null or
     * setPreviousResponder throws.
     */
    public void setNextResponder(Responder responder){
        nextResponder = responder;
        nextResponder.setPreviousResponder(this);
    }
    private void setPreviousResponder(Responder responder){
        previousResponder = responder;
    }
    public Responder nextResponder(){
        return nextResponder;
    }
    
    public boolean event(Event event){
        // Returning true marks the event as handled; View overrides this with real dispatch.
        return true;
    }

    public Responder previousResponder(){
        return previousResponder;
    }
    
    public void setHighlight(boolean h){
        if (h != highlight)
        {
            highlight = h;
        }
    }
    public boolean isHighlighted(){
        return highlight;
    }
}
