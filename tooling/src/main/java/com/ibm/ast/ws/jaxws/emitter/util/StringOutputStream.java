package com.ibm.ast.ws.jaxws.emitter.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * An output stream that writes what a tool prints into a writer, as text in the platform's
 * encoding.
 */
public class StringOutputStream extends OutputStream {
	private final Writer writer;

	public StringOutputStream(Writer writer) {
		this.writer = writer;
	}

	public void write(int b) throws IOException {
		write(new byte[] { (byte) b }, 0, 1);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		writer.write(new String(b, off, len, Charset.defaultCharset()));
	}

	public void flush() throws IOException {
		writer.flush();
	}
}
