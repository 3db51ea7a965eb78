/*
 * Uses the H2 database from StandIns to check several parts: PoolManager lookups, a pool's reuse
 * and reclaiming of connections, and reset. It also checks the table-backed lookups: cut addresses
 * by CEP and install flag or by row id, ADSL cabinet listing, availability and reservations,
 * credit ranking validity and new-city coverage.
 */
package com.selsafen.db;

import static org.junit.Assert.*;

import com.selsafen.config.ConfigManager;
import com.selsafen.gis.ConsultaAdsl;
import com.selsafen.gis.CutAddress;
import com.selsafen.gis.NewCityCoverage;
import com.selsafen.gis.ReservaAdsl;
import com.selsafen.serasa.ValidateCreditRanking;

import java.sql.Connection;
import java.util.Collection;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandIns;

public class DatabaseTest {

	@BeforeClass
	public static void banco() throws Exception {
		StandIns.database();
	}

	@Test
	public void poolHandsBackAndReusesConnections() throws Exception {
		GvtPoolImplementation pool = PoolManager.getPool("siebel");
		// "default" resolves to the very pool object of "portal"; an unknown name gives null
		// rather than an exception.
		assertSame(PoolManager.getPool("portal"), PoolManager.getPool("default"));
		assertNull(PoolManager.getPool("nada"));
		Connection c = pool.getConnection();
		assertTrue(c.createStatement().executeQuery("SELECT 1 FROM DUAL").next());
		int abertas = pool.getNumConexoesAbertas();
		pool.releaseConnection(c);
		Connection d = pool.getConnection();
		// The released connection is handed out again instead of a new one being opened, so the
		// open count does not change.
		assertEquals(abertas, pool.getNumConexoesAbertas());
		assertFalse(d.isClosed());
		pool.releaseConnection(d);
	}

	@Test
	public void staleConnectionIsReclaimedOnceAndResetClosesThem() throws Exception {
		GvtPoolImplementation pool = new GvtPoolImplementation();
		pool.setDataSourceClass("org.h2.jdbcx.JdbcDataSource");
		pool.setUrl(ConfigManager.getInstance().getString("gvt/oracle.portal/url"));
		pool.setUser("sa");
		pool.setPassword("sa");
		// One connection at most and a 1 ms timeout, so after the 20 ms sleep the held connection
		// counts as stale.
		pool.setmaxConnections(1);
		pool.setTimeout(1);
		Connection antiga = pool.getConnection();
		Thread.sleep(20);
		// the pool is full: the old connection is reclaimed and handed out again
		Connection nova = pool.getConnection();
		pool.releaseConnection(nova);
		pool.releaseConnection(antiga);
		assertEquals(1, pool.getTimeInativas().length);
		// Both releases refer to the one reclaimed connection, so the pool ends with a single open
		// and a single idle entry.
		assertEquals(1, pool.getNumConexoesAbertas());

		// A long timeout avoids reclaiming. reset closes the connections, and a later release does
		// not bring one back, leaving 0 idle and 0 open.
		pool.setTimeout(60000);
		Connection aberta = pool.getConnection();
		pool.reset();
		pool.releaseConnection(aberta);
		assertEquals(0, pool.getTimeInativas().length);
		assertEquals(0, pool.getNumConexoesAbertas());
	}

	@Test
	public void cutAddressByCepFlagAndRowId() {
		// For this CEP, flag false matches two rows and true matches one; the flag is also
		// accepted as the String "N".
		Collection nao = CutAddress.ejbFindByCepAndInstall("81350300", false);
		assertEquals(2, nao.size());
		CutAddress a = (CutAddress) nao.iterator().next();
		assertEquals("RUA JOAO DIAS", a.getLogradouro());
		assertEquals("RUA JOAO DIAS (GVT:0001) DE 1 A 999", a.getLogradouroCompleto());
		// getLogradouro drops both the parenthesised code and the range; getLogradouroSemDscricao
		// drops only the range.
		assertEquals("RUA JOAO DIAS (GVT:0001)", a.getLogradouroSemDscricao());
		assertEquals("10001", a.getCodLogradouro());

		Collection sim = CutAddress.ejbFindByCepAndInstall("81350300", true);
		assertEquals(1, sim.size());
		assertEquals("1-ADDR3", ((CutAddress) sim.iterator().next()).getRowId());
		assertTrue(CutAddress.ejbFindByCepAndInstall("00000000", "N").isEmpty());

		CutAddress b = CutAddress.ejbFindByRowId("1-ADDR4");
		assertEquals("AVENIDA BRASIL LADO PAR", b.getLogradouro());
		assertEquals("80010000", b.getCep());
		assertNull(CutAddress.ejbFindByRowId("1-NADA"));
	}

	@Test
	public void cabinetsAvailabilityAndReservations() {
		Vector armarios = new ConsultaAdsl().listaDeArmarios();
		assertEquals(3, armarios.size());
		assertEquals("PRCTBAO0001", armarios.get(0));
		assertFalse(armarios.contains("PRCTBAW0001"));
		// Availability gives 0 or 1 for known cabinets and 2 for an unknown name.
		assertEquals(0, new ConsultaAdsl("PRCTBAO0003").verificaDisponibilidade());
		assertEquals(1, new ConsultaAdsl("PRCTBAO0002").verificaDisponibilidade());
		assertEquals(2, new ConsultaAdsl("NADA").verificaDisponibilidade());

		// Two reservations on 0001 return 0 and the third returns 1, which getResposta keeps. An
		// unknown cabinet returns 2, and afterwards 0001 reports 1 for availability.
		assertEquals(0, new ReservaAdsl("PRCTBAO0001", "OS-1").realizaReserva());
		assertEquals(0, new ReservaAdsl("PRCTBAO0001", "OS-2").realizaReserva());
		ReservaAdsl cheio = new ReservaAdsl("PRCTBAO0001", "OS-3");
		assertEquals(1, cheio.realizaReserva());
		assertEquals(1, cheio.getResposta());
		assertEquals(2, new ReservaAdsl("NADA", "OS-4").realizaReserva());
		assertEquals(1, new ConsultaAdsl("PRCTBAO0001").verificaDisponibilidade());
	}

	@Test
	public void creditRankingAndNewCities() throws Exception {
		// checkValid pairs a ranking code with a technology; an unknown code is false.
		assertTrue(ValidateCreditRanking.checkValid("E01", "WLL"));
		assertTrue(ValidateCreditRanking.checkValid("E02", "CABO"));
		assertFalse(ValidateCreditRanking.checkValid("E05", "WLL"));
		assertFalse(ValidateCreditRanking.checkValid("E03", "WLL"));
		assertFalse(ValidateCreditRanking.checkValid("Z99", "WLL"));

		NewCityCoverage c = NewCityCoverage.ejbFindByCityCode("41119");
		assertEquals("CAMPO LARGO", c.getCityName());
		assertEquals("PRCLG_W1901", c.getEquipment1());
		assertEquals("WLL", c.getTecnologia());
		// An unknown city code gives null.
		assertNull(NewCityCoverage.ejbFindByCityCode("99999"));
	}
}
