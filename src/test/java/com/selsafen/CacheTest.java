/*
 * Checks three things about CacheControl. A CacheResultSet copied from an H2 SimpleResultSet can
 * be reread any number of times after first(). A key matches only the same statement with the same
 * parameters in the same order. limpaClasse drops only entries stored under that class name.
 */
package com.selsafen;

import static org.junit.Assert.*;

import java.sql.ResultSet;
import java.sql.Types;

import org.h2.tools.SimpleResultSet;
import org.junit.Test;

public class CacheTest {

	@Test
	public void cachedRowsAreReadAgainAfterFirst() throws Exception {
		SimpleResultSet origem = new SimpleResultSet();
		origem.addColumn("NOME", Types.VARCHAR, 10, 0);
		origem.addColumn("ID", Types.BIGINT, 10, 0);
		origem.addRow("A", 1L);
		origem.addRow("B", 2L);

		CacheKey key = new CacheKey("SELECT", new Object[] {"x", Integer.valueOf(1)});
		CacheControl.add(key, new CacheResultSet(origem), "Classe");
		ResultSet rs = (ResultSet) CacheControl.get(new CacheKey("SELECT", new Object[] {"x", Integer.valueOf(1)}));
		for (int vez = 0; vez < 2; vez++) {
			rs.first();
			assertTrue(rs.next());
			// The lower-case label still finds the NOME column.
			assertEquals("A", rs.getString("nome"));
			assertTrue(rs.next());
			assertEquals(2L, rs.getLong("ID"));
			assertFalse(rs.next());
		}
		assertNull(CacheControl.get(new CacheKey("SELECT", new Object[] {Integer.valueOf(1), "x"})));
		assertNull(CacheControl.get(new CacheKey("UPDATE", new Object[] {"x", Integer.valueOf(1)})));

		CacheControl.limpaClasse("Outra");
		assertNotNull(CacheControl.get(key));
		CacheControl.limpaClasse("Classe");
		assertNull(CacheControl.get(key));
	}
}
