/*
 * Drives SalesApprovalClient against the credit and customer-record services from StandIns. It
 * searches by person type and document, and stores through storeSalesApprovalOld and through
 * storeSalesApproval. Each store is then read back by a new client or a direct SiebelQuery.
 */
package com.selsafen.serasa;

import static org.junit.Assert.*;

import com.selsafen.siebel.SiebelQuery;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandIns;

public class SalesApprovalTest {

	@BeforeClass
	public static void servidor() throws Exception {
		StandIns.siebel();
	}

	private static SalesApprovalClient cliente(String tipo, String doc) throws Exception {
		SalesApprovalClient sac = new SalesApprovalClient();
		sac.setPersonType(tipo);
		sac.setDocument(doc);
		return sac;
	}

	@Test
	public void searchFoundBlackListAndNotFound() throws Exception {
		SalesApprovalClient sac = cliente("F", "55566677788");
		assertTrue(sac.checkService());
		assertTrue(sac.searchSalesApproval());
		assertEquals("CLIENTE APROVADO", sac.getNomeSerasa());
		assertEquals("1", sac.getCreditClass());
		assertEquals("RD", sac.getCreditComment());
		assertEquals("000809", sac.getRank());
		// A found client reports situation 32; one stored by storeSalesApprovalOld reports 42.
		assertEquals(32, sac.getReturnedClientSituation());

		SalesApprovalClient negativo = cliente("F", "44455566600");
		assertTrue(negativo.searchSalesApproval());
		assertEquals("BL", negativo.getCreditComment());
		assertEquals("000100", negativo.getRank());
		SalesApprovalClient devedor = cliente("F", "33344455500");
		assertTrue(devedor.searchSalesApproval());
		assertEquals("AD", devedor.getCreditComment());

		SalesApprovalClient nada = cliente("F", "99999999999");
		// Not found gives false and returned status "001"; the same document with type J is also
		// not found, so the type is part of the search.
		assertFalse(nada.searchSalesApproval());
		assertEquals("001", nada.getReturnedStatus());
		assertFalse(cliente("J", "55566677788").searchSalesApproval());
	}

	@Test
	public void storeOldThenFound() throws Exception {
		SalesApprovalClient sac = cliente("J", "10203040000155");
		sac.setCreditClass("3");
		sac.setCreditComment("PT");
		sac.setRank("000400");
		// a name long enough for a reply of more than 80 bytes
		sac.setNomeSerasa("EMPRESA NOVA DE TELECOMUNICACOES E SERVICOS DE INTERNET DO PARANA LTDA");
		assertTrue(sac.storeSalesApprovalOld());
		SalesApprovalClient busca = cliente("J", "10203040000155");
		assertTrue(busca.searchSalesApproval());
		assertEquals(42, busca.getReturnedClientSituation());
		assertEquals("EMPRESA NOVA DE TELECOMUNICACOES E SERVICOS DE INTERNET DO PARANA LTDA", busca.getNomeSerasa());
		assertEquals("PT", busca.getCreditComment());
		assertEquals("000400", busca.getRank());
	}

	@Test
	public void storeInsertsThenUpdates() throws Exception {
		SalesApprovalClient sac = cliente("F", "12121212121");
		sac.setCreditClass("2");
		sac.setRank("000700");
		sac.setNomeSerasa("PESSOA NOVA");
		assertTrue(sac.storeSalesApproval());
		sac.setCreditClass("4");
		// A second store for the same document updates rather than inserts, so the query below
		// finds exactly one row, with class 4 and type CPF for person type F.
		assertTrue(sac.storeSalesApproval());

		SiebelQuery q = new SiebelQuery("Account", "GVT Credit");
		q.addSearchField("GVT Num Doc", "12121212121");
		q.addField("GVT Classe Credito");
		q.addField("GVT Tipo Doc");
		q.query();
		assertTrue(q.next());
		assertEquals("4", q.get("GVT Classe Credito"));
		assertEquals("CPF", q.get("GVT Tipo Doc"));
		assertFalse(q.next());
		assertTrue(cliente("F", "12121212121").searchSalesApproval());
	}
}
