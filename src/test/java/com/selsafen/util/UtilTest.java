/*
 * Unit tests for the helpers in com.selsafen.util and StepControl: breadcrumb building, the two
 * tokenizers, HTML formatting, socket reads with time limits, TimeOutRunnable and TimerControl,
 * and exception logging through LogWriter. The socket and timer tests start their own threads and
 * depend on the gaps between their sleeps and limits. For example, a 200 ms read must end while
 * the server is still sleeping through its 2000 ms.
 */
package com.selsafen.util;

import static org.junit.Assert.*;

import com.selsafen.GvtException;
import com.selsafen.servlet.StepControl;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Category;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class UtilTest {

	@Test
	public void stepControlBuildsTheBreadcrumb() {
		StepControl s = new StepControl();
		// StepControl keeps the path between calls. A relative step replaces the last one ("C"
		// turns A/B into A/C), '\\' also separates steps, and a leading '/' starts over. The last
		// step is bold.
		assertEquals("A  <font size=1>&gt;&gt;</font> <b>B</b>", s.setPath("/A/B"));
		assertEquals("A  <font size=1>&gt;&gt;</font> <b>C</b>", s.setPath("C"));
		assertEquals("A  <font size=1>&gt;&gt;</font> C  <font size=1>&gt;&gt;</font> <b>D</b>", s.setPath("C\\D"));
		assertEquals("<b>E</b>", s.setPath("/E"));
	}

	@Test
	public void tokenizersKeepQuotedAndEmptyFields() {
		// A doubled quote inside quotes becomes one quote, and a ';' inside quotes stays in the
		// token. The trailing ';' yields a final empty token.
		GvtTokenizer tok = new GvtTokenizer("'Rua ''7''';134;'X;Y';", ';', '\'');
		List<String> r = new ArrayList<String>();
		while (tok.hasMoreTokens())
			r.add(tok.nextToken());
		assertEquals(List.of("Rua '7'", "134", "X;Y", ""), r);
		// Once the tokens run out, nextToken gives null, and reset starts again from the first
		// token.
		assertNull(tok.nextToken());
		tok.reset();
		assertEquals("Rua '7'", tok.nextToken());

		// With the delimiters returned as tokens, getValue gives "" for the gap between "||" and
		// "" again once the input is used up.
		StringTokenizer st = new StringTokenizer("000|A||B", "|", true);
		assertEquals("000", GvtStringTokenizer.getValue(st, "|"));
		assertEquals("A", GvtStringTokenizer.getValue(st, "|"));
		assertEquals("", GvtStringTokenizer.getValue(st, "|"));
		assertEquals("B", GvtStringTokenizer.getValue(st, "|"));
		assertEquals("", GvtStringTokenizer.getValue(st, "|"));
	}

	@Test
	public void htmlHelpers() {
		assertEquals("a<BR>b<BR>", HtmlUtil.lfToBr("a\nb"));
		// Cut to 10 characters, the text ends as "um texto", not "um texto l"; text within the
		// limit comes back whole.
		assertEquals("um texto", HtmlUtil.abreviaTexto("um texto longo", 10));
		assertEquals("curto", HtmlUtil.abreviaTexto("curto", 10));
		assertEquals("&#60;b&#62; &#38;", HtmlUtil.ns("<b> &"));
		assertEquals("", HtmlUtil.ns(null));
		// A '.' groups thousands and a ',' comes before the two decimals.
		assertEquals("1.234,50", HtmlUtil.fmtVal(1234.5));
		Calendar c = Calendar.getInstance();
		c.set(2024, Calendar.MARCH, 5);
		assertEquals("05/03/2024", HtmlUtil.fmtDate(c.getTime()));
		assertEquals("", HtmlUtil.fmtDate(null));
		assertEquals("N", HtmlUtil.yn(false));
	}

	@Test
	public void timedSocketReadsAndTimesOut() throws Exception {
		final ServerSocket server = new ServerSocket(0);
		new Thread() {
			public void run() {
				try {
					Socket s = server.accept();
					PrintWriter out = new PrintWriter(s.getOutputStream(), true);
					out.println("linha");
					// The line is sent at once, and the socket stays open but silent for 2000 ms,
					// so the 200 ms read below must time out rather than see the end of the
					// stream.
					Thread.sleep(2000);
					s.close();
				} catch (Exception e) {
				}
			}
		}.start();
		Socket s = GvtTimedSocket.getSocket("localhost", server.getLocalPort(), 2000);
		BufferedReader br = new BufferedReader(new InputStreamReader(GvtTimedSocket.getInputStream(s, 2000)));
		assertEquals("linha", GvtTimedSocket.getInputLine(br, 2000));
		try {
			GvtTimedSocket.getInputLine(br, 200);
			fail();
		} catch (InterruptedIOException e) {
		}
		s.close();
		int porta = server.getLocalPort();
		server.close();
		try {
			// With the server socket closed, nothing listens on that port, so the connection
			// attempt must be refused.
			GvtTimedSocket.getSocket("localhost", porta, 2000);
			fail();
		} catch (ConnectException e) {
		}
	}

	@Test
	public void timeOutRunnableThrowsWhenRunIsLate() throws Exception {
		// run sleeps 1000 ms before super.run, so start(100) gives up first and throws
		// GvtException with message "TIMEOUT".
		TimeOutRunnable lento = new TimeOutRunnable() {
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				super.run();
			}
		};
		try {
			lento.start(100);
			fail();
		} catch (GvtException e) {
			assertEquals("TIMEOUT", e.getMessage());
		}
		// Without the delay, run finishes within 1000 ms and start returns without throwing.
		new TimeOutRunnable() {
		}.start(1000);
	}

	@Test
	public void timerClosesAndInterruptsUnlessOk() throws Exception {
		Thread espera = new Thread() {
			public void run() {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
				}
			}
		};
		espera.start();
		// The pipe has no writer, so read would block. It throws only because the timer closes the
		// stream.
		java.io.PipedInputStream is = new java.io.PipedInputStream(new java.io.PipedOutputStream());
		TimerControl timer = new TimerControl(100);
		timer.setCurrent(espera);
		timer.setIs(is);
		timer.start();
		// espera would sleep 5000 ms, so its ending within the 2000 ms join means the 100 ms timer
		// interrupted it.
		espera.join(2000);
		timer.join(2000);
		assertFalse(espera.isAlive());
		assertTrue(timer.isOk());
		try {
			is.read();
			fail();
		} catch (java.io.IOException e) {
		}

		TimerControl ok = new TimerControl(5000);
		ok.setCurrent(Thread.currentThread());
		ok.start();
		Thread.sleep(200);
		// setOk(true) followed by notify wakes the timer before its 5000 ms. It must then end
		// without interrupting this thread.
		ok.setOk(true);
		synchronized (ok) {
			ok.notify();
		}
		ok.join(2000);
		// Thread.interrupted() also clears the flag, so an interrupt here cannot leak into the
		// tests that run after.
		assertFalse(ok.isAlive() || Thread.interrupted());
	}

	@Test
	public void exceptionsAreLoggedThroughLogWriter() {
		final List<String> log = new ArrayList<String>();
		// The appender records each event on LogWriter's category as "LEVEL message", so the
		// checks can read the last entry.
		Category.getInstance(LogWriter.class).addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent e) {
				log.add(e.getLevel() + " " + e.getMessage());
			}
			public void close() {
			}
			public boolean requiresLayout() {
				return false;
			}
		});
		GvtException e = new GvtException("falhou");
		assertEquals("ERROR <" + e.getId() + "> falhou", log.get(log.size() - 1));
		new GvtException(new Exception("causa"));
		// The expected text reuses the first exception's id, so this check passes only while both
		// exceptions report the same id.
		assertEquals("ERROR <" + e.getId() + "> causa", log.get(log.size() - 1));
		LogWriter.getInstance().log("aviso", 2);
		// Level 2 is written as WARN.
		assertEquals(Level.WARN + " aviso", log.get(log.size() - 1));
	}
}
