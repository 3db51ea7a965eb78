/*
 * Watchdog thread that, once started, waits up to timer milliseconds and then, unless ok has been
 * set, closes the registered stream and reader and interrupts the watched thread. setCurrent must
 * be called before start; otherwise the interrupt throws and the exception is only printed.
 */
package com.selsafen.util;

import java.io.InputStream;
import java.io.Reader;

public class TimerControl extends Thread {

    private int timer;
    private volatile boolean ok;
    private Thread current;
    private InputStream is;
    private Reader reader;

    public TimerControl(int timer) {
        this.timer = timer;
        this.ok = false;
        this.current = null;
        this.is = null;
    }
    public void run() {
        try {
            synchronized (this) {
                // setOk alone does not wake this wait: without a notify on this object the check
                // runs only after the full timer, and a timer of 0 waits until notified.
                wait( this.timer );
            }
            if (!ok) {
                if (is!=null)
                    is.close();
                if (reader!=null)
                    reader.close();
                current.interrupt();
                System.out.println("*** TIMEOUT ***");
            }
            ok = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void setTimer(int timer) {
        this.timer = timer;
    }

    public int getTimer() {
        return timer;
    }

    public void setCurrent(Thread current) {
        this.current = current;
    }

    public Thread getCurrent() {
        return current;
    }

    public void setIs(InputStream is) {
        this.is = is;
    }

    public InputStream getIs() {
        return is;
    }

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public void setReader(Reader reader) {
        this.reader = reader;
    }

    public Reader getReader() {
        return reader;
    }

}
