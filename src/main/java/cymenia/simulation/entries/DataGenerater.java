/*
 * Builds fixed test inputs for the Python reinforcement-learning bridge. Every list field gets two
 * identical two-element arrays holding the value and the value plus one.
 */
package cymenia.simulation.entries;

import java.util.ArrayList;
import java.util.List;

import cymenia.simulation.listeners.TFExperience;
import cymenia.simulation.listeners.TFStateAction;

class DataGenerater {
	public final static TFStateAction generateStateAction(int r, float s, float e) {
		return TFStateAction.create(//
				createTestValue(r), // resourceIdx
				createTestValue(s), // startList
				createTestValue(e)); // endList
	}

	/**
	 * The one state action object serves as both current state and both next state entries, with a
	 * fixed reward of 100.0.
	 */
	public final static TFExperience generateExperience(int r, float s, float e) {
		TFStateAction sa = TFStateAction.create(//
				createTestValue(r), // resourceIdx
				createTestValue(s), // startList
				createTestValue(e)); // endList

		List<TFStateAction> nextStateActions = new ArrayList<>();
		nextStateActions.add(sa);
		nextStateActions.add(sa);

		return TFExperience.create(sa, 100.0, nextStateActions);
	}

	/**
	 * For example, 2 yields [{2,3},{2,3}]. The float overload below is picked for s and e, so 13
	 * yields [{13.0,14.0},{13.0,14.0}].
	 */
	private static List<int[]> createTestValue(int value) {
		List<int[]> result = new ArrayList<>();
		result.add(new int[] { value, value + 1 });
		result.add(new int[] { value, value + 1 });
		return result;
	}

	private static List<float[]> createTestValue(float value) {
		List<float[]> result = new ArrayList<>();
		result.add(new float[] { value, value + 1 });
		result.add(new float[] { value, value + 1 });
		return result;
	}
	
}
