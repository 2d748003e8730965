/*
 * Holds the key naming the id of a newly registered user.
 */
package cn.e9.constant.jsonformat;

public interface Register {
	String NEW_USER_ID = "newUserId";
}
