/*
 * Writes log messages to the console, each prefixed by the milliseconds elapsed since this logger
 * was created and a bracketed level name. Level methods filter through isLoggable against a
 * threshold that defaults to WARN and format the message only when it passes. Trace, debug, info
 * and warn then go through log to standard output, while error and fatal go through logErr to
 * standard error.
 */
package org.orman.util.logging;

public class StandardLogger implements ILogger {

	LoggingLevel level = LoggingLevel.WARN;
	/**
	 * Captured once at construction; getMsecs subtracts it, so timestamps are relative: a warn
	 * issued 1500 ms after creation starts with 1500.
	 */
	private long startMsecs = System.currentTimeMillis();
	
	@Override
	public void trace(String message, Object... params) {		
		if (isLoggable(LoggingLevel.TRACE)) {
			log("TRACE", String.format(message, params));
		}
	}

	@Override
	public void debug(String message, Object... params) {				
		if (isLoggable(LoggingLevel.DEBUG)) {
			log("DEBUG", String.format(message, params));
		}
	}

	@Override
	public void info(String message, Object... params) {				
		if (isLoggable(LoggingLevel.INFO)) {
			log("INFO", String.format(message, params));
		}
	}

	@Override
	public void warn(String message, Object... params) {		
		if (isLoggable(LoggingLevel.WARN)) {
			log("WARN", String.format(message, params));
		}
	}

	@Override
	public void error(String message, Object... params) {		
		if (isLoggable(LoggingLevel.ERROR)) {
			logErr("ERROR", String.format(message, params));
		}
	}

	@Override
	public void fatal(String message, Object... params) {		
		if (isLoggable(LoggingLevel.FATAL)) {
			logErr("FATAL", String.format(message, params));
		}
	}

	private boolean isLoggable(LoggingLevel logLevel) {
		return level.getValue() <= logLevel.getValue();
	}
	
	@Override
	public void setLevel(LoggingLevel level) {
		this.level = level == null ? LoggingLevel.WARN : level;
	}
	
	/**
	 * Output has two spaces before the bracket, as in "1500  [WARN] disk full", because both a
	 * space and " [" are appended.
	 */
	private void log(String level, Object message) {
		System.out.println(new StringBuilder(getMsecs() + "").append(" ")
				.append(" [")
				.append(level)
				.append("] ")
				.append(message).toString());
	}
	
	private void logErr(String level, Object message) {
		System.err.println(new StringBuilder(getMsecs() + "").append(" ")
				.append(" [")
				.append(level)
				.append("] ")
				.append(message).toString());
	}
	

	private long getMsecs() {
		return System.currentTimeMillis() - startMsecs;
	}
}
