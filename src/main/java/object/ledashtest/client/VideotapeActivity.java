/*
 * Shows the videotape_activity layout without a title bar, and its back button closes the screen
 * with a left-to-right slide.
 */
package object.ledashtest.client;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dortenex.wifivideoscope.R;

public class VideotapeActivity extends Activity{
	private Button btnBack = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.videotape_activity);
        
        btnBack = (Button)findViewById(R.id.back);
        
        btnBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
				// Called right after finish so this screen leaves with the out_to_right slide and
				// the previous one enters from the left.
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
        	
        });
	}
	
	

}
