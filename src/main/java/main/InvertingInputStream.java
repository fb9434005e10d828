/*
 * Wraps a stream and returns each byte complemented within 0–255, so 0x00 reads as 0xFF, while
 * end-of-stream -1 passes through unchanged.
 */
package main;

import java.io.IOException;
import java.io.InputStream;

public final class InvertingInputStream extends InputStream {

	private InputStream source;

	public InvertingInputStream(InputStream source) {
		this.source = source;
	}

	public final int read() throws IOException {
		int chr = source.read();
		if (chr == -1)
			return -1;
		else // invert
			return (~chr) & 0xff;
	}

	public final void close() throws IOException {
		source.close();
	}

}
