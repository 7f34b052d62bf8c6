/*
 * Keeps the resources of one named RMS record store in two layers: a Hashtable from resource id to
 * ResourceImpl, and serialized records in the store. The constructor loads every stored record
 * into the table, so the table mirrors the store from the start. updateResourceInCache writes a
 * record and its table entry together. getResourceFromCache rereads byte data from a record when
 * the entry has no decoded image, and releaseDataForResource drops both in-memory forms while the
 * record stays. Each method that uses the store opens it and closes it in a finally block, so no
 * store handle is held between calls.
 */
package se.melterel.tvclient.resource;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

import se.melterel.tvclient.util.Log;

class ResourceCache {

    /**
     * Maps a resource id to its ResourceImpl. The entry's recordId names its record in the store,
     * and the flush, overwrite and reload paths all rely on that link.
     */
    private Hashtable cachedResources = new Hashtable();
    String recordStoreName;
    /**
     * The limit is checked against the store's size before a record is added, so a single update
     * can push the store past it; the next update then flushes everything.
     */
    int maximumStoreSize; // in bytes, 0 means no limit
    int maximumImageSize; // in bytes, 0 means no limit
    
    /**
     * Reads every record through enumerateRecords(null, null, false), which applies no filter and
     * no order, deserializes it and keys it by its id. A later record with the same id replaces an
     * earlier one in the table. Store errors are logged and leave the table with whatever was
     * loaded so far. An OutOfMemoryError ends the loading early and asks for a collection.
     */
    ResourceCache(String storeName, int totMaxSize, int singleMaxSize) {
        maximumStoreSize = totMaxSize;
        maximumImageSize = singleMaxSize;
        recordStoreName = storeName;
        
        Log.log(Log.RESOURCE_MANAGEMENT | Log.INFO, "Constructing ResourceCache instance: " + recordStoreName);
        
        RecordStore rs = null;
        try {
            // Opening with create set to true makes an absent store appear empty, so a first run
            // loads nothing instead of failing.
            rs = RecordStore.openRecordStore(recordStoreName, true);
            Log.log(Log.RESOURCE_MANAGEMENT | Log.INFO, "Populating cache with " + rs.getNumRecords() + " records from record store.");

            RecordEnumeration recordenum = rs.enumerateRecords(null, null, false);
            while (recordenum.hasNextElement()) {
                int id = recordenum.nextRecordId();
                byte[] data = rs.getRecord(id);
                ResourceImpl res = ResourceImpl.deserialize(data);
                cachedResources.put(res.getID(), res);
                Log.log(Log.RESOURCE_MANAGEMENT | Log.INFO, "   Inserted resource at store id=\"" + id + ":  " + res.toString());
            }
        
        } catch (RecordStoreNotFoundException e) {
            Log.exception(this, e);
           
        } catch (RecordStoreException e) {
            Log.exception(this, e);
        } catch (OutOfMemoryError e) {
            System.gc();
            Log.log(Log.ERROR, e.toString());
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (RecordStoreNotOpenException e1) {
                Log.exception(this, e1);
            } catch (RecordStoreException e1) {
                Log.exception(this, e1);
            }
        }
    }
    
