/*
 * Names the modules that ModuleManager loads and CommandID commands target.
 */
package com.welnotix.android.framework.modules;

public enum ModuleID {

	DOWNLOAD_MANAGER,
	
	USER_SYSTEM,
	
	GLOBAL,
	
	RANK,
	
	SHOP,
	
	LIVE,

	FAMILY,
	
	SOCKET,
	
	IM_SOCKET,

}
