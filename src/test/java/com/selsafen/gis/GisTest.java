/*
 * Queries address coverage through Gis against the database and GIS service from StandIns, running
 * each temCobertura in its own thread. It checks covered, full and not-found replies with their
 * operation-code texts, and long replies. It also checks copying a Gis, Brasilia and quadra/lote
 * localities, new cities read from the database, a refused query and checkGIS.
 */
package com.selsafen.gis;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandIns;

public class GisTest {

	@BeforeClass
	public static void servidores() throws Exception {
		StandIns.database();
		StandIns.gis();
	}

	/** Each query in its own thread, as a request would run: Gis's timer interrupts its caller. */
	private static Gis consulta(String localidade, String logradouro, String numero, String rua, String quadra, String lote) throws Exception {
		Gis gis = new Gis();
		gis.setCodLocalidade(localidade);
		gis.setCodLogradouro(logradouro);
		gis.setNumero(numero);
		gis.setLogradouro(rua);
		gis.setQuadra(quadra);
		gis.setLote(lote);
		return consulta(gis);
	}

	/**
	 * Exceptions are printed inside the thread, not rethrown, so a failed query shows up only in
	 * the fields left on gis.
	 */
	private static Gis consulta(final Gis gis) throws Exception {
		Thread t = new Thread() {
			public void run() {
				try {
					gis.temCobertura();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		t.start();
		// join without a timeout waits until temCobertura returns.
		t.join();
		return gis;
	}

	@Test
	public void coverageAnswers() throws Exception {
		Gis coberto = consulta("41000", "10001", "100", null, null, null);
		assertEquals("S", coberto.getCobertura());
		assertEquals("PRCTBAO0001", coberto.getArmarioOtico());
		assertEquals("0101", coberto.getLandTerminalBox());
		assertEquals(0, coberto.getErrorCode());

		// A different number on the same street gives no coverage with lotado "S".
		Gis lotado = consulta("41000", "10001", "200", null, null, null);
		assertEquals("N", lotado.getCobertura());
		assertEquals("S", lotado.getLotado());
		assertEquals("Falta de facilidades", lotado.analiseCodigoOperacao());

		// "s/n" is accepted as the number.
		Gis semNumero = consulta("41000", "10004", "s/n", null, null, null);
		assertEquals("S", semNumero.getCobertura());

		Gis naoAchado = consulta("41000", "55555", "1", null, null, null);
		assertEquals("N", naoAchado.getCobertura());
		assertEquals("Endereço não cadastrado", naoAchado.analiseCodigoOperacao());
		assertEquals("Endereço não encontrado no raio de busca", consulta("41000", "10002", "9", null, null, null).analiseCodigoOperacao());

		// a reply of more than 80 bytes is read whole
		Gis longo = consulta("41000", "10005", "1", null, null, null);
		assertEquals(0, longo.getErrorCode());
		assertEquals("PRCTBAO0004_ARMARIO_RUA_XV", longo.getArmarioOtico());
		assertEquals("0104_CAIXA_TERMINAL", longo.getLandTerminalBox());

		// The copy constructor carries the address, so the copy queries again and gets the same
		// cabinet.
		Gis copia = consulta(new Gis(coberto));
		assertEquals(0, copia.getErrorCode());
		assertEquals("PRCTBAO0001", copia.getArmarioOtico());
	}

	@Test
	public void brasiliaAndQuadraLoteSendTheirOwnNumber() throws Exception {
		Gis bsa = consulta("61000", "20001", "1", "SQS 308 BLOCO A (GVT:123)", null, null);
		assertEquals("DFBSAO0001", bsa.getArmarioOtico());
		Gis quadra = consulta("62000", "30001", "1", null, "5", "12");
		assertEquals("GOGYNO0001", quadra.getArmarioOtico());
		// Both checks are made on the locality code alone.
		assertTrue(Gis.isBrasilia("61053") && !Gis.isBrasilia("41000") && Gis.isQuadraLote("62198"));
	}

	@Test
	public void newCityComesFromTheDatabase() throws Exception {
		Gis nova = consulta("41585", "1", "1", null, null, null);
		assertEquals("PRSJP_W1901", nova.getArmarioOtico());
		// For a new city the cabinet, technology "1" and coverage come from the database row.
		assertEquals("1", nova.getTecnologia());
		assertEquals("S", nova.getCobertura());
	}

	@Test
	public void refusedQueryAndReachability() throws Exception {
		Gis recusado = consulta("41000", "99999", "1", null, null, null);
		// A refused query leaves error code 2.
		assertEquals(2, recusado.getErrorCode());
		assertTrue(new Gis().checkGIS());
	}
}
