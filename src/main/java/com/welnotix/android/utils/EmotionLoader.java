/*
 * Keeps a local copy of the room emoticon zip and unpacks its gifs into the emotion directory.
 * loadEmotions decides on a background thread whether to download the zip, recheck its size
 * against the server, or go straight to unpacking. A download goes through downloadEmotion, which
 * dedupes requests, and its callback renames the ".tmp" file and starts a clean unpack.
 * prepareEmotions and unzip record progress in state and a gif count in Preferences, then post
 * LOAD_EMOTION_COMPLETED; isLoading and isLoaded read that shared state.
 */
package com.welnotix.android.utils;

import android.util.Log;

import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.sdk.core.download.Manager;
import com.welnotix.android.sdk.core.download.Task;
import com.welnotix.android.sdk.core.download.TaskInfo;
import com.welnotix.android.sdk.lib.thread.TaskScheduler;
import com.welnotix.android.sdk.lib.util.FileUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Room表情加载器
 * 
 */
public class EmotionLoader {

	private static final String TAG = EmotionLoader.class.getSimpleName();

	public interface OnDownloadFinishedListener {
	}

	private static EmotionLoader instance = null;
	/**
	 * -1 before any preparation, 0 while prepareEmotions runs, 1 after it, 2 when unzip failed. It
	 * is volatile so readers on other threads see writes from the worker.
	 */
	private volatile int state = -1;
	private String emoticonUrl;
	private String localZipPath;
	/**
	 * Downloads in flight, keyed by their ".tmp" path; each TaskInfo's tag holds the list of
	 * requesters.
	 */
	private Map<String, TaskInfo> pendingTasks = new HashMap<String, TaskInfo>();

	private EmotionLoader() {
		emoticonUrl = ShowConfig.getEmotionUrl();
		localZipPath = ShowConfig.getEmotionDir() + File.separator + "emotion.zip";
	}

	/**
	 * Created lazily. The download group is registered once, when the instance is first built,
	 * before any addTask uses it.
	 */
	public static EmotionLoader getInstance() {
		if (instance == null) {
			instance = new EmotionLoader();
			Manager.getInstance().addGroup("gif_file_download");
		}
		return instance;
	}

	/**
	 * do/while(false) lets each break end the pass. After a download starts, unpacking resumes
	 * from the download callback rather than here.
	 */
	public final void loadEmotions() {
		TaskScheduler.execute(new Runnable() {
			@Override
			public void run() {
				do {
					if (StringUtils.isEmpty(emoticonUrl) || StringUtils.isEmpty(localZipPath)) {
						break;
					}

					File f = new File(localZipPath);
					// 判断文件是否存在, 是否大于0, 如果不符合两个条件,需要重新下载
					if (!f.exists() || f.length() <= 0) {
						downloadEmotion(emoticonUrl, localZipPath, "emotion");
						break;
					}
					// 如果是zip后缀的, 我们检查文件的更新时间(<7天不下载)
					if (localZipPath.endsWith(".zip")) {
						long lastModify = f.lastModified();
						// 7 days in milliseconds is 604,800,000, which fits in an int. A zip
						// younger than that skips the network and goes straight to unpacking.
						if (System.currentTimeMillis() - lastModify > 7 * 24 * 60 * 60 * 1000) {

							if (f.exists()) {
								AtomicInteger fileLength = new AtomicInteger(0);
								URL url;
								HttpURLConnection connection = null;
								try {
									// The GET is used only to read Content-Length; the body is
									// never read.
									url = new URL(emoticonUrl);
									connection = (HttpURLConnection) url.openConnection();
									connection.setRequestMethod("GET");
									connection.connect();
									int responseCode = connection.getResponseCode();
									if (responseCode == HttpURLConnection.HTTP_OK) {
										fileLength.set(connection.getContentLength());
									}
								} catch (IOException ex) {
									ex.printStackTrace();
								} finally {
									if (connection != null) {
										connection.disconnect();
									}
								}
								// Downloads again when the sizes differ or no positive length is
								// known: a failed request leaves 0, and an unknown length gives
								// -1. For example, a local file of 2,048,000 bytes with the same
								// server length is kept and unpacked.
								if (f.length() != fileLength.get() || fileLength.get() <= 0) {
									downloadEmotion(emoticonUrl, localZipPath, "emotion");
									break;
								}
							} else {
								downloadEmotion(emoticonUrl, localZipPath, "emotion");
								break;
							}

						}
					}

					// 如果是zip格式的, 我们需要进行解压, 去掉过期的表情, 解压进文件夹里面
					if (localZipPath.endsWith(".zip")) {
						// isClean false lets existing gifs be reused when their count matches the
						// last unpack.
						prepareEmotions(localZipPath, ShowConfig.getEmotionDir() + File.separator, false);
					}

				} while (false);
			}
		});
	}

	/**
	 * Downloads to target + ".tmp" so a partial file never sits at the real path. A second request
	 * for the same target adds its tag to the pending task instead of starting another one.
	 */
	private void downloadEmotion(String url, String targetPath, Object tag) {
		String key = targetPath + ".tmp";
		if (!pendingTasks.containsKey(key)) {
			TaskInfo taskInfo = new TaskInfo(url, key, true);
			taskInfo.setTag(new ArrayList<>());
			((ArrayList<Object>) taskInfo.getTag()).add(tag);
			pendingTasks.put(key, taskInfo);

			Manager.getInstance().addTask("gif_file_download", taskInfo, downloadCallback);
		} else {
			((ArrayList<Object>) pendingTasks.get(key).getTag()).add(tag);
		}
	}

