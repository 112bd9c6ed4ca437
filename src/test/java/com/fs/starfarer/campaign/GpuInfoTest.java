/*
 * Opens a 320×240 LWJGL display so a GL context exists, loads resources and builds one campaign,
 * whose entry (per the first test) reports the device. The report helper sets GpuInfo's static
 * vendor and VRAM flags directly, clears the campaign's messages, prints the report and returns
 * the message texts. This lets each vendor branch run on whatever GL the machine has.
 */
package com.fs.starfarer.campaign;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;

import com.fs.starfarer.loading.ResourceLoaderState;

/** The GPU report's branches, with the vendor flags set as isKnownVendor would set them. */
public class GpuInfoTest {

	private static CampaignState campaign;

	@BeforeClass
	public static void open() throws Exception {
		Display.setDisplayMode(new DisplayMode(320, 240));
		Display.create();
		new ResourceLoaderState().load();
		campaign = new CampaignState(null, SectorGen.createSector());
	}

	@AfterClass
	public static void close() {
		Display.destroy();
	}

	private static List<String> report(Boolean nvidia, Boolean amd, Boolean intel, boolean reported, boolean dev) {
		GpuInfo.isNvidia = nvidia;
		GpuInfo.isAmd = amd;
		GpuInfo.isIntel = intel;
		GpuInfo.vramReported = reported;
		// Cleared first, so only this report's messages are returned.
		campaign.getMessages().clear();
		GpuInfo.printGraphicsReport(campaign, dev);
		List<String> texts = new ArrayList<String>();
		for (CampaignState.Message m : campaign.getMessages()) texts.add(m.getText());
		return texts;
	}

	@Test
	public void enteringTheCampaignReportsTheDevice() {
		// software GL here: an unknown vendor, reported in dev mode (settings.json's devMode)
		assertEquals(1, campaign.getMessages().size());
		// Exactly one message, and it names an unidentified device.
		assertTrue(campaign.getMessages().get(0).getText().startsWith("Unidentified graphics device detected: "));
	}

	@Test
	public void vendorAndVramBranches() {
		// With the flags unset, the report is empty and isKnownVendor is false on this software
		// GL.
		assertFalse("software GL is no known vendor", report(null, null, null, false, false).size() > 0 || GpuInfo.isKnownVendor());
		// With every vendor flag false and dev mode off, nothing is printed.
		assertTrue(report(false, false, false, false, false).isEmpty());
		// Intel in dev mode prints only the device name; without dev mode it prints nothing.
		List<String> intel = report(false, false, true, true, true);
		assertEquals(1, intel.size());
		assertTrue(intel.get(0).startsWith("Device name: "));
		assertTrue(report(false, false, true, true, false).isEmpty());
		// AMD: the free VRAM reading decides the warning once a reading has been seen
		List<String> amd = report(false, true, false, true, true);
		assertTrue(amd.get(0).startsWith("Device name: "));
		assertTrue(amd.get(1).matches("Free VRAM: \\d+ MB"));
		// Every non-digit is stripped, so "Free VRAM: 512 MB" gives 512.
		int free = Integer.parseInt(amd.get(1).replaceAll("\\D", ""));
		// Both warning lines appear exactly when the free VRAM is under 300 MB, and are both
		// absent otherwise.
		assertEquals(free < 300, amd.contains("Warning: VRAM low, may result in game instability and poor performance!"));
		assertEquals(free < 300, amd.contains("If running with mods, consider disabling some of them"));
	}
}
