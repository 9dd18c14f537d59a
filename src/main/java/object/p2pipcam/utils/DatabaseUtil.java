/*
 * Wraps one SQLite database with three tables, cameras, recorded video and picture files, and
 * alarm log entries, which are tied to a camera by its did text. open must run before any query,
 * insert, update or delete, since mDb stays null until then; close shuts the helper's database.
 * Inserts report success from the returned row id, while updates and deletes report true when at
 * least one row matched. Cursors are handed to the caller.
 */
package object.p2pipcam.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite store: the cameras (columns 0 id, 1 name, 2 did, 3 user, 4 pwd), the video and
 * picture files taken of each camera, and each camera's alarm log. Lists come newest first.
 */
public class DatabaseUtil {
	public static final String TYPE_VIDEO = "video";
	public static final String TYPE_PICTURE = "picture";

	private static final String DATABASE_NAME = "ipcamera.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade for an existing database instead
	 * of onCreate.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_CAMERA = "cameralist";
	private static final String TABLE_VIDEO_PICTURE = "videopicture";
	private static final String TABLE_ALARM_LOG = "alarmlog";

	private final DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file does not exist yet. did has no unique constraint,
			// so one did can sit in several rows, and update or delete by did acts on all of them.
			db.execSQL("create table " + TABLE_CAMERA
					+ " (id integer primary key autoincrement, name text, did text, user text, pwd text)");
			db.execSQL("create table " + TABLE_VIDEO_PICTURE
					+ " (id integer primary key autoincrement, did text, filepath text, type text, createtime text)");
			db.execSQL("create table " + TABLE_ALARM_LOG
					+ " (id integer primary key autoincrement, did text, content text, createtime text)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public DatabaseUtil(Context context) {
		mDbHelper = new DatabaseHelper(context);
	}

	/**
	 * Returns this so calls can chain, as in open().fetchAllCameras(); the first call creates the
	 * file and runs onCreate.
	 */
	public DatabaseUtil open() {
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	public Cursor fetchAllCameras() {
		// Ordered by id ascending, that is by insertion, unlike the file and alarm queries, which
		// list newest first.
		return mDb.query(TABLE_CAMERA, new String[] { "id", "name", "did", "user", "pwd" },
				null, null, null, null, "id");
	}

	public boolean createCamera(String name, String did, String user, String pwd) {
		// insert returns -1 when no row was written, which maps to false here.
		return mDb.insert(TABLE_CAMERA, null, camera(name, did, user, pwd)) != -1;
	}

	public boolean updateCamera(String oldDid, String name, String did, String user, String pwd) {
		// Matches on the old did, so the did itself can change in the same call.
		return mDb.update(TABLE_CAMERA, camera(name, did, user, pwd), "did=?", new String[] { oldDid }) > 0;
	}

	public boolean deleteCamera(String did) {
		return mDb.delete(TABLE_CAMERA, "did=?", new String[] { did }) > 0;
	}

	/**
	 * Shared by create and update so both write the same four columns.
	 */
	private static ContentValues camera(String name, String did, String user, String pwd) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("did", did);
		values.put("user", user);
		values.put("pwd", pwd);
		return values;
	}

	public boolean createVideoOrPic(String did, String filepath, String type, String createtime) {
		ContentValues values = new ContentValues();
		values.put("did", did);
		values.put("filepath", filepath);
		values.put("type", type);
		values.put("createtime", createtime);
		return mDb.insert(TABLE_VIDEO_PICTURE, null, values) != -1;
	}

	public Cursor queryAllVideo(String did) {
		return queryVideoOrPicture(did, TYPE_VIDEO);
	}

	public Cursor queryAllPicture(String did) {
		return queryVideoOrPicture(did, TYPE_PICTURE);
	}

	private Cursor queryVideoOrPicture(String did, String type) {
		// createtime is text, so rows sort as strings. Newest first holds only if every time is
		// written in one fixed-width form, such as yyyyMMddHHmmss. Equal times fall back to id
		// desc, so the later insert comes first.
		return mDb.query(TABLE_VIDEO_PICTURE, new String[] { "id", "did", "filepath", "createtime" },
				"did=? and type=?", new String[] { did, type }, null, null, "createtime desc, id desc");
	}

	public boolean deleteVideoOrPicture(String did, String filepath, String type) {
		// All three values must match, so the same path stored under another camera or type is
		// kept.
		return mDb.delete(TABLE_VIDEO_PICTURE, "did=? and filepath=? and type=?",
				new String[] { did, filepath, type }) > 0;
	}

	public boolean insertAlarmLogToDB(String did, String content, String createtime) {
		ContentValues values = new ContentValues();
		values.put("did", did);
		values.put("content", content);
		values.put("createtime", createtime);
		return mDb.insert(TABLE_ALARM_LOG, null, values) != -1;
	}

	public Cursor queryAllAlarmRecord(String did) {
		// Same ordering as queryVideoOrPicture: createtime as text, descending, then id.
		return mDb.query(TABLE_ALARM_LOG, new String[] { "id", "did", "content", "createtime" },
				"did=?", new String[] { did }, null, null, "createtime desc, id desc");
	}
}
