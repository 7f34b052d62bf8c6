/*
 * A rectangle-based view tree for a MIDP screen. Each view keeps relativeOrgin, its offset within
 * the parent, and frame, its absolute screen rectangle derived as parent frame position plus that
 * offset; setFrame, addSubview and scale keep the two in step down the tree. Redraw requests
 * travel up the parent chain to the root, which collects them in invalidSubviews until
 * getInvalidViews drains them, and drawInRect then paints backgrounds and recurses into subviews
 * with clipped rectangles. Events go to subviews first, in order, and only unhandled joystick
 * presses reach this view's Action.
 */
package se.melterel.tvclient.gui.common.core;

import java.util.Enumeration;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import se.melterel.tvclient.gui.constants.Keys;
import se.melterel.tvclient.gui.graphics.MelterelGraphics;
import se.melterel.tvclient.gui.position.Point;
import se.melterel.tvclient.gui.position.Rect;


public class View extends Responder { 

    protected Rect frame = null;
    protected Point relativeOrgin = null;   
    protected View parent = null;
    protected boolean opaque = true;
    protected boolean drawsBackground = false;
    protected int backgroundColor = -1;
    protected int highlightBackgroundColor = -1;
    protected boolean highlightBackgroundColorSpecified = false;
    protected Image backgroundImage = null;  
    protected boolean active = true;
    protected boolean enabled = true;
    protected String id = null;
    
    /**
     * One Timer shared by every view in the process.
     */
    public static final Timer timer = new Timer();
    
    protected Vector subviews ;
    protected Vector invalidSubviews = null;    
    protected Action action = null;
    
    public View() {
        super();
        frame = new Rect(Rect.NULLRECT);
        relativeOrgin = new Point(Point.NULLPOINT);
        this.subviews = new Vector();
    }

    public void setFrame(Rect frame_) {
        // The Rect is stored as given and later mutated in place when positions are recomputed.
        frame = frame_;
        // The passed x and y are treated as offsets within the parent; with the parent at (10,20),
        // a frame at (5,5) ends up at absolute (15,25).
        relativeOrgin.x = frame.x;
        relativeOrgin.y = frame.y;
        if (parent != null) {
            parent.setAbsolutePosition(this);
        }
        // Subviews' absolute positions depend on this frame, so they are recomputed after any
        // move.
        positionSubviews();
    }
    
    public Rect frame() {
        return frame;
    }
    
    public void setParent(View p) {
        parent = p;
    }
    
    public View parent() {
        return parent;
    }
        
    public Vector subviews() {
        return subviews;
    }
    
    public void removeAllSubviews()
    {
        //replace subviews vector with an empty Vector
	subviews = new Vector();
    }
    
    // Highlighted indicats that this View or any Sub View has focus.
    public void setHighlight(boolean h) {
        // The flag is pushed to the whole subtree, so a highlighted container also marks every
        // descendant highlighted.
        super.setHighlight(h);
        for (int i = 0; i < subviews.size(); i++) {
            ((View)subviews.elementAt(i)).setHighlight(h);
        }
    } 
    
    public void setAction(Action action) {
        this.action = action;
    }
    
    public Action action() {
        return action;
    }

    public boolean isOpaque() {
        return opaque;
    }

    
    public void setNeedsDisplay(){ 
        // Inactive views never register for redraw; a root view with no parent registers itself
        // with its own collector.
        if(active && parent != null)
        {
            parent.addInvalidView(this); 
        } else if (active && parent == null)  {
            addInvalidView(this); 
        }
    }

    public void drawInRect(MelterelGraphics tfx,Rect rect) {
        Rect drawRect = null;
        
        // rect is the absolute area being repainted; nothing is drawn when it misses this view's
        // frame.
        if(rect.intersectsRect(frame) && !rect.isNullRect()) {
            if (frame != null) {
                //Draw this view background if this view draw background
                
                if (drawsBackground) {
                    if(backgroundImage != null){
                       tfx.drawImageRectCenterdInRect(backgroundImage,rect,frame);
                    } else 
                    {
                        tfx.setColor(isHighlighted() ? highlightBackgroundColor() : backgroundColor());
                        // The background fills only rect, which callers have already clipped to
                        // this frame.
                        tfx.fillRect(rect);
                    }
                }          
            }
            
            //subviews drawn with a clipped rect.
            Enumeration enumerator = subviews.elements();
            // Subviews are drawn in list order, so later ones paint over earlier ones, each
            // receiving only its overlap with rect.
            while (enumerator.hasMoreElements()) {
                View view = (View)enumerator.nextElement();
                
                if(view.active && rect.intersectsRect(view.frame)) {
                    
                    drawRect = rect.rectByIntersectingRect(view.frame);
                    view.drawInRect(tfx,drawRect);
                    drawRect = null;
                }
            }
            
        }
    }

