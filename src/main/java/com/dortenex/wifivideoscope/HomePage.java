/*
 * Hosts three tabs, Camera, File and More, each running its own activity inside the TabHost with a
 * custom icon-and-text indicator. switchTabBar lets a child activity select a tab by its index, as
 * Gallery does on back. Back opens a confirmation dialog whose OK ends the whole process.
 */
package com.dortenex.wifivideoscope;

import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

@SuppressWarnings("deprecation")
public class HomePage extends TabActivity {
    TabHost tabHost;
    private int REQUEST_CODE = 654654;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home);

        TabWidget tabWidget = (TabWidget) findViewById(android.R.id.tabs);
        tabWidget.setStripEnabled(false);
        tabWidget.setBackgroundColor(Color.parseColor("#f7f7f7"));
        tabHost = getTabHost();

        TabHost.TabSpec spec;

        Intent intent;

        spec = tabHost.newTabSpec("Camera");
        String title = "Camera";
        String title3 = "File";
        String title4 = "More";
        // Tab tag and indicator text are both "Camera".
        spec.setIndicator(prepareTabView(tabHost.getContext(), title,
                R.drawable.camera_selections));
        intent = new Intent(this, Camera.class);
        spec.setContent(intent);

        TabHost.TabSpec spec2 = tabHost.newTabSpec(title3);
        spec2.setIndicator(prepareTabView(tabHost.getContext(), title3,
                R.drawable.file_selection));
        intent = new Intent(this, Filemanager.class);
        spec2.setContent(intent);

        TabHost.TabSpec spec3 = tabHost.newTabSpec(title4);
        spec3.setIndicator(prepareTabView(tabHost.getContext(), title4,
                R.drawable.more_selection));
        intent = new Intent(this, Homesetting.class);
        spec3.setContent(intent);

        // Adding order fixes the indices 0, 1 and 2 that switchTabBar uses.
        tabHost.addTab(spec);
        tabHost.addTab(spec2);
        tabHost.addTab(spec3);

    }

    /**
     * id is a tab index in the order the tabs were added.
     */
    public void switchTabBar(int id) {
        tabHost.setCurrentTab(id);
    }

    private static View prepareTabView(Context context, String text, int drawable) {
        View view = LayoutInflater.from(context).inflate(R.layout.tab_layout, null);
        ImageView iv = (ImageView) view.findViewById(R.id.tab_iv);
        TextView tv = (TextView) view.findViewById(R.id.tab_tv);
        iv.setImageResource(drawable);
        tv.setText(text);
        return view;
    }

    /**
     * super is not called, so Back never finishes this activity directly; only OK in the dialog
     * ends the app.
     */
    public void onBackPressed() {


        View alertView = getLayoutInflater().inflate(R.layout.alert, null);


        AlertDialog.Builder alert = new AlertDialog.Builder(HomePage.this);

        alert.setView(alertView);
        alert.setCancelable(true);

        // The dialog buttons close it, so Cancel just returns to the tabs.
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                alert.setCancelable(true);

            }
        });
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {


                // Kills this app's own process; System.exit runs only if the kill has not taken
                // effect yet.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);

            }
        });

        alert.create().show();

    }





}
