/*
 * Shows a PDF bundled in the app's assets, named by the "PDF" extra that Homesetting sends; the
 * PDFView library reads it straight from assets.
 */
package com.dortenex.wifivideoscope;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;

public class PDFViewActivity extends AppCompatActivity {
    PDFView pdfView;
    String pdfValue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfview);
        this.pdfValue=getIntent().getExtras().getString("PDF");
        pdfView=(PDFView) findViewById(R.id.pdfView);
        // The name is an asset path, not a file on storage.
        pdfView.fromAsset(pdfValue).load();
    }
}