    public boolean event(Event event){
        int counter = subviews.size();
        boolean res = false;
        switch (event.keyCode()) {
            default:
                // Dispatch stops at the first subview that returns true, so earlier subviews have
                // priority.
                for(int i = 0 ;!res && i < counter ; i++ ){
                    View view = (View)subviews.elementAt(i);
                    res = view.event(event);
                }
                
                if (!res && action != null)
                {
                    // A click needs all of enabled, active and highlighted plus a KEY_PRESSED
                    // joystick press; anything else falls through with the subviews' result.
                    if (enabled && event.type() == Event.KEY_PRESSED && event.keyCode() == Keys.JOYSTICK_PRESS_DOWN && active && highlight)
                    {
                        action.clicked(this);
                        return true;
                    }
                }
                
                return res;
        }
    }
    
    public void animate() {
    }

    
    public void sizeToFit() {
        if (frame != null && parent!= null) {
            // A view with a null frame takes the parent's width and height but keeps its position;
            // the recursion then sizes descendants against the updated frames.
            if (frame.isNullRect() && parent!= null) { 
                frame.width = parent.frame.width;
                frame.height = parent.frame.height;
            }
        }
        int counter = subviews.size();
        for(int i = 0; i < counter; i ++){
            View view = (View)subviews.elementAt(i);
            view.sizeToFit();
        }
    }

    public void setActive(boolean active_) {
        active = active_;
        if ((action != null)) {
            // The Action is told before the change propagates to subviews, each of which notifies
            // its own Action.
            action.willChangeActiveState(this, active_);
        }
        int counter = subviews.size();
        for(int i = 0 ;i < counter; i++){
            View view = (View)subviews.elementAt(i);
            view.setActive(active_);
        }
    }
    
