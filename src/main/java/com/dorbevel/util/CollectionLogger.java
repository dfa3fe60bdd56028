/*
 * Sends each Logger call on to every added logger in the order they were added. The list is
 * created only on the first addLogger, so each method returns at once while none has been added,
 * and init does nothing.
 */
package com.dorbevel.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A logger that forwards the logging to a list of loggers.
 *
 * Please refer to com.dorbevel.util.Logger for a description of the
 * logger interface.
 *
 * @see com.dorbevel.util.Logger
 */
public class CollectionLogger implements Logger {
	protected List loggers;
   
    public CollectionLogger() {}

	public void addLogger(Logger logger) {      
		if (loggers == null) {
			loggers = new ArrayList();
		}
		loggers.add(logger);
	}

    public void init(Properties args) {}

    public void setContext(LoggerContext context) {
		if (loggers == null) {
			return;
		}
		for (int i = 0; i < loggers.size(); ++i) {
			((Logger) loggers.get(i)).setContext(context);
		}
    }

    public void log(LogEvent event) {
		if (loggers == null) {
			return;
		}
		for (int i = 0; i < loggers.size(); ++i) {
			((Logger) loggers.get(i)).log(event);
		}
    }

    public void setLogTimestamp(boolean logtimestamp) {
		if (loggers == null) {
			return;
		}
		for (int i = 0; i < loggers.size(); ++i) {
			((Logger) loggers.get(i)).setLogTimestamp(logtimestamp);
		}	
    }

    /**
     * Shows the list's text, or a fixed label if no logger was ever added.
     */
    public String toString() {
		if (loggers == null) {
			return "[empty CollectionLogger]";
		}
		return loggers.toString();	
    }

    public void close() {
		if (loggers == null) {
			return;
		}
		// An exception from one logger's close stops the loop, so later loggers are not closed.
		for (int i = 0; i < loggers.size(); ++i) {
			((Logger) loggers.get(i)).close();
		}	
    }
}
