package se.melterel.tvclient.resource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import se.melterel.tvclient.util.Log;

/**
 * Internal implementation of the Resource class. The ResourceImpl encapsulates both 
 * the bytedata and the resulting Image data depicted by the resource if
 * the resource is indeed an image.
 */
public class ResourceImpl implements Resource { 

    /**
     * Decoded image, null until getData() decodes byteData.
     */
    Image data;
    
    String id;
    
    /**
     * Encoded bytes. They are dropped once decoded, so normally only one of data and byteData is
     * held.
     */
    byte[] byteData = null;
    
    int recordId = NOT_IN_RECORD_STORAGE;
    
    /**
     * RMS record ids start at 1, so 0 never names a stored record.
     */
    static final int NOT_IN_RECORD_STORAGE = 0;
    
    /**
     * Constructor copying the id and the image data of another resource.
     */
    ResourceImpl(Resource resource) {
        this.id = resource.getID();
        this.data = resource.getData();
    }
    
    /**
     * Constructor for a resource created from byte data that is not yet in record storage.
     */
    public ResourceImpl(String id, byte[] bData) {
        this(id, bData, NOT_IN_RECORD_STORAGE);
        this.id = id;
        this.byteData = bData;
    }
    
    /**
     * Constructor for use when a resource is restored from record storage.
     */
    ResourceImpl(String id, byte[] bData, int recordId) {
        this.id = id;
        this.byteData = bData;
        this.recordId = recordId;
    }

    /**
     * Decodes lazily on the first call. Throws RuntimeException when neither image nor bytes are
     * present.
     */
    public Image getData() {
        if (data == null) {
            createImage();
        }
        return data;
    }
    
    public String getID() {
        return id;
    }
    
    private void createImage() {
        Log.log(Log.RESOURCE_MANAGEMENT, "Creating image " + toString());
        if (byteData != null) {
            data = Image.createImage(byteData, 0, byteData.length);
            // Without bytes the resource can no longer be serialized until they are reloaded from
            // its record.
            byteData = null;
            System.gc();
        } else {
            throw new RuntimeException(
                    "Attempting to create image with no byte data for " + id);
        }
    }
    
    /**
     * Equal when id, record id, image pixels and byte data all match. Comparing pixels allocates
     * width*height ints per image; for 240x320 that is 76800 ints, about 300 KB, for each side.
     */
    public boolean equals(Object o) {
        
        if (!(o instanceof ResourceImpl)) {
            return false;
        }
        ResourceImpl otherResource = (ResourceImpl) o;
        // First check this scalars
        if ((!id.equals(otherResource.id)) || (recordId != otherResource.recordId)) {
            return false;
        }
        // Compare the data fields
        if ((data == null) != (otherResource.data == null)) {
            return false;
        }
        if (data != null) {
            // Compare data
            int[] imageArray1 = getImageAsArray(data);
            int[] imageArray2 = getImageAsArray(otherResource.data);
            if (imageArray1.length != imageArray2.length) {
                return false;
            }
            for (int i = 0; i < imageArray1.length; i++) {
                if (imageArray1[i] != imageArray2[i]) {
                    return false;
                }
            }
        }
        // Then the byte data fields
        if ((byteData == null) != (otherResource.byteData == null)) {
            return false;
        }
        if (byteData != null) {
            // Compare data
            if (byteData.length != otherResource.byteData.length) {
                return false;
            }
            for (int i = 0; i < byteData.length; i++) {
                if (byteData[i] != otherResource.byteData[i]) {
                    return false;
                }
            }
        }
        // Then return
        return true;
    }
    
    /**
     * Layout: modified-UTF id, 4-byte length, the bytes, 4-byte record id. Id "a" with 3 bytes
     * gives 2+1+4+3+4 = 14 bytes. deserialize reads fields in this exact order.
     */
    static byte[] serialize(ResourceImpl resource) {
        if (resource.byteData == null) {
            throw new IllegalStateException("Attempting to serialize resource " + resource.id + 
                " though the resource has no byte data to serialize.");
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream os = new DataOutputStream(baos);
        try {
            os.writeUTF(resource.id);
            os.writeInt(resource.byteData.length);
            os.write(resource.byteData);
            os.writeInt(resource.recordId);
        } catch (IOException e) {
            // Log as error
            Log.exception(ResourceImpl.class, e);
        }
        return baos.toByteArray();
    }
    
    /**
     * Returns null when the bytes are truncated or malformed, since the IOException is logged and
     * not thrown.
     */
    static ResourceImpl deserialize(byte[] serializedResource) {
        DataInputStream is = new DataInputStream(new ByteArrayInputStream(serializedResource));
        ResourceImpl resource = null;
        try {
            String id = is.readUTF();
            int len = is.readInt();
            byte[] byteData = new byte[len];
            is.readFully(byteData);
            int recordId = is.readInt();
            resource = new ResourceImpl(id, byteData, recordId);
        } catch (IOException e) {
            // log as error
            Log.exception(ResourceImpl.class, e);
        }
        return resource;
    }
    
    /**
     * Returns a representation of the image data as an array of 32 bit RGB values.
     * 
     * @param image the image which data representation will be returned
     * @return an array of 32 bit values representing the image
     */
    private static int[] getImageAsArray(Image image) {
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        int[] serializedImage = new int[imageWidth * imageHeight];
        image.getRGB(serializedImage, 0, imageWidth, 0, 0, imageWidth, imageHeight);
        return serializedImage;
    }
    
    public String toString() {
        return "id=\"" + id + "\" recordId=\"" + recordId + "\" imagedata=\"" +
            ((data == null) ? "NULL" : "NOT NULL") + 
            "\" bytedata=\"" +  ((byteData == null) ? "NULL" : "NOT NULL") + "\"";
    }
    
}
