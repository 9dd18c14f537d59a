/*
 * Reuses the camera layout as a picker for recorded files. The header reads File, and each entry
 * opens Gallery on a fixed subfolder of the app's external cache directory, passed as the
 * extra_folder string. Back shows the same confirm-and-terminate dialog as Camera.
 */
package com.dortenex.wifivideoscope;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

public class Filemanager extends AppCompatActivity
    {


        TextView IP_Camera;
        TextView P2P_Camera;
        TextView cam;
        File recordedPath;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.camera);
            IP_Camera = (TextView) findViewById(R.id.ipcam);
            P2P_Camera = (TextView) findViewById(R.id.p2pcam);
            cam = (TextView) findViewById(R.id.Headertxt);
            cam.setText("File");
            // This is read once in onCreate, and both click handlers build their folder path from
            // this value.
            recordedPath = getExternalCacheDir();



            IP_Camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The %s%s format appends the fixed suffix to the File's path string. For
                    // example, a cache directory of /x/cache gives /x/cache followed by the
                    // subfolder ending in /1021/. The first entry maps to 1021 and the second to
                    // 1020.
                    Intent intent = new Intent(Filemanager.this, Gallery.class).putExtra("extra_folder", String.format("%s%s", recordedPath, "/Menards/1021/"));
                    startActivity(intent);

                }
            });

            P2P_Camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as the first entry, but points to the 1020 folder. The trailing slash
                    // is kept in the extra.
                    Intent intent = new Intent(Filemanager.this, Gallery.class).putExtra("extra_folder", String.format("%s%s", recordedPath, "/Menards/1020/"));
                    startActivity(intent);

                }
            });

        }
        /**
         * Overrides back with a confirmation dialog instead of returning to the previous screen.
         */
        @Override
        public void onBackPressed() {

            // Get the layout inflater
            LayoutInflater inflater = getLayoutInflater();
            final View view =  inflater.inflate(R.layout.alert, null);

            AlertDialog.Builder alert = new AlertDialog.Builder(Filemanager.this);
            alert.setView(view);
            alert.setCancelable(true);

            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    alert.setCancelable(true);
                }
            });

            // OK ends the app process outright, the same way Camera does.
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                }
            });

            alert.create().show();


        }
    }
