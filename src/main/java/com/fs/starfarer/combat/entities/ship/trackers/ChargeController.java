package com.fs.starfarer.combat.entities.ship.trackers;

public class ChargeController {
	
  private float chargeUpTime;
  private float chargeDownTime;
	private float elapsed = 0f;
	private boolean dischargeable = true;
	private boolean interruptible = true;
	private ChargeState state = ChargeState.IDLE;
	private StateListener listener;
	private float overflow = 0f; 
	
	
	/**
	 * If dischargeable is true and interruptible is false, the weapon won't reset to IDLE
	 * upon stopping fire (it will do a discharge), and it won't restart charging if fire
	 * is resumed during the discharge phase.
	 * 
	 * If dischargeable is false, the weapon will reset to IDLE as soon as fire is stopped
	 * during the charge-up, and interruptible defines whether fire can be resumed immediately
	 * (true), or if it has to wait for the full discharge (false);
	 */
	public ChargeController(float chargeUpTime, float chargeDownTime, boolean dischargeable,
					  boolean interruptible, StateListener listener) {
		this.chargeUpTime = chargeUpTime;
		this.chargeDownTime = chargeDownTime;
		
		this.dischargeable = dischargeable;
		this.interruptible = interruptible;
		this.listener = listener;
	}

	public ChargeState getState() {
		return state;
	}

	public void update(boolean firing, float amount) {
		// Time left over from a threshold crossed last tick is carried in, so none is lost.
		// Example: chargeUpTime 1 reached at 1.03 carries 0.03.
		float realAmount = amount + overflow;
		overflow = 0;
		if (state == ChargeState.IDLE && !firing) return;
		
		if (firing && (state == ChargeState.IDLE || 
				(state == ChargeState.CHARGING_DOWN && interruptible))) {
			ChargeState oldState = state;
			state = ChargeState.CHARGING_UP;
			if (oldState == ChargeState.CHARGING_DOWN) {
				// Resumes from the matching charge level. Example: discharge level 0.25 with
				// chargeUpTime 2 gives elapsed 1.5.
				elapsed = (1 - getDischargeLevel()) * chargeUpTime;
			} else {
				elapsed = 0;
			}
			notifyStateChange(oldState, ChargeState.CHARGING_UP);
		} else if (!firing && state == ChargeState.CHARGING_UP) {
			cancelCharge();
		} else if (!firing && state == ChargeState.ACTIVE) {
			state = ChargeState.CHARGING_DOWN;
			elapsed = 0;
			notifyStateChange(ChargeState.ACTIVE, ChargeState.CHARGING_DOWN);
		}
		
		if (state == ChargeState.IDLE) return;

		if (state == ChargeState.CHARGING_UP) {
			// A cancel earlier in this call has already moved the state to CHARGING_DOWN. That
			// discharge then advances in this same tick.
			elapsed += realAmount;
			if (elapsed >= chargeUpTime) {
			  overflow = elapsed - chargeUpTime;
				state = ChargeState.ACTIVE;
				notifyStateChange(ChargeState.CHARGING_UP, ChargeState.ACTIVE);
			}
		} 
		
		if (state == ChargeState.CHARGING_DOWN) {
			elapsed += realAmount;
			if (elapsed >= chargeDownTime) {
			  overflow = elapsed - chargeDownTime;
				state = ChargeState.IDLE;
				notifyStateChange(ChargeState.CHARGING_DOWN, ChargeState.IDLE);
			}
		}
	}
	
	
	/**
	 * Notifies even when already IDLE, with equal from and to states.
	 */
	public void reset() {
	  ChargeState oldState = state;
		state = ChargeState.IDLE;
		elapsed = 0;
		overflow = 0;
		notifyStateChange(oldState, state);
	}
	
	private void cancelCharge() {
		// Discharge mirrors the charge reached. Example: 60% charged with chargeDownTime 1 gives
		// elapsed 0.4, leaving 0.6 s to IDLE.
		if (dischargeable && elapsed > 0) {
		  state = ChargeState.CHARGING_DOWN;
		  elapsed = (1 - getChargeLevel()) * chargeDownTime;
	    notifyStateChange(ChargeState.CHARGING_UP, ChargeState.CHARGING_DOWN);
		} else {
	    state = ChargeState.IDLE;
	    notifyStateChange(ChargeState.CHARGING_UP, state);
		}
	}
	
	public float getChargeLevel() {
		// A zero time counts as complete and avoids dividing by zero.
		if (chargeUpTime == 0) return 1;
		return (elapsed / chargeUpTime);
	}
	
	public float getElapsed() {
		return elapsed;
	}
	
	public float getDischargeLevel() {
		if (chargeDownTime == 0) return 1;
		return (elapsed / chargeDownTime);
	}

  /**
   * @param elapsed the elapsed to set
   */
  public void setElapsed(float elapsed) {
    this.elapsed = elapsed;
  }

  /**
   * @return the chargeDownTime
   */
  public float getChargeDownTime() {
    return chargeDownTime;
  }

  /**
   * @param chargeDownTime the chargeDownTime to set
   */
  public void setChargeDownTime(float chargeDownTime) {
    this.chargeDownTime = chargeDownTime;
  }

  /**
   * @param chargeUpTime the chargeUpTime to set
   */
  public void setChargeUpTime(float chargeUpTime) {
    this.chargeUpTime = chargeUpTime;
  }
	
	private void notifyStateChange(ChargeState fromState, ChargeState toState) {
		if (listener != null) {
			listener.onStateChange(fromState, toState);
		}
	}

  /**
   * @param state the state to set
   */
  public void setState(ChargeState state) {
    // Sets the state without notifying the listener or touching elapsed.
    this.state = state;
  }
	
	public interface StateListener {
		public void onStateChange(ChargeState fromState, ChargeState toState);
	}
	
}
