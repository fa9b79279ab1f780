/*
 * Plain data holder with public mutable fields and no validation.
 */
package org.cocos2dx.plugin;

/**
 * 一条本地通知：标题、提示文字、内容和距现在的秒数
 */
public class NotificationInfo {
	public String title;
	public String tickerText;
	public String contentText;
	public double remainSeconds;
}
