/*
 * Prints each message on one line, prefixed with a level letter and the simple class name taken
 * when the logger is made; i, e and d differ only in that letter.
 */
package com.seldavo.util;

/**
 * Log lines go to System.out as "I/<Class>: message", so they show under Robolectric and in a
 * plain JVM. The message is a String.format pattern only when arguments are given.
 */
public class Logger {

	private String mTag;

	private Logger(String tag) {
		mTag = tag;
	}

	public static Logger getLogger(Class<?> cls) {
		return new Logger(cls.getSimpleName());
	}

	public void i(String fmt, Object... args) {
		print("I", fmt, args);
	}

	public void e(String fmt, Object... args) {
		print("E", fmt, args);
	}

	public void d(String fmt, Object... args) {
		print("D", fmt, args);
	}

	private void print(String level, String fmt, Object... args) {
		// With no arguments the text is printed unchanged, so a literal '%' in it needs no
		// escaping.
		String msg = (args == null || args.length == 0) ? fmt : String.format(fmt, args);
		System.out.println(level + "/" + mTag + ": " + msg);
	}
}
