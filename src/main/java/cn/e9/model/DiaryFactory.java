/*
 * Converts between numeric diary type codes and diary-specific things: Diary subclass instances,
 * localized type names, background and top-bar drawables, and inflated show layouts. getDiaryType
 * does the reverse and turns a Diary instance back into its code. All methods are static and hold
 * no state. The int-based methods switch on the Diary type constants and getDiaryType uses
 * instanceof checks, so a new type needs a case in each switch and a check there.
 */
package cn.e9.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cn.e9.R;

public class DiaryFactory {
	// diary types: 0 character, 1 clover, 2 img, 3 mood, 4 voice
	public static Diary getDiary(int diaryType) {
		// Stays null for any code outside the five cases, so callers must be ready for a null
		// Diary.
		Diary diary = null;
		switch (diaryType) {
		case Diary.CHARACTER_DIARY:
			diary = new CharacterDiary();
			break;
		case Diary.ClOVER_DIARY:
			diary = new CloverDiary();
			break;
		case Diary.IMG_DIARY:
			diary = new ImgDiary();
			break;
		case Diary.MOOD_DIARY:
			diary = new MoodDiary();
			break;
		case Diary.VOICE_DIARY:
			diary = new VoiceDiary();
			break;
		}
		return diary;
	}
	/**
	 * Reverses getDiary. It returns -1 for a null diary or for one that is none of the five
	 * subclasses tested below.
	 */
	public static int getDiaryType(Diary diary) {
	    if(diary == null) return -1;
		if(diary instanceof CharacterDiary) 
			return Diary.CHARACTER_DIARY;
		if(diary instanceof ImgDiary) 
			return Diary.IMG_DIARY;
		if(diary instanceof CloverDiary) 
			return Diary.ClOVER_DIARY;
		if(diary instanceof MoodDiary) 
			return Diary.MOOD_DIARY;
		if(diary instanceof VoiceDiary) 
			return Diary.VOICE_DIARY;
		return -1;
		
	}
	
	/**
	 * Returns null when context is null or the type is unknown; otherwise it returns the localized
	 * string resource for that type.
	 */
	public static String getDiaryTypeName(int diaryType, Context context) {
	    String value = null;
        if(context != null){
            switch (diaryType) {
            case Diary.CHARACTER_DIARY:
                value = context.getString(R.string.character);
                break;
            case Diary.ClOVER_DIARY:
                value = context.getString(R.string.clover);
                break;
            case Diary.IMG_DIARY:
                value = context.getString(R.string.img);
                break;
            case Diary.MOOD_DIARY:
                value = context.getString(R.string.mood);
                break;
            case Diary.VOICE_DIARY:
                value = context.getString(R.string.voice);
                break;
            }
        }
        return value;
	}
	/**
	 * An unknown type falls back to the image diary's repeating background, the same drawable
	 * chosen for IMG_DIARY.
	 */
	public static int getBackground(int diaryType) {
		int res = R.drawable.img_back_repeat;
		switch (diaryType) {
		case Diary.CHARACTER_DIARY:
			res = R.drawable.character_back_repeat;
			break;
		case Diary.ClOVER_DIARY:
			res = R.drawable.clover_back_repeat;
			break;
		case Diary.IMG_DIARY:
			res = R.drawable.img_back_repeat;
			break;
		case Diary.MOOD_DIARY:
			res = R.drawable.mood_back_repeat;
			break;
		case Diary.VOICE_DIARY:
			res = R.drawable.voice_back_repeat;
			break;
		}
		return res;
	}
	/**
	 * Uses the same mapping and fallback as getBackground.
	 */
	public static int getShowBackground(int diaryType) {
		int res = R.drawable.img_back_repeat;
		switch (diaryType) {
		case Diary.CHARACTER_DIARY:
			res = R.drawable.character_back_repeat;
			break;
		case Diary.ClOVER_DIARY:
			res = R.drawable.clover_back_repeat;
			break;
		case Diary.IMG_DIARY:
			res = R.drawable.img_back_repeat;
			break;
		case Diary.MOOD_DIARY:
			res = R.drawable.mood_back_repeat;
			break;
		case Diary.VOICE_DIARY:
			res = R.drawable.voice_back_repeat;
			break;
		}
		return res;
	}
	
	/**
	 * Every case leaves res unchanged, so any type, known or not, yields R.drawable.top_bar.
	 */
	public static int getTopBar(int diaryType) {
		int res = R.drawable.top_bar;
		switch (diaryType) {
		case Diary.CHARACTER_DIARY:
			break;
		case Diary.ClOVER_DIARY:
			break;
		case Diary.IMG_DIARY:
			break;
		case Diary.MOOD_DIARY:
			break;
		case Diary.VOICE_DIARY:
			break;
		}
		return res;
	}
	/**
	 * Inflates with a null parent, so the returned view is detached and its root layout params are
	 * not applied until the caller attaches it. Unknown types get the image diary layout rather
	 * than null. diaryInflater must not be null.
	 */
	public static View getDiaryShowViews(int diaryType, LayoutInflater diaryInflater) {
	    View v = null;
		switch (diaryType) {
        case Diary.CHARACTER_DIARY:
            v = diaryInflater.inflate(R.layout.character_diary_show, null);
            break;
        case Diary.ClOVER_DIARY:
            v = diaryInflater.inflate(R.layout.clover_diary_show, null);
            break;
        case Diary.IMG_DIARY:
            v = diaryInflater.inflate(R.layout.img_diary_show, null);
            break;
        case Diary.MOOD_DIARY:
            v = diaryInflater.inflate(R.layout.mood_diary_show, null);
            break;
        case Diary.VOICE_DIARY:
            v = diaryInflater.inflate(R.layout.voice_diary_show, null);
            break;
            default:
                v = diaryInflater.inflate(R.layout.img_diary_show, null);
		}
		return v;
	}
}
