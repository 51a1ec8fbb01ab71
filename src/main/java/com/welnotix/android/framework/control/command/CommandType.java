/*
 * Two constants telling which way a command travels between modules.
 */
package com.welnotix.android.framework.control.command;

public enum CommandType
{
    /**
     * 外部模块对该模块发出请求指令.
     */
    FROM_MODULE,
    /**
     * 该模块对外部发送结果指令.
     */
    TO_MODULE;
}
