/*
 * Displays an image scaled to the view's frame, showing an optional placeholder (pendingImage)
 * until the real image is in place. The load methods store the placeholder and then fetch the
 * image on a new background thread, either through ResourceManager (cached) or as raw bytes from
 * the comm service (uncached). When the fetch finishes, setImage resizes the image to the frame
 * and setNeedsDisplay asks for a repaint. Resizing reads frame.width and frame.height, so the
 * frame must be set before any load or setImage call. drawInRect draws the loaded image first,
 * then the placeholder, and otherwise fills the background colour.
 */
package se.melterel.tvclient.gui.common;

import javax.microedition.lcdui.Image;

import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.graphics.GraphicUtils;
import se.melterel.tvclient.gui.graphics.MelterelGraphics;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.resource.Resource;
import se.melterel.tvclient.resource.ResourceImpl;
import se.melterel.tvclient.resource.ResourceManager;
import se.melterel.tvclient.util.Log;

/**
 * Displays an image, either given directly or loaded through the resource manager.
 */
public class ImageView extends View {
	/**
	 * Set from the loader threads, so it can change after a load call has already returned.
	 */
	protected Image		image					= null;
	/**
	 * Drawn only while image is null.
	 */
	protected Image		pendingImage	= null;
	/**
	 * Only stored and returned through its accessors; drawing does not use it.
	 */
	protected String	activeImageEventLink = null;

	/**
	 * Simple contructor. Needs no further setting up. Convenience.
	 * 
	 * @param aFrame
	 * @param imageURL
	 * @param pendingImage
	 * @param isOpaque
	 */
	public ImageView(Rect aFrame, String imageURL, Image pendingImage, boolean isOpaque) {
		// The frame comes first because loadImage resizes the placeholder to frame.width and
		// frame.height.
		setFrame(aFrame);
		opaque = isOpaque;
		loadImage(pendingImage, imageURL);
	}
	
	/**
	 * Downloads the image without storing it in the cache.
	 * 
	 * @param aFrame
	 * @param imageURL
	 * @param pendingImage
	 */
	public static ImageView createImageNoCache(Rect aFrame, final String imageURL, Image pendingImage) {
		// The no-argument constructor is used so that no load starts before the frame is set.
		ImageView imageView = new ImageView();
		imageView.setFrame(aFrame);
		imageView.loadImageNoCache(pendingImage, imageURL);
		return imageView;
	}
	
	/** Simple contructor. Needs no further setting up. Convenience. */
	public ImageView (Rect aFrame, Resource imageResource) {
		setFrame(aFrame);

		// A null resource leaves image null, so drawInRect falls back to filling the background.
		if (imageResource != null) {
			setImage(imageResource);
		}
	}
	
	public ImageView (Rect aFrame, Image anImage) {
		setFrame(aFrame);
		image = anImage;
	}

	public ImageView () {
		
	}
	
	/**
	 * Loads WITH cache.
	 * @param pendingImage
	 * @param imageURL
	 */
	public void loadImage(Image pendingImage, final String imageURL) {
		this.pendingImage = pendingImage;
		// The placeholder is resized once here so drawing needs no scaling, e.g. a 100x50
		// placeholder in an 80x40 frame becomes 80x40.
		if (this.pendingImage!=null && (this.pendingImage.getHeight() != frame.height || this.pendingImage.getWidth() != frame.width)) {
			this.pendingImage = GraphicUtils.resizeImage(pendingImage, frame.width, frame.height);
		}

		if (imageURL != null) {
			try {
				// The fetch runs on its own thread so the caller is not blocked. An exception
				// inside it is only logged, and the placeholder stays visible.
				new Thread() {
					public void run() {
						try {
							Resource imageResource = ResourceManager.instance().getResource(imageURL);
							if (imageResource != null) {
								setImage(imageResource);
								setNeedsDisplay();
							}
						} catch (Exception e) {
							Log.exception(this, e);
						}
					}
				}.start();
			} catch (Exception e) {
				Log.exception(this, e);
			}
		}
	}

