/*
 * Writes small CSV tables through GameFiles and checks how loadCsv parses quoted and multi-line
 * cells and blank rows, and that a missing required column or value stops the load with an
 * exception naming it.
 */
package com.fs.starfarer.loading;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.After;
import org.junit.Test;

public class LoadingUtilsTest {

	@After
	public void clean() {
		GameFiles.deleteAll();
	}

	@Test
	public void csvCellsMayBeQuotedSpanLinesAndHoldDoubledQuotes() throws Exception {
		// Mixes CRLF and LF line endings, a quoted comma, doubled quotes and a line break inside
		// quotes, a blank line and a row of empty cells, and ends with a row holding only its id.
		GameFiles.write("data/test/table.csv", "id,text,n\r\na,\"one, two\",1\r\nb,\"say \"\"hi\"\"\nthen go\"\n\n,,\nc\n");
		JSONArray rows = LoadingUtils.loadCsv(Arrays.asList("id"), "data/test/table.csv", true, false);
		// The blank line and the row of empty cells give no rows, which leaves a, b and c.
		assertEquals(3, rows.length());
		assertEquals("one, two", rows.getJSONObject(0).getString("text"));
		assertEquals("1", rows.getJSONObject(0).getString("n"));
		assertEquals("say \"hi\"\nthen go", rows.getJSONObject(1).getString("text"));
		// Cells missing from a row come back as empty strings.
		assertEquals("", rows.getJSONObject(1).getString("n"));
		assertEquals("c", rows.getJSONObject(2).getString("id"));
		assertEquals("", rows.getJSONObject(2).getString("text"));
	}

	@Test
	public void aMissingRequiredColumnOrValueStopsTheLoad() throws Exception {
		GameFiles.write("data/test/table.csv", "id,text\na,x\n,y\n");
		try {
			// The header has no name column, and the message names it in brackets.
			LoadingUtils.loadCsv("name", "data/test/table.csv");
			fail();
		} catch (JSONException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("[name]"));
		}
		try {
			// The second data row has an empty id, and the message names it as Row 2.
			LoadingUtils.loadCsv(Arrays.asList("id"), "data/test/table.csv", true, true);
			fail();
		} catch (JSONException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Row 2"));
		}
	}
}
