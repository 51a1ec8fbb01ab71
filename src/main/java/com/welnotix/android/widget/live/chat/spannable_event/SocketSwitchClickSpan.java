/*
 * Chat link that asks for a socket reconnect to the host it was built with.
 */
package com.welnotix.android.widget.live.chat.spannable_event;

import android.text.style.ClickableSpan;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;

public class SocketSwitchClickSpan extends ClickableSpan {

    private String host;

    public SocketSwitchClickSpan(String host) {
        this.host = host;
    }

    @Override
    public void onClick(View widget) {
        // The toast only reports the network state. The switch command is issued in both cases,
        // carrying the host, the current room id and true.
        if (!EnvironmentUtils.Network.isAvailable()) {
            PromptUtils.showToast(R.string.default_wifi_off_hint);
        } else {
            PromptUtils.showToast("正在重新连接Socket中...");
        }
        CommandCenter.getInstance().execute(new Command(CommandID.SWITCH_SOCKET_HOST_RECOMMNET, host, LiveCommonData.getRoomId(), true));
    }
}
