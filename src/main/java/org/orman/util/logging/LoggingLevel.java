/*
 * getValue returns the ordinal, TRACE 0 to FATAL 5, so reordering the constants changes it.
 */
package org.orman.util.logging;

/**
 * Logging levels from the most verbose to the most severe.
 */
public enum LoggingLevel {
	TRACE, DEBUG, INFO, WARN, ERROR, FATAL;

	/** The levels' values grow with their severity. */
	public int getValue() {
		return ordinal();
	}
}
