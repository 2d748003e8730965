/*
 * Adds a memoir type key to every key Index and Paging define.
 */
package cn.e9.constant.jsonformat;

public interface Memoir extends Index{
	String MEMOIR_TYPE = "memoirType";

}
