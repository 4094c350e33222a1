// Stand-in: runs the trains of a timetable over the tracks, one train a track.
package cymenia.simulation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cymenia.infrastructure.element.dto.Track;
import cymenia.infrastructure.service.IInfrastructureServiceUtility;
import cymenia.rollingstock.service.IRollingStockServiceUtility;
import cymenia.simulation.infrastructure.InfrastructureSimulator;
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
 * is waited for by two or more trains, the longest-waiting one goes.
 */
public class SingleSimulationManager {
	private final IInfrastructureServiceUtility infraServiceUtility;
	private final List<AbstractTrainSimulator> allTrains = new ArrayList<>();
	private List<AbstractTrainSimulator> trains;
	private final InfrastructureSimulator infrastructureSimulator = new InfrastructureSimulator();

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
		while (true) {
			TrainRun next = null;
			for (AbstractTrainSimulator train : trains) {
				TrainRun run = runs.get(train);
				if (!run.finished && !run.waiting && (next == null || run.readySeconds < next.readySeconds))
					next = run;
			}
			if (next == null)
				break;
			advance(next, next.readySeconds);
		}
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
		if (!waiting.isEmpty())
			enter(waiting.remove(0), seconds);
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
