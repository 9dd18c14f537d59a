package com.dortenex.wifivideoscope.steelmanpro;

import android.content.Intent;
import android.os.Bundle;

import com.dortenex.wifivideoscope.R;
import com.dortenex.wifivideoscope.mx1020.PlayActivity;
import com.dortenex.wifivideoscope.mx1020.services.BridgeService;

import object.p2pipcam.nativecaller.NativeCaller;

/**
 * Live view of the IP camera model: the same live view, snapshot and recording as PlayActivity,
 * saving to Menards/1021 under its own title. No splash runs on this path, so it starts
 * BridgeService and the native library itself, as StartActivity does, before connecting.
 */
public class Video_audio_image_activity extends PlayActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        folder = "Menards/1021";
        title = R.string.steelman_heading;
        startService(new Intent(this, BridgeService.class));
        NativeCaller.PPPPInitial("EBGAEOBOKHJMHMJMENGKFIEEHBMDHNNEGNEBBCCCBIIHLHLOCIACCJOFHHLLJEKHBFMPLMCHPHMHAGDHJNNHIFBAMC");
        NativeCaller.PPPPNetworkDetect();
        NativeCaller.Init();
        super.onCreate(savedInstanceState);
    }
}
