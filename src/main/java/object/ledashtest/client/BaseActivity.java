package object.ledashtest.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.dortenex.wifivideoscope.R;

/** The camera client's screens: a short toast, a string by id, and the exit question. */
public class BaseActivity extends Activity {

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public String returnString(int resId) {
		return getResources().getString(resId);
	}

	/** Asks before closing the screen, with the title and text MainActivity uses. */
	public void showSureDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setIcon(R.drawable.app);
		dialog.setTitle(getResources().getString(R.string.exit) + getResources().getString(R.string.app_name));
		dialog.setMessage(R.string.exit_alert);
		dialog.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		dialog.setNegativeButton(R.string.str_cancel, null);
		dialog.show();
	}
}
