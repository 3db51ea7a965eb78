/*
 * Tests the Serasa credit lookups for people and companies: SerasaCreditVerifier and
 * SerasaPJVerifier are run against the local database, Siebel and Serasa servers that StandIns
 * brings up. Each result is checked through the getters and through the rows written to
 * WBSERLOG_SERASA_LOG, which are read over the "portal" pool. All tests share one database and one
 * log table. Each test therefore uses its own document numbers, so that the row counts of one test
 * are not changed by another.
 */
package com.selsafen.serasa;

import static org.junit.Assert.*;

import com.selsafen.db.PoolManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandIns;

public class SerasaTest {

	/**
	 * The servers must be listening before any verifier call, so they are started once, before the
	 * first test of the class.
	 */
	@BeforeClass
	public static void servidores() throws Exception {
		StandIns.database();
		StandIns.siebel();
		StandIns.serasa();
	}

	/**
	 * Every lookup gets the same spelling, street and number, and "Portal" goes to the
	 * constructor; only the person type and the document change between calls.
	 */
	private static SerasaCreditVerifier consulta(String tipo, String doc) throws Exception {
		SerasaCreditVerifier ser = new SerasaCreditVerifier("Portal");
		ser.setTipoDoc(tipo);
		ser.setNumeroDoc(doc);
		ser.setGrafia("TESTE");
		ser.setLogradouro("RUA EXEMPLO (GVT:00000) DE 1 A 999");
		ser.setNumero("1000");
		ser.callSerasa();
		return ser;
	}

	/** Log rows of the document: count, and whether the last one has its time and reply. */
	private static String log(String doc) throws Exception {
		Connection c = PoolManager.getPool("portal").getConnection();
		PreparedStatement ps = c.prepareStatement("SELECT SERLOG_NMBR_MILLIS_TIME, SERLOG_RESPOSTA FROM WBSERLOG_SERASA_LOG WHERE SERLOG_NMBR_DOC = ?");
		ps.setString(1, doc);
		ResultSet rs = ps.executeQuery();
		// resposta is overwritten on each row, so only the last row counts. It becomes null when
		// that row has no time, even if it has a reply. For example, one row with a time and a
		// reply starting "B001" yields "1 B001…".
		int n = 0;
		String resposta = null;
		while (rs.next()) {
			n++;
			resposta = rs.getObject(1) == null ? null : rs.getString(2);
		}
		c.close();
		return n + " " + resposta;
	}

	/**
	 * A count over the whole table, not one document, so the empty-document check below can see
	 * that no row was written at all.
	 */
	private static int linhas() throws Exception {
		Connection c = PoolManager.getPool("portal").getConnection();
		ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM WBSERLOG_SERASA_LOG");
		rs.next();
		int n = rs.getInt(1);
		c.close();
		return n;
	}

	@Test
	public void personIsAskedToSerasaThenToSalesApproval() throws Exception {
		SerasaCreditVerifier ser = consulta("F", "11122233300");
		assertEquals("000809", ser.getRanking());
		assertEquals("1", ser.getClasseCredito());
		assertEquals("RD", ser.getCodigoMensagem());
		assertEquals("FULANO EXEMPLO", ser.getGrafiaSerasa());
		// The first lookup must leave exactly one log row whose reply begins with the B001 record.
		assertTrue(log("11122233300").startsWith("1 B001"));

		// A second lookup of the same document must give the same class and spelling and a
		// message, while the log still holds a single row for it.
		SerasaCreditVerifier denovo = consulta("F", "11122233300");
		assertEquals("1", denovo.getClasseCredito());
		assertEquals("FULANO EXEMPLO", denovo.getGrafiaSerasa());
		assertEquals("Titular de CPF < 21 anos", denovo.getMensagemSerasa());
		assertTrue(log("11122233300").startsWith("1 "));
	}

