/*
 * Holds one learning transition: a state, the chosen action index, its reward, the next state and
 * a done flag, reading ids and list views from the two TFState objects. Everything is fixed at
 * creation through create except totalReward.
 */
package cymenia.simulation.listeners;

import java.util.List;

public class TFExperience {
	private final TFState state;
	private final int actionIndex;
	private final double reward;
	private double totalReward;
	private final TFState nextState;
	private final boolean isDone;

	public static TFExperience create(TFState state, int actionIndex, double reward, TFState nextState, boolean isDone) {
		return new TFExperience(state, actionIndex, reward, nextState, isDone);
	}

	private TFExperience(TFState state, int actionIndex, double reward, TFState nextState, boolean isDone) {
		this.state = state;
		this.actionIndex = actionIndex;
		this.reward = reward;
		this.totalReward = 0;
		this.nextState = nextState;
		this.isDone = isDone;
	}

	public final String getStateId() {
		return state.getStateId();
	}

	public final List getStateAsList() {
		return state.asList();
	}

	public final int getActionIndex() {
		return actionIndex;
	}

	public final double getReward() {
		return reward;
	}

	public double getTotalReward() {
		return totalReward;
	}

	/**
	 * The constructor sets totalReward to zero and only this setter changes it, so it reads zero
	 * until a caller assigns it.
	 */
	public void setTotalReward(double totalReward){
		this.totalReward = totalReward;
	}

	public final String getNextStateId() {
		return nextState.getStateId();
	}

	public final List getNextStateAsList() {
		return nextState.asList();
	}

	public final boolean isDone() {
		return isDone;
	}

}
