package se.melterel.tvclient.data.interactivity;

import static org.junit.Assert.assertNull;

import org.junit.Test;

import se.melterel.tvclient.ServiceRegistry;

/**
 * Job 17: the banner's timer, stopped and started again at once as the windows over it change,
 * still ends the banner when its duration runs out, so the client asks for the next one.
 */
public class CurrentInteractivityEventTest {

	@Test
	public void aBannerStoppedAndStartedAgainEndsWhenItsDurationRunsOut() throws Exception {
		InteractivityEvent banner = new InteractivityEvent();
		banner.setType("image");
		banner.setScreensize("split");
		banner.setDuration(1);
		OneInteractivity context = new OneInteractivity();
		context.addEvent(banner);
		CurrentInteractivityEvent current = new CurrentInteractivityEvent();
		current.setCurrentInteractivityContext(context);
		current.startTimer();
		Thread.sleep(400);
		// The timer's clock goes through the registry: holding its lock keeps the stopped timer
		// thread from running on at once, as on a busy phone.
		synchronized (ServiceRegistry.class) {
			current.stopTimer();
			current.startTimer();
		}
		Thread.sleep(800);
		assertNull("the banner ended after its second", current.get());
	}
}
