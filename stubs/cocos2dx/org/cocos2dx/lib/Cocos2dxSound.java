// Stand-in for the cocos2d-x engine's sound effect player org.cocos2dx.lib.Cocos2dxSound (not
// served by a registry). It keeps track of loaded and playing effects and plays no sound.
package org.cocos2dx.lib;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Cocos2dxSound {
    private final Set<String> loaded = new HashSet<String>();
    private final Map<Integer, String> playing = new HashMap<Integer, String>();
    private final Set<Integer> paused = new HashSet<Integer>();
    private int nextId = 1;
    private float volume = 0.5f;

    public Cocos2dxSound(Context context) {
    }

    public void preloadEffect(String path) {
        loaded.add(path);
    }

    public void unloadEffect(String path) {
        loaded.remove(path);
        playing.values().removeAll(java.util.Collections.singleton(path));
    }

    /** Starts an effect and answers its id. */
    public int playEffect(String path, boolean isLoop) {
        loaded.add(path);
        int id = nextId++;
        playing.put(id, path);
        return id;
    }

    public void stopEffect(int id) {
        playing.remove(id);
        paused.remove(id);
    }

    public void pauseEffect(int id) {
        if (playing.containsKey(id)) {
            paused.add(id);
        }
    }

    public void resumeEffect(int id) {
        paused.remove(id);
    }

    public void stopAllEffects() {
        playing.clear();
        paused.clear();
    }

    public void pauseAllEffects() {
        paused.addAll(playing.keySet());
    }

    public void resumeAllEffects() {
        paused.clear();
    }

    public float getEffectsVolume() {
        return volume;
    }

    public void setEffectsVolume(float volume) {
        this.volume = Math.max(0f, Math.min(1f, volume));
    }

    public void end() {
        stopAllEffects();
        loaded.clear();
        volume = 0.5f;
    }
}
