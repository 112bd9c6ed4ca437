/*
 * Installs the settings, writes two extra beam files, then runs the loaders in the start's order:
 * projectiles, weapon files, then weapon_data.csv. The tests read the results from the spec cache:
 * the stats each weapon kind derives, a weapon file without a spreadsheet row being dropped, an id
 * used twice keeping the first file's spec, and autofit tags on untagged weapons. The written
 * files stay until the class ends.
 */
package com.fs.starfarer.loading;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.LinkedHashSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.loading.WeaponSpreadsheetLoader.DerivedStats;
import com.fs.starfarer.loading.specs.MissileProjectileSpec;
import com.fs.starfarer.loading.specs.ProjectileWeaponSpec;
import com.fs.starfarer.settings.StarfarerSettings;

/** The weapon files and weapon_data.csv, loaded in the order of the start. */
public class WeaponLoadersTest {

	/**
	 * A minimal beam weapon; %s takes the id.
	 */
	private static final String BEAM = "{\"id\":\"%s\", \"specClass\":\"beam\", \"type\":\"ENERGY\", \"size\":\"SMALL\","
			+ " \"turretSprite\":\"t.png\", \"hardpointSprite\":\"h.png\", \"turretOffsets\":[0,0],"
			+ " \"hardpointOffsets\":[0,0], \"turretAngleOffsets\":[0], \"hardpointAngleOffsets\":[0]}";

	@BeforeClass
	public static void load() throws Exception {
		// The settings are installed before the loaders run.
		Global.setSettings(StarfarerSettings.getInstance());
		// orphan has no row in weapon_data.csv, so the load drops it.
		GameFiles.write("data/weapons/zz_orphan.wpn", String.format(BEAM, "orphan"));
		// Reuses light_gun's id, and the test below expects the game's own projectile spec to
		// survive.
		GameFiles.write("data/weapons/zz_second.wpn", String.format(BEAM, "light_gun"));
		WeaponSpecLoader.loadProjectiles();
		WeaponSpecLoader.loadWeapons();
		WeaponSpreadsheetLoader.loadWeaponData();
	}

	@AfterClass
	public static void clean() {
		GameFiles.deleteAll();
	}

	private static DerivedStats stats(String id) {
		return (DerivedStats) SpecCache.getWeaponSpec(id).getDerivedStats();
	}

	@Test
	public void derivedStatsOfEachWeaponKind() {
		// two linked barrels of 20 every 0.5 s, 10 flux a barrel
		DerivedStats gun = stats("light_gun");
		// 2 barrels of 20 every 0.5 s give 80 damage a second; 10 flux per 20 damage gives 0.5; a
		// weapon that does not fire in bursts reports -1 burst damage; 80 times 30 s gives 2400.
		assertEquals(80, gun.dps, 0.01);
		assertEquals(80, gun.sustainedDps, 0.01);
		assertEquals(0.5, gun.fluxPerDam, 0.001);
		assertEquals(-1, gun.burstDamage, 0);
		assertEquals(2400, gun.damageOver30Sec, 0.1);

		// bursts of 3 x 50 (25 emp), 0.1 s apart, 1 s between bursts
		DerivedStats pulse = stats("pulse_gun");
		// One burst of 150 takes 0.2 s of gaps plus 1 s, so 1.2 s: 150 / 1.2 = 125 dps, 75 emp /
		// 1.2 = 62.5, and 3 shots / 1.2 s = 2.5.
		assertEquals(125, pulse.dps, 0.01);
		assertEquals(62.5, pulse.emp, 0.01);
		assertEquals(150, pulse.burstDamage, 0.01);
		assertEquals(0.8, pulse.fluxPerDam, 0.001);
		assertEquals(2.5, pulse.rof, 0.001);

		// 100/s for 1 s, 0.5 s charge up and down at a third, 1 s cooldown
		DerivedStats beam = stats("beam_laser");
		// 100 for 1 s, plus 2 × 0.5 s at a third of 100, gives 133.3 a cycle; the cycle lasts 0.5
		// + 1 + 0.5 + 1 = 3 s, so 44.43 dps.
		assertEquals(133.3, beam.burstDamage, 0.01);
		assertEquals(44.43, beam.dps, 0.01);
		assertEquals(120 / 133.3, beam.fluxPerDam, 0.001);
		assertEquals(13.33, beam.emp, 0.01);

		// 4 missiles of 250 every 2 s, one back every 4 s
		DerivedStats missile = stats("missile_rack");
		// 250 every 2 s gives 125 dps; with one missile back every 4 s, sustained fire is 250 / 4
		// = 62.5; the 30-second figure equals the four missiles' 250 each.
		assertEquals(125, missile.dps, 0.01);
		assertEquals(62.5, missile.sustainedDps, 0.01);
		assertEquals(1000, missile.damageOver30Sec, 0.1);
		// The missile's damage comes from its explosion spec, at 250.
		MissileProjectileSpec proj = (MissileProjectileSpec) ((ProjectileWeaponSpec) SpecCache.getWeaponSpec("missile_rack")).getProjectileSpec();
		assertEquals(250, proj.getExplosionSpec().getMaxDamage(), 0);
	}

	@Test
	public void aWeaponWithoutARowIsDroppedAndTheFirstFileWins() {
		assertNull(SpecCache.getWeaponSpec("orphan"));
		assertTrue(SpecCache.getWeaponSpec("light_gun") instanceof ProjectileWeaponSpec);
		// Six spec ids in all, with the orphan dropped.
		assertEquals(6, SpecCache.getAllSpecIds().size());
	}

	@Test
	public void untaggedWeaponsGetAutofitTags() {
		// Each untagged weapon gets tags the loader derives; set equality ignores order.
		assertEquals(new LinkedHashSet<String>(Arrays.asList("kinetic5")), SpecCache.getWeaponSpec("light_gun").getTags());
		assertEquals(new LinkedHashSet<String>(Arrays.asList("pd6")), SpecCache.getWeaponSpec("pulse_gun").getTags());
		assertEquals(new LinkedHashSet<String>(Arrays.asList("beam10")), SpecCache.getWeaponSpec("beam_laser").getTags());
		assertEquals(new LinkedHashSet<String>(Arrays.asList("missile5", "lr")), SpecCache.getWeaponSpec("missile_rack").getTags());
	}
}
