package se.melterel.tvclient.resource;

import javax.microedition.lcdui.Image;

/**
 * The interface for representing a resource, i.e. an image that is displayed as part
 * of a slide on the TVClient.
 */
public interface Resource {

    /**
     * The id of the resource.
     */
    public String  getID();
    
    /**
     * The actual data of the resource, should it be a resource that is an image.
     */
    public Image getData();
}
