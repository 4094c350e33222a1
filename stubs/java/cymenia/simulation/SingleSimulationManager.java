// Stand-in: runs the trains of a timetable over the tracks, one train a track.
package cymenia.simulation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cymenia.dispatching.DispatchingSystem;
import cymenia.dispatching.IDispatchingService;
import cymenia.dispatching.actions.Action;
import cymenia.dispatching.actions.MicroState;
import cymenia.infrastructure.element.dto.Track;
import cymenia.infrastructure.service.IInfrastructureServiceUtility;
import cymenia.rollingstock.service.IRollingStockServiceUtility;
import cymenia.simulation.infrastructure.InfrastructureSimulator;
import cymenia.simulation.infrastructure.ResourceOccupancy;
import cymenia.simulation.logs.InfrastructureOccupancyAndPendingLogger;
import cymenia.simulation.runingdynamics.sections.DiscretePoint;
import cymenia.simulation.train.AbstractTrainSimulator;
import cymenia.timetable.dto.TripElement;
import cymenia.timetable.dto.TripSection;
import cymenia.timetable.service.ITimetableServiceUtility;
import cymenia.units.Duration;
import cymenia.units.Time;

/**
 * A train enters its first track at its scheduled departure, then one track after another, each
 * for its planned running time; at a stop it stays until its scheduled departure and at least its
 * scheduled dwell. A train whose next track is held waits on the track it holds. When a freed track
 * is waited for by two or more trains, that is a conflict: the longest-waiting one goes, or the
 * first of the others where the dispatching system's service chooses action 1.
 */
public class SingleSimulationManager {
	private final IInfrastructureServiceUtility infraServiceUtility;
	private final List<AbstractTrainSimulator> allTrains = new ArrayList<>();
	private List<AbstractTrainSimulator> trains;
	private final InfrastructureSimulator infrastructureSimulator = new InfrastructureSimulator();
	private DispatchingSystem dispatchingSystem;

	// The state of the current run.
	private final Map<AbstractTrainSimulator, TrainRun> runs = new HashMap<>();
	private final Map<Track, TrainRun> holders = new HashMap<>();
	private final Map<Track, List<TrainRun>> waiters = new HashMap<>();

	private SingleSimulationManager(IInfrastructureServiceUtility infraServiceUtility,
			ITimetableServiceUtility timetableServiceUtility) {
		this.infraServiceUtility = infraServiceUtility;
		for (TripSection tripSection : timetableServiceUtility.getTripSections()) {
			allTrains.add(new AbstractTrainSimulator(tripSection));
		}
		trains = allTrains;
	}

	public static SingleSimulationManager getInstance(IInfrastructureServiceUtility infraServiceUtility,
			IRollingStockServiceUtility rollingStockServiceUtility, ITimetableServiceUtility timetableServiceUtility) {
		return new SingleSimulationManager(infraServiceUtility, timetableServiceUtility);
	}

	/**
	 * Only trains whose first departure lies in [start, end) are simulated.
	 */
	public void setTimePeriod(Time start, Time end) {
		trains = new ArrayList<>();
		for (AbstractTrainSimulator train : allTrains) {
			double departure = train.getTripSection().getTripElements().get(0).getDepartureTime().getSeconds();
			if (departure >= start.getSeconds() && departure < end.getSeconds())
				trains.add(train);
		}
	}

	public List<AbstractTrainSimulator> getTrainSimulators() {
		return trains;
	}

	public InfrastructureSimulator getInfrastructureSimulator() {
		return infrastructureSimulator;
	}

	public void setDispatchingSystem(DispatchingSystem dispatchingSystem) {
		this.dispatchingSystem = dispatchingSystem;
		dispatchingSystem.setSimulator(this);
	}

	/**
	 * Simulates the period from its start.
	 */
	public void run() {
		infrastructureSimulator.reset();
		runs.clear();
		holders.clear();
		waiters.clear();
		for (AbstractTrainSimulator train : trains) {
			train.getWholeCoursePoints().clear();
			runs.put(train, new TrainRun(train));
		}
		MicroState.initialize(infraServiceUtility, trains);
		if (dispatchingSystem != null)
			dispatchingSystem.getDispatchingService().initialize(this);
		double seconds = 0;
		while (true) {
			TrainRun next = null;
			for (AbstractTrainSimulator train : trains) {
				TrainRun run = runs.get(train);
				if (!run.finished && !run.waiting && (next == null || run.readySeconds < next.readySeconds))
					next = run;
			}
			if (next == null)
				break;
			seconds = next.readySeconds;
			advance(next, seconds);
		}
		if (dispatchingSystem != null)
			dispatchingSystem.getDispatchingService().saveExperienceAndTraining(null, Time.ofSeconds(seconds));
	}

	private void advance(TrainRun run, double seconds) {
		List<Track> path = run.train.getTripSection().getPath();
		if (run.next == path.size()) {
			run.finished = true;
			release(path.get(run.next - 1), seconds);
			return;
		}
		Track track = path.get(run.next);
		if (holders.containsKey(track)) {
			run.waiting = true;
			run.waitSince = seconds;
			waiters.computeIfAbsent(track, t -> new ArrayList<>()).add(run);
		} else {
			enter(run, seconds);
		}
	}

