package object.ledashtest.client;

import java.util.Date;

/** A video file of the phone: its name, path, date and size in bytes. */
public class MovieInfo {
	private String displayName;
	private String path;
	private Date date;
	private long size;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