	@Test
	public void companyAndUnknownDocument() throws Exception {
		SerasaCreditVerifier pj = consulta("J", "00000000000000");
		assertEquals("EMPRESA TESTE PORTAL LTDA", pj.getGrafiaSerasa());
		assertEquals("2", pj.getClasseCredito());
		assertEquals("000500", pj.getRanking());

		// A document the Serasa server does not know gives empty class and spelling, a logged
		// reply starting with B900, and no sales approval.
		SerasaCreditVerifier nada = consulta("F", "10101010101");
		assertEquals("", nada.getClasseCredito());
		assertEquals("", nada.getGrafiaSerasa());
		assertTrue(log("10101010101").startsWith("1 B900"));
		SalesApprovalClient sac = new SalesApprovalClient();
		sac.setPersonType("F");
		sac.setDocument("10101010101");
		assertFalse(sac.searchSalesApproval());

		// A verifier given nothing at all must still return from callSerasa without throwing.
		try {
			new SerasaCreditVerifier().callSerasa();
		} catch (Exception e) {
			fail();
		}

		// A separate empty String object, not the literal. The log row count before and after must
		// match, so an empty document writes no row.
		String vazio = new String("");
		int linhas = linhas();
		consulta("F", vazio);
		assertEquals(linhas, linhas());
	}

	@Test
	public void noReplyIsLoggedWithItsTime() throws Exception {
		SerasaCreditVerifier ser = new SerasaCreditVerifier();
		ser.setTipoDoc("F");
		ser.setNumeroDoc("20202020202");
		// insertLog must come first, so that updateLog has a row to fill. Here it records 45000 ms
		// and no reply.
		ser.insertLog();
		ser.updateLog(45000, null);
		Connection c = PoolManager.getPool("portal").getConnection();
		ResultSet rs = c.createStatement().executeQuery("SELECT SERLOG_NMBR_MILLIS_TIME, SERLOG_RESPOSTA FROM WBSERLOG_SERASA_LOG WHERE SERLOG_NMBR_DOC = '20202020202'");
		assertTrue(rs.next());
		assertEquals(45000, rs.getLong(1));
		assertNull(rs.getString(2));
		c.close();
	}

	@Test
	public void messageCheckAndTranslation() throws Exception {
		SerasaCreditVerifier ser = new SerasaCreditVerifier("CENTRO1");
		ser.setTipoDoc("F");
		ser.setNumeroDoc("12345678909");
		String msg = ser.buildMessage();
		assertEquals(new LayoutConfig().geraLayout().length(), msg.length());
		// The message has the full layout length, and the caller name "CENTRO1" sits blank-padded
		// to 12 characters at offsets 38 to 50.
		assertEquals("CENTRO1     ", msg.substring(38, 50));
		assertTrue(msg.indexOf("CGV2") > 0);
		assertTrue(ser.checkSerasa());
		// A code with spaces around it and in lower case still translates, and an unknown code
		// gives an empty string. encode turns '/' into %2F and a space into %20.
		assertEquals("CPF Cancelado", ser.traduzMensagemSerasa(" ra1 "));
		assertEquals("", ser.traduzMensagemSerasa("XX"));
		assertEquals("%2F%20a", ser.encode("/ a"));
	}

	@Test
	public void companyVerifierFillsAndStores() throws Exception {
		SerasaPJVerifier pj = new SerasaPJVerifier();
		pj.setCNPJ("11222333000181");
		pj.callSerasa();
		// Error code 0 means the first call filled name, class and comment.
		assertEquals(0, pj.getErrorCode());
		assertEquals("EMPRESA EXEMPLO LTDA", pj.getStrNomeEmpresa());
		assertEquals("A1", pj.getStrCreditClass());
		assertEquals("CE", pj.getStrComentCredito());

		SerasaPJVerifier denovo = new SerasaPJVerifier();
		denovo.setCNPJ("11222333000181");
		denovo.callSerasa();
		assertEquals("EMPRESA EXEMPLO LTDA", denovo.getStrNomeEmpresa());
		assertEquals("000000", denovo.getStrRanking());
		// The repeated CNPJ must still give one log row, whose reply has the "PJ#cnpj#OK#" form
		// with the company name.
		assertTrue(log("11222333000181").matches("1 PJ#11222333000181#OK#.*EMPRESA EXEMPLO LTDA.*"));

		SerasaPJVerifier nada = new SerasaPJVerifier();
		nada.setCNPJ("99888777000100");
		nada.callSerasa();
		// A CNPJ that is not in the Serasa data ends with error code 3 instead of an exception.
		assertEquals(3, nada.getErrorCode());
	}
}
