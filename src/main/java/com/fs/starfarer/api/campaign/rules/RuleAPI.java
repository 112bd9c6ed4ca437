package com.fs.starfarer.api.campaign.rules;

/** A rule of rules.csv. */
public interface RuleAPI {
}
