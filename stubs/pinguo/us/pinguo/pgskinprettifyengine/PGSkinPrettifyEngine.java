// Stand-in for the Pinguo beauty filter us.pinguo.pgskinprettifyengine.PGSkinPrettifyEngine (not
// served by a registry). It holds the settings the app gives it and has no renderer: a run makes
// no picture, so nothing is drawn to the screen.
package us.pinguo.pgskinprettifyengine;

import android.content.Context;

public class PGSkinPrettifyEngine {

    public enum PG_SoftenAlgorithm {
        PG_SoftenAlgorithmContrast
    }

    public enum PG_PixelFormat {
        PG_Pixel_RGBA
    }

    public enum PG_Orientation {
        PG_OrientationNormal
    }

    private boolean initialised;
    private PG_SoftenAlgorithm softenAlgorithm;
    private int softenStrength;
    private PG_PixelFormat outputFormat;
    private PG_Orientation outputOrientation;
    private int inputWidth;
    private int inputHeight;
    private float pinkness;
    private float whiteness;
    private float redness;
    private int inputTexture;
    private String colorFilterName;
    private int colorFilterStrength;

    public boolean InitialiseEngine(Context context, String key, boolean useCpu) {
        initialised = true;
        return true;
    }

    public void DestroyEngine() {
        initialised = false;
    }

    public void SetSkinSoftenAlgorithm(PG_SoftenAlgorithm algorithm) {
        softenAlgorithm = algorithm;
    }

    public void SetSkinSoftenStrength(int strength) {
        softenStrength = strength;
    }

    public void SetOutputFormat(PG_PixelFormat format) {
        outputFormat = format;
    }

    public void SetOutputOrientation(PG_Orientation orientation) {
        outputOrientation = orientation;
    }

    public void SetSizeForAdjustInput(int width, int height) {
        inputWidth = width;
        inputHeight = height;
    }

    public void SetSkinColor(float pinkness, float whiteness, float redness) {
        this.pinkness = pinkness;
        this.whiteness = whiteness;
        this.redness = redness;
    }

    public boolean SetInputFrameByTexture(int textureId, int width, int height, int rotation) {
        if (!initialised) {
            return false;
        }
        inputTexture = textureId;
        inputWidth = width;
        inputHeight = height;
        return true;
    }

    public boolean RunEngine() {
        return false;
    }

    /** No renderer, so no output picture reaches the screen. */
    public boolean GetOutputToScreen(int width, int height) {
        return false;
    }

    public void SetColorFilterByName(String name) {
        colorFilterName = name;
    }

    public void SetColorFilterStrength(int strength) {
        colorFilterStrength = strength;
    }
}
