/*
 * Reads a stream to its end into memory in 4096-byte chunks and leaves closing it to the caller;
 * an empty stream gives an empty buffer.
 */
package nl.teltario.infodemo.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtilities {

	public static ByteArrayOutputStream copyInputStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		return out;
	}
}
