/*
 * Settings screen for recording: it loads a stored time limit and an on/off flag through AppUtils,
 * shows the limit as "Record: N min", and writes each change straight back. The plus and minus
 * buttons go through plusMinus, which keeps the limit between 1 and 100. Other buttons open the
 * about page or hand an asset file name to PDFViewActivity. Pressing back asks for confirmation
 * and then ends the whole process rather than just closing this screen. Button sizes are set from
 * the shorter display side, so they are the same in portrait and landscape.
 */
package com.dortenex.wifivideoscope;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dortenex.wifivideoscope.app.Utils;
import com.video.streamingrecording.AppUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Homesetting extends AppCompatActivity {
    String text;
    private int count = 1;
    private AppUtils utils;
    private TextView textView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        utils = new AppUtils(getApplicationContext());
        textView = (TextView) findViewById(R.id.time);
        try {
            // A missing or non-numeric stored value makes parseInt throw NumberFormatException,
            // which is swallowed, so count keeps its initial 1.
            count = Integer.parseInt(utils.gettimelim());
        	} catch (NumberFormatException e) {}
        ToggleButton mytoggle = (ToggleButton) findViewById(R.id.toggleButton1);
        // Only the exact string "1" checks the toggle; any other stored value leaves it off.
        boolean isChecked = utils.getswitch().equals("1");
        // The toggle is set before setListeners attaches its listener, so restoring the state does
        // not write the flag back.
        mytoggle.setChecked(isChecked);
        // A zero step clamps the loaded value, shows it and saves it again; for example a stored
        // 250 is shown and saved as 100.
        plusMinus(0);
        setListeners();
        setHeightWidth();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: the dialog's OK ends the app, and Cancel just
        // closes the dialog and leaves this screen open.
        LayoutInflater layoutInflater = getLayoutInflater();
        View alertLayout = layoutInflater.inflate(R.layout.alert,null);
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setView(alertLayout);
        alert.setCancelable(true);
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alert.setCancelable(true);
            }
        });

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Ends the whole app process, not just this activity, so any other screens in the
                // back stack go too.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        });
        alert.create().show();
    }

    private void setListeners() {
        ToggleButton mytoggle = (ToggleButton) findViewById(R.id.toggleButton1);
        mytoggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    utils.setswitch("1");
                } else {
                    utils.setswitch("0");
                }
            }
        });
        findViewById(R.id.minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plusMinus(-1);
            }
        });
        findViewById(R.id.plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plusMinus(+1);
            }
        });
        findViewById(R.id.about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Homesetting.this, Aboutus.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.pdf1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text field carries the asset name to pdfValuePass, so it must be set before
                // that call.
                text = "65207_mf_mx1020_manual-electronic_v18.pdf";
                pdfValuePass();
            }
        });
        findViewById(R.id.pdf2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text = "65259_mf_mx1021_manual-electronic_v16.pdf";
                pdfValuePass();
            }
        });
    }





    /**
     * Passes the current text under the "PDF" key, which PDFViewActivity reads as an asset name.
     */
    private void pdfValuePass() {
        Intent intent = new Intent(this, PDFViewActivity.class);
        intent.putExtra("PDF", text);
        startActivity(intent);
    }

    //   Open PDF file in assets
    private void CopyReadAssets() {
        AssetManager assetManager = getAssets();
        File outFile = new File(getFilesDir(),"65207_mf_mx1020_manual-electronic_v18.pdf");
        InputStream in = null;
        try {
            in = assetManager.open("65207_mf_mx1020_manual-electronic_v18.pdf");
            OutputStream out = openFileOutput(outFile.getName(),MODE_WORLD_READABLE);
            copyFile(in, out);
            in.close();
            in = null;
            out.flush();
            out.close();
        } catch(Exception e) {
            Log.e("tag", e.getMessage());
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + getFilesDir() + "/65207_mf_mx1020_manual-electronic_v18.pdf"), "application/pdf");
        startActivity(intent);
    }

    //   Open PDF file in assets
    private void CopyReadAssets2() {
        AssetManager assetManager = getAssets();
        File outFile = new File(getFilesDir(),"65259_mf_mx1021_manual-electronic_v16.pdf");
        InputStream in = null;
        try {
            in = assetManager.open("65259_mf_mx1021_manual-electronic_v16.pdf");
            OutputStream out = openFileOutput(outFile.getName(),MODE_WORLD_READABLE);
            copyFile(in, out);
            in.close();
            in = null;
            out.flush();
            out.close();
        } catch(Exception e) {
            Log.e("tag", e.getMessage());
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + getFilesDir() + "/65259_mf_mx1021_manual-electronic_v16.pdf"), "application/pdf");
        startActivity(intent);
    }


    /**
     * Copies in 1024-byte chunks until read returns -1; it does not close either stream, so the
     * caller must.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read = 0;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    private void setHeightWidth() {
        // The shorter side is taken as the smaller of the two returned values, whichever order
        // they come in.
        int[] wh = Utils.getDisplayWH(this);
        float shorterSide;
        if(wh[0] > wh[1]){
            shorterSide = wh[1];
        } else {
            shorterSide = wh[0];
        }

        // Example: with a shorter side of 720, minus and plus become 86 by 60 pixels after
        // truncation to int.
        float w = 0.119444445f * shorterSide;
        float h = 0.08333333333333f * shorterSide;

        int width = (int) (w);
        int height = (int) h;

        Utils.setViewHW(width, height, R.drawable.minus, findViewById(R.id.minus));
        Utils.setViewHW(width, height, R.drawable.plus, findViewById(R.id.plus));

        // The toggle gets its own ratios; with a shorter side of 720 its width is 90.
        w = 0.125f * shorterSide;
        h = 0.08055555555555f * shorterSide;
        Utils.setViewHW((int) (w), (int) (h), 0, findViewById(R.id.toggleButton1));
        // Forces a redraw so the new view sizes are shown.
        getWindow().getDecorView().invalidate();
    }
    /**
     * Adds the step, clamps to 1..100, updates the label and saves the value; for example 100 with
     * +1 gives 101, which is clamped back to 100.
     */
    private void plusMinus(int i) {
        count = count + i;

        if (count < 1) {
            count = 1;
        } else if (count > 100) {
            count = 100;
        }
        textView.setText(String.format("Record: %d min", count));
        utils.settimelim(String.valueOf(count));
    }


}
