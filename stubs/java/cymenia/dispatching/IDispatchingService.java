// Stand-in: a service that decides the dispatching actions of a simulation.
package cymenia.dispatching;

import java.util.List;

import cymenia.dispatching.actions.Action;
import cymenia.dispatching.actions.MicroState;
import cymenia.simulation.SingleSimulationManager;
import cymenia.units.Time;

public interface IDispatchingService {
	public void start();

	public void stop();

	public void initialize(SingleSimulationManager simulator);

	public int determineAction(MicroState state, List<Integer> actionIndexs);

	public void saveExperienceAndTraining(Action currentAction, Time time);

	public void saveModel(int epoch);
}
