/*
 * Exercises the Siebel classes against the local Siebel server from StandIns. SiebelQuery fetches
 * records together with nested drill-down and multi-value results, while SiebelInsert and
 * SiebelUpdate write records that a query then reads back. The same server also answers
 * ClientVerifier over a socket and ClientVerifierService and HttpPoster over HTTP. The insert test
 * and the verifier tests use separate documents, so their records do not collide.
 */
package com.selsafen.siebel;

import static org.junit.Assert.*;

import com.selsafen.GvtException;
import com.selsafen.servlet.HttpPoster;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandIns;

public class SiebelTest {

	@BeforeClass
	public static void servidor() throws Exception {
		StandIns.siebel();
	}

	@Test
	public void queryWithDrillDown() throws Exception {
		SiebelQuery q = new SiebelQuery("Account", "Account");
		// The trailing '*' in the value makes the search match every document that starts with
		// 111222333.
		q.addSearchField("Documento", "111222333*");
		q.addField("Name");
		// addDrillDown and addMVGField each return a Field that takes its own field list, and
		// their rows are read through getDrillDown under the same name.
		Field contatos = q.addDrillDown("Contact");
		contatos.addField("First Name");
		q.addMVGField("Phone").addField("Phone Number");
		q.query();
		assertTrue(q.next());
		assertEquals("FULANO EXEMPLO", q.get("Name"));
		SiebelQuery d = q.getDrillDown("Contact");
		assertTrue(d.next());
		assertEquals("FULANO", d.get("First Name"));
		assertTrue(d.next());
		assertEquals("BELTRANA", d.get("First Name"));
		assertFalse(d.next());
		// first() rewinds the drill-down to its first row after next() has passed the end.
		assertTrue(d.first());
		assertEquals("FULANO", d.get("First Name"));
		SiebelQuery tel = q.getDrillDown("Phone");
		assertTrue(tel.next());
		assertEquals("4130000000", tel.get("Phone Number"));
		assertTrue(q.next());
		assertEquals("FULANA EXEMPLO", q.get("Name"));
		// Drill-downs follow the current parent record, so the second account yields no contact
		// rows.
		assertFalse(q.getDrillDown("Contact").next());
		assertFalse(q.next());
	}

	@Test
	public void insertGivesItsIdAndUpdateFindsIt() throws Exception {
		SiebelInsert ins = new SiebelInsert("Account", "Account");
		ins.addSearchField("Documento", "77788899900");
		ins.addField("Name", "NOVO CLIENTE");
		ins.insert();
		assertNotNull(ins.getId());

		SiebelUpdate upd = new SiebelUpdate("Account", "Account");
		upd.addSearchField("Documento", "77788899900");
		upd.addField("Name", "CLIENTE ALTERADO");
		// The update finds its record by the search field alone, not by the id that insert
		// returned.
		upd.update();
		assertTrue(upd.isUpdated());

		SiebelQuery q = new SiebelQuery("Account", "Account");
		q.addSearchField("Documento", "77788899900");
		q.addField("Name");
		q.addField("Id");
		q.query();
		assertTrue(q.first());
		assertEquals("CLIENTE ALTERADO", q.get("Name"));
		// The id read back must equal the one insert returned, which proves the update changed the
		// inserted record.
		assertEquals(ins.getId(), q.get("Id"));

		SiebelUpdate nada = new SiebelUpdate("Account", "Account");
		nada.addSearchField("Documento", "00000000000");
		nada.addField("Name", "X");
		nada.update();
		// An update that matches no record reports isUpdated false instead of throwing.
		assertFalse(nada.isUpdated());
	}

	@Test(expected = GvtException.class)
	public void serverErrorIsRaised() throws Exception {
		new SiebelInsert("Account", "Account") {
			// Pointing the insert at another servlet path makes the server answer with an error,
			// which must come out as GvtException.
			public String getServlet() {
				return "/servlet/BCDelete";
			}
		}.insert();
	}

	private static ClientVerifier verifica(String doc) throws Exception {
		ClientVerifier cv = new ClientVerifier();
		cv.setType("F");
		cv.setNumDoc(doc);
		cv.callSiebel();
		// Any error code other than 0 fails the calling test at once.
		assertEquals(0, cv.getErrorCode());
		return cv;
	}

	@Test
	public void clientVerifySocket() throws Exception {
		assertTrue(verifica("12345678909").getIsClient());
		assertFalse(verifica("12345678909").getOpenedSS());
		ClientVerifier aberto = verifica("98765432100");
		assertTrue(aberto.getIsClient() && aberto.getOpenedSS());
		assertFalse(verifica("00000000191").getIsClient());
		// The "F" set before the call reads back as "CPF" afterwards.
		assertEquals("CPF", aberto.getType());
	}

	@Test
	public void clientVerifierServiceThroughTheIntranet() throws Exception {
		ClientVerifierService s = new ClientVerifierService();
		s.setDocNum("11222333000181");
		s.setType("J");
		s.setAccountType("Cliente");
		s.doService();
		assertTrue(s.getIsClient());
		assertFalse(s.getIsPending());
		assertEquals("1-ACC5", s.getAccountId());
		assertEquals("1-ADDR4", s.getAddressCode());
		assertEquals(Integer.valueOf(1), s.getNmbrParentAccount());

		ClientVerifierService pendente = new ClientVerifierService();
		pendente.setDocNum("98765432100");
		pendente.setType("F");
		pendente.doService();
		assertTrue(pendente.getIsPending());

		ClientVerifierService nao = new ClientVerifierService();
		nao.setDocNum("11222333000181");
		// With the address filter on "1-ADDR1", this company does not count as a client; account
		// id becomes "" and the parent count becomes 0.
		nao.setType("CNPJ");
		nao.setAddressCode("1-ADDR1");
		nao.setFilterAddress(true);
		nao.doService();
		assertFalse(nao.getIsClient());
		assertEquals("", nao.getAccountId());
		assertEquals(Integer.valueOf(0), nao.getNmbrParentAccount());
	}

	@Test(expected = GvtException.class)
	public void clientVerifierServiceRaisesANetworkError() throws Exception {
		ClientVerifierService s = new ClientVerifierService();
		// The private servletUrl is replaced through reflection with port 1, so the connection
		// fails and the network error must surface as GvtException.
		java.lang.reflect.Field url = ClientVerifierService.class.getDeclaredField("servletUrl");
		url.setAccessible(true);
		url.set(s, "http://localhost:1/servlet/ClientVerifier");
		s.setDocNum("11222333000181");
		s.doService();
	}

	@Test
	public void httpPosterPostsTheForm() throws Exception {
		HttpPoster p = new HttpPoster("http://localhost:8889/servlet/ClientVerifier");
		p.putParameter("docNum", "12345678909");
		// A null value is posted as an empty "type=" pair instead of being dropped.
		p.putParameter("type", null);
		assertTrue(p.getPostString().contains("docNum=12345678909"));
		assertTrue(p.getPostString().contains("type="));
		// The reply fields are run together in the body, so the check is done on a prefix.
		assertTrue(p.postIt().startsWith("truefalse1-ACC3"));
		try {
			// A null parameter name must throw; reaching fail() means it did not.
			p.putParameter(null, "x");
			fail();
		} catch (Exception e) {
		}
	}
}
