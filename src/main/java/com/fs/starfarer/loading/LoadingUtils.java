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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the game files (data/, graphics/, sounds/, ...) from the classpath.
 */
public class LoadingUtils {

	public static InputStream openStream(java.lang.String path) throws IOException {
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
			throw new JSONException("Error reading " + path + ": " + e.getMessage());
		}
	}

	/**
	 * The paths of the files in a folder of game files whose names end with ext, in name order.
	 */
	public static List<java.lang.String> listFiles(java.lang.String dir, java.lang.String ext) throws IOException {
		if (!dir.endsWith("/")) dir = dir + "/";
		List<java.lang.String> result = new ArrayList<java.lang.String>();
		Enumeration<URL> urls = LoadingUtils.class.getClassLoader().getResources(dir);
		while (urls.hasMoreElements()) {
			URL url = urls.nextElement();
			if ("jar".equals(url.getProtocol())) {
				JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
				for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
					java.lang.String name = e.nextElement().getName();
					if (name.startsWith(dir) && name.indexOf('/', dir.length()) < 0 && name.endsWith(ext)
							&& !result.contains(name)) result.add(name);
				}
			} else {
				try {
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
		Collections.sort(result);
		return result;
	}
}
