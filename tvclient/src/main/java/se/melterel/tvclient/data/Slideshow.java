package se.melterel.tvclient.data;

import java.util.Enumeration;
import java.util.Vector;

import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.resource.Resource;
import se.melterel.tvclient.resource.ResourceManager;
import se.melterel.tvclient.util.Log;

/**
 * The Slideshow is responsible for downloading, creating and persisting the slide show group's slides.
 * 
 * A newly parsed slide show group is kept as "dirty" until all of its slides have been downloaded and cached,
 * only then it replaces the current slide show group.
*/
public class Slideshow
{

    /**
     * process() never clears this, so calling process() again works on the same group until
     * setParsedSlides replaces it.
     */
    private SlideshowGroup dirtySlideshowGroup; // data that not yet been confirmed usable. Can contain images that fails etc.

    public static class Slide
    {
        public String url = null;
        public int order = 0;
        public int duration = 0;

        public boolean equals(Object obj)
        {
            Slide otherSlide = (Slide) obj; // can throw ClassCastException.
            return url.equals(otherSlide.url);
        }

        public String toString()
        {
            return new StringBuffer("order=\"")
                .append(order).append("\" url=\"")
                .append(url).append("\" duration=\"")
                .append(duration).append("\"").toString();
        }
    }

    /**
     * The slides of a group live in one of two slide caches, chosen by cachedId. A new group can
     * then be downloaded into the other cache while the current one stays in use.
     */
    public static class SlideshowGroup
    {
        public SlideshowGroup()
        {
        }

        public SlideshowGroup(int id, Vector startupSlides, Vector exitSlides)
        {
            this.id = id;
            this.startupSlides = startupSlides;
            this.exitSlides = exitSlides;
        }

        public int id = -1;
        public int cachedId = 1; // 1 = resourceGroup 1, 2 = resourceGroup 2.
        public Vector startupSlides = new Vector();
        public Vector exitSlides = new Vector();

        /**
         * Only slide URLs are compared, position by position, for both the startup and the exit
         * lists. id, cachedId, order and duration are ignored, and the same URLs in a different
         * order are not equal.
         */
        public boolean equals(Object obj)
        {
            if (obj instanceof SlideshowGroup == false) {
                return false;
            }

            SlideshowGroup otherSlideshowGroup = (SlideshowGroup) obj;

            if (startupSlides.size() == otherSlideshowGroup.startupSlides.size()) {
                Slide s1, s2;
                // check that the startup slides are exactly the same.
                for (int i = 0; i < otherSlideshowGroup.startupSlides.size(); i++) {
                    s1 = (Slide) startupSlides.elementAt(i);
                    s2 = (Slide) otherSlideshowGroup.startupSlides.elementAt(i);
                    if (s1.url.equals(s2.url) == false) {
                        Log.log(Log.SLIDESHOW | Log.INFO, "Not identical startup slides: " + i + " " + s1.url + " " + s2.url);
                        return false;
                    }
                }

                // then same but for exit slides.
                if (exitSlides.size() == otherSlideshowGroup.exitSlides.size()) {
                    for (int i = 0; i < otherSlideshowGroup.exitSlides.size(); i++) {
                        s1 = (Slide) exitSlides.elementAt(i);
                        s2 = (Slide) otherSlideshowGroup.exitSlides.elementAt(i);
                        if (s1.url.equals(s2.url) == false) {
                            Log.log(Log.SLIDESHOW | Log.INFO, "Not identical exit slides: " + i + " " + s1.url + " " + s2.url);
                            return false;
                        }
                    }

                    return true; // If this point is reached it means that both slides & exit slides are identical
                }
            }

            return false;
        }

        public String toString()
        {
            return new StringBuffer("id=\"").append(id).append("\" ").append("cache used=\"").append(cachedId).append("\"\n ")
                .append("startup slides=\"").append(startupSlides).append("\"")
                .append("\"\n exit slides=\"").append(exitSlides).append("\"").toString();
        }
    }

    public void setParsedSlides(int idOfDirtySlides, Vector dirtyStartSlides, Vector dirtyExitSlides)
    {
        // Any earlier dirty group is replaced without its cache being cleared. The new group
        // always gets the cache the current group does not use: current 1 gives 2, anything else
        // gives 1.
        dirtySlideshowGroup = new SlideshowGroup(idOfDirtySlides, dirtyStartSlides, dirtyExitSlides);

        // used when actually downloading so in use cache must not be used
        dirtySlideshowGroup.cachedId = ((ServiceRegistry.instance().getLocalConfiguration().getCurrentSlideshowGroup().cachedId == 1) ? 2 : 1);

        Log.log(Log.SLIDESHOW | Log.INFO, "Added dirty slideshow " + dirtySlideshowGroup.toString());
    }

