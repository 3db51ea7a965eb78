/*
 * Exercises Produto, an entity over TM_PRODUTO with ids from SQ_TM_PRODUTO, through creation,
 * storing, loading, prefix search, cloning, equality, removal and the load cache. banco creates
 * the table and sequence once on the portal pool, and all tests share them. Prefixes differ per
 * test ("ADSL" versus "CACHE") so prefix counts are not disturbed by other tests' rows.
 */
package com.selsafen;

import static org.junit.Assert.*;

import com.selsafen.db.PoolManager;
import com.selsafen.tm.Produto;

import java.sql.Connection;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandIns;

public class EjbBaseTest {

	@BeforeClass
	public static void banco() throws Exception {
		StandIns.database();
		Connection c = PoolManager.getPool("portal").getConnection();
		c.createStatement().execute("CREATE TABLE IF NOT EXISTS TM_PRODUTO (NOME VARCHAR(30), ID NUMBER PRIMARY KEY)");
		c.createStatement().execute("CREATE SEQUENCE IF NOT EXISTS SQ_TM_PRODUTO");
		c.close();
	}

	@Test
	public void entityIsCreatedStoredLoadedAndRemoved() throws Exception {
		Produto p = new Produto();
		Long id = p.criar();
		assertTrue(p.getClasseCriada());
		p.setNome("ADSL 1M");
		p.grava();
		// Not stored: the load below still reads "ADSL 1M".
		p.setNome("ADSL 2M");
		Produto outro = new Produto();
		outro.criar();
		outro.setNome("ADSL 5M");
		outro.grava();

		Produto lido = new Produto();
		assertTrue(lido.carrega(id));
		assertEquals("ADSL 1M", lido.getNome());
		// Only an object made by criar reports getClasseCriada true; a loaded one reports false.
		assertFalse(lido.getClasseCriada());
		lido.setNome("ADSL 10M");
		lido.grava();
		Vector todos = new Produto().porPrefixo("ADSL");
		assertEquals(2, todos.size());
		assertEquals("ADSL 10M", ((Produto) todos.get(0)).getNome());
		assertEquals(lido, todos.get(0));
		assertTrue(((Produto) todos.get(0)).compareTo(todos.get(1)) < 0);

		Produto copia = (Produto) lido.clone();
		assertEquals("ADSL 10M", copia.getNome());
		// Equality and hashing follow the key, so a clone and the listed copy collapse into one
		// set entry, while two keyless objects are unequal.
		assertEquals(lido, copia);
		assertEquals(1, new HashSet(Arrays.asList(lido, copia, todos.get(0))).size());
		assertFalse(new Produto().equals(new Produto()));

		lido.remove();
		assertFalse(new Produto().carrega(id));
		assertEquals(1, new Produto().porPrefixo("ADSL").size());
	}

	@Test
	public void failedSequenceIsAnErrorAndNoNewObject() throws Exception {
		Connection c = PoolManager.getPool("portal").getConnection();
		c.createStatement().execute("DROP SEQUENCE SQ_TM_PRODUTO");
		Produto p = new Produto();
		try {
			p.criar();
			fail();
		} catch (GvtException e) {
			assertFalse(p.getClasseCriada());
			assertNull(p.getPrimaryKey());
		} finally {
			// The sequence is recreated at 1000 so new ids do not clash with ID primary keys
			// already inserted.
			c.createStatement().execute("CREATE SEQUENCE SQ_TM_PRODUTO START WITH 1000");
			c.close();
		}
	}

	@Test
	public void secondLoadComesFromTheCacheUntilAStore() throws Exception {
		ejbBase.useCache = true;
		try {
			Produto p = new Produto();
			Long id = p.criar();
			p.setNome("CACHE");
			p.grava();

			// The counters are static and cumulative, so only deltas are checked. The first load
			// reads the database (oracle +1) and the second hits the cache (cache +1). The first
			// prefix query reads the database, and the second adds cache +1, for cache +2 in all.
			// After grava the next load reads the database again, so oracle reaches +3.
			long oracle = ejbBase.objetosOracle, cache = ejbBase.objetosCache;
			assertTrue(new Produto().carrega(id));
			Produto segundo = new Produto();
			assertTrue(segundo.carrega(id));
			assertEquals("CACHE", segundo.getNome());
			assertEquals(oracle + 1, ejbBase.objetosOracle);
			assertEquals(cache + 1, ejbBase.objetosCache);
			assertEquals(1, new Produto().porPrefixo("CACHE").size());
			assertEquals(1, new Produto().porPrefixo("CACHE").size());
			assertEquals(cache + 2, ejbBase.objetosCache);

			segundo.setNome("CACHE 2");
			segundo.grava();
			Produto terceiro = new Produto();
			terceiro.carrega(id);
			assertEquals("CACHE 2", terceiro.getNome());
			assertEquals(oracle + 3, ejbBase.objetosOracle);
		} finally {
			// useCache is static, so it is reset even on failure to keep other tests off the
			// cache.
			ejbBase.useCache = false;
		}
	}
}
