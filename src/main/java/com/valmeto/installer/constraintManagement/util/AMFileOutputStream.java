package com.valmeto.installer.constraintManagement.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The Class AMFileOutputStream.
 */
public class AMFileOutputStream extends FileOutputStream {

	/** The separator. */
	String separator = "--;--";
	
	/** The Constant NEW_LINE. */
	public final String NEW_LINE = "\n";

	/**
	 * Gets the separator.
	 * 
	 * @return the separator
	 */
	public String getSeparator() {
		return separator;
	}

	/**
	 * Sets the separator.
	 * 
	 * @param separator
	 *            the new separator
	 */
	public void setSeparator(String separator) {
		// Only later writes use the new value. Whatever reads the file must split on the same
		// separator.
		this.separator = separator;
	}

	/**
	 * Instantiates a new aM file output stream.
	 * 
	 * @param file
	 *            the file
	 * @throws FileNotFoundException
	 *             the file not found exception
	 */
	public AMFileOutputStream(File file) throws FileNotFoundException {
		super(file);
	}

	/**
	 * Instantiates a new aM file output stream.
	 * 
	 * @param file
	 *            the file
	 * @param append
	 *            the append
	 * @throws FileNotFoundException
	 *             the file not found exception
	 */
	public AMFileOutputStream(File file, boolean append)
			throws FileNotFoundException {
		super(file, append);
	}
	
	/**
	 * Gets the new line char.
	 * 
	 * @return the new line char
	 */
	public byte[] getNewLineChar(){
		String tmp = NEW_LINE;
		// Encoded in the platform default charset.
		return tmp.getBytes();
	}

	/**
	 * Writes the bytes followed by a new line, the separator and another new line.
	 * 
	 * @param b
	 *            the bytes to write
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	@Override
	public void write(byte[] b) throws IOException {
		// Each call appends "\n", the separator and "\n", so statements end up split by separator
		// lines. For example, write("A") produces "A\n--;--\n".
		super.write(b);
		
		super.write(getNewLineChar());

		super.write(separator.getBytes());
		
		super.write(getNewLineChar());
	}
	
	/**
	 * Write.
	 * 
	 * @param text
	 *            the text
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public void write(String text) throws IOException{
		// Encoded in the platform default charset before the separator is appended.
		write(text.getBytes());
	}

}
