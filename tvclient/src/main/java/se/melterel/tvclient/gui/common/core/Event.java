/*
 * Immutable-ish input event carrying a type constant, a key code and an optional point. Key events
 * are built by keyEvent with no point, and pointer events are built by the three pointer factories
 * with key code 0. Views read type() and keyCode() while dispatching, and setKeyCode lets a
 * handler rewrite the code of an existing event.
 */
package se.melterel.tvclient.gui.common.core;

import se.melterel.tvclient.gui.position.Point;

public class Event {
    public static final int UNKNOWN = 0;
    public static final int KEY_PRESSED = 1;
    public static final int KEY_LONG_PRESSED = 2;
    public static final int POINTER_DRAGGED = 3; 
    public static final int POINTER_PRESSED = 4;
    public static final int POINTER_RELESE = 5;
    
    private int type;
    private int keyCode;
    private Point point;
    
    /**
     * Package-private, so code outside this package must use the static factories.
     */
    Event(int type,int code,Point point){
        this.type = type;
        this.keyCode = code;
        this.point = point;
    }
    public static Event pointerDraggedEvent(Point point){
        return new Event(POINTER_DRAGGED,0,point);    
    }
    public static Event pointerPressedEvent(Point point){
        return new Event(POINTER_PRESSED,0,point);    
    }
    public static Event pointerRelesedEvent(Point point){
        return new Event(POINTER_RELESE,0,point);    
    }
    
    public int type(){return type;}
    public int keyCode(){return keyCode;}
    
    public Point point(){
        return point;
    }
    
    public void setKeyCode(int code)
    {
        this.keyCode = code;
    }
    
    /**
     * The type is not checked, so callers pass KEY_PRESSED or KEY_LONG_PRESSED, and point() then
     * returns null.
     */
    public static Event keyEvent(int type, int keyCode)
    {
        return new Event(type, keyCode, null);
    }
    
    public String toString()
    {
	
        // Only the two key types get a name; every other type prints as "?".
        String typeString = "?";
        if (type == Event.KEY_PRESSED) { typeString = "KEY_PRESSED"; } else 
	if (type == Event.KEY_LONG_PRESSED) { typeString = "KEY_LONG_PRESSED"; }
	
        return "Event, type=\"" + typeString + "\" code=\"" + keyCode + "\"";
    }
}
