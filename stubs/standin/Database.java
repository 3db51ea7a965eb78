/*
 * Stand-in for the Oracle databases: one H2 database in MODE=Oracle, in memory, served as a TCP
 * server on localhost:9092 and loaded from stubs/schema.sql (schema, seed rows and the asap
 * procedures of standin.Asap). Every pool in conf/gvt-config.xml points at it.
 */
package standin;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.h2.tools.Server;

public class Database {

	public static final String URL = "jdbc:h2:mem:gvt;MODE=Oracle;DB_CLOSE_DELAY=-1";

	private static Server server;

	public static synchronized void start() throws SQLException {
		if (server != null)
			return;
		Connection conn = DriverManager.getConnection(URL, "sa", "sa");
		Statement st = conn.createStatement();
		st.execute("RUNSCRIPT FROM 'stubs/schema.sql'");
		st.close();
		conn.close();
		server = Server.createTcpServer("-tcpPort", "9092").start();
		System.out.println("Banco (H2) em " + server.getURL());
	}
}
