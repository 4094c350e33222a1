// Stand-in: a class of trains.
package cymenia.rollingstock.dto;

public class TrainClass {
	private final String name;

	public TrainClass(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
