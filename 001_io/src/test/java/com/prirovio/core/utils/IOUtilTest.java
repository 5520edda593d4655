/*
 * Checks that IOUtil.write encodes text as UTF-8 by default or in a named charset, writes nothing
 * for null text and doesn't throw for a null stream. Also checks that findFreePort returns a
 * positive port, keeps a requested port that is free and picks another one when it is taken.
 */
package com.prirovio.core.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class IOUtilTest {

	@Test
	public void writeEncodesText() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		IOUtil.write(out, "证书");
		assertArrayEquals("证书".getBytes(StandardCharsets.UTF_8), out.toByteArray());
		out.reset();
		IOUtil.write(out, "证书", "GBK");
		assertArrayEquals("证书".getBytes(Charset.forName("GBK")), out.toByteArray());
		out.reset();
		IOUtil.write(out, null);
		assertEquals(0, out.size());
		IOUtil.write(null, "ignored");
	}

	@Test
	public void findFreePortSkipsABusyPort() throws Exception {
		int port = IOUtil.findFreePort(0);
		assertTrue(port > 0);
		assertEquals(port, IOUtil.findFreePort(port));
		// Holding the port open here is what makes it busy.
		try (ServerSocket busy = new ServerSocket(port)) {
			int other = IOUtil.findFreePort(port);
			assertTrue(other > 0);
			assertNotEquals(port, other);
		}
	}
}
