// Stand-in for the cocos2d-x engine's background music player org.cocos2dx.lib.Cocos2dxMusic (not
// served by a registry). It keeps the player's state (which piece, playing or paused, volume) and
// plays no sound.
package org.cocos2dx.lib;

import android.content.Context;

public class Cocos2dxMusic {
    private String currentPath;
    private boolean playing;
    private boolean paused;
    private boolean loop;
    private float volume = 0.5f;

    public Cocos2dxMusic(Context context) {
    }

    public void preloadBackgroundMusic(String path) {
        if (currentPath == null || !currentPath.equals(path)) {
            currentPath = path;
            playing = false;
            paused = false;
        }
    }

    public void playBackgroundMusic(String path, boolean isLoop) {
        currentPath = path;
        loop = isLoop;
        playing = true;
        paused = false;
    }

    public void stopBackgroundMusic() {
        playing = false;
        paused = false;
    }

    public void pauseBackgroundMusic() {
        if (playing) {
            playing = false;
            paused = true;
        }
    }

    public void resumeBackgroundMusic() {
        if (paused) {
            playing = true;
            paused = false;
        }
    }

    public void rewindBackgroundMusic() {
        if (currentPath != null) {
            playing = true;
            paused = false;
        }
    }

    public boolean isBackgroundMusicPlaying() {
        return playing;
    }

    public float getBackgroundVolume() {
        return volume;
    }

    public void setBackgroundVolume(float volume) {
        this.volume = Math.max(0f, Math.min(1f, volume));
    }

    public void end() {
        currentPath = null;
        playing = false;
        paused = false;
        volume = 0.5f;
    }
}
