/*
 * Builds a fixed-width layout from LayoutConfig and checks positions. Every layout has the same
 * length, and the T999 trailer is 54 characters long.
 */
package com.selsafen.serasa;

import static org.junit.Assert.*;

import org.junit.Test;

public class LayoutConfigTest {

	@Test
	public void layoutHasEveryFieldAtItsWidth() throws Exception {
		LayoutConfig cfg = new LayoutConfig();
		cfg.setValue("H03_NUM_DOC", "150895208");
		cfg.setValue("H04_TIPO_PESSOA", "f");
		cfg.setValue("H07_VLR_CONSUL", "12345678");
		cfg.setValue("H08_CENTRO_CUST", "ação çúmplice");
		String layout = cfg.geraLayout();

		assertEquals("000000150895208", layout.substring(8, 23));
		assertEquals("F", layout.substring(23, 24));
		assertEquals("C     FI", layout.substring(24, 32));
		// From "12345678" only the last six digits are kept.
		assertEquals("345678", layout.substring(32, 38));
		// The text is uppercased, accents are removed, and it is cut to 12 characters.
		assertEquals("ACAO CUMPLIC", layout.substring(38, 50));
		assertEquals("N", layout.substring(50, 51));
		assertEquals(layout.length(), new LayoutConfig().geraLayout().length());
		assertEquals(4 + 6 + 40 + 4, layout.length() - layout.lastIndexOf("T999"));
		// An unknown field gives an empty string.
		assertEquals("", cfg.getValue("NAO_EXISTE"));
	}
}
