/*
 * Plays the video given by the intent's filepath extra, titled with the filename extra, starting
 * at once with a MediaController for pausing and seeking. The back icon closes the screen, and the
 * share icon sends the same file to an app the user picks.
 */
package com.video.streamingrecording;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import com.dortenex.wifivideoscope.R;

import java.io.File;

public class Videoactivity extends Activity {
    VideoView videoView;
    TextView txt;
    ImageView btnshare,btnback;
    String filepath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoactivity);
        videoView=(VideoView)findViewById(R.id.video_view);
        txt=(TextView)findViewById(R.id.txt);
        btnshare=(ImageView)findViewById(R.id.share_btn);
        btnback=(ImageView)findViewById(R.id.back_btn);
        Intent mIntent = getIntent();
        filepath = mIntent.getStringExtra("filepath");
        txt.setText(mIntent.getStringExtra("filename"));
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(filepath);
        videoView.start();

        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent share = new Intent(Intent.ACTION_SEND);
                // getUriForFile needs a FileProvider declared with exactly this authority whose
                // paths cover the file, and it throws otherwise; the content URI lets the
                // receiving app read the file.
                Uri uri = FileProvider.getUriForFile(Videoactivity.this, getPackageName() + ".my.package.name.provider", new File(filepath));
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.setType("video/*");
                startActivity(Intent.createChooser(share, "Share Video using"));
            }
        });
    }
}
