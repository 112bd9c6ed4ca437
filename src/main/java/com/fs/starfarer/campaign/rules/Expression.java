/*
 * Parses one rule line once and then evaluates it as a condition or runs it as a script step
 * against a map of named memories. The constructor picks one of three forms: an operator
 * expression, a lone variable, or a command. isTrueFor and execute then branch on which fields are
 * set. resolve and valueOf turn tokens into memory lookups or literal values, and toNumber lets
 * comparisons treat numeric strings and numbers alike. Commands are looked up by class name under
 * COMMAND_PACKAGE, and a new instance is created on every evaluation.
 */
package com.fs.starfarer.campaign.rules;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.rules.CommandPlugin;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.loading.scripts.ScriptStore;

/**
 * A line of a rule's conditions or script: "$var op value" (a comparison or an assignment), a lone
 * "$var" (it holds when the value is set and not false), or a command "Name param...".
 * "$name.var" reads memory "name" of the memory map when there is one, and "$var" the local one.
 */
public class Expression {

	public static final java.lang.String LOCAL = "local";
	public static final java.lang.String COMMAND_PACKAGE = "com.fs.starfarer.api.impl.campaign.rulecmd.";

	private final java.lang.String string;
	private Misc.Token first;
	private Operator operator;
	private Misc.Token second;
	private java.lang.String commandClass;
	private List<Misc.Token> commandParams;

	public Expression(java.lang.String string) {
		this.string = string;
		// Splitting on runs of whitespace means extra spaces between words do not change the
		// parse.
		java.lang.String [] words = string.trim().split("\\s+");
		if (words.length >= 3 && Operator.get(words[1]) != null) {
			first = new Misc.Token(words[0]);
			operator = Operator.get(words[1]);
			// The right side is the whole rest of the line, so "$a = some text" keeps its inner
			// spaces, while the left side and operator stay single words.
			second = new Misc.Token(string.trim().split("\\s+", 3)[2]);
		} else if (words.length == 1 && words[0].startsWith("$")) {
			first = new Misc.Token(words[0]);
		} else {
			// Anything that is not an operator expression or a single "$" word is a command, so
			// its first word becomes a class name under COMMAND_PACKAGE.
			commandClass = COMMAND_PACKAGE + words[0];
			commandParams = new ArrayList<Misc.Token>();
			for (int i = 1; i < words.length; i++) commandParams.add(new Misc.Token(words[i]));
		}
	}

	public boolean isTrueFor(java.lang.String ruleId, InteractionDialogAPI dialog, Map<java.lang.String, MemoryAPI> memoryMap) {
		if (commandClass != null) {
			// A command used as a condition holds exactly when its execute returns true.
			return ((CommandPlugin) ScriptStore.newInstance(commandClass)).execute(ruleId, dialog, commandParams, memoryMap);
		}
		Object a = valueOf(first, memoryMap);
		// A lone variable holds when it resolves to a value that is not Boolean.FALSE.
		if (operator == null) return a != null && !Boolean.FALSE.equals(a);
		Object b = valueOf(second, memoryMap);
		Double x = toNumber(a);
		Double y = toNumber(b);
		// When both sides parse as numbers, "5" and 5.0 count as equal; otherwise the sides are
		// compared as text.
		boolean same = (x != null && y != null) ? x.doubleValue() == y.doubleValue() : java.lang.String.valueOf(a).equals(java.lang.String.valueOf(b));
		switch (operator) {
		case EQUAL: return same;
		case NOT_EQUAL: return !same;
		default: break;
		}
		// Ordering operators need two numbers; any other pair fails. An assignment used as a
		// condition reaches the default below and never holds.
		if (x == null || y == null) return false;
		switch (operator) {
		case LESS: return x < y;
		case LESS_OR_EQUAL: return x <= y;
		case GREATER: return x > y;
		case GREATER_OR_EQUAL: return x >= y;
		default: return false;
		}
	}

	/** Runs a script line: an assignment sets its value in the memory it names, a command runs. */
	public void execute(java.lang.String ruleId, InteractionDialogAPI dialog, Map<java.lang.String, MemoryAPI> memoryMap) {
		if (commandClass != null) {
			((CommandPlugin) ScriptStore.newInstance(commandClass)).execute(ruleId, dialog, commandParams, memoryMap);
			return;
		}
		// Comparisons and lone variables in a script do nothing; only "=" writes.
		if (operator != Operator.ASSIGNMENT) return;
		java.lang.String [] ref = resolve(first.string, memoryMap);
		MemoryAPI m = memoryMap.get(ref[0]);
		if (m != null) m.set(ref[1], valueOf(second, memoryMap));
	}

	/**
	 * The memory a variable names and its key there: "$name.key" is "$key" in the memory called
	 * name when there is one; any other variable is itself in the local memory.
	 */
	private static java.lang.String [] resolve(java.lang.String variable, Map<java.lang.String, MemoryAPI> memoryMap) {
		int dot = variable.indexOf('.');
		// dot > 0 skips a dot in the first character. "$player.level" with a "player" memory
		// becomes key "$level" in that memory, while "$foo.bar" with no "foo" memory stays
		// "$foo.bar" in the local memory.
		if (dot > 0 && memoryMap.containsKey(variable.substring(1, dot))) {
			return new java.lang.String[] {variable.substring(1, dot), "$" + variable.substring(dot + 1)};
		}
		return new java.lang.String[] {LOCAL, variable};
	}

	private static Object valueOf(Misc.Token token, Map<java.lang.String, MemoryAPI> memoryMap) {
		java.lang.String s = token.string;
		if (!token.isVariable()) {
			// Literal true and false become Booleans and quoted text loses its quotes; other
			// literals stay strings, and toNumber parses them later if they are numeric.
			if (s.equals("true") || s.equals("false")) return Boolean.valueOf(s);
			if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) return s.substring(1, s.length() - 1);
			return s;
		}
		java.lang.String [] ref = resolve(s, memoryMap);
		MemoryAPI m = memoryMap.get(ref[0]);
		// null when the named memory is absent or the key is unset.
		return m == null ? null : m.get(ref[1]);
	}

	private static Double toNumber(Object o) {
		// Numbers and numeric strings both give a double; anything else, null included, gives
		// null.
		if (o instanceof Number) return ((Number) o).doubleValue();
		if (!(o instanceof java.lang.String)) return null;
		try {
			return Double.parseDouble((java.lang.String) o);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Each condition that holds adds 1: a rule with more conditions is the better match. */
	public int getScore() {
		return 1;
	}

	public java.lang.String getString() {
		return string;
	}

	public Operator getOperatorEnum() {
		return operator;
	}

	public Misc.Token getFirst() {
		return first;
	}

	public Misc.Token getSecond() {
		return second;
	}

	public java.lang.String getCommandClass() {
		return commandClass;
	}

	public List<Misc.Token> getCommandParams() {
		return commandParams;
	}
}
