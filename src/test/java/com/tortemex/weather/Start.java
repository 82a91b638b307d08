package com.tortemex.weather;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The start: runs StartRun (the app launched under Robolectric against the stand-in server) and
 * exits 0 when the main screen showed, non-zero otherwise.
 */
public class Start {
	public static void main(String[] args) {
		Result result = new JUnitCore().run(StartRun.class);
		result.getFailures().forEach(f -> System.out.println(f.getMessage()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
