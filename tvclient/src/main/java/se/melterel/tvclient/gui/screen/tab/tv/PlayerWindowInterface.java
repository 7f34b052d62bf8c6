/*
 * Declares no methods; TVWindow implements it as a marker.
 */
package se.melterel.tvclient.gui.screen.tab.tv;

public interface PlayerWindowInterface {
}
