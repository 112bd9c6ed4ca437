/*
 * Maps the operator symbols of rule lines to constants, and returns null for any other word so
 * Expression can tell an operator expression from a command.
 */
package com.fs.starfarer.campaign.rules;

public enum Operator {
	ASSIGNMENT("="),
	EQUAL("=="),
	NOT_EQUAL("!="),
	LESS("<"),
	LESS_OR_EQUAL("<="),
	GREATER(">"),
	GREATER_OR_EQUAL(">=");

	private final java.lang.String symbol;

	private Operator(java.lang.String symbol) {
		this.symbol = symbol;
	}

	/** The operator written as symbol, or null. */
	public static Operator get(java.lang.String symbol) {
		for (Operator o : values()) {
			// An exact string match keeps "=" from matching "==" or "<=".
			if (o.symbol.equals(symbol)) return o;
		}
		return null;
	}
}
