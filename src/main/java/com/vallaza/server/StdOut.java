/*
 * Turns console printing into debug-level log records. ManageVallaza installs one instance as both
 * System.out and System.err, and each overridden print or println converts its argument to text
 * and hands it to stdOutPrintln. Every call becomes a separate record, so print("a") followed by
 * print("b") logs two lines, and those messages are discarded when debug logging is off.
 */
package com.vallaza.server;

import java.io.PrintStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StdOut extends PrintStream {
	private static final Log logger = LogFactory.getLog(StdOut.class);
	
	public StdOut() {
		// The stream passed to the parent is whichever System.out exists at construction.
		// startApplication builds this before replacing System.out, so it is the original console.
		super(System.out);
	}

	/**
	 * Override this method to push data to a different class of logging
	 * @param str
	 */
	public void stdOutPrintln(final String str) {
		logger.debug(str);
	}

	@Override
	public void print(boolean b) {
		this.stdOutPrintln(""+b);
	}

	@Override
	public void print(char b) {
		this.stdOutPrintln(""+b);
	}

	@Override
	public void print(char[] b) {
		this.stdOutPrintln(new String(b));
	}

	@Override
	public void print(double b) {
		this.stdOutPrintln(""+b);
	}

	@Override
	public void print(float b) {
		this.stdOutPrintln(""+b);
	}

	@Override
	public void print(int b) {
		this.stdOutPrintln(""+b);
	}

	@Override
	public void print(long b) {
		this.stdOutPrintln(""+b);
	}

	@Override
	public void print(Object b) {
		// The ""+b conversion turns a null Object into the text "null" rather than throwing.
		this.stdOutPrintln(""+b);
	}

	@Override
	public void print(String b) {
		this.stdOutPrintln(b);
	}

	@Override
	public void println() {
		// A bare println logs an empty message instead of emitting a line break.
		this.stdOutPrintln("");
	}

	@Override
	public void println(boolean b) {
		this.stdOutPrintln(""+b);
	}

	@Override
	public void println(char b) {
		this.stdOutPrintln(""+b);
	}

	@Override
	public void println(char[] b) {
		this.stdOutPrintln(new String(b));
	}

	@Override
	public void println(double b) {
		this.stdOutPrintln(""+b);
	}

	@Override
	public void println(float b) {
		this.stdOutPrintln(""+b);
	}

	@Override
	public void println(int b) {
		this.stdOutPrintln(""+b);
	}

	@Override
	public void println(long b) {
		this.stdOutPrintln(""+b);
	}

	@Override
	public void println(Object b) {
		this.stdOutPrintln(""+b);
	}

	@Override
	public void println(String b) {
		this.stdOutPrintln(b);
	}

}
