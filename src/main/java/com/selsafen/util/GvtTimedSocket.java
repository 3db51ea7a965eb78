/*
 * Bounds three blocking socket steps, connecting, opening the input stream and reading a line,
 * with a time limit. Each public method starts a helper thread for its step and joins it for up to
 * delta milliseconds. It then returns the helper's result, rethrows the helper's exception, or
 * marks the helper as abandoned and throws an InterruptedIOException. A helper that finishes after
 * being abandoned, or that failed, discards what it obtained, and every exception is logged
 * through the log4j category before being rethrown.
 */
package com.selsafen.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.Socket;

import org.apache.log4j.Category;


public class GvtTimedSocket {

	static class SocketThread extends Thread {
		/**
		 * Volatile because the caller reads it while the helper may still be running after a
		 * timed-out join.
		 */
		private volatile Socket m_connection = null;

		private volatile boolean doneWaiting = false;

		private String m_host = null;

		private int m_port = 0;

		private IOException m_exception = null;

		public SocketThread(String host, int port) {
			m_host = host;
			m_port = port;
		}

		public void setDoneWaiting(InterruptedIOException ioe) {
			doneWaiting = true;
			m_exception = ioe;
		}


		public void run() {
			m_connection = null;
			try {
				m_connection = new Socket(m_host, m_port);
			} catch (IOException ioe) {
				m_exception = ioe;
			}

			// Checked after the blocking connect returns: if the caller has already given up, no
			// one will take this socket, so it is closed here.
			if (doneWaiting || isError()) {
				if (m_connection != null) {
					try {
						m_connection.close();
						m_connection = null;
					} catch (IOException ioe) {
						;
					}
				}
			}
		}

		public boolean isConnected() {
			if (m_connection==null)
				return false;
			return true;
		}

		public boolean isError() {
			if (m_exception==null)
				return false;
			return true;
		}

		public Socket getSocket() {
			return m_connection;
		}

		public IOException getException() {
			return m_exception;
		}
	}
	
	static class InputStreamThread extends Thread {
		private volatile InputStream m_is = null;

		private volatile boolean doneWaiting = false;

		private Socket m_socket = null;

		private Exception m_exception = null;

		InputStreamThread(Socket new_socket) {
			m_socket = new_socket;
		}
		public void setSocket(Socket new_socket){
			m_socket = new_socket;
		}
		
		public void setDoneWaiting(InterruptedIOException ioe) {
			doneWaiting = true;
			m_exception = ioe;
		}


		public void run() {
			m_is = null;
			try {
				m_is = m_socket.getInputStream();
			} catch (Exception e) {
				m_exception = e;
			}

			// An abandoned step closes the stream it obtained, and closing a socket's input stream
			// also closes that socket.
			if (doneWaiting || isError()) {
				if (m_is != null) {
					try {
						m_is.close();
						m_socket = null;
					} catch (IOException ioe) {
						;
					}
				}
			}
		}
		
		public boolean isAvailable() {
			if (m_is == null)
				return false;
			return true;
		}

		public boolean isError() {
			if (m_exception == null)
				return false;
			return true;
		}

		public InputStream getInputStream() {
			return m_is;
		}

		public Exception getException() {
			return m_exception;
		}
	}
	
	static class InputLineThread extends Thread {
		private volatile BufferedReader m_br = null;

		private volatile boolean doneWaiting = false;

		private Exception m_exception = null;
		
		private String m_inputLine = null;
		
        private boolean m_completed = false;
		
		InputLineThread(BufferedReader new_br) {
			m_br = new_br;
		}
		public void setBufferedReader(BufferedReader new_br){
			m_br = new_br;
		}
		
		public void setDoneWaiting(InterruptedIOException ioe) {
			doneWaiting = true;
			m_exception = ioe;
		}

		public void run() {
			m_inputLine = null;
			try {
				// A null line means the end of the stream, recorded as completed so the caller can
				// tell it apart from a timeout.
				m_inputLine = m_br.readLine();
				if ( m_inputLine == null )
				    m_completed = true;		    
			} catch (Exception e) {
				m_exception = e;
			}
			// A line read after the caller stopped waiting is dropped, so it is lost to every
			// later read from the same reader too.
			if (doneWaiting || isError()) {
				if (m_inputLine != null) {
					try {
						m_inputLine = null;
					} catch (Exception e) {
						;
					}
				}
			}
		}
		
		public boolean isAvailable() {
			if (m_inputLine == null)
				return false;
			return true;
		}

		public boolean isError() {
			if (m_exception == null)
				return false;
			return true;
		}
		
		public boolean isCompleted() {
		    return m_completed; 
		}

		public String getLine() {
			return m_inputLine;
		}

		public Exception getException() {
			return m_exception;
		}
	}

	private static Category log = Category.getInstance(GvtTimedSocket.class
			.getName());

		
	public static String getInputLine(BufferedReader br,int delta) throws Exception {
		String inputLine = null;
		try {
			InputLineThread ilt = new InputLineThread(br);
			ilt.start();
			// A delta of 0 waits with no limit, since Thread.join(0) waits until the helper ends.
			ilt.join(delta);
			if (ilt.isAvailable()) {
				inputLine = ilt.getLine();
				return inputLine;
			}
			else if (!ilt.isAvailable() && ilt.isCompleted() ) { 
				inputLine = null;
				return inputLine;
			}
			else {
				if (ilt.isError()) {
					throw ilt.getException();
				}
				// setDoneWaiting stores the timeout exception in the helper, so the getException
				// call below throws it.
				ilt.setDoneWaiting(new InterruptedIOException("Could get line for " + delta + " milliseconds"));
				ilt.interrupt();
				throw ilt.getException();
			}
		} catch (Exception outerEx) {
			log.error("GvtTimedSocket:getInputLine caught an exception '"
					+ outerEx.toString() + "'.");
			throw outerEx;
		}
	}

	public static InputStream getInputStream(Socket s,int delta) throws Exception {
		InputStream is = null;
		try {
			InputStreamThread ist = new InputStreamThread(s);
			ist.start();
			ist.join(delta);
			if (ist.isAvailable()) {
				is = ist.getInputStream();
			}
			else {
				if (ist.isError()) {
					throw ist.getException();
				}
				ist.setDoneWaiting(new InterruptedIOException("Could get inputstream for " + delta + " milliseconds"));
				ist.interrupt();
				throw ist.getException();
			}
		} catch (Exception outerEx) {
			log.error("GvtTimedSocket:getSocket caught an exception '"
					+ outerEx.toString() + "'.");
			throw outerEx;
		}
		return is;
	}
	
	/**
	 * Returns a connected socket or throws; it never returns null, because every path without a
	 * socket ends in a throw.
	 */
	public static Socket getSocket(String host, int port, int delta) throws Exception {
		Socket socket = null;
		try {
			SocketThread st = new SocketThread(host, port);
			st.start();

			st.join(delta);
			if (st.isConnected()) {
				socket = st.getSocket();
			} else {
				// A connect failure within the time limit surfaces as the original IOException,
				// not as a timeout.
				if (st.isError()) {
					throw st.getException();
				}

				st.setDoneWaiting(new InterruptedIOException(
						"Could not connect for " + delta + " milliseconds"));
				// A connect that finished after the check but before the mark is closed here.
				Socket tarde = st.getSocket();
				if (tarde != null)
					tarde.close();
				st.interrupt();
				throw st.getException();
			}
		} catch (Exception outerEx) {
			log.error("GvtTimedSocket:getSocket caught an exception '"
					+ outerEx.toString() + "'.");
			throw outerEx;
		}
		return socket;
	}
}
