/*
 * Checks the reward, experience and state rules of AgentBasedRLDispatchingService and
 * GlobalRLDispatchingService by putting RecordingListener in the service's listener field. The
 * listener answers every decision with a fixed action and records three things: the pending
 * seconds at each decision, each state it is passed, and each epoch's list of experience rows.
 * dispatch builds a fresh 06:00–09:00 simulation of the sample data and wires the listener and
 * dispatcher into it. Each test then runs epochs with simulator.run() and compares row fields with
 * differences of the recorded pending seconds: index 3 against the next decision, index 4 against
 * the epoch end, and index 7 as the last-row flag.
 */
package cymenia.dispatching.services;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import cymenia.dispatching.actions.Action;
import cymenia.dispatching.actions.MicroState;
import cymenia.simulation.SingleSimulationManager;
import cymenia.simulation.entries.SampleData;
import cymenia.simulation.entries.TimetableSimulationEntry;
import cymenia.simulation.infrastructure.ResourceOccupancy;
import cymenia.simulation.listeners.IRLListener;
import cymenia.simulation.train.AbstractTrainSimulator;

/**
 * The services' own rules, with a Java listener in place of the Python agent.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
class RLDispatchingServiceRulesTest {
	// JUnit 5 makes a new test instance for each method by default, so every test starts with
	// empty recordings.
	private final RecordingListener listener = new RecordingListener();
	// Set by dispatch; tests read it only after calling dispatch.
	private SingleSimulationManager simulator;

	// The cast assumes every class passed is an ExternalDispatchingService or a subclass of it.
	// The listener is set before the first run so that every decision of every epoch reaches it.
	private ExternalDispatchingSystem dispatch(Class<?> serviceClass) {
		TimetableSimulationEntry entry = new TimetableSimulationEntry();
		simulator = entry.initialize(SampleData.INFRASTRUCTURE, SampleData.ROLLING_STOCK, SampleData.TIMETABLE);
		entry.setSimulationTime(simulator, 6, 9);
		ExternalDispatchingSystem dispatcher = ExternalDispatchingSystem.getInstance(serviceClass.getName(), "agent.py");
		((ExternalDispatchingService) dispatcher.getDispatchingService()).listener = listener;
		simulator.setDispatchingSystem(dispatcher);
		return dispatcher;
	}

	// Adds up the durations of the given occupancies in seconds, to compare a state channel's
	// values with planned running time.
	private static double seconds(List<ResourceOccupancy> occupancies) {
		return occupancies.stream().mapToDouble(o -> o.getDuration().getTotalSeconds()).sum();
	}

	@Test
	void agentBasedRewardsRunFromATrainsActionToItsNextAndTheEpochEnd() {
		ExternalDispatchingSystem dispatcher = dispatch(AgentBasedRLDispatchingService.class);
		simulator.run();
		// With action 1 throughout, L801 is the concerned train of the last two of four conflicts,
		// the only train concerned twice.
		List<Double> pending = listener.pendingAtDecisions;
		// With action 1 throughout, the run meets four conflicts. The agent-based service turns
		// them into one row, because only L801 acts twice.
		assertEquals(4, pending.size());
		List row = (List) listener.epochs.get(0).get(0);
		assertEquals(1, listener.epochs.get(0).size());
		// The reward spans from L801's first action (third decision) to its second (fourth). For
		// example, 100 s pending at the third decision and 250 s at the fourth give 150.
		assertEquals(pending.get(3) - pending.get(2), (double) row.get(3), 1e-9);
		// The total reward runs from L801's action to the pending total at the epoch end.
		assertEquals(dispatcher.getTotalPendingSeconds() - pending.get(2), (double) row.get(4), 1e-9);
		assertEquals(false, row.get(7));
	}

	@Test
	void agentBasedExperienceStartsFromTheIdOfTheTrainsOwnPreviousAction() {
		ExternalDispatchingSystem dispatcher = dispatch(AgentBasedRLDispatchingService.class);
		simulator.run();
		AgentBasedRLDispatchingService service = (AgentBasedRLDispatchingService) dispatcher.getDispatchingService();
		List<AbstractTrainSimulator> trains = simulator.getTrainSimulators();
		// One state with empty maps serves every call, so only the train and the action type
		// differ between calls.
		MicroState state = new MicroState(trains.get(0), new ArrayList<>(), new HashMap<>(), new HashMap<>(), new HashMap<>());
		// L601 acts, C603 acts, L601 acts again.
		service.saveExperienceAndTraining(new Action(1, trains.get(0), state), null);
		service.saveExperienceAndTraining(new Action(0, trains.get(2), state), null);
		service.saveExperienceAndTraining(new Action(1, trains.get(0), state), null);
		// The null action closes the epoch; the rows it produces are the second recorded list,
		// after the run's own.
		service.saveExperienceAndTraining(null, null);
		List row = (List) listener.epochs.get(1).get(0);
		// The row pairs L601's first action with its second, skipping C603's action in between:
		// index 0 holds the earlier id, index 5 the id of L601's next action.
		assertEquals("S1", row.get(0));
		assertEquals("S101", row.get(5));
	}

	@Test
	void globalRewardsChainEveryConflictToTheEpochEnd() {
		ExternalDispatchingSystem dispatcher = dispatch(GlobalRLDispatchingService.class);
		simulator.run();
		// Appending the epoch-end total makes pending.get(i + 1) the value that closes conflict i,
		// including the last conflict.
		List<Double> pending = new ArrayList<>(listener.pendingAtDecisions);
		pending.add(dispatcher.getTotalPendingSeconds());
		List rows = listener.epochs.get(0);
		assertEquals(4, rows.size());
		for (int i = 0; i < 4; i++) {
			List row = (List) rows.get(i);
			// For row i, the step reward is pending[i+1] − pending[i], the total reward is
			// pending[4] − pending[i], and only the fourth row is marked done.
			assertEquals(pending.get(i + 1) - pending.get(i), (double) row.get(3), 1e-9);
			assertEquals(pending.get(4) - pending.get(i), (double) row.get(4), 1e-9);
			assertEquals(i == 3, row.get(7));
		}
	}

	@Test
	void globalEpochAboveTheMeanIsDroppedAfterTheFirstFifty() {
		ExternalDispatchingSystem dispatcher = dispatch(GlobalRLDispatchingService.class);
		listener.action = 0;
		// Fifty identical action-0 epochs: all of them are recorded whatever their cost.
		for (int epoch = 0; epoch < 50; epoch++) {
			simulator.run();
		}
		// The last run's total stands for the mean, which relies on the fifty identical runs
		// giving the same total.
		double mean = dispatcher.getTotalPendingSeconds();
		listener.action = 1;
		simulator.run();
		// Letting the first conflict train go costs less here: below the mean, kept.
		assertEquals(true, dispatcher.getTotalPendingSeconds() < mean);
		// The fifty epochs plus the kept cheaper one make 51.
		assertEquals(51, listener.epochs.size());
		listener.action = 0;
		simulator.run();
		// Back above the mean, which the kept epoch lowered: dropped.
		assertEquals(51, listener.epochs.size());
	}

	@Test
	void stateChannelsOfTheFirstConflict() {
		dispatch(GlobalRLDispatchingService.class);
		simulator.run();
		// A state is a list of channels. Each channel is three parallel lists: rows, columns and
		// values, as cells and sum read them. Track indices follow the file order A1=0 … JD=8,
		// D1=9, D2=10.
		List<List<List>> state = listener.states.get(0);
		List<AbstractTrainSimulator> trains = simulator.getTrainSimulators();
		// L601 waits for JD (index 8) with D1 (9) after it; C603 with D2 (10) after it.
		assertEquals("[8,8, 8,9]", cells(state.get(0)).toString());
		// L601's planned occupancies 4 and 5 are JD and D1. So each cell of channel 0 has the
		// awaited track as its row, a track still planned from there as its column, and that
		// track's planned seconds as its value.
		assertEquals(seconds(trains.get(0).getScheduledOccupancies().subList(4, 6)), sum(state.get(0)), 0.01);
		assertEquals("[8,10, 8,8]", cells(state.get(1)).toString());
		// C603's occupancies 2 and 3 are JD and D2. The string order puts "8,10" before "8,8"
		// because the TreeSet sorts text, not numbers.
		assertEquals(seconds(trains.get(2).getScheduledOccupancies().subList(2, 4)), sum(state.get(1)), 0.01);
		// X602 leaves JD: the trains on tracks are the two waiting and X602 on D1 (index 9).
		assertEquals("[5,5, 7,7, 9,9]", cells(state.get(2)).toString());
		// The seven trains of 07:00 and 08:00 have not started.
		double notStarted = trains.subList(3, 10).stream().mapToDouble(t -> seconds(t.getScheduledOccupancies())).sum();
		// Trains 3 to 9 are the seven not started; their whole planned time makes up channel 3.
		assertEquals(notStarted, sum(state.get(3)), 0.1);
		// Tracks that share a station route, both ways: A1-AB, A2-AB, A2-AJ, B1-BJ, C1-CJ, D1-DE.
		assertEquals(12, cells(state.get(4)).size());
	}

	@Test
	void notStartedChannelStartsFullInEachEpoch() {
		dispatch(GlobalRLDispatchingService.class);
		simulator.run();
		simulator.run();
		// The second epoch's first conflict sees the same trains not started as the first's.
		assertEquals(sum(listener.states.get(0).get(3)), sum(listener.states.get(4).get(3)), 0.1);
	}

	// Each cell is turned into a "row,column" string and put into a sorted set, so the comparison
	// ignores cell order and merges repeated cells.
	private static TreeSet<String> cells(List<List> channel) {
		TreeSet<String> cells = new TreeSet<>();
		for (int i = 0; i < channel.get(0).size(); i++) {
			cells.add(channel.get(0).get(i) + "," + channel.get(1).get(i));
		}
		return cells;
	}

	// Channel index 2 holds the cell values; they are read as Number so that any numeric type
	// sums.
	private static double sum(List<List> channel) {
		return ((List<Number>) channel.get(2)).stream().mapToDouble(Number::doubleValue).sum();
	}

	private static class RecordingListener implements IRLListener {
		/**
		 * Read by determineAction on each decision; tests switch it between runs to steer the
		 * dispatching.
		 */
		private int action = 1;
		private SingleSimulationManager simulator;
		private final List<Double> pendingAtDecisions = new ArrayList<>();
		private final List<List<List<List>>> states = new ArrayList<>();
		private final List<List> epochs = new ArrayList<>();

		public void setSimulator(SingleSimulationManager simulator) {
			this.simulator = simulator;
			// Only the pending list is reset per run, so it holds the latest epoch's decisions
			// while states and epochs keep growing across runs.
			pendingAtDecisions.clear();
		}

		public boolean isInitialized() {
			return true;
		}

		public int determineAction(AbstractTrainSimulator train, List<AbstractTrainSimulator> trains, List states,
				List<Integer> applicableActions) {
			// Taken before the chosen action takes effect, so each entry is the pending total at
			// the moment of decision.
			pendingAtDecisions.add(simulator.getInfrastructureSimulator().getOccupancyAndPendingLogger().getTotalPendingSeconds());
			this.states.add(states);
			return action;
		}

		public List<Double> doTrainings() {
			// No losses are returned, so no training takes place in these runs.
			return new ArrayList<>();
		}

		public void addExperience(List current, int currentActionIndex, double currentReward, double currentTotalReward,
				List next, boolean isDone) {
			// Throwing makes any test fail if a service hands over experiences one at a time
			// instead of by epoch.
			throw new UnsupportedOperationException();
		}

		public void addEpochExperiences(List epochExperiences) {
			epochs.add(epochExperiences);
		}

		public int doTest(int epoch) {
			throw new UnsupportedOperationException();
		}

		public boolean saveModel(int epoch) {
			return false;
		}
	}
}