	/**
	 * Loads WITHOUT cache
	 * @param pendingImage
	 * @param imageURL
	 */
	private void loadImageNoCache(Image pendingImage, final String imageURL) {
		this.pendingImage = pendingImage;
		if (this.pendingImage!=null && (this.pendingImage.getHeight() != frame.height || this.pendingImage.getWidth() != frame.width)) {
			this.pendingImage = GraphicUtils.resizeImage(pendingImage, frame.width, frame.height);
		}
		
		if (imageURL != null) {
			try {
				new Thread() {
					public void run() {
						try {
							// The bytes come straight from the comm service and are wrapped in a
							// ResourceImpl, so ResourceManager's cache is bypassed.
							byte[] downloadedImageData = ServiceRegistry.instance().getComm().getByteArray(imageURL);
							ResourceImpl imageResource = new ResourceImpl(imageURL, downloadedImageData);
							if (imageResource != null) {
								setImage(imageResource);
								setNeedsDisplay();
							}
						} catch (Exception e) {
							Log.exception(this, e);
						}
					}
				}.start();
			} catch (Exception e) {
				Log.exception(this, e);
			}
		}
	}
	
	public void loadImageNoScale(Image pendingImage, final String imageURL) {
		this.pendingImage = pendingImage;
		// Unlike loadImage, any previous image is cleared so that the placeholder shows at once;
		// the placeholder is not resized here.
		image=null;
		
		// On a cache hit the image is applied synchronously; only a miss starts a thread.
		Resource preExistingImageResource = ResourceManager.instance().getResourceOnlyFromCache(imageURL);
		if (preExistingImageResource==null) {
			try {
				new Thread() {
					public void run() {
						try {
							if (imageURL != null) {
								Resource imageResource = ResourceManager.instance().getResource(imageURL);
								if (imageResource != null) {
									setImageNoScale(imageResource);
									setNeedsDisplay();
								}
							}
						} catch (Exception e) {
							Log.exception(this, e);
						}
					}
				}.start();
			} catch (Exception e) {
				Log.exception(this, e);
			}
		} else {
			setImageNoScale(preExistingImageResource);
			setNeedsDisplay();
		}
	}

	/**
	 * Keeps the image as is when it matches the frame exactly; otherwise it is resized to the
	 * frame's width and height.
	 */
	public void setImage(Resource imageResource) {
		Image tmp = imageResource.getData();
		if (tmp.getHeight() == frame.height && tmp.getWidth() == frame.width) {
			image = tmp;
		}
		else {
			image = GraphicUtils.resizeImage(tmp, frame.width, frame.height);
		}
	}
	
	private void setImageNoScale(Resource imageResource) {
		image = imageResource.getData();
	}

	
	/**
	 * super.scale changes the frame first, and the image is then resized to the new frame;
	 * pendingImage is not rescaled.
	 */
	public void scale(double sfX, double sfY) {
		super.scale(sfX, sfY);
		
		if (image==null) return;
		// Resize the image to the scaled frame
		if (image.getHeight() != frame.height || image.getWidth() != frame.width) {
			image = GraphicUtils.resizeImage(image, frame.width, frame.height);
		}
	}

	public void drawInRect(MelterelGraphics g, Rect rect) {
		try { 
			// The loaded image wins; the placeholder is used only while image is null.
			if (image == null && pendingImage != null) {
				g.drawImageRectCenterdInRect(pendingImage, rect, frame);
			} else if (image != null) {
				g.drawImageRectCenterdInRect(image, rect, frame);
			}
			else {
				Log.log(Log.GUI_DRAWING | Log.WARNING, "Image view unable to paint it's image");
				g.setColor(backgroundColor);
				g.fillRect(frame);
			}
		} catch (Exception e) {
			Log.exception(this, e);
		}
		// Called after the image is drawn, so anything the superclass paints lands over it.
		super.drawInRect(g, rect);
	}

	public String getActiveImageEventLink() {
		return activeImageEventLink;
	}

	public void setActiveImageEvent(String activeImageEvent) {
		activeImageEventLink = activeImageEvent;
	}

	/**
	 * Uses the same sizing rule as the Resource variant, for an image already in memory.
	 */
	public void setImage(Image anImage) {
		image = anImage;
		if (image.getHeight() != frame.height || image.getWidth() != frame.width) {
			image = GraphicUtils.resizeImage(image, frame.width, frame.height);
		}
	}

	public void setImageNoScale(Image anImage) {
		image = anImage;
	}
	
	public Image getImage() {
		return image;
	}
	
}
