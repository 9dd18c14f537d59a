/*
 * Shows the about screen. onCreate inflates the layout and then runs three steps in order: set up
 * the toolbar with a green back arrow, size the app image to a square, and fill the text views
 * with font-coloured HTML strings and the installed version name. Any options item or the back key
 * closes the activity.
 */
package com.dortenex.wifivideoscope;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dortenex.wifivideoscope.app.Utils;

public class Aboutus extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abouta);
        setToolBar();
        setLayout();
        setValues();
    }

    /**
     * Any menu item, including the home-as-up arrow, just finishes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    /**
     * Each label is wrapped by getColoredSpanned and rendered through Html.fromHtml. The last two
     * parts are joined with a space into one view.
     */
    private void setValues() {
        String serviceStr = getColoredSpanned("Customer Service", "#000000");
        String phoneStr = getColoredSpanned("1-800-555-0199", "#4CD964");
        String copyrightStr = getColoredSpanned("Copyright @ 2016 - 2017",
                "#000000");
        String companyStr = getColoredSpanned("Example Company", "#4CD964");
        ((TextView)findViewById(R.id.Cstxt)).setText( Html.fromHtml(serviceStr));
        ((TextView)findViewById(R.id.Cstxt2)).setText( Html.fromHtml(phoneStr));
        ((TextView)findViewById(R.id.cpyTxt)).setText(Html.fromHtml(copyrightStr + " " +companyStr));
        TextView tv = findViewById(R.id.versionText);
        PackageInfo pInfo;
        // Looks up this app's own package. If the lookup fails, the version view keeps its layout
        // text and only a stack trace is printed.
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            tv.setText(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    private void setLayout() {
        int[] displayWH = Utils.getDisplayWH(this);
        int width, height;
        // Uses the shorter display side so the square fits in either orientation. For example,
        // 1080x1920 gives base 1080 and a 432x432 image.
        int base = displayWH[0] > displayWH[1] ? displayWH[1] : displayWH[0];
        width = height = (int)(base * 0.4f);
        Utils.setViewHW(width, height, R.drawable.app_about, findViewById(R.id.Imgapp));

    }

    private void setToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.more);

        setSupportActionBar(toolbar);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_green);
        // SRC_ATOP tints only the arrow's opaque pixels and keeps its transparent areas.
        upArrow.setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Builds a font tag by concatenation. For example, ("Hi", "#000000") gives <font
     * color=#000000>Hi</font>.
     */
    private String getColoredSpanned(String text, String color) {
        return "<font color=" + color + ">" + text + "</font>";
    }
}
