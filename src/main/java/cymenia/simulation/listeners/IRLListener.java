package cymenia.simulation.listeners;

import java.util.List;

/**\brief IRLListener extends IDispatchingListener with the functions to store experiences and train the dispatching agent.
 */
@SuppressWarnings({ "rawtypes" })
public interface IRLListener extends IDispatchingListener {

	/**\brief It ask the trainer to do the training. It is a public method being so accessible by the dispatching
	 * \return the fit values of the training
	 */
	public List<Double> doTrainings();

	/**\brief It adds an experience to the dispatching trainer
	 * \param[in] current, current state of the environment
	 * \param[in] currentActionIndex, current action performed, specified by the index
	 * \param[in] currentReward, current reward
	 * \param[in] currentTotalReward, current ensemble of rewards
	 * \param[in] next, next state of the environment
	 * \param[in] isDone, it is true if next is not an effective state but a new Epoch
	 */
	public void addExperience(List current, int currentActionIndex, double currentReward, double currentTotalReward, List next,
			boolean isDone);

	/**\brief It adds the experiences of a whole epoch to the dispatching trainer
	 * \param[in] epochExperiences, the experiences of the epoch
	 */
	public void addEpochExperiences(List epochExperiences);

	/**\brief It ask the trainer to register the value obtained on the epoch test
	 * \param epoch, the epoch number of the test
	 * \return 1 if the last test is the best obtained
	 */
	public int doTest(int epoch);

	/** \brief It asks the trainer to save the best model obtained during the training
	 * \param epoch: the epoch number in which the model was serialized
	 * \return true if the model was saved
	 */
	public boolean saveModel(int epoch);

}
