/*
 * Keeps a static stack of open sections, each holding its name and start time, plus a running
 * total of nanoseconds per name. end pops the newest open section and adds its elapsed time to
 * that name's total. Sections therefore close in reverse order of opening, and an inner section's
 * time also counts in the outer one. The totals keep the order in which names first ended and are
 * never cleared.
 */
package com.fs.profiler;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Times named sections of a frame; begin and end calls nest.
 */
public class Profiler {

	private static final Deque<Object[]> open = new ArrayDeque<Object[]>();
	private static final Map<String, Long> totals = new LinkedHashMap<String, Long>();

	public static synchronized void begin(String name) {
		open.push(new Object[] {name, System.nanoTime()});
	}

	public static synchronized void end() {
		// Needs a matching begin: ArrayDeque.pop throws NoSuchElementException on an empty stack.
		Object [] section = open.pop();
		// Adds to earlier runs: 3 ms and then 2 ms under one name total 5 ms.
		totals.merge((String) section[0], System.nanoTime() - (Long) section[1], Long::sum);
	}

	/** Same as begin. */
	public static void beginSection(String name) {
		begin(name);
	}

	/** Same as end. */
	public static void endSection() {
		end();
	}

	/** Same as begin. */
	public static void start(String name) {
		begin(name);
	}

	/** Same as end. */
	public static void stop() {
		end();
	}

	/** Nanoseconds spent in the section so far. */
	public static synchronized long getTotal(String name) {
		return totals.getOrDefault(name, 0L);
	}
}
