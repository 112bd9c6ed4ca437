/*
 * Carries one parsed rule: its id, trigger and raw condition text, plus the lists of condition and
 * script expressions, alternative texts and options. The getters return the lists themselves, so
 * they are filled and read through them. The interaction dialog reads the texts, options and
 * script of the rule picked for a trigger.
 */
package com.fs.starfarer.campaign.rules;

import java.util.ArrayList;
import java.util.List;

import com.fs.starfarer.api.campaign.rules.Option;
import com.fs.starfarer.api.campaign.rules.RuleAPI;

/** A row of rules.csv: its trigger, conditions, texts (alternatives), options and script. */
public class Rule implements RuleAPI {

	private final java.lang.String id;
	private final java.lang.String trigger;
	private final java.lang.String conditionsText;
	/**
	 * The getters below hand out these lists themselves, not copies, so a caller's additions go
	 * straight into the rule.
	 */
	private final List<Expression> conditions = new ArrayList<Expression>();
	private final List<java.lang.String> text = new ArrayList<java.lang.String>();
	private final List<Option> options = new ArrayList<Option>();
	private final List<Expression> script = new ArrayList<Expression>();

	public Rule(java.lang.String id, java.lang.String trigger, java.lang.String conditionsText) {
		this.id = id;
		this.trigger = trigger;
		this.conditionsText = conditionsText;
	}

	public java.lang.String getId() {
		return id;
	}

	public java.lang.String getConditionsText() {
		return conditionsText;
	}

	public List<Expression> getConditions() {
		return conditions;
	}

	public List<java.lang.String> getText() {
		return text;
	}

	public List<Option> getOptions() {
		return options;
	}

	public List<Expression> getScript() {
		return script;
	}

	/** Added to the scores of the conditions; rules.csv gives no bonus, so it is 0. */
	public int getScoreBonus() {
		return 0;
	}
}
