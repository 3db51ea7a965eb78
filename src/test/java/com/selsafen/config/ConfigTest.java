/*
 * Reads configuration in two ways. ConfigManager takes slash paths in which a "name.id" step picks
 * the element with that id. GvtConfigManager takes absolute paths and returns values, lists, ids,
 * child names and sections. The last test loads a file by path, reloads it, and then tries a
 * broken reload.
 */
package com.selsafen.config;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ConfigTest {

	@Test
	public void configManagerReadsTheIdForm() throws Exception {
		ConfigManager cfg = ConfigManager.getInstance();
		assertEquals("2", cfg.getString("gvt/oracle.tbs/max"));
		// The leading slash is optional.
		assertEquals("sim", cfg.getString("/gvt/oracle.portal/default"));
		assertEquals("5101", cfg.getString("gvt/gis/port"));
		// An unknown id gives null, not an exception.
		assertNull(cfg.getString("gvt/oracle.nada/url"));
		assertEquals(Arrays.asList("portal", "siebel", "tbs"), cfg.getVector("gvt/oracle"));
	}

	@Test
	public void sectionsListsAndChildren() throws Exception {
		GvtConfigManager cfg = GvtConfigManager.getInstance();
		assertEquals(3, cfg.getList("/gvt/oracle/url").size());
		assertEquals(Arrays.asList("portal", "siebel", "tbs"), cfg.getIdList("/gvt/oracle"));
		List filhos = cfg.getChildList("/gvt/serasa");
		assertTrue(filhos.contains("layout") && filhos.contains("sales_approval"));
		assertTrue(cfg.getChildList("/gvt/nada").isEmpty());
		GvtConfigSection serasa = cfg.getSection("/gvt/serasa");
		assertEquals("5300", serasa.getValue("sales_approval/port"));
		List oracle = cfg.getSectionList("/gvt/oracle");
		// Sections come in document order, so index 1 is the second oracle element.
		assertEquals("siebel", ((GvtConfigSection) oracle.get(1)).getValue("@id"));
	}

	@Test
	public void fileGivenByNameIsReadAndReloaded() throws Exception {
		File f = File.createTempFile("gvt", ".xml");
		f.deleteOnExit();
		escreve(f, "<gvt><a>1</a></gvt>");
		GvtConfigManager cfg = new GvtConfigManager(f.getPath());
		assertEquals("1", cfg.getValue("/gvt/a"));
		escreve(f, "<gvt><a>2</a></gvt>");
		cfg.reload();
		assertEquals("2", cfg.getValue("/gvt/a"));
		// Truncated XML: reload throws GvtException and the values from the last good load stay
		// readable.
		escreve(f, "<gvt><a>");
		try {
			cfg.reload();
			fail();
		} catch (com.selsafen.GvtException e) {
			assertEquals("2", cfg.getValue("/gvt/a"));
		}
	}

	private static void escreve(File f, String s) throws Exception {
		FileWriter w = new FileWriter(f);
		w.write(s);
		w.close();
	}
}