	private Task.Callback downloadCallback = new Task.Callback() {

		@Override
		public final void onSuccess(TaskInfo info) {
			super.onSuccess(info);
			final String tempPath = info.getSavePath();
			pendingTasks.remove(tempPath);
			// Strips the 4-character ".tmp": "emotion.zip.tmp" becomes "emotion.zip". The pending
			// entry above is removed only if getSavePath returns the ".tmp" key used in
			// downloadEmotion.
			final String targetPath = tempPath.substring(0, tempPath.length() - 4);
			FileUtils.renameFile(tempPath, targetPath);
			ArrayList<Object> tagList = (ArrayList<Object>) info.getTag();
			OnDownloadFinishedListener listener = ((ActivityManager.getInstance().getResumedActivity() instanceof OnDownloadFinishedListener) ? ((OnDownloadFinishedListener) ActivityManager.getInstance().getResumedActivity()) : null);
			for (Object tag : tagList) {
				if (listener != null) {
					info.getSourceUrl();
				}
			}

			// A freshly downloaded zip is unpacked with isClean true, so every old gif is deleted
			// first.
			if (targetPath.endsWith(".zip")) {
				TaskScheduler.execute(new Runnable() {
					@Override
					public void run() {
						prepareEmotions(targetPath, ShowConfig.getEmotionDir() + File.separator, true);
					}
				});
			}
		}

		@Override
		public final void onError(TaskInfo info, Task.DownloadError errorCode) {
			super.onError(info, errorCode);
			// Clears the pending entry so a later loadEmotions can start a new download, and
			// removes the partial file.
			pendingTasks.remove(info.getSavePath());
			FileUtils.deleteFile(info.getSavePath());
		}

		@Override
		public final void onProgress(String sourceUrl, Integer progress) {
			super.onProgress(sourceUrl, progress);
		}
	};

	public final boolean isLoading() {
		// Reports loading while the zip download is pending or while preparation is running.
		return pendingTasks.containsKey(localZipPath + ".tmp") || state == 0;
	}

	public final boolean isLoaded() {
		return state == 1;
	}

	private void prepareEmotions(String zipPath, String targetParentPath, boolean isClean) {
		// Marks work in progress so isLoading is true until the end of this method.
		state = 0;
		List<File> gifFiles = new ArrayList<File>();
		File targetParent = new File(targetParentPath);
		if (!targetParent.exists()) {
			targetParent.mkdirs();
		}
		if (targetParent.isDirectory()) {
			File[] gifs = targetParent.listFiles();
			// Only regular files ending in ".gif" directly in the directory are considered;
			// subdirectories are left alone.
			if (gifs != null && gifs.length > 0) {
				for (File f : gifs) {
					if (!f.isDirectory()) {
						if (f.getPath().endsWith(".gif")) {
							if (isClean) {
								f.delete();
							} else {
								gifFiles.add(f);
							}
						}
					}
				}
			}
		}
		if (!isClean && gifFiles.size() > 0) {
			// Compares the gif count against the one stored by the last unpack. A mismatch is
			// treated as an incomplete set, so the gifs are deleted and the zip is extracted
			// again. A match skips unzip, and a directory with no gifs always unzips.
			int cacheSize = Preferences.getIntPref("download_emotion_num", 0);
			if (gifFiles.size() != cacheSize) {
				for (File f : gifFiles) {
					f.delete();
				}
				unzip(zipPath, targetParentPath);
			}
		} else {
			unzip(zipPath, targetParentPath);
		}
		// A failure (2) is kept so isLoaded stays false. The completion notice is sent either way.
		if (state != 2) {
			state = 1;
		}
		DataChangeNotification.getInstance().notifyDataChanged(IssueKey.LOAD_EMOTION_COMPLETED);
	}

	private void unzip(String zipPath, String targetParentPath) {
		FileInputStream is = null;
		ZipInputStream zis = null;
		try {
			String filename;
			is = new FileInputStream(zipPath);
			zis = new ZipInputStream(new BufferedInputStream(is));
			ZipEntry ze;
			int gifCount = 0;
			// Uses the canonical base with a trailing separator, so a sibling such as
			// ".../emotion2" does not pass the prefix test for ".../emotion".
			String basePath = new File(targetParentPath).getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			while ((ze = zis.getNextEntry()) != null) {
				// Errors are caught per entry, so one bad entry does not stop the rest of the
				// archive.
				try {
					Log.i(TAG, "Unzip: " + ze);
					byte[] buffer = new byte[4096];
					int count;
					filename = ze.getName();

					File f = new File(targetParentPath + filename);
					// Entries whose resolved path leaves the target directory, such as "../a.gif",
					// are skipped.
					if (!f.getCanonicalPath().startsWith(basePath)) {
						Log.w(TAG, "Skip entry outside target directory: " + filename);
						continue;
					}
					File parent = new File(f.getParent());
					if (!parent.exists()) {
						parent.mkdirs();
					}
					FileOutputStream fout = new FileOutputStream(f);
					BufferedOutputStream bufferOutputStream = new BufferedOutputStream(fout, 4096);
					try {
						while ((count = zis.read(buffer, 0, 4096)) != -1) {
							bufferOutputStream.write(buffer, 0, count);
						}
						if (filename.endsWith(".gif")) {
							gifCount++;
						}
						bufferOutputStream.flush();
					} finally {
						bufferOutputStream.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (gifCount > 0) {
				// Stored only when gifs were written, so an archive without gifs leaves the
				// previous count in place.
				Preferences.edit().putInt("download_emotion_num", gifCount).commit();
			}
			zis.close();
			return;
		} catch (Exception e) {
			// A failure to open or read the archive marks the unpack as failed.
			state = 2;
			e.printStackTrace();
		} finally {
			try {
				// Closing zis also closes the wrapped file stream; is is closed directly only when
				// zis was never created.
				if (zis != null) {
					zis.close();
				} else if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