    public boolean isActive()
    {
        return active;
    }
    
    
    public void setEnabled(boolean enabled_){
         // The redraw request comes before the flag changes and only when it actually changes, and
         // it is dropped for inactive views.
         if(enabled != enabled_){
             setNeedsDisplay();
         }
         enabled = enabled_;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public View opaqueAncestor() {
        View result = this;
        // Climbs until an opaque view is found or the root is reached; the self-parent check stops
        // a view that is its own parent from looping forever.
        while ((result.parent != null && result != result.parent) &&  !result.isOpaque() ) {
            result = result.parent;
        }
        return result;
    }


    public void setDrawsBackground(boolean d) {
         drawsBackground= d;
         // Turning the background off also clears opaque, while turning it on leaves opaque as it
         // was.
         opaque = (!d ? false : opaque);
    }
    
    public boolean drawsBackground(){
        return drawsBackground;
    }
    
    public void setBackgroundColor(int c) {
        backgroundColor = c;
    }
    
    public int backgroundColor() {

       return backgroundColor;
    }

    public void setHighlightBackgroundColor(int c) {
        highlightBackgroundColorSpecified = true;
        highlightBackgroundColor = c;
    }
    
    public int highlightBackgroundColor() {
        // Without an explicit highlight colour, highlighted views draw with the normal background
        // colour.
        return highlightBackgroundColorSpecified ? highlightBackgroundColor : backgroundColor;
    }
    
    public void setBackgroundImage(Image img) {
        backgroundImage = img;
        if (backgroundImage != null) {
            // Setting an image makes the view non-opaque, while clearing it with null leaves
            // opaque unchanged.
            opaque = false;
        }
    }
    
    public Point getRelativeOrgin(){
        return relativeOrgin;
    }
    
    public Rect getFrame(){
        return frame;
    }
    
    public String getId(){
        return id;
    }
    public void setId(String id){
        this.id = id;
    }
    
    public void setRelativeOrgin(Point point){
        relativeOrgin = point;
    }
    
    public void addSubview(View view){
        // Null and already-present views are ignored, so a view is never added twice.
        if ((view != null) && !subviews.contains(view)) {
            // Subviews relativeOrgin is relative to the parents left top possisition.
            // The frame of each subview is relative to the devices left top possition.
            view.setParent(this);
            subviews.addElement(view);
            // The subview's absolute frame is computed from its stored relativeOrgin, and its
            // active state is forced to match this view's.
            setAbsolutePosition(view);
            view.setActive(active);
        }
    }

    /**
     * Add a view that needs to be redrawn on the screen
     *
     */
    protected synchronized void addInvalidView(View v) {
        // Only the root keeps the invalid list; newest requests go to the front and duplicates are
        // skipped.
        if(parent == null) {
            // This is the top container, that is the one that calls drawInRect
            if (invalidSubviews == null) {
                invalidSubviews = new Vector();
            }
            if(!invalidSubviews.contains(v)) {
                invalidSubviews.insertElementAt(v, 0);
            }
        } else {
            parent.addInvalidView(v);
        }
    }

    public synchronized Vector getInvalidViews() {
        // Hands the collected list to the caller and starts a fresh one; it returns null when
        // nothing was invalidated since the last call.
        Vector old = invalidSubviews; 
        invalidSubviews = null;
        return old;
    }
    
    
    protected void setAbsolutePosition(View v){

       
        if (v.frame != null && frame != null) {
            // With this frame at (10,20) and a child offset of (5,5), the child frame becomes
            // (15,25) before the child repositions its own subviews.
            v.frame.x = v.relativeOrgin.x + frame.x;
            v.frame.y = v.relativeOrgin.y + frame.y;
            
            if (v instanceof View) {
                v.positionSubviews();
            }
        }

    }
    /**
     * Positions a views subviews. Because the absolute possisition must be updated when the 
     * view is moved, this method is called from setFrame.
     */
    protected void positionSubviews() {
        for (int i = 0; i < subviews.size(); i++) {
            View v = ((View)subviews.elementAt(i));
            setAbsolutePosition(v);
        }
        
    }
    
    public void removeSubview(View view) {
        if(subviews.contains(view)){
            // The view is deactivated before it is unparented and removed, which stops its later
            // redraw requests from being registered.
            view.setActive(false);
            view.setParent(null);
            subviews.removeElement(view);
        }
    }
    
    public void removeFromParentView(){
        removeFromParentViewWithoutNeedingDisplay();
        setNeedsDisplay();
    } 
    
    public void removeFromParentViewWithoutNeedingDisplay(){
        if(parent != null){
            parent.removeSubview(this);
        }
    }
    
    public void didLoseTop(){
        Enumeration e = subviews.elements();
        while(e.hasMoreElements()){
            View aView = (View)(e.nextElement());
            aView.didLoseTop();
        }
    }
    
    public void didBecomeTop(){
        Enumeration e = subviews.elements();
        while(e.hasMoreElements()){
            View aView = (View)(e.nextElement());
            aView.didBecomeTop();
        }
    }
    
    
    public void setOpaque(boolean opaque_) {
        opaque = opaque_;
    }
    
    
    // Scale the views size and position.
    public void scale(double sfX, double sfY) {
        // Offsets are truncated by the int cast; scaling an offset of 15 by 0.5 gives 7.
        relativeOrgin.x = (int)((double)relativeOrgin.x * sfX);
        relativeOrgin.y = (int)((double)relativeOrgin.y * sfY);

        // Update view coordinates 
        if (parent != null) { 
            // The parent's frame is read as already scaled, which holds when scaling starts at the
            // root because each view recurses only after updating its own frame.
            frame.x = parent.frame.x + relativeOrgin.x; 
            frame.y = parent.frame.y + relativeOrgin.y;
        } else {
            frame.x = relativeOrgin.x; 
            frame.y = relativeOrgin.y;
        }
        frame.width = (int)((double)frame.width * sfX);
        frame.height = (int)((double)frame.height * sfY);
        for (int i = 0; i < subviews.size(); i++) {
            ((View)subviews.elementAt(i)).scale(sfX, sfY);
        }
    }
}
