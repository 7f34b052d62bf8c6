/*
 * Filters and routes debug messages by origin bit and output mode. initWithJADProperties sets bits
 * in conditionMask from origin names, picks logType, and creates a Bluetooth or file backend when
 * that mode is chosen. log then sends each message to the console, an HTTP upload or a backend,
 * prefixed with the names of its set bits. All state is static, so initialize before logging and
 * close afterwards.
 */
package se.melterel.tvclient.util;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class Log {

	/**
	 * Each origin is bit i, named at index i of logContantNames, so the two must stay in the same
	 * order. For example, NETWORK is 0x1000, which is bit 12, and index 12 holds "NETWORK".
	 */
	public static final long	P_CARLSSON				= 0x0001;
	public static final long	L_CARLSSON				= 0x0002;
	public static final long	JONAS					= 0x0004;
	public static final long	INTERACTIVITY_TIMER		= 0x0008;

	public static final long	STJARNAS				= 0x0010;
	public static final long	PETER					= 0x0020;
	public static final long	CALLE					= 0x0040;
	public static final long	INTERACTIVITY			= 0x0080;
	
	public static final long	RESOURCE_MANAGEMENT		= 0x0100;
	public static final long	NIN_PARSING				= 0x0200;
	public static final long	VOD_PARSING				= 0x0400;
	public static final long	AS_PARSING				= 0x0800;
	
	public static final long	NETWORK					= 0x1000;
	public static final long	NETWORK_DETAILED		= 0x2000;
	public static final long	OBSERVERABLE_DATA		= 0x4000;
	public static final long	LOCALIZATION			= 0x8000;
	
	public static final long	LOCAL_CONFIGURATION		= 0x10000;
	public static final long	TV_PLAYER				= 0x20000;
	public static final long	CURRENT_CONTENT			= 0x40000;
	public static final long	TV_SCREEN_CONTROLLER	= 0x80000;
	
	public static final long	GUI_DRAWING				= 0x100000;
	public static final long	USERDIALOG_TAGS			= 0x200000;
	public static final long	MEMORY					= 0x400000;
	public static final long	INCOMING				= 0x800000;

	public static final long	SUBSCRIPTION_PARSING	= 0x1000000;
	public static final long	CONTENT_PARSING			= 0x2000000;
	public static final long	SLIDESHOW				= 0x4000000;
	public static final long	CAROUSEL				= 0x8000000;
	
	public static final long	VOLUME					= 0x10000000;
	public static final long	EPG						= 0x20000000;
	public static final long	ERROR					= 0x40000000;
	/**
	 * From bit 31 up the L suffix is needed. Without it, 0x80000000 is a negative int that widens
	 * to a long with every high bit set.
	 */
	public static final long	EXCEPTION				= 0x80000000L;
	
	public static final long	WARNING					= 0x100000000L;
	public static final long	INFO					= 0x200000000L;
	public static final long	WINDOW_SERVER			= 0x400000000L;
	public static final long	OPTIONS_SCREEN			= 0x800000000L;
	
	public static final long	WINDOW					= 0x1000000000L;
	public static final long	TV_SCREEN				= 0x2000000000L;
	public static final long	STORE_SCREEN			= 0x4000000000L;
	public static final long	GUIDE_SCREEN			= 0x8000000000L;
	
	public static final long	CHANNEL_SCREEN			= 0x10000000000L;
	public static final long	SLIDESHOW_PARSING		= 0x20000000000L;
	public static final long	CHANNEL_CONFIGURAITON	= 0x40000000000L;
	public static final long	NEWS_SCREEN				= 0x80000000000L;
	
	public static final long	NETWORK_RAW				= 0x100000000000L;
	
	
	public static String [] logContantNames = {
								"DEVELOPER_1", 
								"DEVELOPER_2", 
								"DEVELOPER_3", 
								"INTERACTIVITY_TIMER", 
								"DEVELOPER_4", 
								"DEVELOPER_5", 
								"DEVELOPER_6", 
								"INTERACTIVITY", 
								"RESOURCE_MANAGEMENT", 
								"NIN_PARSING", 
								"VOD_PARSING",
								"AS_PARSING",
								"NETWORK", 
								"NETWORK_DETAILED",
								"OBSERVERABLE_DATA",
								"LOCALIZATION",
								"LOCAL_CONFIGURATION",
								"TV_PLAYER",
								"CURRENT_CONTENT",
								"TV_SCREEN_CONTROLLER",
								"GUI_DRAWING",
								"USERDIALOG_TAGS",
								"MEMORY",
								"INCOMING",
								"SUBSCRIPTION_PARSING",
								"CONTENT_PARSING",
								"SLIDESHOW",
								"CAROUSEL",
								"VOLUME",
								"EPG",
								"ERROR",
								"EXCEPTION",
								"WARNING",
								"INFO",
								"WINDOW_SERVER",
								"OPTIONS_SCREEN",
								"WINDOW",
								"TV_SCREEN",
								"STORE_SCREEN",
								"GUIDE_SCREEN",
								"CHANNEL_SCREEN",
								"SLIDESHOW_PARSING",
								"CHANNEL_CONFIGURATION",
								"NEWS_SCREEN",
								"NETWORK_RAW"
								};

	//
	// ALL and NONE are used for JADs
	//
	private static long conditionMask = 0x0;
	/**
	 * Each value is the index of its name in logTypeNames, so the type string "AND" maps to 3,
	 * which is EXCLUSIVE.
	 */
	public static final int NONE 		= 0;
	public static final int ALL 		= 1;
	public static final int INCLUSIVE 	= 2;
	public static final int EXCLUSIVE 	= 3;
	public static final int NET 		= 4;
	public static final int BT 			= 5;
	public static final int FILE        = 6;
	
	public static final String [] logTypeNames = {"NONE", "ALL", "OR", "AND", "NET", "BT", "FILE"};
	
	/**
	 * Used when no type string matched. With an empty mask, only ERROR and EXCEPTION messages
	 * print.
	 */
	private static int logType = INCLUSIVE;

	
	/**
	 * Origins are matched by substring, so a listed name also enables any name it contains;
	 * "NETWORK_DETAILED" sets bits 12 and 13. Bits accumulate across calls.
	 */
	public static void initWithJADProperties(String type, String logOrigins) {
		for (int i=0; i<logContantNames.length; i++) {
			if (logOrigins.indexOf(logContantNames[i]) != -1) {
				System.out.println("Log-origin: " + logContantNames[i]);
				conditionMask |= (1l<<i);
			}
		}
		
		//Loop try to find the type by comparing the string
		for (int i=0; i<logTypeNames.length; i++) {
			if (logTypeNames[i].equals(type)) {
				logType = i;
				initialized = true;
				
				if (logType == BT) {
					setupBT();
				} else if (logType == FILE) {
				    setupLocalFile();
				}
				return;
			}
		}
		System.out.println("Error setting up logging!");
	}

	private static boolean initialized = false;
	/**
	 * Makes NET uploads from different threads go out one at a time.
	 */
	private static Object mutex = new Object(); 
	/**
	 * Cast to LogInterface when used. It stays null unless BT mode was chosen and creation
	 * succeeded.
	 */
	private static Object bt = null;
    private static Object localFile = null;
	
	/**
	 * INCLUSIVE prints when any bit of type is in the mask, and always for ERROR or EXCEPTION.
	 * EXCLUSIVE prints only when type equals the whole mask, so a mask of NETWORK|EPG prints a
	 * NETWORK|EPG message but not a NETWORK one.
	 */
	public static void log(long type, String s) {
		
		if (!initialized) {
			System.out.println("Log class not initilized. This can be done by invoking the method initWithLogTypeForContition().");
		}

		switch (logType) {
			case 0:
				break;
			case ALL:
				System.out.println(getLogMessage(type, s));
				break;
			case INCLUSIVE:
				if ((conditionMask&type) != 0) {
					System.out.println(getLogMessage(type, s));
				} else if ((type&(Log.ERROR|Log.EXCEPTION)) != 0) {
					System.out.println(getLogMessage(type, s));
				}
				break;
			case EXCLUSIVE:
				if (conditionMask == type) {
					System.out.println(getLogMessage(type, s));
				}
				break;
			// Sends the prefixed, URL-encoded message as a query parameter and echoes it to the
			// console in finally, whether or not the upload worked. I/O errors are dropped.
			case NET:
				if ((conditionMask&type) != 0) {
					synchronized (mutex) {
					
						HttpConnection http = null;
						try {

							http = (HttpConnection) Connector.open("http://logs.example/static-www/as/log.jsp?file=vfe-esp2&log=" + Utils.urlEncodeString(getLogMessage(type, s)));
							if (http.getResponseCode() != HttpConnection.HTTP_OK) {
								System.out.println("Unable to upload log post ->");
							}
							
						} catch (IOException ioe) { 
						} finally {
						
							System.out.println(getLogMessage(type, s));
							
							if (http != null) {
								try{
									http.close();
								} catch (IOException ioe) {
									System.out.println(ioe.toString());
								}
							}
						}
					}
				
				}
				break;
						
			// Also forwards ERROR, EXCEPTION and WARNING outside the mask. Nothing is sent if the
			// backend was not created.
			case BT:
				
				if (bt != null) {
					if ((conditionMask&type) != 0) {
						((LogInterface)bt).log(getLogMessage(type, s));
					} else if ((type&(Log.ERROR|Log.EXCEPTION|Log.WARNING)) != 0) {
						((LogInterface)bt).log(getLogMessage(type, s));
					}
				}
				break;
            case FILE:
                
                if ((conditionMask&type) != 0) {
                    ((LogInterface)localFile).log(getLogMessage(type, s));
                }
                break;
		}
	}

	/**
	 * Every mode except NONE logs one EXCEPTION line with the sender's class and the message, then
	 * prints the stack trace. Whether that line appears follows log's rules; under EXCLUSIVE it
	 * appears only if the mask is exactly EXCEPTION.
	 */
	public static void exception(Object sender, Throwable e) {
		switch (logType) {
			case NONE:
				break;
			case ALL:
			case INCLUSIVE:
			case EXCLUSIVE:
			case NET:	
            case FILE:
			case BT:
                {
					String className = "null class";
					if (sender != null) {
						className = sender.getClass().getName();
					}
					Log.log(Log.EXCEPTION, "Exception " + e.getClass().getName() + " caught in class: " + className + ((e.getMessage() == null) ? ": the message was 'null'" : (": " + e.getMessage())));
					e.printStackTrace();
					break;
				}
		}
	}
	
	/**
	 * Prepends names from the low bit upwards, so the highest bit comes first: NETWORK|ERROR with
	 * "x" gives "ERROR:NETWORK:x".
	 */
	private static String getLogMessage(long type, String message) {
		
		for (int i=0; i<logContantNames.length; i++) {
			if ((type&(1l<<i)) != 0) {
				message = (logContantNames[i] + ":" + message);
			}
		}
		return message;
	}

	/**
	 * Creates the backend by class name. Any failure is printed and leaves bt null.
	 */
	private static void setupBT() {
		
		Class btc;
		try {
			btc = Class.forName("se.melterel.tvclient.util.BluetoothLog");
			bt =  btc.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    private static void setupLocalFile() {
        Class lfl;
        try {
            lfl = Class.forName("se.melterel.tvclient.util.LocalFileLog");
            localFile = lfl.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
	/**
	 * Closes whichever backends exist but does not clear the references.
	 */
	public static void close() {
		
		if (bt != null) {
			((LogInterface)bt).close();
		}
		
        if (localFile != null) {
            ((LogInterface)localFile).close();
        }
	}
	
	/**
	 * Checks only the mask, whatever the value of logType.
	 */
	public static boolean isLoggingOn(long type) {
		return (conditionMask&type)!=0;
	}
}
