/*
 * Four recording states, 0 to 3, from before recording through playback.
 */
package cn.e9.constant;

public class RecordState {
	public static final int BEFORE_RECORD = 0;
	public static final int RECORDING = 1;
	public static final int AFTER_RECORD = 2;
	public static final int PLAYING = 3;

}
