// Stand-in: the network read from one infrastructure file; its stations name it.
package cymenia.infrastructure.dto;

public class Network {
	private final String name;

	public Network(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
