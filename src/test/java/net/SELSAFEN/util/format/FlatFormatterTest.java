/*
 * Tests FlatFormatConfiguration and FlatFormatter on the fixed-width layout in flat.xml, which is
 * loaded fresh before each test. The layout has EventType (3 characters), Name (10), EventStatus
 * (3) and TaxId (8), placed one after another in a 24-character record. The config gives each
 * field's position and type, and the formatter reads and writes a single data string by those
 * positions. The first test also reads the same file through XMLConfigFile to check its element
 * lookup and node iteration.
 */
package net.SELSAFEN.util.format;

import static org.junit.Assert.*;

import net.SELSAFEN.util.config.XMLConfigFile;
import net.SELSAFEN.util.config.XMLConfigNodeIterator;

import org.junit.Before;
import org.junit.Test;

public class FlatFormatterTest {

	private FlatFormatConfiguration config;
	private FlatFormatter format;

	@Before
	public void carrega() throws Exception {
		config = new FlatFormatConfiguration();
		config.load("src/test/resources/flat.xml");
		format = new FlatFormatter(config);
	}

	@Test
	public void configurationGivesPositionsInDocumentOrder() throws Exception {
		assertEquals(4, config.getNumFields());
		assertEquals(24, config.getLength());
		// TaxId starts at 16 = 3 + 10 + 3, because each field begins where the one before it ends.
		assertEquals(16, config.getFieldInfo("TaxId").start);
		// Indices start at 0 and sequences at 1: index 1 is Name, with sequence 2.
		assertEquals(2, config.getFieldInfo(1).sequence);
		assertEquals('N', config.getFieldInfo("EventStatus").type);
		config.load("src/test/resources/flat.xml");
		// Loading the same file a second time must leave the length at 24 instead of adding the
		// fields again.
		assertEquals(24, config.getLength());
		format.setBlankData();
		assertEquals(24, format.getData().length());

		XMLConfigFile file = new XMLConfigFile();
		file.load("src/test/resources/flat.xml");
		assertEquals("EventType", file.getElementValue("/record/FlatFormatLayout/field/name"));
		assertNull(file.getElementValue("/record/nada"));
		XMLConfigNodeIterator it = file.selectIterator("/*/FlatFormatLayout/field");
		assertEquals("EventType", it.nextNode().getElementValue("name"));
		assertEquals("Name", it.nextNode().getElementValue("name"));
		// previousNode steps back from Name to EventType.
		assertEquals("EventType", it.previousNode().getElementValue("name"));
	}

	@Test(expected = Exception.class)
	public void missingFileIsReported() throws Exception {
		new FlatFormatConfiguration().load("src/test/resources/nada.xml");
	}

	@Test
	public void shortDataIsPaddedToTheRecordLength() {
		// "042ABC" is blank-padded to 24 characters. EventType comes back as "42" without its
		// leading zero, Name as "ABC", and the all-blank TaxId as null.
		format.setData("042ABC");
		assertEquals(24, format.getData().length());
		assertEquals("ABC", format.getUnformattedField("Name"));
		assertEquals("42", format.getUnformattedField(0));
		assertNull(format.getUnformattedField("TaxId"));

		// The 28-character input is cut to 24, giving EventStatus "-02" at 13 to 15 and TaxId "AAA
		// BBB1" at 16 to 23; "2345" is dropped.
		format.setData("150ABCDEFGHIJ-02AAA BBB12345");
		assertEquals(24, format.getData().length());
		assertEquals("-02", format.getField("EventStatus"));
		assertEquals("AAA BBB1", format.getField("TaxId"));
	}

	@Test
	public void rangeKeepsLaterFieldsInPlace() {
		// The range from Name to EventStatus covers offsets 3 to 15, which is 13 characters. "ABC"
		// is blank-padded to fill it, and TaxId stays at 16.
		format.setDataFromTo("ABC", "Name", "EventStatus");
		assertEquals(24, format.getData().length());
		assertEquals("ABC          ", format.getDataFromTo("Name", "EventStatus"));
		format.setField("TaxId", "X1");
		assertEquals("X1      ", format.getField(3));

		// The 16-character input is cut to the 13 characters of the range, so nothing spills into
		// TaxId, which stays blank.
		format.setDataFromTo("ABCDEFGHIJKLMNOP", "Name", "EventStatus");
		assertEquals("ABCDEFGHIJKLM", format.getDataFromTo("Name", "EventStatus"));
		assertEquals("        ", format.getField("TaxId"));
	}

	@Test
	public void fieldsAreFormattedByType() {
		format.setBlankData();
		format.setField("EventStatus", "7");
		format.setField(1, "MARK");
		format.setField("Name", "");
		format.setFieldDefaultValue("EventType");
		format.setFieldDefaultValue(3);
		// The numeric "7" is zero-filled to "007" and the empty Name becomes 10 blanks. The
		// defaults come from flat.xml: "150" for EventType and "ISENTO" for TaxId.
		assertEquals("150MARK      007ISENTO  ", format.getData());
		format.setField("EventStatus", "000");
		assertEquals("0", format.getUnformattedField("EventStatus"));
		format.setField("EventType", "123456");
		// "123456" is longer than the 3-character EventType, and only the rightmost digits, "456",
		// are kept.
		assertEquals("456", format.getField("EventType"));

		// Type 'Z' is not formatted: a value shorter than the width gives null, and one of exactly
		// the width comes back unchanged.
		assertNull(FlatFormatter.formatValue("AB", 'Z', 5));
		assertEquals("AB", FlatFormatter.formatValue("AB", 'Z', 2));
		assertEquals("   ", FlatFormatter.getBlankBuffer(3));
	}
}
