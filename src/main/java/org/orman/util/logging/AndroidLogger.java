/*
 * Sends log messages to the Android system log under one application tag, dropping any message
 * whose level ranks below the configured threshold. Each level method checks isLoggable before
 * calling String.format, so filtered messages are never formatted; fatal goes through Log.e, the
 * same priority as error.
 */
package org.orman.util.logging;

public class AndroidLogger implements ILogger {

	/**
	 * The threshold starts at WARN, so lower levels are dropped until setLevel changes it.
	 */
	LoggingLevel level = LoggingLevel.WARN;
	private String appTag;
	
	/**
	 * Class constructor.
	 * 
	 * @param applicationTag	This is the tag that will be used in all
	 * 							Android log entries.
	 */
	public AndroidLogger(String applicationTag) {
		this.appTag = applicationTag;
	}
	
	@Override
	public void trace(String message, Object... params) {
		if (isLoggable(LoggingLevel.TRACE)) {
			android.util.Log.v(appTag, String.format(message, params));
		}
	}

	@Override
	public void debug(String message, Object... params) {
		if (isLoggable(LoggingLevel.DEBUG)) {
			android.util.Log.d(appTag, String.format(message, params));
		}
	}

	@Override
	public void info(String message, Object... params) {
		if (isLoggable(LoggingLevel.INFO)) {
			android.util.Log.i(appTag, String.format(message, params));
		}
	}

	@Override
	public void warn(String message, Object... params) {
		if (isLoggable(LoggingLevel.WARN)) {
			android.util.Log.w(appTag, String.format(message, params));
		}
	}

	@Override
	public void error(String message, Object... params) {
		if (isLoggable(LoggingLevel.ERROR)) {
			android.util.Log.e(appTag, String.format(message, params));
		}
	}

	@Override
	public void fatal(String message, Object... params) {
		if (isLoggable(LoggingLevel.FATAL)) {
			android.util.Log.e(appTag, String.format(message, params));
		}
	}

	/**
	 * Compares numeric values, so the ordering of levels comes entirely from
	 * LoggingLevel.getValue(); a message passes when its value is at least the threshold's.
	 */
	private boolean isLoggable(LoggingLevel logLevel) {
		return level.getValue() <= logLevel.getValue();
	}
	
	@Override
	public void setLevel(LoggingLevel level) {
		// A null argument resets the threshold to WARN rather than leaving level null, which
		// isLoggable would dereference.
		this.level = level == null ? LoggingLevel.WARN : level;
	}

}
