/*
 * Plain holder with getters and setters and no checks. Its fields start as null, or 0 for status
 * and sum, until a setter runs. The list adapters read name, did, status, bmp and sum from it.
 */
package object.p2pipcam.bean;

import android.graphics.Bitmap;

/** One stored camera as the lists show it: its login, connection status, thumbnail and file count. */
public class CameraParamsBean {
	private String name;
	private String did;
	private String user;
	private String pwd;
	/**
	 * Index into VideoActivityAdapter's status texts 0 to 7; any other value shows the
	 * unknown-status text.
	 */
	private int status;
	private Bitmap bmp;
	private int sum;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Bitmap getBmp() {
		return bmp;
	}

	public void setBmp(Bitmap bmp) {
		this.bmp = bmp;
	}

	public int getSum() {
		return sum;
	}

	public void setSum(int sum) {
		this.sum = sum;
	}
}
