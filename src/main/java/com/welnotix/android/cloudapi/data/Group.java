/*
 * Integer codes for the kinds of group message (text, text with background, picture, audio) and
 * the read flags for audio messages.
 */
package com.welnotix.android.cloudapi.data;

public class Group {
	public static final int TYPE_GROUP_TEXT = 0;
	public static final int TYPE_GROUP_TEXT_WITH_BG = 1;
	public static final int TYPE_GROUP_PIC = 2;
	public static final int TYPE_GROUP_AUDIO = 3;//语音消息

	/**
	 * 语音消息标记 未读
	 */
	public static final int AUDIO_MSG_UNREAD = 0;
	/**
	 * 语音消息标记 已读
	 */
	public static final int AUDIO_MSG_READ = 1;
}