    /**
     * Stores a new or changed resource, and requires resource.byteData to be non-null because both
     * the size check and serialize read it. Data over maximumImageSize is not stored, for example
     * 1200 bytes against a limit of 1000, and the method returns without error. Store errors other
     * than a full store become RuntimeException. A full store deletes the whole store and empties
     * the table, and the resource stays uncached without an exception.
     */
    synchronized void updateResourceInCache(ResourceImpl resource) {
        int newId;
        
        if ((maximumImageSize > 0) && resource.byteData.length > maximumImageSize) {
            Log.log(Log.RESOURCE_MANAGEMENT | Log.WARNING, "updataResourceInCache: Not cached due to size restriction: " + 
                    resource.id + " " + resource.byteData.length);
            return;
        }
        
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(recordStoreName, true);
            Log.log(Log.RESOURCE_MANAGEMENT | Log.INFO, "updateResourceInCache: Store size=" + rs.getSize());
            // When the store already exceeds its limit, every record referenced from the table is
            // deleted and the table is emptied before the new record is written. The cache starts
            // over rather than evicting single entries.
            if ((maximumStoreSize > 0) && rs.getSize() > maximumStoreSize) {
                // Flush all.
                Log.log(Log.RESOURCE_MANAGEMENT | Log.WARNING, "Flushing cache");
                Enumeration e = cachedResources.elements();
                while (e.hasMoreElements()) {
                    ResourceImpl r = (ResourceImpl) e.nextElement();
                    if (r.recordId != ResourceImpl.NOT_IN_RECORD_STORAGE) {
                        rs.deleteRecord(r.recordId);
                        Log.log(Log.RESOURCE_MANAGEMENT | Log.INFO, "Deleted record from record storage: " + r.toString());
                    }
                }
                cachedResources.clear();
            }
            if (!cachedResources.containsKey(resource.getID())) {
                // The id the store will assign is read first and written into the resource before
                // serialize, so the record carries its own id. If getNextRecordID gives 5,
                // recordId 5 is serialized and addRecord must also return 5. A different id would
                // leave the stored copy pointing at another record, so the mismatch is raised as
                // an error.
                newId = rs.getNextRecordID();
                resource.recordId = newId;
                byte[] dataToStore = ResourceImpl.serialize(resource);
                int realId = rs.addRecord(dataToStore, 0, dataToStore.length);
                Log.log(Log.RESOURCE_MANAGEMENT | Log.INFO, "Added record " + resource.recordId + "(=" + realId + ")  (" + rs.getSize() + "b used)" +
                        "for resource " + resource.getID());             
                if (newId != realId) {
                    throw new RecordStoreException("Unexpected record id");
                }
                      
            } else {
                // Overwrite the already stored resource by reusing the record id of the
                // cached, outdated resource.
                int recordIdOfCachedOutdatedResource = ((ResourceImpl)cachedResources.get(resource.getID())).recordId;
                // Reusing the old record id replaces the record in place, so no second record for
                // the same id is left in the store.
                resource.recordId = recordIdOfCachedOutdatedResource;
                byte[] dataToStore = ResourceImpl.serialize(resource);
                rs.setRecord(resource.recordId, dataToStore, 0, dataToStore.length);
                Log.log(Log.RESOURCE_MANAGEMENT | Log.INFO, "Setted record " + resource.recordId + " (" + rs.getSize() + "b used) for resource " +
                        resource.getID());
            }
            // The table is updated only after the store write succeeded. A failed write leaves the
            // table without the new entry, or with the old one.
            cachedResources.put(resource.getID(), resource);
        } catch (RecordStoreFullException e) {
            // This catch comes before RecordStoreException because RecordStoreFullException is its
            // subclass. The store must be closed before deleteRecordStore can remove it.
            Log.log(Log.RESOURCE_MANAGEMENT | Log.INFO, "Recordstore full when attempting to persist " + resource.getID());
            // In this case clear the whole cache, including the record store.
            cachedResources = new Hashtable();
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
                // Nulling rs keeps the finally block from closing a store that is already closed
                // and deleted.
                rs = null;
 
                RecordStore.deleteRecordStore(recordStoreName);
                Log.log(Log.RESOURCE_MANAGEMENT | Log.INFO, "Cache flushed successfully.");

            } catch (RecordStoreNotOpenException e1) {
                Log.exception(this, e);
                throw new RuntimeException(e1.getMessage());
            } catch (RecordStoreException e1) {
                Log.exception(this, e);
                throw new RuntimeException(e1.getMessage());
            }
            
            
        } catch (RecordStoreNotFoundException e) {
            Log.exception(this, e);
            throw new RuntimeException(e.getMessage());
        } catch (RecordStoreException e) {
            Log.exception(this, e);
            throw new RuntimeException(e.getMessage());
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (RecordStoreNotOpenException e) {
                Log.exception(this, e);
                throw new RuntimeException(e.getMessage());
            } catch (RecordStoreException e) {
                Log.exception(this, e);
                throw new RuntimeException(e.getMessage());
            }
        }
    }

    /**
     * Returns null when the id is not in the table. When the entry has no decoded Image, its
     * byteData is reread from its record. That covers an entry emptied by releaseDataForResource,
     * where both fields are null: the bytes come back here and getData() decodes them again. Once
     * getData() has built the image, later calls return the entry without touching the store.
     */
    synchronized ResourceImpl getResourceFromCache(String id) {
        ResourceImpl resourceToBeReturned = (ResourceImpl) cachedResources.get(id);
        if (resourceToBeReturned != null && resourceToBeReturned.data == null) {
            RecordStore rs = null;
            try {
                rs = RecordStore.openRecordStore(recordStoreName, true);
                Log.log(Log.RESOURCE_MANAGEMENT, "getResourceFromCache: Reading in data for resource: " + 
                        resourceToBeReturned.toString());
                
                // Only byteData is taken from the deserialized record. The table keeps the same
                // ResourceImpl object, so callers already holding it see the restored bytes.
                resourceToBeReturned.byteData = 
                    ResourceImpl.deserialize(rs.getRecord(resourceToBeReturned.recordId)).byteData;
                
            
            } catch (RecordStoreNotFoundException e) {
                Log.exception(this, e);
                throw new RuntimeException(e.getMessage());
            } catch (RecordStoreException e) {
                Log.exception(this, e);
                throw new RuntimeException(e.getMessage());
            } finally {
                try {
                    if (rs != null) {
                        rs.closeRecordStore();
                    }
                } catch (RecordStoreNotOpenException e) {
                    Log.exception(this, e);
                    throw new RuntimeException(e.getMessage());
                } catch (RecordStoreException e) {
                    Log.exception(this, e);
                    throw new RuntimeException(e.getMessage());
                }
            }
        } else if (resourceToBeReturned != null) {
            Log.log(Log.RESOURCE_MANAGEMENT, "getResourceFromCache: Resource has data already present in memory: " + 
                    resourceToBeReturned.toString());
        } else {
            Log.log(Log.RESOURCE_MANAGEMENT, "getResourceFromCache: Resource with id not present in cache: " + id);
        }
        return resourceToBeReturned;
    }

    /**
     * Returns true only when the id is in the table and its record reads back as non-null. A
     * record that is absent or unreadable is logged as a store exception and yields false.
     */
    boolean isResourceCached(Resource resource) {
        boolean found = false;
        ResourceImpl resourceRefInHashmap = (ResourceImpl) cachedResources.get(resource.getID());
        if (resourceRefInHashmap != null) {
            RecordStore rs = null;
            try {
                rs = RecordStore.openRecordStore(recordStoreName, true);
                Log.log(Log.RESOURCE_MANAGEMENT, "isResourceCache: Getting record for resource: " + 
                            resourceRefInHashmap.toString());
                
                if (rs.getRecord(resourceRefInHashmap.recordId) != null) {
                    found = true;
                }
            
            } catch (RecordStoreFullException e) {
                Log.exception(this, e);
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
                    throw new RuntimeException(e.getMessage());
                } catch (RecordStoreException e) {
                    Log.exception(this, e);
                    throw new RuntimeException(e.getMessage());
                }
            }
        } 
        
        return found;
    }
    
    /**
     * Drops both the byte data and the decoded image of the entry and asks for a collection. The
     * record stays in the store, so getResourceFromCache can reload it. Returns false when this
     * cache has no entry with that id, and ResourceManager uses that to try the next cache.
     */
    boolean releaseDataForResource(Resource resource) {
        ResourceImpl resourceRefInHashmap = (ResourceImpl) cachedResources.get(resource.getID());
        Log.log(Log.RESOURCE_MANAGEMENT, 
            "Releasing data for resource: " + resource.toString());
        
        if (resourceRefInHashmap != null) {
            Log.log(Log.RESOURCE_MANAGEMENT, "Free mem before release: " + Runtime.getRuntime().freeMemory());
                
            resourceRefInHashmap.byteData = null;
            
            resourceRefInHashmap.data = null;
            
            System.gc();

            Log.log(Log.RESOURCE_MANAGEMENT, "Free mem after release: " + Runtime.getRuntime().freeMemory());
            
            return true;
        }
        return false;
        
    }
    
    /**
     * Deletes the whole record store and then replaces the table; if the deletion throws, the
     * table is kept. The next open, made with create set to true, makes a new empty store.
     */
    synchronized void clearCache() {
        try {
            RecordStore.deleteRecordStore(recordStoreName);
            cachedResources = new Hashtable();

        } catch (RecordStoreNotFoundException e) {
            Log.exception(this, e);
        } catch (RecordStoreException e) {
            Log.exception(this, e);
        }
        Log.log(Log.RESOURCE_MANAGEMENT | Log.INFO, "Cache flushed successfully.");
        
    }
    
}
