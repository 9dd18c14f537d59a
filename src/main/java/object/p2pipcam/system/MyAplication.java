package object.p2pipcam.system;

import android.app.Application;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import object.ledashtest.client.MovieInfo;

/**
 * The application object: the downloaded-video play list and its names, the TF download state,
 * the spinner lists of the time search popups, and the device the camera screens work on.
 */
public class MyAplication extends Application {
	private List<MovieInfo> playList = new ArrayList<MovieInfo>();
	private List<String> listPlayNames = new ArrayList<String>();
	private List<String> listLoads = new ArrayList<String>();
	private int loadStatu = 0;
	private String deviceId_2;
	private String deviceName;
	private String devicePass;

	public void addPlayList(MovieInfo info) {
		playList.add(info);
	}

	public List<MovieInfo> getPlayList() {
		return playList;
	}

	public List<String> getListPlayNames() {
		return listPlayNames;
	}

	public List<String> getListLoads() {
		return listLoads;
	}

	public void delLoads(int position) {
		listLoads.remove(position);
	}

	public int getLoadStatu() {
		return loadStatu;
	}

	public void setLoadStatu(int loadStatu) {
		this.loadStatu = loadStatu;
	}

	/** Years from 2012 to this one; the popups select index year - 2012. */
	public List<String> getList_year() {
		return numbers(2012, Calendar.getInstance().get(Calendar.YEAR));
	}

	public List<String> getList_mouth() {
		return numbers(1, 12);
	}

	public List<String> getList_day() {
		return numbers(1, 31);
	}

	public List<String> getList_hour() {
		return numbers(0, 23);
	}

	public List<String> getList_minute() {
		return numbers(0, 59);
	}

	/** Two digits at least ("01"), as the search joins them into yyyyMMddHHmm. */
	private List<String> numbers(int from, int to) {
		List<String> list = new ArrayList<String>();
		for (int i = from; i <= to; i++) {
			list.add(String.format("%02d", i));
		}
		return list;
	}

	public String getDeviceId_2() {
		return deviceId_2;
	}

	public void setDeviceId_2(String did) {
		deviceId_2 = did;
	}

	/** The user name of the current device. */
	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String user) {
		deviceName = user;
	}

	public String getDevicePass() {
		return devicePass;
	}

	public void setDevicePass(String pwd) {
		devicePass = pwd;
	}
}
