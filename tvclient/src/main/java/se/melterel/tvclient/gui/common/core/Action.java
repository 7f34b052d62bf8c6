package se.melterel.tvclient.gui.common.core;

import se.melterel.tvclient.gui.list.ListView;

public abstract class Action 
{
    
    public void longKeyPressed(int keyCode){};
    
    public void willChangeActiveState(View view, boolean becomingActive){}; //OVERRIDE IF NECESSARY

    /**
     * View.event calls this for a joystick press when no subview took the event and the view is
     * enabled, active and highlighted.
     */
    public abstract void clicked(View view);

    public void listViewDidClickRowIndex(ListView listView, int i){};
}
