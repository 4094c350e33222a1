// Stand-in: a named point of operation on a track.
package cymenia.infrastructure.object.dto;

import cymenia.infrastructure.element.dto.Track;

public interface IOperationalPoint {
	public String getName();

	public Track getTrack();
}
