package com.welnotix.android.widget.live.top;

/**
 * Told when a GifView starts showing an animation and when the animation has finished.
 */
public interface OnGifDisplayListener {

    void onDisplayStart();

    void onDisplayEnd();
}
