/*
 * Reacts to a package broadcast. When the package named in the intent data is one of the two games
 * known to GameGridListActivity and a user is logged in, it first posts ISSUE_STOP_VIDEO_STREAM to
 * DataChangeNotification observers. It then starts that game with the user's id, access token and
 * nickname as extras. The first game opens through its package's launch intent, the second through
 * an explicit component with FLAG_ACTIVITY_NEW_TASK.
 */
package com.welnotix.android.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welnotix.android.activity.GameGridListActivity;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;

public class PackageChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// Starts empty so the equals checks below still run when reading the data URI throws; the
		// empty catch leaves it unchanged.
		String packageName = "";
		try {
			// 获取安装包名
			Uri uri = intent.getData();
			// For a package: URI the scheme-specific part is the bare package name.
			packageName = uri.getSchemeSpecificPart();
		} catch (Exception e) {
		}
		LogUtils.debug("PackageChangeReceiver",
				"BroadcastReceiver : " + packageName);

		if (packageName.equals(GameGridListActivity.PACKAGE_NAME)
				&& UserUtils.isLoggedIn()) {
			// 广播接收到安装游戏,通知停止视频推流,启动游戏
			try {
				// Observers are told to stop streaming before the game activity is started.
				DataChangeNotification.getInstance().notifyDataChanged(
						IssueKey.ISSUE_STOP_VIDEO_STREAM);

				/*********** 向游戏的启动Activity传参数 ***************/
				Intent gameIntent = context.getPackageManager()
						.getLaunchIntentForPackage(packageName);
				gameIntent.setAction("android.intent.action.MAIN");
				gameIntent.addCategory("android.intent.category.LAUNCHER");
				// 传递账号ID和token
				gameIntent.putExtra("uid", UserUtils.getUserId());
				gameIntent.putExtra("token", UserUtils.getAccessToken());
				gameIntent.putExtra("nickname", UserUtils.getUserInfo().getData()
						.getNickName());

				// Any exception from building or starting the intent, such as no launch intent
				// existing for the package, is printed and the launch is skipped.
				context.startActivity(gameIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (packageName.equals(GameGridListActivity.FISH_PACKAGE_NAME)
				&& UserUtils.isLoggedIn()) {
			// 广播接收到安装游戏,通知停止视频推流,启动游戏
			try {
				DataChangeNotification.getInstance().notifyDataChanged(
						IssueKey.ISSUE_STOP_VIDEO_STREAM);

				/*********** 向游戏的主Activity传参数 ***************/
				Intent gameIntent = new Intent(Intent.ACTION_VIEW);
				gameIntent.setClassName(GameGridListActivity.FISH_PACKAGE_NAME,
						GameGridListActivity.FISH_MAIN_ACTIVITY_NAME);
				// Needed because the receiver's context is not an activity, so the game must start
				// in a new task.
				gameIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				// 传递账号ID和token
				gameIntent.putExtra("uid", UserUtils.getUserId());
				gameIntent.putExtra("token", UserUtils.getAccessToken());
				LogUtils.debug("PackageChangeReceiver", "uid: "
						+ UserUtils.getUserId());
				gameIntent.putExtra("nickname", UserUtils.getUserInfo().getData()
						.getNickName());

				context.startActivity(gameIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
