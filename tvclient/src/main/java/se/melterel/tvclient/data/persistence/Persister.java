package se.melterel.tvclient.data.persistence;

/**
 * Contract for storing and reading back one byte array.
 */
public interface Persister {
    /**
     * Saves data to the persistent file
     * @param data byte array with the data to store
     * @return true if data was saved correctly
     */
    boolean save (byte[] data);
    
    /**
     * Load saved data
     * @return byte array with the saved data
     */
    byte[] load();
}
