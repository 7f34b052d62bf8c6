/*
 * Shows an image downloaded from a URL on a background thread that the constructor starts, so
 * construction returns before the image exists. On success the thread sets the image. It then
 * clears the loading flag and wakes every waiter on loadingLock. Callers such as InteractivityView
 * wait on that lock until isImageAttemptingToLoad is false, then check isImageLoaded.
 */
package se.melterel.tvclient.gui.interactivity;

import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.gui.common.ImageView;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.resource.ResourceImpl;
import se.melterel.tvclient.util.Log;

public class EventImageView extends ImageView {

	public Thread downloaderThread;
	boolean imageIsAttemptingToLoad = true;
	
	private final String imageUrl;	
	public Object loadingLock;
	
	public EventImageView(Rect frame, String imageUrl) {
		this.imageUrl = imageUrl;
		setFrame(frame);
		loadingLock = new Object();
		downloaderThread = new Thread(new NoCacheDownloaderThread(this, imageUrl));
		downloaderThread.start();
	}

	public static class NoCacheDownloaderThread implements Runnable {
		private EventImageView view;
		private String imageURL;

		public NoCacheDownloaderThread(EventImageView view, String url) {
			this.view = view;
			this.imageURL = url;
		}

		public void run() {			
			try {
				byte[] downloadedImageData = ServiceRegistry.instance().getComm().getByteArray(imageURL);
				ResourceImpl imageResource = new ResourceImpl(imageURL, downloadedImageData);
				if (imageResource != null) {
					view.setImage(imageResource);
				}
		     } catch (Exception e) { 
				Log.exception(this, e); 
			} finally {
				// This runs in finally so that a failed download also ends the wait. The flag is
				// cleared before notifyAll, so a woken waiter sees false.
				view.imageIsAttemptingToLoad = false;
				synchronized (view.loadingLock) {
					view.loadingLock.notifyAll();
				}
			}
		}
	}
	
	public boolean isImageAttemptingToLoad() {
		return imageIsAttemptingToLoad;
	}
	
	public boolean isImageLoaded() {
		return image != null;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}
}
