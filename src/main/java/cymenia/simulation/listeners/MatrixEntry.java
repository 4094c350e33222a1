package cymenia.simulation.listeners;

/**
 * A (row, column) cell of a sparse channel matrix. Equal cells are one key, so occupancies of the
 * same resource pair add up in one entry.
 */
public class MatrixEntry {
	private final int row;
	private final int column;

	public MatrixEntry(int row, int column) {
		this.row = row;
		this.column = column;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof MatrixEntry))
			return false;
		MatrixEntry other = (MatrixEntry) obj;
		return row == other.row && column == other.column;
	}

	@Override
	public int hashCode() {
		return 31 * row + column;
	}
}
