/*
 * Form field names and fixed values that RenrenService uses to log in to Renren and to post a
 * status update, plus the two endpoints those forms are sent to.
 */
package cn.e9.share.comm;

public class RenrenConstant {
	public static String PublisherFormTicketName = "publisher_form_ticket";

	public static String initLoginUrl = "https://www.renren.com/PLogin.do";
	public static String postStatusUrl = "https://status.renren.com/doing/update.do";

	public static String DomainName = "domain";
	public static String DomainValue = "renren.com";

	public static String IsPLoginName = "isplogin";
	public static String IsPLoginValue = "true";

	public static String FormName = "formName";
	public static String FormValue = "";

	public static String MethodName = "method";
	public static String MethodValue = "";

	public static String SubmitName = "submit";
	public static String SubmitValue = "登录";

	public static String EmailName = "email";
	public static String PasswordName = "password";

	/**
	 * RenrenService sends the status text under both c and raw, and sends the login ticket under
	 * requestToken as well as publisher_form_ticket.
	 */
	public static String StatusCName = "c";
	public static String StatusRawName = "raw";
	public static String StatusRequestTokenName = "requestToken";

}