    /**
     * Processes the dirty slide show group and, if its slides could be downloaded, makes it the current one.
     * 
     * This is a blocking method.
     */
    public void process()
    {
        Log.log(Log.SLIDESHOW | Log.INFO, "Starting processing of the dirty slide show group: " + dirtySlideshowGroup);

        if (dirtySlideshowGroup == null) {
            Log.log(Log.SLIDESHOW | Log.INFO, "No dirty slides se, noting to do, aborting.");
            return;
        }

        // An equal id is taken as equal content, and the slides are not compared.
        if (dirtySlideshowGroup.id == ServiceRegistry.instance().getLocalConfiguration().getCurrentSlideshowGroup().id) {
            Log.log(Log.SLIDESHOW | Log.INFO, "Dirty & current slides exact the same, aborting");
            return;
        }

        // If this local configuration consists of the same exact slideshowgroup, with different id just update the id, nothing else has to be done.
        SlideshowGroup currentSlideshowGroup = ServiceRegistry.instance().getLocalConfiguration().getCurrentSlideshowGroup();
        // The slide URLs are the same under a new id. Only the id is adopted and stored, the
        // current cache is kept, and nothing is downloaded.
        if (currentSlideshowGroup.equals(dirtySlideshowGroup)) {
            Log.log(Log.SLIDESHOW | Log.INFO, "Identical slides even if groups differs, aborting");
            currentSlideshowGroup.id = dirtySlideshowGroup.id;
            ServiceRegistry.instance().getLocalConfiguration().setCurrentSlideshowGroup(currentSlideshowGroup);
            return;
        }

        // If the slides could not be downloaded abort. The cache must be in a clean state by now.
        if (downloadSlides() == false) {
            Log.log(Log.SLIDESHOW | Log.ERROR, "Unable to download slides...");
            return;
        }
        else {
            // start using the slideshow.
            consolidate();
        }
    }

    /**
     * Download all the dirty slides, place them in the specified dirty cache. Abort if any slide fails
     * 
     * @return true if all slides downloaded, use able and cached with dirtySlideshowGroup.cachedId. False means abort!
     */
    private boolean downloadSlides()
    {
        // A slide counts only if getSlideResource returns a resource that is reported cached under
        // the dirty cachedId. All startup slides are fetched before the exit slides. The first
        // failure clears the whole dirty cache, and later slides are not tried. Empty lists give
        // true.
        Enumeration enumeration;
        Slide slide;
        Resource imageResource;

        enumeration = dirtySlideshowGroup.startupSlides.elements();
        while (enumeration.hasMoreElements()) {
            slide = (Slide) enumeration.nextElement();
            imageResource = ResourceManager.instance().getSlideResource(dirtySlideshowGroup.cachedId, slide.url);

            if (imageResource == null || (ResourceManager.instance().isSlideResourceCached(dirtySlideshowGroup.cachedId, imageResource)) == false) {
                Log.log(Log.SLIDESHOW | Log.WARNING, "Failed to download/fit in cache slide, aborting slide group update: " + slide.toString());
                ResourceManager.instance().clearSlideCache(dirtySlideshowGroup.cachedId);
                return false;
            }
            else {
                Log.log(Log.SLIDESHOW | Log.INFO, "Startup Slide pre-cached at " + dirtySlideshowGroup.cachedId + " " + slide.toString() + " src " + imageResource);
            }

            // Drops the reference before the next slide is fetched.
            imageResource = null;
        }

        enumeration = dirtySlideshowGroup.exitSlides.elements();
        while (enumeration.hasMoreElements()) {
            slide = (Slide) enumeration.nextElement();
            imageResource = ResourceManager.instance().getSlideResource(dirtySlideshowGroup.cachedId, slide.url);

            if (imageResource == null || (ResourceManager.instance().isSlideResourceCached(dirtySlideshowGroup.cachedId, imageResource)) == false) {
                Log.log(Log.SLIDESHOW | Log.WARNING, "Failed to download/fit in cache slide, aborting slide group update: " + slide.toString());
                ResourceManager.instance().clearSlideCache(dirtySlideshowGroup.cachedId);
                return false;
            }
            else {
                Log.log(Log.SLIDESHOW | Log.INFO, "Exit Slide pre-cached at " + dirtySlideshowGroup.cachedId + " " + slide.toString() + " src " + imageResource);
            }

            imageResource = null;
        }

        return true;
    }

    /**
     * Clears the cache of the current slide show group and makes the dirty group the current one.
     */
    private void consolidate()
    {
        Log.log(Log.SLIDESHOW | Log.INFO, "Consolidating: " + dirtySlideshowGroup);

        // Order matters: the old cache is cleared using the current group's cachedId before the
        // dirty group is stored. Swapping the two steps would clear the cache the new group was
        // just downloaded into.
        ResourceManager.instance().clearSlideCache(ServiceRegistry.instance().getLocalConfiguration().getCurrentSlideshowGroup().cachedId);
        ServiceRegistry.instance().getLocalConfiguration().setCurrentSlideshowGroup(dirtySlideshowGroup);
    }

}
