/*
 * Eleven consecutive int codes, 0 to 10, one for each kind of clickable item. The next free value
 * is 11.
 */
package cn.e9.constant;

public interface ClickTypes {
	public static final int CHARACTER = 0;
	public static final int CLOVER = 1;
	public static final int IMG = 2;
	public static final int MOOD = 3;
	public static final int VOICE = 4;
	public static final int PERSON = 5;
	public static final int MAILBOX = 6;
	public static final int TODAY_HOT = 7;
	public static final int INTERACTION = 8;
	public static final int RADIO_CHANNEL = 9;
	public static final int HABIT = 10;
}
