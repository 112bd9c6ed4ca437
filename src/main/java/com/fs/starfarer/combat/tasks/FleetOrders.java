/*
 * Pairs an order type with the task it carries out, both fixed at construction.
 */
package com.fs.starfarer.combat.tasks;

/**
 * The orders of one deployed ship: none, a task to carry out, search and destroy, or retreat.
 */
public class FleetOrders {

	public static enum OrderType {
		NO_ORDERS,
		CARRY_OUT_COMBAT_TASK,
		SEARCH_AND_DESTROY,
		RETREAT,
	}

	/**
	 * One shared instance stands for every ship without orders in CombatTaskManager.
	 */
	public static final FleetOrders NONE = new FleetOrders(OrderType.NO_ORDERS, null);

	private final OrderType orderType;
	private final CombatTask currentTask;

	public FleetOrders(OrderType orderType, CombatTask currentTask) {
		this.orderType = orderType;
		this.currentTask = currentTask;
	}

	public OrderType getOrderType() {
		return orderType;
	}

	/** The task of a CARRY_OUT_COMBAT_TASK order; null for the others. */
	public CombatTask getCurrentTask() {
		return currentTask;
	}
}
