package cymenia.simulation.listeners;

import java.util.List;

import cymenia.simulation.SingleSimulationManager;
import cymenia.simulation.train.AbstractTrainSimulator;

/**\brief IDispatchingListener determines the dispatching actions for the trains of a simulation.
 */
@SuppressWarnings({ "rawtypes" })
public interface IDispatchingListener {

	/**\brief It set the simulator controlling the IDispatchingListener.
	 * \param[in] simulator The simulator
	 */
	public void setSimulator(SingleSimulationManager simulator);

	/**\brief It returns whether the IDispatchingListener is initialized.
	 * \return The initialized state.
	 */
	public boolean isInitialized();

	/**\brief determineAction chooses the action to apply to the given train.
	 * \param[in] train The train used as reference of the state.
	 * \param[in] trains All the AbstractTrainSimulator objects contained in the simulation manager controlling the train.
	 * \param[in] states The list of states associated with the simulation manager controlling the train.
	 * \param[in] applicableActions the list of integer number indicating the actions applicable by the Train given in input.
	 * \return The chosen action.
	 */
	public int determineAction(AbstractTrainSimulator train, List<AbstractTrainSimulator> trains, List states, List<Integer> applicableActions);
}
