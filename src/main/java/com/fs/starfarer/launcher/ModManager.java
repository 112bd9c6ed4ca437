/*
 * Finds mods as folders holding a mod_info.json and keeps the enabled ids as one comma-separated
 * SettingsStore entry. Nothing is cached: every call rereads the disk or the stored list, so
 * changes made elsewhere are seen at once.
 */
package com.fs.starfarer.launcher;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * The mods found under mods/ (a folder each, holding mod_info.json with id and name), and the
 * choice of which are enabled, kept in the settings store.
 */
public class ModManager {

	public static class ModSpec {
		private final String id;
		private final String name;
		public ModSpec(String id, String name) {
			this.id = id;
			this.name = name;
		}
		public String getId() {
			return id;
		}
		public String getName() {
			return name;
		}
	}

	private static ModManager instance;

	/**
	 * Relative to the working directory; setModsDir changes it for later scans.
	 */
	private File modsDir = new File("mods");

	public static synchronized ModManager getInstance() {
		if (instance == null) instance = new ModManager();
		return instance;
	}

	public void setModsDir(File modsDir) {
		this.modsDir = modsDir;
	}

	public List<ModSpec> getAvailableMods() {
		List<ModSpec> result = new ArrayList<ModSpec>();
		// listFiles gives null for a missing or unreadable folder, which yields an empty list
		// instead of an error.
		File [] dirs = modsDir.listFiles(File::isDirectory);
		if (dirs == null) return result;
		// Sorts by path, so mods come in folder-name order, not mod-name order.
		Arrays.sort(dirs);
		for (File dir : dirs) {
			File info = new File(dir, "mod_info.json");
			if (!info.isFile()) continue;
			try {
				JSONObject json = new JSONObject(new String(Files.readAllBytes(info.toPath()), "UTF-8"));
				// The name falls back to the id; a file without an id throws and is caught below.
				result.add(new ModSpec(json.getString("id"), json.optString("name", json.getString("id"))));
			} catch (IOException | RuntimeException e) {
				// A broken mod is logged and left out, so one bad file never hides the others.
				org.apache.log4j.Logger.getLogger(ModManager.class).warn("Skipping mod in " + dir + ": " + e.getMessage());
			}
		}
		return result;
	}

	private Set<String> getEnabledIds() {
		// LinkedHashSet keeps the stored order and drops repeats, so enabling an id twice stores
		// it once.
		Set<String> ids = new LinkedHashSet<String>();
		String stored = SettingsStore.getInstance().getString("enabledMods");
		if (stored == null || stored.isEmpty()) return ids;
		ids.addAll(Arrays.asList(stored.split(",")));
		return ids;
	}

	public boolean isModEnabled(String id) {
		return getEnabledIds().contains(id);
	}

	public void setModEnabled(String id, boolean enabled) {
		Set<String> ids = getEnabledIds();
		if (enabled) ids.add(id);
		else ids.remove(id);
		// Writes the whole list back, and SettingsStore flushes at once; disabling the last mod
		// stores an empty string, which getEnabledIds reads as none.
		SettingsStore.getInstance().setString("enabledMods", String.join(",", ids));
	}
}
