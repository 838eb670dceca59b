/*
 * Output stream that follows every write(byte[]) or write(String) block with a newline, the
 * separator line and another newline, so "A" becomes "A\n--;--\n". The separator can be changed
 * with setSeparator, and text is encoded with the platform default charset.
 */
package com.valmeto.ilm.tdms.constraintManagement.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AMFileOutputStream extends FileOutputStream{
	
	 String separator = "--;--";
	 public final String NEW_LINE = "\n";
	 
	
	public String getSeparator() {
		return separator;
	}
	public void setSeparator(String separator) {
		this.separator = separator;
	}
	public AMFileOutputStream(File file) throws FileNotFoundException {
		super(file);
	}
	public AMFileOutputStream(File file, boolean append) throws FileNotFoundException {
		super(file, append);
	}
	public byte[] getNewLineChar()
	{
		return NEW_LINE.getBytes();
	}
	// Each written block is followed by a line holding the separator.
	@Override
	public void write(byte[] b) throws IOException {
		super.write(b);
		super.write(getNewLineChar());
		super.write(separator.getBytes());
		super.write(getNewLineChar());
	}
	public void write(String text) throws IOException {
		write(text.getBytes());
	}
}
