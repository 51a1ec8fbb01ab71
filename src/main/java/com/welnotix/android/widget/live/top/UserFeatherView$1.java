/*
 * Loops in the background while owner.monitoring is true. Every two seconds it samples the owner's
 * open-file count, JVM memory figures and the active thread count, and posts a summary to
 * statsView. The full file list is also logged while owner.logCountdown stays above zero.
 */
package com.welnotix.android.widget.live.top;

import android.util.Log;
import android.widget.TextView;

import java.util.HashMap;

class UserFeatherView$1 implements Runnable {
	TextView statsView;
	UserFeatherView owner;

	@Override
	public void run(){
		while(owner.monitoring){
			try{
				
				HashMap<String, Object> resultMap = owner.getOpenFilesInfo(owner.getContext());
				final int fileCount = (Integer) resultMap.get("file_count");
				if(owner.logCountdown > 0){
					Log.d("ooooo",(String)resultMap.get("file_list"));
					owner.logCountdown -- ;
				}

				// Dividing by 1024 turns the byte counts from Runtime into kilobytes.
				final long free = Runtime.getRuntime().freeMemory() / 1024;
				final long total = Runtime.getRuntime().totalMemory() / 1024;
				final long max = Runtime.getRuntime().maxMemory() / 1024;
				final long threads = Thread.activeCount();
				
				// The text is set through post because this loop runs off the UI thread.
				statsView.post(new Runnable(){
					@Override
					public void run(){
						statsView.setText(String.format("文件数:%d, 线程数:%d\n f:%d, t:%d, m:%d",fileCount,threads,free,total,max));
					}
				});
				Thread.sleep(2000);
			}catch(Exception ex){
				
			}
		}
	}
}
