package com.welnotix.android.sdk.core.download;

/**
 * One file to download: where from, where to, whether a partly downloaded file is continued, and a
 * tag of the caller's.
 */
public class TaskInfo {

    private final String sourceUrl;
    private final String savePath;
    private final boolean resumable;
    private Object tag;

    public TaskInfo(String sourceUrl, String savePath, boolean resumable) {
        this.sourceUrl = sourceUrl;
        this.savePath = savePath;
        this.resumable = resumable;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getSavePath() {
        return savePath;
    }

    public boolean isResumable() {
        return resumable;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
