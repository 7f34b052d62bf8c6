/*
 * Gives one shared entry point to resources through three ResourceCache instances, each backed by
 * its own record store: a default cache and two slide caches chosen by number 1 or 2. A lookup
 * asks the chosen cache first. On a miss it downloads the bytes by id through the communication
 * service from ServiceRegistry and stores them in that cache. Slide numbers other than 1 or 2 give
 * null, false or no action.
 */
package se.melterel.tvclient.resource;

import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.util.Log;

public class ResourceManager {

    ResourceCache defaultCache;
    
    ResourceCache slide1Cache;
    
    ResourceCache slide2Cache;
    
    static final String DEFAULT_CACHE_RECORDSTORE_NAME = "defaultcache";
    
    static final String SLIDE1_CACHE_RECORDSTORE_NAME = "slide1cache";
    
    static final String SLIDE2_CACHE_RECORDSTORE_NAME = "slide2cache";
    
    public Resource getResource(String id) {
        return getResource(defaultCache, id);
    }
    
    public Resource getSlideResource(int cacheNumber, String id) {
        if (cacheNumber == 1) {
            return getResource(slide1Cache, id);
        } else if (cacheNumber == 2) {
            return getResource(slide2Cache, id);
        }
        return null;
    }
    
    public boolean isSlideResourceCached(int cacheNumber, Resource slideResource) {
        if (cacheNumber == 1) {
            return slide1Cache.isResourceCached(slideResource);
        } else if (cacheNumber == 2) {
            return slide2Cache.isResourceCached(slideResource);
        }
        return false;
    }
    
    /**
     * Returns null for a null id, for a failed download, or after an OutOfMemoryError, which is
     * caught and followed by a collection request. A downloaded resource is returned even when the
     * cache declines to store it because of its size. A RuntimeException from the cache reaches
     * the caller.
     */
    private Resource getResource(ResourceCache cache, String id) {
        if (id != null) {
            try {
                ResourceImpl resourceToReturn = cache.getResourceFromCache(id);
                if (resourceToReturn == null) {
                    byte[] downloadedData = ServiceRegistry.instance().getComm().getByteArray(id);
                    if (downloadedData != null ) {
                        resourceToReturn = new ResourceImpl(id, downloadedData);
                        cache.updateResourceInCache(resourceToReturn);
                    } else {
                        // Nothing could be downloaded so return null here
                        return null;
                    } 
                }
                return resourceToReturn;
            } catch (OutOfMemoryError e) {
                System.gc();
                Log.log(Log.RESOURCE_MANAGEMENT | Log.ERROR, e.toString());
                return null;
            }
        } else {
            return null;
        }

    }
    
    /**
     * Searches the default cache, then slide 1, then slide 2, and returns the first match. It
     * never downloads, so null means no cache holds the id.
     */
    public Resource getResourceOnlyFromCache(String id) {
        Resource res = null;
        if (id != null) {
            res = defaultCache.getResourceFromCache(id);
            if (res == null) {
                res = slide1Cache.getResourceFromCache(id);
            }
            if (res == null) {
                res = slide2Cache.getResourceFromCache(id);
            }
        }
        return res;
    }
    
    /**
     * The && chain short-circuits, so the caches after the first one holding the id are not
     * touched.
     */
    public void releaseData(Resource resource) {
        // Release from the first cache that holds the resource
        if (!defaultCache.releaseDataForResource(resource) &&
            !slide1Cache.releaseDataForResource(resource) &&
            !slide2Cache.releaseDataForResource(resource)) {
            Log.log(Log.RESOURCE_MANAGEMENT | Log.WARNING, "Couldn't release resource: " + resource);
        }
        
    }
    
    public void clearSlideCache(int id) {
        Log.log(Log.RESOURCE_MANAGEMENT, "Cleaning slide cache " + id);
        if (id == 1) {
            slide1Cache.clearCache();
        } else if (id == 2) {
            slide2Cache.clearCache();
        }
    }
    
    /**
     * Every cache gets 0 for both limits, so neither the store size nor the size of a single
     * resource is bounded. Each constructor loads its whole record store into memory.
     */
    private ResourceManager() {
        Log.log(Log.RESOURCE_MANAGEMENT | Log.INFO, "Constructing ResourceManager instance.");
        defaultCache = new ResourceCache(DEFAULT_CACHE_RECORDSTORE_NAME, 0, 0);
        slide1Cache = new ResourceCache(SLIDE1_CACHE_RECORDSTORE_NAME, 0, 0);
        slide2Cache = new ResourceCache(SLIDE2_CACHE_RECORDSTORE_NAME, 0, 0);
    }
    
    private static ResourceManager instance = null;
    
    /**
     * The instance is built on the first call. The method is synchronized, so concurrent first
     * calls still create only one instance.
     */
    public synchronized static ResourceManager instance() {
        if (instance == null) {
            instance = new ResourceManager();
        }
        return instance;
    }
    
}
