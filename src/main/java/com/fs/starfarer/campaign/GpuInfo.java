/*
 * Queries OpenGL for the GPU vendor, name and memory and posts a report to the campaign's message
 * list, with more detail in dev mode. isKnownVendor caches the three vendor flags in static fields
 * on first use; printGraphicsReport calls it first, and getFreeVram unboxes the flags, so it needs
 * them set. All queries need a current OpenGL context.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.launcher.ModManager;

import java.awt.Color;
import java.util.Locale;

import org.lwjgl.opengl.ATIMeminfo;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.NVXGpuMemoryInfo;

public class GpuInfo {
	
	/*
	 * Helper methods for gathering information about the GPU.
	 */
	
	protected static Boolean isNvidia = null; // indicates if GPU vendor string identifies as Nvidia
	protected static Boolean isAmd = null; // indicates if GPU vendor string identifies as AMD
	protected static Boolean isIntel = null; // indicates if GPU vendor string identifies as Intel
	
	/**
	 * Stays true once any free-VRAM reading above zero is seen, enabling the low-VRAM warning.
	 */
	protected static boolean vramReported = false;
	
	public static void printGraphicsReport(CampaignState campaign, boolean dev) {
		Color c = Misc.getNegativeHighlightColor();
		String nameString = GL11.glGetString(GL11.GL_RENDERER);
		
		// Unknown vendors get at most the dev message and no memory queries.
		if (!isKnownVendor()) {
			if (dev) campaign.addMessage("Unidentified graphics device detected: " + nameString, c);
			return;
		}
		
		if (!dev) {
			// Outside dev mode the name keeps only the text before the first '/' and loses series
			// and trademark markers, e.g. "Model X (TM) Series/PCIe" becomes "Model X".
			nameString = nameString.split("/")[0];
			
			nameString = nameString.replace(" Series", "").replace(" series", "");
			nameString = nameString.replace(" (TM)", "").replace(" (tm)", "");
			nameString = nameString.replace("(TM)", "").replace("(tm)", "");
			nameString = nameString.replace(" OpenGL Engine", "");
			
			nameString = nameString.replace("(R)", "").replace("(r)", "");
		}
		
		if (dev) {
			campaign.addMessage("Device name: " + nameString);
		}
			
		// Converts kilobytes to megabytes, e.g. 2097152 KB gives 2048 MB.
		float freeRAM = getFreeVram() / 1024f;
		String freeRAMstring = String.format("%.0f", freeRAM);
		if (freeRAM > 0) vramReported = true;
			
		// Below 300 MB warns only after some reading was reported, so vendors that return 0 never
		// warn.
		boolean RAMlow = freeRAM < 300 && vramReported;
					
		if (isNvidia) {
			String dedString = String.format("%.0f", getDedicatedVram() / 1024f); 
			String maxString = String.format("%.0f", getMaxVram() / 1024f); 
			
			if (dev) {
				campaign.addMessage("Dedicated VRAM: " + dedString + " MB");
				campaign.addMessage("Maximum VRAM: " + maxString + " MB");
			}
		} else if (isAmd) {
			
		}
		
		// Intel devices skip the free-VRAM line and the low-VRAM warning.
		if (isIntel) {
			if (dev) {
				System.out.println("VRAM information not available for Intel graphics devices");
			}
			
		} else {
			if (dev) {
				campaign.addMessage("Free VRAM: " + freeRAMstring + " MB");
			}
			if (RAMlow) {
				campaign.addMessage("Warning: VRAM low, may result in game instability and poor performance!", c);
				ModManager.getInstance().isModEnabled("shaderLib");
				campaign.addMessage("If running with mods, consider disabling some of them", c);
			}
		}
		
		if (dev) {
			printVendorAndDriver();
		}
	}
	
	
	
	public static boolean isKnownVendor() {
		// Flags are computed once; a null vendor string sets all three false, so the vendor counts
		// as unknown.
		if (isNvidia == null || isAmd == null || isIntel == null) {
			String vendorString = getVendorString();
			if (vendorString != null) {
				String lower = vendorString.toLowerCase(Locale.ROOT);
				// The lowercase check also matches other casings of the vendor prefixes, e.g.
				// "Intel" in any case sets isIntel.
				isNvidia = vendorString.startsWith("NVIDIA") || lower.startsWith("nvidia");
				isAmd = vendorString.startsWith("ATI") || lower.startsWith("ati");
				isAmd |= vendorString.startsWith("AMD") || lower.startsWith("amd");
				isIntel = vendorString.startsWith("Intel") || lower.startsWith("intel");
				
			} else {
				isNvidia = false;
				isAmd = false;
				isIntel = false;
			}
		}
		return isNvidia || isAmd || isIntel;
	}
	
	public static String getVendorString() {
		return GL11.glGetString(GL11.GL_VENDOR);
	}
	
	public static void printVendorAndDriver() {
		System.out.println("Vendor: " + getVendorString());
		System.out.println("Driver version: " + GL11.glGetString(GL11.GL_VERSION));
	}
	
	/** Total available GPU memory in kilobytes, as reported by NVX_gpu_memory_info. */
	public static int getMaxVram() {
		return GL11.glGetInteger(NVXGpuMemoryInfo.GL_GPU_MEMORY_INFO_TOTAL_AVAILABLE_MEMORY_NVX);
	}
	
	/** Dedicated video memory in kilobytes, as reported by NVX_gpu_memory_info. */
	public static int getDedicatedVram() {
		return GL11.glGetInteger(NVXGpuMemoryInfo.GL_GPU_MEMORY_INFO_DEDICATED_VIDMEM_NVX);
	}
	
	public static int getFreeVram() {
		if (isNvidia) { // NVidia: currently available video memory
			// NVX_gpu_memory_info
			return GL11.glGetInteger(NVXGpuMemoryInfo.GL_GPU_MEMORY_INFO_CURRENT_AVAILABLE_VIDMEM_NVX);	
			
		} else if (isAmd) { // AMD: free texture memory
			// ATI_meminfo
			return GL11.glGetInteger(ATIMeminfo.GL_TEXTURE_FREE_MEMORY_ATI);
		}
		// Vendors other than these two report 0, which printGraphicsReport treats as no reading.
		return 0;
	}
}
