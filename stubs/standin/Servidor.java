/*
 * Accept loop of the socket stand-ins (GIS, Serasa, client-verify, Sales Approval): each
 * connection is served on its own thread.
 */
package standin;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public abstract class Servidor extends Thread {

	protected ServerSocket server;

	protected Servidor() {
		setDaemon(true);
	}

	public void run() {
		while (true) {
			try {
				final Socket s = server.accept();
				new Thread() {
					public void run() {
						atende(s);
					}
				}.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	protected abstract void atende(Socket s);
}
