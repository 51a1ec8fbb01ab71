/*
 * Holds one chat entry: its raw message object, the spannable lines built from it, and a read flag
 * that starts false and can only be turned true through markRead.
 */
package com.welnotix.android.widget.live.chat.mobile_spannable_string;

import android.text.SpannableStringBuilder;

public class ChatItemModel {
 /**
  * 消息实体
  */
 private Object payload;
 /**
  * 各模块的解析字符串
  */
 private SpannableStringBuilder[] lines;

 /**
  * 标识消息是否已经显示过
  */
 private boolean isRead = false;

 /**
  * 设置payload
  */
 public final void setPayload(Object payload) {
  this.payload = payload;
 }

 /**
  * 获取payload
  */
 public final Object getPayload() {
  return payload;
 }

 /**
  * 设置各模块的解析字符串
  */
 public final void setLines(SpannableStringBuilder[] lines) {
  // Keeps the caller's array itself, so later changes to that array show up through getLines.
  this.lines = lines;
 }

 /**
  * 各模块的解析字符串
  */
 public final SpannableStringBuilder[] getLines() {
  return lines;
 }

 /**
  * 标识已经读过
  */
 public final void markRead() {
  this.isRead = true;
 }

 /**
  * 是否读过
  */
 public final boolean isRead() {
  return this.isRead;
 }
}
