/*
 * Declares one method per LoggingLevel, from TRACE to FATAL, each taking a message and varargs
 * parameters; setLevel sets the threshold that the level methods are compared against.
 */
package org.orman.util.logging;

/**
 * A logger takes a format string and its parameters, and writes the message
 * only when its level passes the threshold set with setLevel.
 */
public interface ILogger {

	void trace(String message, Object... params);

	void debug(String message, Object... params);

	void info(String message, Object... params);

	void warn(String message, Object... params);

	void error(String message, Object... params);

	void fatal(String message, Object... params);

	void setLevel(LoggingLevel level);
}
