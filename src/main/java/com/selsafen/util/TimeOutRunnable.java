package com.selsafen.util;

import com.selsafen.GvtException;

public abstract class TimeOutRunnable implements Runnable {
	protected boolean processOk;

	/**
	 * run must set processOk before the wait ends, or this throws TIMEOUT. A timeout of 0 waits
	 * without limit.
	 */
	public void start(int timeout) throws GvtException {
		try {
			processOk = false;
			Thread t = new Thread(this);
			t.start();
			t.join(timeout);
			if (!processOk) {
				throw new GvtException("TIMEOUT");
			}
		} catch (InterruptedException e) {
			// An interrupted wait is a failure too, and the interrupt is kept for the caller.
			Thread.currentThread().interrupt();
			throw new GvtException(e);
		}
	}
	public void run() {
		processOk = true;
	}
}
