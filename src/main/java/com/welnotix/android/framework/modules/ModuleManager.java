/*
 * Keeps at most one live module per ModuleID and unloads idle ones on a timer. loadModule creates
 * a module and calls onCreate on first request, and gives it a last-active time unless its timeout
 * is Long.MIN_VALUE. keepModuleAlive refreshes that time. A Handler message rechecks the times
 * every 15 seconds and unloads expired modules.
 */
package com.welnotix.android.framework.modules;

import android.os.Handler;
import android.os.Message;

import com.welnotix.android.framework.base.BaseModule;
import com.welnotix.android.framework.modules.family.FamilyModule;
import com.welnotix.android.framework.modules.global.GlobalModule;
import com.welnotix.android.framework.modules.live.LiveModule;
import com.welnotix.android.framework.modules.shop.ShopModule;
import com.welnotix.android.framework.modules.socket.IMSocketModule;
import com.welnotix.android.framework.modules.socket.SocketModule;
import com.welnotix.android.framework.modules.usersystem.UserSystemModule;
import com.welnotix.android.sdk.lib.util.LogUtils;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ModuleManager {

	/**
	 * Created eagerly, so the Handler field binds to the Looper of the thread that initializes
	 * this class.
	 */
	private static ModuleManager instance = new ModuleManager();

	private Map<ModuleID, BaseModule> modules = new EnumMap<ModuleID, BaseModule>(ModuleID.class);

	private Map<ModuleID, Long> lastActiveTimes = new EnumMap<ModuleID, Long>(ModuleID.class);

	private ModuleManager() {

	}

	public static ModuleManager getInstance() {
		return instance;
	}

	public final void loadModule(ModuleID moduleID) {
		LogUtils.debug("ModuleManager", "loadModule:" + moduleID.name());
		if (!modules.containsKey(moduleID)) {
			BaseModule module = null;
			// DOWNLOAD_MANAGER, USER_SYSTEM and RANK fall through, so each key gets its own
			// UserSystemModule instance.
			switch (moduleID) {
			case DOWNLOAD_MANAGER:
			case USER_SYSTEM:
			case RANK:
				module = new UserSystemModule();
				break;
			case GLOBAL:
				module = new GlobalModule();
				break;
			case SHOP:
				module = new ShopModule();
				break;
			case SOCKET:
				module = new SocketModule();
				break;
			case LIVE:
				module = new LiveModule();
				break;
			case IM_SOCKET:
				module = new IMSocketModule();
				break;

				case FAMILY:
					module = new FamilyModule();
					break;
			default:
				// Reached only if ModuleID gains a constant without a case here, because every
				// current constant is handled.
				throw new IllegalArgumentException("Module(" + moduleID.name() + " can not be loaded!");
			}
			module.onCreate();
			modules.put(moduleID, module);
			// Long.MIN_VALUE means no timeout, so such modules are never tracked or unloaded by
			// the timer.
			if (module.timeOutInMills() != Long.MIN_VALUE) {
				// 开启超时计时
				lastActiveTimes.put(moduleID, System.currentTimeMillis());
				if (!timeoutHandler.hasMessages(1)) {
					// Only one check message is kept pending. For example, a module loaded at 0 s
					// with a 60 s timeout survives the check at 60 s (60000 is not below 60000)
					// and is unloaded at 75 s.
					timeoutHandler.sendEmptyMessageDelayed(1, 15 * 1000);
				}
			}
		}
	}

	public final void unloadModule(final ModuleID moduleID) {
		LogUtils.debug("ModuleManager", "unloadModule:" + moduleID.name());
		BaseModule module = modules.get(moduleID);
		if (module != null) {
			module.onPreDestroy();
			module.onDestroy();
			modules.remove(moduleID);
			lastActiveTimes.remove(moduleID);
		}
	}

	public final void keepModuleAlive(final ModuleID moduleID) {
		if (lastActiveTimes.containsKey(moduleID)) {
			lastActiveTimes.put(moduleID, System.currentTimeMillis());
		}
	}

	public final boolean isModuleLoaded(ModuleID moduleID) {
		return modules.containsKey(moduleID);
	}

	private Handler timeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			long now = System.currentTimeMillis();
			// Removals are collected first because unloadModule edits lastActiveTimes, which would
			// break iteration over its keySet.
			Set<ModuleID> needToRemove = new HashSet<ModuleID>();
			Set<ModuleID> ids = lastActiveTimes.keySet();
			for (ModuleID moduleID : ids) {
				BaseModule module = modules.get(moduleID);
				long lastActiveTime = lastActiveTimes.get(moduleID);
				if (lastActiveTime + module.timeOutInMills() < now) {
					needToRemove.add(moduleID);
				}
			}
			for (ModuleID id : needToRemove) {
				unloadModule(id);
			}
			timeoutHandler.removeMessages(1);
			if (!lastActiveTimes.isEmpty()) {
				timeoutHandler.sendEmptyMessageDelayed(1, 15 * 1000);
			}
		};
	};

}
