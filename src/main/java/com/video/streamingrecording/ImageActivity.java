/*
 * Shows one image, read from the "filepath" extra, with the "filename" extra as its caption, and
 * offers back and share buttons. The image is decoded on the UI thread, and a null result leaves
 * the view empty. Sharing wraps the file in a FileProvider content URI and sends it through an
 * ACTION_SEND chooser.
 */
package com.video.streamingrecording;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.dortenex.wifivideoscope.R;

import java.io.File;

public class ImageActivity extends Activity {
    ImageView imageview;
    TextView txt;
    ImageView btnshare,btnback;
    String filepath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_share);
        imageview=(ImageView)findViewById(R.id.image_view);
        txt=(TextView)findViewById(R.id.txt);
        btnshare=(ImageView)findViewById(R.id.share_btn);
        btnback=(ImageView)findViewById(R.id.back_btn);
        Intent mIntent = getIntent();
        filepath = mIntent.getStringExtra("filepath");
        String filename = mIntent.getStringExtra("filename");
        txt.setText(filename);
        Bitmap bitmap = BitmapFactory.decodeFile(filepath);
        imageview.setImageBitmap(bitmap);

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
                // getUriForFile throws IllegalArgumentException when the file lies outside the
                // paths configured for this provider authority.
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ImageActivity.this, getPackageName() + ".my.package.name.provider", new File(filepath)));
                share.setType("image/*");
                startActivity(Intent.createChooser(share, "Share Image using"));
            }
        });
    }
}
