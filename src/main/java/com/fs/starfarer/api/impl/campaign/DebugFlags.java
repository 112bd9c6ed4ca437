/*
 * Mutable static debug switches; set one at runtime to turn on extra logging.
 */
package com.fs.starfarer.api.impl.campaign;

public class DebugFlags {
	/** Logs each step of matching rules against memory. */
	public static boolean PRINT_RULES_DEBUG_INFO = false;
}
