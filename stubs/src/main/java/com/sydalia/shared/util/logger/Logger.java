// Stand-in for the shared logging library: hands each message on to java.util.logging.
package com.sydalia.shared.util.logger;

public class Logger
{
	private final java.util.logging.Logger logger;

	public Logger(String name)
	{
		logger = java.util.logging.Logger.getLogger(name);
	}

	public boolean isLoggerLevelEnabled(Level level)
	{
		return logger.isLoggable(java.util.logging.Level.parse(level.name()));
	}

	public void fine(String message)
	{
		logger.fine(message);
	}
}
