// Stand-in: an element of the infrastructure, known by its id.
package cymenia.infrastructure.element.dto;

public abstract class InfrastructureElement {
	private final String id;

	protected InfrastructureElement(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return id;
	}
}
