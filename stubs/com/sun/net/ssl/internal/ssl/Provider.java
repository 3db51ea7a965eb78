/*
 * Stand-in for the old JSSE provider class com.sun.net.ssl.internal.ssl.Provider, which is gone
 * from the JDK. It carries the JDK's own SunJSSE services under the name "SunJSSE", so
 * Security.addProvider answers -1 (already installed), as it did on the old JDKs.
 */
package com.sun.net.ssl.internal.ssl;

import java.security.NoSuchAlgorithmException;
import java.security.Security;

public final class Provider extends java.security.Provider {

	public Provider() {
		super("SunJSSE", Runtime.version().feature(), "Stand-in carrying the JDK's SunJSSE");
		for (final Service s : Security.getProvider("SunJSSE").getServices()) {
			putService(new Service(this, s.getType(), s.getAlgorithm(), s.getClassName(), null, null) {
				public Object newInstance(Object param) throws NoSuchAlgorithmException {
					return s.newInstance(param);
				}
			});
		}
	}
}
