package com.obsalia.ylyk.testutil;

import com.obsalia.stub.server.Server;
import com.obsalia.stub.server.State;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts the server stand-in (stubs/) once per JVM with the build's TLS key. The server side runs
 * on Conscrypt: Robolectric puts Conscrypt first among the providers, and a JDK TLS server then
 * fails.
 */
public final class StubServer {

	private StubServer() {
	}

	public static State ensureStarted() {
		try {
			char[] pass = System.getProperty("stub.server.keystorePassword", "changeit").toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(System.getProperty("stub.server.keystore"))) {
				ks.load(in, pass);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			SSLContext ssl = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
			ssl.init(kmf.getKeyManagers(), null, null);
			Server.start(ssl);
			return Server.state();
		} catch (Exception e) {
			throw new IllegalStateException("server stand-in did not start", e);
		}
	}
}
