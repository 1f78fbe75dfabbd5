/* Stand-in for the JRAF framework: changes the level of log4j's root logger at run time. */
package com.valbetor.jraf.util;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class Log4jUtil {

	public static void doDebug() {
		Logger.getRootLogger().setLevel(Level.DEBUG);
	}

	public static void doInfo() {
		Logger.getRootLogger().setLevel(Level.INFO);
	}

	public static void doWarn() {
		Logger.getRootLogger().setLevel(Level.WARN);
	}

	public static void doError() {
		Logger.getRootLogger().setLevel(Level.ERROR);
	}
}
