/*
 * Stand-in for the Oracle package asap: the procedures gvt_sp_disponibilidade_adsl and
 * gvt_sp_reserva_adsl, as H2 Java aliases (stubs/schema.sql). They work on the tables
 * ASAP.ARMARIO_ADSL (free ADSL ports per cabinet) and ASAP.RESERVA_ADSL.
 *
 * The OUT parameter of CALL f(?,?) is read by H2 from the column of the same number of the
 * ResultSet returned here. Answer codes:
 *   0 = cabinet has a free port / port reserved for the order
 *   1 = cabinet has no free port (the reservation is refused)
 *   2 = unknown cabinet
 */
package standin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.h2.tools.SimpleResultSet;

public class Asap {

	public static final int OK = 0;
	public static final int SEM_PORTA = 1;
	public static final int ARMARIO_DESCONHECIDO = 2;

	public static ResultSet disponibilidade(Connection conn, String armario, String resposta) throws SQLException {
		SimpleResultSet rs = colunas("ARMARIO", "RESPOSTA");
		if (!isColumnList(conn)) {
			int livres = portasLivres(conn, armario);
			rs.addRow(armario, String.valueOf(livres < 0 ? ARMARIO_DESCONHECIDO : livres == 0 ? SEM_PORTA : OK));
		}
		return rs;
	}

	public static ResultSet reserva(Connection conn, String armario, String ordem, String resposta) throws SQLException {
		SimpleResultSet rs = colunas("ARMARIO", "ORDEM", "RESPOSTA");
		if (!isColumnList(conn)) {
			int livres = portasLivres(conn, armario);
			int codigo = livres < 0 ? ARMARIO_DESCONHECIDO : livres == 0 ? SEM_PORTA : OK;
			if (codigo == OK) {
				executa(conn, "UPDATE ASAP.ARMARIO_ADSL SET PORTAS_LIVRES = PORTAS_LIVRES - 1 WHERE CLLI_CODE = ?", armario, null);
				executa(conn, "INSERT INTO ASAP.RESERVA_ADSL VALUES (?, ?, SYSDATE)", armario, ordem);
			}
			rs.addRow(armario, ordem, String.valueOf(codigo));
		}
		return rs;
	}

	/** -1 for an unknown cabinet. */
	private static int portasLivres(Connection conn, String armario) throws SQLException {
		PreparedStatement ps = conn.prepareStatement("SELECT PORTAS_LIVRES FROM ASAP.ARMARIO_ADSL WHERE CLLI_CODE = ?");
		ps.setString(1, armario);
		ResultSet rs = ps.executeQuery();
		int livres = rs.next() ? rs.getInt(1) : -1;
		ps.close();
		return livres;
	}

	private static void executa(Connection conn, String sql, String p1, String p2) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setString(1, p1);
		if (p2 != null)
			ps.setString(2, p2);
		ps.executeUpdate();
		ps.close();
	}

	private static SimpleResultSet colunas(String... nomes) {
		SimpleResultSet rs = new SimpleResultSet();
		for (String nome : nomes)
			rs.addColumn(nome, Types.VARCHAR, 30, 0);
		return rs;
	}

	private static boolean isColumnList(Connection conn) throws SQLException {
		return conn.getMetaData().getURL().startsWith("jdbc:columnlist:");
	}
}
