/*
 * Plain holder for one log record: a time string, its text and a success flag, all set and read
 * through getters and setters with no checks.
 */
package com.ralsarex.offload.server.procedure;

/**
 * 一条日志: 时间, 内容, 是否切换成功
 */
public class LogEntity {
    private String time;
    private String content;
    private boolean condition;

    public String getTime() {
	return time;
    }

    public void setTime(String time) {
	this.time = time;
    }

    public String getContent() {
	return content;
    }

    public void setContent(String content) {
	this.content = content;
    }

    public boolean isCondition() {
	return condition;
    }

    public void setCondition(boolean condition) {
	this.condition = condition;
    }
}
