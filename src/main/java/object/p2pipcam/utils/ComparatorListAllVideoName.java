package object.p2pipcam.utils;

import java.util.Comparator;

/**
 * Orders file names newest first (the names carry the time), as ComparatorListAllVideo orders the videos.
 */
public class ComparatorListAllVideoName implements Comparator<String> {
	@Override
	public int compare(String lhs, String rhs) {
		return rhs.compareTo(lhs);
	}
}
