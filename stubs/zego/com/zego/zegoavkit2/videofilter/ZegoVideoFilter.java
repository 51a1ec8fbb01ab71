// Stand-in for the Zego video SDK's com.zego.zegoavkit2.videofilter.ZegoVideoFilter: a filter the
// engine runs camera frames through, and the engine side (Client) the filter hands frames back to.
package com.zego.zegoavkit2.videofilter;

import android.graphics.SurfaceTexture;

import java.nio.ByteBuffer;

public abstract class ZegoVideoFilter {

    public interface Client {
        int dequeueInputBuffer(int width, int height, int stride);

        SurfaceTexture getSurfaceTexture();

        void destroy();
    }

    protected abstract void allocateAndStart(Client client);

    protected abstract void stopAndDeAllocate();

    protected abstract int supportBufferType();

    protected abstract int dequeueInputBuffer(int width, int height, int stride);

    protected abstract ByteBuffer getInputBuffer(int index);

    protected abstract void queueInputBuffer(int index, int width, int height, int stride, long timestamp);

    protected abstract SurfaceTexture getSurfaceTexture();
}
