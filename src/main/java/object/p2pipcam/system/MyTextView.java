package object.p2pipcam.system;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The title text of the time search popup. */
public class MyTextView extends TextView {

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
