/*
 * Reads game files by classpath path through the class loader, so files in jars and in plain
 * folders are read the same way. openStream underlies loadText, loadJSON and the CSV loaders.
 * listFiles merges a folder's files from every classpath root. parseCsv splits text into rows of
 * cells, and loadCsv turns each row into a JSON object keyed by the trimmed header.
 */
package com.fs.starfarer.loading;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the game files (data/, graphics/, sounds/, ...) from the classpath.
 */
public class LoadingUtils {

	public static InputStream openStream(java.lang.String path) throws IOException {
		// Class loader paths have no leading slash, as in data/config/x.json; a missing file gives
		// null, which becomes an IOException naming the path.
		InputStream in = LoadingUtils.class.getClassLoader().getResourceAsStream(path);
		if (in == null) throw new IOException("File not found: " + path);
		return in;
	}

	public static java.lang.String loadText(java.lang.String path) throws IOException {
		try (InputStream in = openStream(path)) {
			return new java.lang.String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public static JSONObject loadJSON(java.lang.String path) throws IOException, JSONException {
		try {
			return new JSONObject(loadText(path));
		} catch (JSONException e) {
			// Rethrows with the path in the message, so a syntax error says which file it is in.
			throw new JSONException("Error reading " + path + ": " + e.getMessage());
		}
	}

	/**
	 * The paths of the files in a folder of game files whose names end with ext, in name order.
	 */
	public static java.lang.String [] listFiles(java.lang.String dir, java.lang.String ext) throws IOException {
		// With the slash, the prefix test below matches only this folder; data/hulls would
		// otherwise also match data/hulls2/.
		if (!dir.endsWith("/")) dir = dir + "/";
		List<java.lang.String> result = new ArrayList<java.lang.String>();
		// Each classpath root holding the folder gives its own URL, so files from several jars or
		// folders end up in one list.
		Enumeration<URL> urls = LoadingUtils.class.getClassLoader().getResources(dir);
		while (urls.hasMoreElements()) {
			URL url = urls.nextElement();
			if ("jar".equals(url.getProtocol())) {
				JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
				for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
					java.lang.String name = e.nextElement().getName();
					// Keeps only direct children, with no further slash after the prefix, and
					// skips a name an earlier root already gave.
					if (name.startsWith(dir) && name.indexOf('/', dir.length()) < 0 && name.endsWith(ext)
							&& !result.contains(name)) result.add(name);
				}
			} else {
				try {
					// list gives null when the URL is not a readable directory, and that root is
					// skipped; the names are bare, so the prefix is added back.
					java.lang.String [] names = new File(url.toURI()).list();
					if (names == null) continue;
					for (java.lang.String name : names) {
						if (name.endsWith(ext) && !result.contains(dir + name)) result.add(dir + name);
					}
				} catch (URISyntaxException e) {
					throw new IOException(e);
				}
			}
		}
		// Sorting after the merge gives name order across all roots.
		Collections.sort(result);
		return result.toArray(new java.lang.String[0]);
	}

	public static JSONArray loadCsv(java.lang.String requiredColumn, java.lang.String path) throws IOException, JSONException {
		return loadCsv(Collections.singletonList(requiredColumn), path, true, false);
	}

	/**
	 * A CSV file with a header row, as one JSON object per row that has every column of the
	 * header ("" for an empty or missing cell). A quoted cell may hold commas and line breaks, and
	 * "" in it stands for one quote. A required column missing from the header stops the load;
	 * with requireValues, so does a row with an empty required cell. Blank rows are left out with
	 * skipBlankRows.
	 */
	public static JSONArray loadCsv(List<java.lang.String> requiredColumns, java.lang.String path, boolean skipBlankRows,
			boolean requireValues) throws IOException, JSONException {
		List<List<java.lang.String>> rows = parseCsv(loadText(path));
		JSONArray result = new JSONArray();
		// An empty file has no rows at all, not even a header, and is an error.
		if (rows.isEmpty()) throw new JSONException("No header row in [" + path + "]");
		List<java.lang.String> header = new ArrayList<java.lang.String>();
		for (java.lang.String name : rows.get(0)) header.add(name.trim());
		for (java.lang.String column : requiredColumns) {
			if (!header.contains(column)) throw new JSONException("Required column [" + column + "] not found in [" + path + "]");
		}
		for (int i = 1; i < rows.size(); i++) {
			List<java.lang.String> cells = rows.get(i);
			// A row whose cells are all empty or whitespace, such as a line of only commas, counts
			// as blank.
			if (skipBlankRows && java.lang.String.join("", cells).trim().isEmpty()) continue;
			JSONObject row = new JSONObject();
			for (int j = 0; j < header.size(); j++) {
				// Cells beyond the header are dropped and missing ones become ""; cell text keeps
				// its spaces, and only header names are trimmed.
				row.put(header.get(j), j < cells.size() ? cells.get(j) : "");
			}
			for (java.lang.String column : requiredColumns) {
				if (requireValues && row.getString(column).isEmpty()) {
					// i counts the header as row 0, so the first data row is reported as row 1.
					throw new JSONException("Row " + i + " of [" + path + "] has no value for required column [" + column + "]");
				}
			}
			result.put(row);
		}
		return result;
	}

	private static List<List<java.lang.String>> parseCsv(java.lang.String text) {
		List<List<java.lang.String>> rows = new ArrayList<List<java.lang.String>>();
		List<java.lang.String> row = new ArrayList<java.lang.String>();
		StringBuilder cell = new StringBuilder();
		boolean quoted = false;
		// Reads one character at a time; quoted tells whether the cell is inside quotes, where
		// commas, newlines and carriage returns are kept as text.
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (quoted) {
				if (c != '"') {
					cell.append(c);
				} else if (i + 1 < text.length() && text.charAt(i + 1) == '"') {
					// Inside quotes, "" is one literal quote, and i++ skips the second one.
					cell.append('"');
					i++;
				} else {
					quoted = false;
				}
			} else if (c == '"') {
				// A quote opens quoting even mid-cell, so a"b,c"d reads as the single cell ab,cd.
				quoted = true;
			} else if (c == ',' || c == '\n') {
				row.add(cell.toString());
				cell.setLength(0);
				if (c == '\n') {
					rows.add(row);
					row = new ArrayList<java.lang.String>();
				}
			} else if (c != '\r') {
				// Reached only for a character other than a carriage return, so outside quotes CR
				// is dropped and CRLF files split like LF files.
				cell.append(c);
			}
		}
		// Keeps a last line that has no newline; after a trailing newline both row and cell are
		// empty, so no extra row is added.
		if (cell.length() > 0 || !row.isEmpty()) {
			row.add(cell.toString());
			rows.add(row);
		}
		return rows;
	}
}
