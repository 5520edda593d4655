/*
 * Two static helpers that swallow I/O failures instead of throwing. write encodes a string onto a
 * stream and closes it, printing the stack trace on error. findFreePort probes for a TCP port and
 * returns -1 when none can be had.
 */
package com.prirovio.core.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;

public class IOUtil {

	public static final String UTF_8 = "UTF-8";

	private static final int BUFFER_SIZE = 8192;

	public static void write(OutputStream os, String rawSource) {
		write(os, rawSource, null);
	}

	/**
	 * A null stream makes this a no-op, a null string is written as empty, and a null encoding
	 * means UTF-8. An unknown encoding name fails as an IOException and is only logged.
	 */
	public static void write(OutputStream os, String rawSource, String encoding) {
		if (os == null) {
			return;
		}

		if (rawSource == null) {
			rawSource = "";
		}
		if (encoding == null) {
			encoding = UTF_8;
		}

		Writer writer = null;

		try {
			writer = new OutputStreamWriter(os, encoding);
			writer.write(rawSource);
		} catch (IOException e) {
			log(e);
		} finally {
			try {
				// Closing the writer flushes it and also closes os, so the caller's stream is
				// closed after every call that gets this far.
				if (writer != null)
					writer.close();
			} catch (IOException e) {
			}
		}
	}

	private static void log(Exception e) {
		e.printStackTrace();
	}

	/**
	 * Returns a kernel-assigned port number if <code>portOrZero</code> is not positive; <br/>
	 * If <code>portOrZero</code> is positive, but the port is not available, then it is assigned automatically.
	 * Returns -1 if no port could be obtained.
	 */
	public static int findFreePort(int portOrZero) {
		ServerSocket socket = null;
		try {
			if (portOrZero > 0) {
				try {
					socket = new ServerSocket(portOrZero);
					socket.setReuseAddress(true);
					return portOrZero;
				} catch (IOException ignore) {
				} finally {
					if (socket != null) {
						try {
							socket.close();
						} catch (IOException e) {
						}
					}
				}
			}

			// Port 0 asks the operating system for any free port, and a backlog of 0 selects the
			// default.
			socket = new ServerSocket(0, 0);
			socket.setReuseAddress(true);
			return socket.getLocalPort();
		} catch (Throwable t) {
			return -1;
		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
		}
	}

}
