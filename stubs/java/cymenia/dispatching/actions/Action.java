// Stand-in: the action chosen for a conflict: 0 lets the concerned train go, 1 the first conflict train.
package cymenia.dispatching.actions;

import cymenia.simulation.train.AbstractTrainSimulator;

public class Action {
	private final int actionType;
	private final AbstractTrainSimulator concernedTrain;
	private final MicroState state;

	public Action(int actionType, AbstractTrainSimulator concernedTrain, MicroState state) {
		this.actionType = actionType;
		this.concernedTrain = concernedTrain;
		this.state = state;
	}

	public int getActionType() {
		return actionType;
	}

	public AbstractTrainSimulator getConcernedTrain() {
		return concernedTrain;
	}

	public MicroState getState() {
		return state;
	}
}
