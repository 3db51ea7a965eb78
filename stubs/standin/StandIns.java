/*
 * Starts the stand-ins for the outside systems, all on localhost (ports as in
 * conf/gvt-config.xml): the Oracle databases (H2, 9092), GIS (5101), the Siebel intranet
 * (8889) with its client-verify (5251) and Sales Approval (5300) sockets, Serasa (HTTPS, 443) and
 * the SMTP server (GreenMail, 25). main starts them all and waits; stubs/start runs it in the
 * background. Each start is done once per JVM, so the tests call the ones they need.
 */
package standin;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

public class StandIns {

	private static boolean database, gis, siebel, serasa;
	private static GreenMail smtp;

	public static synchronized void database() throws Exception {
		if (!database)
			Database.start();
		database = true;
	}

	public static synchronized void gis() throws Exception {
		if (!gis)
			new GisServer(5101, "stubs/gis.txt").start();
		gis = true;
	}

	public static synchronized void siebel() throws Exception {
		if (!siebel) {
			SiebelServer s = new SiebelServer("stubs/siebel.txt");
			s.startHttp(8889);
			s.startSockets(5251, 5300);
		}
		siebel = true;
	}

	public static synchronized void serasa() throws Exception {
		if (!serasa)
			new SerasaServer(443, "conf/serasa-layout.cfg", "stubs/serasa.txt").start();
		serasa = true;
	}

	public static synchronized GreenMail smtp() {
		if (smtp == null) {
			// EnviaEmail signs in with an empty user and password: any sign-in is accepted
			smtp = new GreenMail(new ServerSetup(25, "localhost", ServerSetup.PROTOCOL_SMTP))
					.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
			smtp.start();
		}
		return smtp;
	}

	public static void main(String[] args) throws Exception {
		database();
		gis();
		siebel();
		serasa();
		smtp();
		System.out.println("Stand-ins prontos");
		Thread.currentThread().join();
	}
}
