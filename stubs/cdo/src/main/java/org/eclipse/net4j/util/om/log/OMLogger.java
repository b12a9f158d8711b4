/* Stand-in for org.eclipse.net4j.util.om.log.OMLogger (Net4j): a bundle's logger, writing through slf4j. */
package org.eclipse.net4j.util.om.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OMLogger {
	public enum Level {
		ERROR, WARN, INFO, DEBUG
	}

	private final Logger logger;

	public OMLogger(String name) {
		logger = LoggerFactory.getLogger(name);
	}

	public void log(Level level, String message, Throwable t) {
		switch (level) {
		case ERROR:
			logger.error(message, t);
			break;
		case WARN:
			logger.warn(message, t);
			break;
		case INFO:
			logger.info(message, t);
			break;
		default:
			logger.debug(message, t);
		}
	}

	public void error(String message, Throwable t) {
		log(Level.ERROR, message, t);
	}

	public void error(String message) {
		log(Level.ERROR, message, null);
	}

	public void error(Throwable t) {
		log(Level.ERROR, String.valueOf(t.getMessage()), t);
	}

	public void warn(String message, Throwable t) {
		log(Level.WARN, message, t);
	}

	public void warn(String message) {
		log(Level.WARN, message, null);
	}

	public void info(String message, Throwable t) {
		log(Level.INFO, message, t);
	}

	public void info(String message) {
		log(Level.INFO, message, null);
	}
}
