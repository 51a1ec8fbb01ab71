/*
 * Runs image requests on two low-priority background threads, each with a last-in-first-out queue.
 * submit puts a task on the cache thread, which tries to decode it from disk; a miss moves the
 * task to the download thread, which fetches the image and then decodes it. Each queue is capped
 * and drops its oldest entries, and shutdown interrupts both threads, which then clear their
 * queues.
 */
package com.welnotix.android.sdk.core.cache;

import java.util.ArrayList;
import java.util.List;

final class ImageLoadTaskManger {
    private LocalThread downloadThread;
    private LocalThread cacheThread;
    private boolean closed = false;

    public ImageLoadTaskManger() {
        downloadThread = new LocalThread(true);
        cacheThread = new LocalThread(false);
        cacheThread.start();
        downloadThread.start();
    }

    public boolean isClosed() {
        return closed;
    }

    public void submit(ImageLoadTask imageLoadTask) {
        // Tasks submitted after shutdown throw rather than being queued on a stopped thread.
        if (closed) {
            throw new IllegalStateException("Manager has been closed");
        }
        cacheThread.enqueue(imageLoadTask);
    }

    /**
     * Drops the queued, not yet started requests for this url and size.
     */
    public void cancel(String url, int width, int height) {
        cacheThread.removePending(url, width, height);
        downloadThread.removePending(url, width, height);
    }

    public void shutdown() {
        closed = true;
        // Interrupting wakes a waiting thread through InterruptedException or ends its loop check,
        // and each thread then clears its queue.
        downloadThread.interrupt();
        cacheThread.interrupt();
    }

    private final class LocalThread extends Thread {
        private List<ImageLoadTask> pending = new ArrayList<ImageLoadTask>();
        private boolean isDownloader;

        private LocalThread(boolean isDownloader) {
            super();
            this.isDownloader = isDownloader;
        }

        final void enqueue(ImageLoadTask imageLoadTask) {
            synchronized (this) {
                pending.add(imageLoadTask);
                int MAX_CACHE_SIZE = 200;
                int MAX_DOWNLOAD_SIZE = 40;
                int MAX_SIZE = isDownloader ? MAX_DOWNLOAD_SIZE
                        : MAX_CACHE_SIZE;
                int size = pending.size();
                // With the cache limit 200 and 201 entries, i runs 1 then 0, so the two oldest
                // entries are removed and 199 remain.
                if (size > MAX_SIZE) {
                    for (int i = size - MAX_SIZE; i >= 0; i--) {
                        pending.remove(0);
                    }
                }
                // Wakes run if it is waiting on an empty queue.
                notify();
            }
        }

        final void removePending(String url, int width, int height) {
            synchronized (this) {
                // Walks backwards so removing an entry doesn't shift the ones still to be checked;
                // url must not be null.
                for (int i = pending.size() - 1; i >= 0; i--) {
                    ImageRequestInfo info = pending.get(i).getRequestInfo();
                    if (url.equals(info.getUrl()) && info.getWidth() == width && info.getHeight() == height) {
                        pending.remove(i);
                    }
                }
            }
        }

        public final void run() {
            setPriority(MIN_PRIORITY);
            while (!isInterrupted()) {
                ImageLoadTask imageLoadTask = null;
                synchronized (this) {
                    int s = pending.size();
                    if (s > 0) {
                        // Takes the newest entry, so the most recent request is served first.
                        imageLoadTask = pending.get(s - 1);
                        pending.remove(s - 1);
                    }
                }
                if (imageLoadTask != null) {
                    if (!imageLoadTask.deliverCachedBitmap()) {
                        if (isDownloader) {
                            imageLoadTask.download();
                        } else {
                            // On a cache miss the task goes onto the download thread's queue
                            // rather than being fetched here.
                            downloadThread.enqueue(imageLoadTask);
                        }
                    }
                } else {
                    try {
                        synchronized (this) {
                            // Emptiness is rechecked under the lock, so an enqueue that happened
                            // since the last check isn't slept through.
                            if (pending.isEmpty()) {
                                wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
            synchronized (this) {
                pending.clear();
            }
        }
    }
}
