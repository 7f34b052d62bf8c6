/*
 * Keeps a single byte array as one record in a named MIDP record store, opening the store on each
 * call and closing it before returning. save adds the record when the store is empty and otherwise
 * overwrites record id 1, the id RMS gives the first record of a new store; load reads that same
 * id back. clearAllPersistedData deletes the whole store, so the next save recreates it and starts
 * again at id 1.
 */
package se.melterel.tvclient.data.persistence;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

import se.melterel.tvclient.util.Log;

public class RecordStorePersister implements Persister{

    private String recordStoreName;

    /**
     * The id is used as the record store name, so two persisters with the same id share one
     * record.
     */
    public RecordStorePersister(String id) {
        this.recordStoreName = id;
    }

    /**
     * Saves data to the persistent file
     * @param data byte array with the data to store
     * @return true if data was saved correctly
     */
    public boolean save(byte[] data) {
        RecordStore rs = null;
        boolean saveWasSuccesful = false;
        int recordid;
        
        
        try {
            // Passing true creates the store if it does not exist yet.
            rs = RecordStore.openRecordStore(recordStoreName, true);
            
            if (rs.getNumRecords() ==0){
                recordid = rs.addRecord(data, 0, data.length);
                Log.log(Log.INFO, "Saved to rec id: " + recordid);

            } else {
           
                rs.setRecord(1, data, 0, data.length);
            }
            saveWasSuccesful = true;
        } catch (RecordStoreFullException e) {
            Log.exception(this, e);
        } catch (RecordStoreNotFoundException e) {
            Log.exception(this, e);
        } catch (RecordStoreException e) {
            Log.exception(this, e);
        } finally {
            // Closing runs in finally so the store is released after a failure too; a close error
            // is logged but does not change the returned result.
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (RecordStoreNotOpenException e) {
                Log.exception(this, e);
            } catch (RecordStoreException e) {
                Log.exception(this, e);
            }
        }
        return saveWasSuccesful;
    }
    
    /**
     * Load saved data
     * @return byte array with the saved data
     */
    public byte[] load() {
        RecordStore rs = null;
        byte[] data = null;

        try {
            rs = RecordStore.openRecordStore(recordStoreName, true);
            // An empty store leaves data null, as does a failed read.
            if(rs.getNumRecords()>0){
                data = rs.getRecord(1);
            }
        } catch (RecordStoreNotFoundException e) {
            Log.exception(this, e);
        } catch (RecordStoreException e) {
            Log.exception(this, e);
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (RecordStoreNotOpenException e) {
                Log.exception(this, e);
            } catch (RecordStoreException e) {
                Log.exception(this, e);
            }
        }
        return data;
    }

    public void clearAllPersistedData() {
        try {
            // MIDP refuses to delete an open store, and save and load close theirs in finally; a
            // store that was never created is only logged.
            RecordStore.deleteRecordStore(recordStoreName);
        } catch (RecordStoreNotFoundException e) {
            Log.exception(this, e);
        } catch (RecordStoreException e) {
            Log.exception(this, e);
        }
        
    }
}
