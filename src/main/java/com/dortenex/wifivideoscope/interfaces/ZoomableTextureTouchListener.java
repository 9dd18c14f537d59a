package com.dortenex.wifivideoscope.interfaces;

/**
 * Implemented by the Context hosting a ZoomableTextureView, which calls it while the view is
 * dragged or zoomed and when it is tapped.
 */
public interface ZoomableTextureTouchListener {
    void invalidate();

    void onClickOnTexture();
}
