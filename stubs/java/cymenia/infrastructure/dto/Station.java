// Stand-in: a station of a network.
package cymenia.infrastructure.dto;

public class Station {
	private final String name;
	private final Network network;

	public Station(String name, Network network) {
		this.name = name;
		this.network = network;
	}

	public String getName() {
		return name;
	}

	public Network getNetwork() {
		return network;
	}

	@Override
	public String toString() {
		return name;
	}
}
