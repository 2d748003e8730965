/*
 * Adds voice URL and content keys to the BaseDiaryDetail keys.
 */
package cn.e9.constant.jsonformat;

public interface VoiceDiaryDetail extends BaseDiaryDetail{
	String VOICE_URL="voiceUrl";
	String CONTENT="content";
}
