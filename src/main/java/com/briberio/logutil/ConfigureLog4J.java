/*
 * Sets up log4j through LogConfigurator so that logs are written to weather_test.log at the root
 * of external storage, with the root logger at DEBUG and org.apache loggers held to ERROR.
 */
package com.briberio.logutil;

import android.os.Environment;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;

import org.apache.log4j.Level;

public class ConfigureLog4J {

	public static void configure() {
		final LogConfigurator logConfigurator = new LogConfigurator();

		logConfigurator.setFileName(Environment.getExternalStorageDirectory()
				+ File.separator + "weather_test.log");
		logConfigurator.setRootLevel(Level.DEBUG);
		logConfigurator.setLevel("org.apache", Level.ERROR);
		logConfigurator.configure();
	}
}
