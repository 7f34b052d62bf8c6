package se.melterel.tvclient.gui.windowing;

//Marks a window that the user should not be able to go back into
public interface NotPossibleToGoBackWindow {

	
}
