package object.p2pipcam.utils;

import java.util.Comparator;

import object.ledashtest.client.MovieInfo;

/**
 * Orders videos by file name, newest first (the names carry the time), as ComparatorListAllVideoName
 * orders the names.
 */
public class ComparatorListAllVideo implements Comparator<MovieInfo> {
	@Override
	public int compare(MovieInfo lhs, MovieInfo rhs) {
		return rhs.getDisplayName().compareTo(lhs.getDisplayName());
	}
}
