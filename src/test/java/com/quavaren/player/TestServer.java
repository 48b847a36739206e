package com.quavaren.player;

import server.PublicationServer;

/** Starts the publication server stand-in once per test JVM, on port 80 as the app's URLs need. */
public final class TestServer {

	private TestServer() {
	}

	public static PublicationServer start() {
		try {
			return PublicationServer.start(80, "stubs/server/data");
		} catch (java.io.IOException e) {
			// A failed start, such as a busy port, fails the test as an unchecked exception.
			throw new IllegalStateException(e);
		}
	}
}
