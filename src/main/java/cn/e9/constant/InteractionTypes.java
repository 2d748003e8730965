/*
 * Four interaction codes, 0 to 3. VOICE is 3 here but 4 in ClickTypes.
 */
package cn.e9.constant;

public interface InteractionTypes {
	/** 0:摇一摇,1:文字留言,2:照片留言,3:声音留言 */
	public final static int SHOCK = 0;
	public final static int MESSAGE = 1;
	public final static int IMG = 2;
	public final static int VOICE = 3;
}
