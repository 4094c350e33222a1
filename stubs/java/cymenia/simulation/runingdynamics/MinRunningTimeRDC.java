// Stand-in: the minimum running time course of a trip, accelerating and braking at constant rates.
package cymenia.simulation.runingdynamics;

import java.util.ArrayList;
import java.util.List;

import cymenia.infrastructure.element.dto.Track;
import cymenia.rollingstock.dto.TrainDefinition;
import cymenia.simulation.runingdynamics.sections.DiscretePoint;
import cymenia.timetable.dto.TripElement;
import cymenia.timetable.dto.TripSection;
import cymenia.units.Distance;
import cymenia.units.Duration;
import cymenia.units.Velocity;

/**
 * Each run between two consecutive trip elements starts and ends at rest, accelerates with a,
 * brakes with b and never exceeds the lower of the train's max speed and the lowest speed limit on
 * the run. The course has a point at the path start and at every track end; its seconds count
 * running time from the path start, dwell left out.
 */
public class MinRunningTimeRDC {
	private final List<DiscretePoint> course = new ArrayList<>();

	public MinRunningTimeRDC(TrainDefinition definition, TripSection tripSection) {
		List<Track> path = tripSection.getPath();
		List<TripElement> elements = tripSection.getTripElements();
		double a = definition.getAcceleration();
		double b = definition.getDeceleration();
		double[] ends = new double[path.size() + 1];
		for (int i = 0; i < path.size(); i++) {
			ends[i + 1] = ends[i] + path.get(i).getLength();
		}
		course.add(new DiscretePoint(new Distance(0), new Velocity(0), new Duration(0)));
		double runStartSeconds = 0;
		int point = 1;
		for (int e = 1; e < elements.size(); e++) {
			double start = elements.get(e - 1).getPosition();
			double length = elements.get(e).getPosition() - start;
			double limit = definition.getMaxSpeed();
			for (int i = 0; i < path.size(); i++) {
				if (ends[i] < start + length && ends[i + 1] > start)
					limit = Math.min(limit, path.get(i).getSpeedLimit());
			}
			double v = limit / 3.6;
			if (v * v / (2 * a) + v * v / (2 * b) > length)
				v = Math.sqrt(2 * a * b * length / (a + b));
			double accelerating = v * v / (2 * a);
			double cruising = length - accelerating - v * v / (2 * b);
			double runSeconds = v / a + cruising / v + v / b;
			for (; point < ends.length && ends[point] <= start + length + 1e-9; point++) {
				double x = ends[point] - start;
				double velocity;
				double seconds;
				if (x <= accelerating) {
					velocity = Math.sqrt(2 * a * x);
					seconds = velocity / a;
				} else if (x <= accelerating + cruising) {
					velocity = v;
					seconds = v / a + (x - accelerating) / v;
				} else {
					velocity = Math.sqrt(2 * b * Math.max(0, length - x));
					seconds = runSeconds - velocity / b;
				}
				course.add(new DiscretePoint(new Distance(ends[point]), new Velocity(velocity * 3.6),
						new Duration(runStartSeconds + seconds)));
			}
			runStartSeconds += runSeconds;
		}
	}

	public List<DiscretePoint> getCourse() {
		return course;
	}
}
