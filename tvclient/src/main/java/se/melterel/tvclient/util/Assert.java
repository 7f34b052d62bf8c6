/*
 * Static checks that throw a RuntimeException, with a message prefixed by the check's name, when a
 * condition fails.
 */
package se.melterel.tvclient.util;

/**
 * Utility class used to assert conditions.
 */
public final class Assert {

	public static void notNull(Object value, String msg) {
		if (value == null) {
			throwException("ASSERT not null: " + msg);
		}
	}
	
	public static void isTrue(boolean expression, String msg) {
		if (!expression) {
			throwException("ASSERT is true: " + msg);
		}
	}
	
    /**
     * Throws on every call, whatever the message.
     */
    public static void notReached(String msg) {
        throwException("ASSERT not reached: " + msg);
    }
	
	private static void throwException(String msg) {
		throw new RuntimeException(msg);
	}
}
