/*
 * Camera menu screen with two entries. The first opens Video_audio_image_activity and the second
 * opens StartActivity, each only when Utils.canRecord(250, ...) returns true. Back does not simply
 * close the screen: it asks for confirmation, and OK terminates the whole app process.
 */
package com.dortenex.wifivideoscope;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dortenex.wifivideoscope.app.Utils;
import object.ledashtest.client.StartActivity;
import com.dortenex.wifivideoscope.steelmanpro.Video_audio_image_activity;

public class Camera extends AppCompatActivity {


    TextView IP_Camera;
    TextView P2P_Camera;
    public static ImageView back;
    TextView cam;

    public static Button ok, cancel;
    public static AlertDialog alertdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera);

        initializeViews();
        setValues();
        setListeners();
    }

    /**
     * Filemanager uses the same layout ids, so both screens share this two-entry structure.
     */
    private void initializeViews() {
        IP_Camera = (TextView) findViewById(R.id.ipcam);
        P2P_Camera = (TextView) findViewById(R.id.p2pcam);
        cam = (TextView) findViewById(R.id.Headertxt);


    }

    /**
     * Sets the shared header view to this screen's title.
     */
    private void setValues() {
        cam.setText("Camera");
    }

    private void setListeners() {
        IP_Camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callCamera(true);
            }
        });

        P2P_Camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callCamera(false);
            }
        });
    }
    /**
     * The gate uses the application context and the value 250. When canRecord returns false,
     * nothing is launched and no message is shown here.
     */
    private void callCamera(boolean isIpCamera) {
        if (Utils.canRecord(250, getApplicationContext())) {
            Intent i = new Intent(Camera.this, isIpCamera ? Video_audio_image_activity.class : StartActivity.class);
            // CLEAR_TOP makes an existing instance of the target activity in the task come
            // forward, and the activities above it are finished.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);

        }
    }
    /**
     * Replaces the default back behaviour with a dialog whose body is the alert layout. The dialog
     * can be dismissed by touching outside it or pressing back again.
     */
    @Override
    public void onBackPressed() {

        // Get the layout inflater
        LayoutInflater inflater = getLayoutInflater();
        final View view =  inflater.inflate(R.layout.alert, null);

        AlertDialog.Builder alert = new AlertDialog.Builder(Camera.this);
        alert.setView(view);
        alert.setCancelable(true);

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                alert.setCancelable(true);
            }
        });

        // Kills this process and then calls System.exit(1). This ends every activity of the app,
        // not only this screen.
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        });

        alert.create().show();


    }
}
