/*
 * Data holder for one hall news row; HallItemManager fills each field and takes createTime from
 * the createTimeStr key.
 */
package cn.e9.model;

public class HallItem {

	public String title;            //<----新闻标题
	public String content;          //<----新闻的内容
	public String leftImgUrl;       //<----新闻显示的时候左边的图片的地址
	public String rightImgUrl;      //<----新闻显示的时候右边的图片的地址
	public int clickType;           //<----点击后跳转的详情页面
	public String clickId;          //<----点击后跳转的详情页面，内容的id
	public String freshNewsId;		//<----本条新闻的id
	public String createTime;
	
	
}
