/*
 * Writes test files under the folder this class was loaded from, so loaders reading the same
 * relative path find them, and remembers each file so deleteAll can remove them after a test.
 * captureLog attaches a log4j appender to the root logger that writes each message on its own line
 * into a StringWriter, so tests can search what a load logged.
 */
package com.fs.starfarer.loading;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;

/**
 * A test's own game files, written to the test classes folder: it comes first on the classpath,
 * so they join the game's folders and stand in for its files at the same path.
 */
public class GameFiles {

	/**
	 * Static, so it is shared by every test in the run until deleteAll clears it.
	 */
	private static final List<File> written = new ArrayList<File>();

	public static void write(String path, String text) throws Exception {
		// The code source location of this class, which is the test classes folder.
		File root = new File(GameFiles.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		File file = new File(root, path);
		// Creates missing parent folders so nested paths such as data/weapons can be written.
		file.getParentFile().mkdirs();
		// Overwrites a file already at that path.
		Files.writeString(file.toPath(), text);
		written.add(file);
	}

	public static void deleteAll() {
		// Only the files are removed; folders created by write stay, and a failed delete is
		// ignored.
		for (File file : written) file.delete();
		written.clear();
	}

	public static StringWriter captureLog() {
		StringWriter out = new StringWriter();
		// The appender is never removed, so each call leaves one more attached for the rest of the
		// run.
		Logger.getRootLogger().addAppender(new WriterAppender(new PatternLayout("%m%n"), out));
		return out;
	}
}
