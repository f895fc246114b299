/*
 * Stream copying helper that reports success as a boolean instead of throwing.
 */
package com.eldarex.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;

public class StreamUtils {

	// Copies input to output and always closes output
	public static boolean copyStream(InputStream input, OutputStream output) {

		try {

			// Copies at most 1024 bytes per read; the input stream is never closed here, so the
			// caller closes it.
			byte[] buffer = new byte[1024];
			int bytesRead = -1;
			while ((bytesRead = input.read(buffer, 0, buffer.length)) != -1) {
				output.write(buffer, 0, bytesRead);
			}
			return true;

		} catch (SocketException e) {
			return false;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

}
