package se.melterel.tvclient;

import java.util.Hashtable;

import se.melterel.tvclient.data.DataProvider;
import se.melterel.tvclient.data.LocalConfiguration;
import se.melterel.tvclient.data.localization.LocalizationData;
import se.melterel.tvclient.gui.windowing.WindowServer;
import se.melterel.tvclient.incoming.IncomingHandler;
import se.melterel.tvclient.network.Comm;
import se.melterel.tvclient.player.TVPlayer;

/**
 * Registry that holds references for all core services.
 */
public class ServiceRegistry {	
	
	/**
	 * Lazily created singleton. Its constructor registers Comm, DataProvider and LocalizationData,
	 * so those exist from the first instance() call onward.
	 */
	private static ServiceRegistry instance = null;
	/**
	 * Keyed by the service's Class object, so each type holds at most one service. Registering
	 * again replaces the previous one. A getter returns null until its type is registered, and
	 * Hashtable rejects a null service with NullPointerException.
	 */
	private Hashtable services = new Hashtable();

	private ServiceRegistry() {
		initServices();
	}
	
	private void initServices() {
        Comm comm = new Comm();
        registerComm(comm);

        // Setup DataProvider
        DataProvider dp = new DataProvider();
        registerDataProvider(dp);
        
        LocalizationData localizationData = new LocalizationData();
        registerLocalizationData(localizationData);
	}

	/**
	 * Returns the registry instance.
	 * @return registry instance
	 */
	public static synchronized ServiceRegistry instance() {
		if (instance == null) {
			instance = new ServiceRegistry();
		}

		return instance;
	}

	public Comm getComm() {
		return (Comm)services.get(Comm.class);
	}

	public void registerComm(Comm c) {
		services.put(Comm.class, c);
	}

	public DataProvider getDataProvider() {
		return (DataProvider)services.get(DataProvider.class);
	}

	public void registerDataProvider(DataProvider d) {
		services.put(DataProvider.class, d);
	}

	/**
	 * Registered only by the MIDlet's readProperties, so getLocalConfiguration returns null before
	 * that runs.
	 */
	public void registerLocalConfiguration(LocalConfiguration localConfiguration) {
		services.put(LocalConfiguration.class, localConfiguration);
	}

	public LocalConfiguration getLocalConfiguration() {
		return (LocalConfiguration)services.get(LocalConfiguration.class);
	}
	
	public void registerLocalizationData(LocalizationData localizationData) {
		services.put(LocalizationData.class, localizationData);
	}
	
	/**
	 * @return localized strings
	 */
	public LocalizationData getLocalization() {
		return (LocalizationData)services.get(LocalizationData.class);
	}

	/**
	 * You will need to call this method from a creator of TVPlayer objects.
	 * @param tvPlayer
	 */
	public void registerPlayer(TVPlayer tvPlayer) {
		services.put(TVPlayer.class, tvPlayer);
	}

	/**
	 * @return a reference to the active TVPlayer if one exists.
	 */
	public TVPlayer getPlayer() {
		// Null until some TVPlayer creator has called registerPlayer.
		return (TVPlayer)services.get(TVPlayer.class);
	}

	/**
	 * @param incoming
	 */
	public void registerIncoming(IncomingHandler incoming) {
		services.put(IncomingHandler.class, incoming);
	}

	/**
	 * @return the one IncomingHandler
	 */
	public IncomingHandler getIncoming() {
		return (IncomingHandler)services.get(IncomingHandler.class);
	}
	
	/**
	 * @return the one Controller
	 */
	public Controller getController() {
		return (Controller)services.get(Controller.class);
	}

	/**
	 * @param controller
	 */
	public void registerController(Controller controller) {
		services.put(Controller.class, controller);
	}
	
	/**
	 * @return the Window Server
	 */
	public WindowServer getWindowServer() {
		return (WindowServer)services.get(WindowServer.class);
	}

	/**
	 * @param windowServer
	 */
	public void registerWindowServer(WindowServer windowServer) {
		services.put(WindowServer.class, windowServer);
	}
	
	/**
	 * @param t
	 */
	public void registerTimeoutHandler(TimeoutHandler t) {
		services.put(TimeoutHandler.class, t);
	}
	
    public TimeoutHandler getTimeoutHandler() {
        return (TimeoutHandler) services.get(TimeoutHandler.class);
    }
}
