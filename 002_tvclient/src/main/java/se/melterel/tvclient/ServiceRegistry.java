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

	/**
	 * Class keys are resolved by name on first use and cached. Each string must match the fully
	 * qualified class name, or the first lookup throws NoClassDefFoundError.
	 */
	static Class commClass;
	static Class dataProviderClass;
	static Class localConfigurationClass;
	static Class localizationDataClass;
	static Class tvPlayerClass;
	static Class incomingHandlerClass;
	static Class controllerClass;
	static Class windowServerClass;
	static Class timeoutHandlerClass;
	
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
		return (Comm)services.get(commClass == null ? (commClass = classForName("se.melterel.tvclient.network.Comm")) : commClass);
	}

	public void registerComm(Comm c) {
		services.put(commClass == null ? (commClass = classForName("se.melterel.tvclient.network.Comm")) : commClass, c);
	}

	public DataProvider getDataProvider() {
		return (DataProvider)services.get(dataProviderClass == null ? (dataProviderClass = classForName("se.melterel.tvclient.data.DataProvider")) : dataProviderClass);
	}

	public void registerDataProvider(DataProvider d) {
		services.put(dataProviderClass == null ? (dataProviderClass = classForName("se.melterel.tvclient.data.DataProvider")) : dataProviderClass, d);
	}

	/**
	 * Registered only by the MIDlet's readProperties, so getLocalConfiguration returns null before
	 * that runs.
	 */
	public void registerLocalConfiguration(LocalConfiguration localConfiguration) {
		services.put(localConfigurationClass == null ? (localConfigurationClass = classForName("se.melterel.tvclient.data.LocalConfiguration")) : localConfigurationClass, localConfiguration);
	}

	public LocalConfiguration getLocalConfiguration() {
		return (LocalConfiguration)services.get(localConfigurationClass == null ? (localConfigurationClass = classForName("se.melterel.tvclient.data.LocalConfiguration")) : localConfigurationClass);
	}
	
	public void registerLocalizationData(LocalizationData localizationData) {
		services.put(localizationDataClass == null ? (localizationDataClass = classForName("se.melterel.tvclient.data.localization.LocalizationData")) : localizationDataClass, localizationData);
	}
	
	/**
	 * @return localized strings
	 */
	public LocalizationData getLocalization() {
		return (LocalizationData)services.get(localizationDataClass == null ? (localizationDataClass = classForName("se.melterel.tvclient.data.localization.LocalizationData")) : localizationDataClass);
	}

	/**
	 * You will need to call this method from a creator of TVPlayer objects.
	 * @param tvPlayer
	 */
	public void registerPlayer(TVPlayer tvPlayer) {
		services.put(tvPlayerClass == null ? (tvPlayerClass = classForName("se.melterel.tvclient.player.TVPlayer")) : tvPlayerClass, tvPlayer);
	}

	/**
	 * @return a reference to the active TVPlayer if one exists.
	 */
	public TVPlayer getPlayer() {
		// Null until some TVPlayer creator has called registerPlayer.
		return (TVPlayer)services.get(tvPlayerClass == null ? (tvPlayerClass = classForName("se.melterel.tvclient.player.TVPlayer")) : tvPlayerClass);
	}

	/**
	 * @param incoming
	 */
	public void registerIncoming(IncomingHandler incoming) {
		services.put(incomingHandlerClass == null ? (incomingHandlerClass = classForName("se.melterel.tvclient.incoming.IncomingHandler")) : incomingHandlerClass, incoming);
	}

	/**
	 * @return the one IncomingHandler
	 */
	public IncomingHandler getIncoming() {
		return (IncomingHandler)services.get(incomingHandlerClass == null ? (incomingHandlerClass = classForName("se.melterel.tvclient.incoming.IncomingHandler")) : incomingHandlerClass);
	}
	
	/**
	 * @return the one Controller
	 */
	public Controller getController() {
		return (Controller)services.get(controllerClass == null ? (controllerClass = classForName("se.melterel.tvclient.Controller")) : controllerClass);
	}

	/**
	 * @param controller
	 */
	public void registerController(Controller controller) {
		services.put(controllerClass == null ? (controllerClass = classForName("se.melterel.tvclient.Controller")) : controllerClass, controller);
	}
	
	/**
	 * @return the Window Server
	 */
	public WindowServer getWindowServer() {
		return (WindowServer)services.get(windowServerClass == null ? (windowServerClass = classForName("se.melterel.tvclient.gui.windowing.WindowServer")) : windowServerClass);
	}

	/**
	 * @param windowServer
	 */
	public void registerWindowServer(WindowServer windowServer) {
		services.put(windowServerClass == null ? (windowServerClass = classForName("se.melterel.tvclient.gui.windowing.WindowServer")) : windowServerClass, windowServer);
	}
	
	/**
	 * @param t
	 */
	public void registerTimeoutHandler(TimeoutHandler t) {
		services.put(timeoutHandlerClass == null ? (timeoutHandlerClass = classForName("se.melterel.tvclient.TimeoutHandler")) : timeoutHandlerClass, t);
	}
	
    public TimeoutHandler getTimeoutHandler() {
        return (TimeoutHandler) services.get(timeoutHandlerClass == null ? (timeoutHandlerClass = classForName("se.melterel.tvclient.TimeoutHandler")) : timeoutHandlerClass);
    }

    /**
     * Turns the checked ClassNotFoundException into an Error, keeping its message, so the
     * accessors need no throws clause.
     */
    static Class classForName(String className) {
    	try {
    		return Class.forName(className);
    	} catch (java.lang.ClassNotFoundException e) {
        	throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
