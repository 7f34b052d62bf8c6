package se.melterel.tvclient.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import se.melterel.tvclient.Emulator;

import se.melterel.tvclient.data.Slideshow;
import se.melterel.tvclient.gui.common.core.Event;
import se.melterel.tvclient.gui.common.core.HighlightContainerView;
import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.position.Rect;

/**
 * The widgets under jobs 11 and 20: a slideshow quit and given new slides shows them, and a
 * container whose focused key view is removed still moves its focus.
 */
public class WidgetsTest {

	@BeforeClass
	public static void start() throws Exception {
		// The slideshow's images go through the resource caches in the phone's record stores.
		Emulator.start("");
	}

	@Test
	public void aSlideshowQuitAndStartedAgainShowsItsNewSlides() throws Exception {
		Slideshow.Slide slide = new Slideshow.Slide();
		slide.url = "res://screen/exit/exit_slide.png";
		slide.duration = 2;
		Vector slides = new Vector();
		slides.addElement(slide);
		SlideImageView show = new SlideImageView(slides, false, new Rect(0, 0, 240, 320), null);
		// On the splash, as SplashController places it.
		new View().addSubview(show);
		show.start();
		show.quit();
		show.setSlides(slides);
		show.start();
		Thread.sleep(300);
		assertTrue("the new show runs", show.st.isAlive());
		show.quit();
	}

	@Test
	public void removingTheFocusedLastKeyViewLeavesKeysWorking() {
		HighlightContainerView buttons = new HighlightContainerView();
		View first = new View();
		View last = new View();
		buttons.addKeyView(first);
		buttons.addKeyView(last);
		buttons.setInitialKeyView(1);
		buttons.removeKeyView(last);
		assertTrue(buttons.event(Event.keyEvent(Event.KEY_PRESSED, -1)));
		assertEquals(first, buttons.getCurrentKeyView());
	}
}
