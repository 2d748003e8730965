/*
 * Keys for a paged list: the items, whether more exist, and the label and URL to fetch them.
 */
package cn.e9.constant.jsonformat;

public interface Paging {
	String HAS_MORE_ITEMS = "hasMoreItems";
	String MORE_ITEMS_TEXT = "moreItemsText";
	String MORE_ITEMS_URL = "moreItemsUrl";
	String ITEMS = "items";

}
