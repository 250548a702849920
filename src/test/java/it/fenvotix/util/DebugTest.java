/*
 * Checks that Debug prints nothing while debug mode is off, and that with it on, messages, errors
 * with an "Error: " prefix, warnings with a "Warning: " prefix and stack traces all appear.
 */
package it.fenvotix.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;

public class DebugTest {
	/**
	 * The real streams are kept so that restore can put them back after each test and turn the
	 * static debug mode off.
	 */
	private final PrintStream out = System.out, err = System.err;

	@After
	public void restore() {
		System.setOut(out);
		System.setErr(err);
		Debug.setDebugMode(false);
	}

	private String printAll(boolean debugMode) {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		// Both streams write to one buffer, so the result holds the output whichever stream Debug
		// uses.
		System.setErr(new PrintStream(printed, true));
		Debug.setDebugMode(debugMode);
		Debug.msg("a message");
		Debug.error("an error");
		Debug.warning("a warning");
		Debug.printStackTrace(new Exception("a trace"));
		return printed.toString();
	}

	@Test
	public void printsMessagesAndStackTracesOnlyInDebugMode() {
		assertEquals("", printAll(false));
		String printed = printAll(true);
		assertTrue(printed.contains("a message"));
		assertTrue(printed.contains("Error: an error"));
		assertTrue(printed.contains("Warning: a warning"));
		assertTrue(printed.contains("java.lang.Exception: a trace"));
	}
}