	private void enter(TrainRun run, double seconds) {
		AbstractTrainSimulator train = run.train;
		List<Track> path = train.getTripSection().getPath();
		List<TripElement> elements = train.getTripSection().getTripElements();
		InfrastructureOccupancyAndPendingLogger logger = infrastructureSimulator.getOccupancyAndPendingLogger();
		if (run.waiting) {
			logger.logPending(seconds - run.waitSince);
			run.waiting = false;
		}
		int k = run.next;
		if (k == 0) {
			MicroState.getInitializedTrains().add(train);
			run.departureSeconds = seconds;
			train.getArriveDeviations()[0] = deviation(seconds, elements.get(0).getArriverTime());
			train.getDepartureDeviations()[0] = deviation(seconds, elements.get(0).getDepartureTime());
		} else if (train.getElementAtTrackEnd(k - 1) > 0) {
			int e = train.getElementAtTrackEnd(k - 1);
			train.getDepartureDeviations()[e] = deviation(seconds, elements.get(e).getDepartureTime());
		}
		Track track = path.get(k);
		holders.put(track, run);
		run.entrySeconds.put(track, seconds);
		if (k > 0)
			release(path.get(k - 1), seconds);

		double end = seconds + train.getRunningSeconds(k);
		DiscretePoint planned = train.getPlannedCourse().get(k + 1);
		train.getWholeCoursePoints().add(new DiscretePoint(planned.getDistance(), planned.getVelocity(),
				new Duration(end - run.departureSeconds)));
		run.readySeconds = end;
		int e = train.getElementAtTrackEnd(k);
		if (e > 0) {
			train.getArriveDeviations()[e] = deviation(end, elements.get(e).getArriverTime());
			if (e == elements.size() - 1)
				train.getDepartureDeviations()[e] = deviation(end, elements.get(e).getDepartureTime());
			else
				run.readySeconds = Math.max(elements.get(e).getDepartureTime().getSeconds(), end + train.getDwellSeconds(e));
		}
		run.next++;
	}

	/**
	 * Frees the track; a train waiting for it enters.
	 */
	private void release(Track track, double seconds) {
		TrainRun holder = holders.remove(track);
		double entry = holder.entrySeconds.get(track);
		infrastructureSimulator.getOccupancyAndPendingLogger().logOccupancy(track, entry, new Duration(seconds - entry));
		List<TrainRun> waiting = waiters.getOrDefault(track, List.of());
		if (waiting.size() == 1)
			enter(waiting.remove(0), seconds);
		else if (waiting.size() > 1)
			enter(waiting.remove(dispatch(waiting, seconds)), seconds);
	}

	/**
	 * The index in the waiting list of the train that goes: 0 without a dispatching system.
	 */
	private int dispatch(List<TrainRun> waiting, double seconds) {
		if (dispatchingSystem == null)
			return 0;
		AbstractTrainSimulator concerned = waiting.get(0).train;
		List<AbstractTrainSimulator> conflictTrains = new ArrayList<>();
		HashMap<AbstractTrainSimulator, List<ResourceOccupancy>> concernedOccupancies = new HashMap<>();
		HashMap<AbstractTrainSimulator, List<ResourceOccupancy>> conflictOccupancies = new HashMap<>();
		for (TrainRun run : waiting) {
			List<ResourceOccupancy> scheduled = run.train.getScheduledOccupancies();
			List<ResourceOccupancy> remaining = new ArrayList<>(scheduled.subList(run.next, scheduled.size()));
			if (run.train == concerned) {
				concernedOccupancies.put(run.train, remaining);
			} else {
				conflictTrains.add(run.train);
				conflictOccupancies.put(run.train, remaining);
			}
		}
		HashMap<AbstractTrainSimulator, List<ResourceOccupancy>> currentOccupancies = new HashMap<>();
		for (Map.Entry<Track, TrainRun> holder : holders.entrySet()) {
			double onTrack = seconds - holder.getValue().entrySeconds.get(holder.getKey());
			currentOccupancies.put(holder.getValue().train,
					new ArrayList<>(List.of(new ResourceOccupancy(holder.getKey(), new Duration(onTrack)))));
		}
		MicroState state = new MicroState(concerned, conflictTrains, concernedOccupancies, conflictOccupancies,
				currentOccupancies);
		IDispatchingService service = dispatchingSystem.getDispatchingService();
		int index = service.determineAction(state, new ArrayList<>(Arrays.asList(0, 1)));
		service.saveExperienceAndTraining(new Action(index, concerned, state), Time.ofSeconds(seconds));
		return index;
	}

	private static Duration deviation(double actualSeconds, Time scheduled) {
		return new Duration(actualSeconds - scheduled.getSeconds());
	}

	/**
	 * Where one train is in the current run.
	 */
	private static class TrainRun {
		private final AbstractTrainSimulator train;
		private final Map<Track, Double> entrySeconds = new HashMap<>();
		private int next;
		private double readySeconds;
		private double waitSince;
		private double departureSeconds;
		private boolean waiting;
		private boolean finished;

		private TrainRun(AbstractTrainSimulator train) {
			this.train = train;
			this.readySeconds = train.getTripSection().getTripElements().get(0).getDepartureTime().getSeconds();
		}
	}
}
