/*
 * Key names for a push check: event type, new item flag, last request time and news count.
 */
package cn.e9.constant.jsonformat;

public interface PushServiceJSON {
	String EVENT_TYPE = "eventType";
	String HAS_NEW = "hasNew";
	String LAST_REQ_TIME_STR = "lastReqTimeStr";
	String MY_NEWS_NUM = "myNewsNum";
}
