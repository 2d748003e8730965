package cn.e9.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cn.e9.R;

/**
 * Maps the numeric diary type codes 0 to 4 to diary classes, display names, backgrounds and show
 * layouts; every switch here must keep the same code for each kind.
 */
public class DiaryFactory {
	// diary types: 0 character, 1 clover, 2 img, 3 mood, 4 voice
	public static Diary getDiary(int diaryType) {
		Diary diary = null;
		switch (diaryType) {
		case 0:
			diary = new CharacterDiary();
			break;
		case 1:
			diary = new CloverDiary();
			break;
		case 2:
			diary = new ImgDiary();
			break;
		case 3:
			diary = new MoodDiary();
			break;
		case 4:
			diary = new VoiceDiary();
			break;
		}
		return diary;
	}
	/**
	 * Inverse of getDiary; returns -1 for null or an unknown subclass. The instanceof checks run
	 * in this order, so a class extending two of these would get the first match.
	 */
	public static int getDiaryType(Diary diary) {
	    if(diary == null) return -1;
		if(diary instanceof CharacterDiary) 
			return 0;
		if(diary instanceof ImgDiary) 
			return 2;
		if(diary instanceof CloverDiary) 
			return 1;
		if(diary instanceof MoodDiary) 
			return 3;
		if(diary instanceof VoiceDiary) 
			return 4;
		return -1;
		
	}
	
	/**
	 * Returns null when context is null or the type is outside 0 to 4.
	 */
	public static String getDiaryTypeName(int diaryType, Context context) {
	    String value = null;
        if(context != null){
            switch (diaryType) {
            case 0:
                value = context.getString(R.string.character);
                break;
            case 1:
                value = context.getString(R.string.clover);
                break;
            case 2:
                value = context.getString(R.string.img);
                break;
            case 3:
                value = context.getString(R.string.mood);
                break;
            case 4:
                value = context.getString(R.string.voice);
                break;
            }
        }
        return value;
	}
	/**
	 * Types outside 0 to 4 fall back to the image background.
	 */
	public static int getBackground(int diaryType) {
		int res = R.drawable.img_back_repeat;
		switch (diaryType) {
		case 0:
			res = R.drawable.character_back_repeat;
			break;
		case 1:
			res = R.drawable.clover_back_repeat;
			break;
		case 2:
			res = R.drawable.img_back_repeat;
			break;
		case 3:
			res = R.drawable.mood_back_repeat;
			break;
		case 4:
			res = R.drawable.voice_back_repeat;
			break;
		}
		return res;
	}
	/**
	 * Same mapping and fallback as getBackground.
	 */
	public static int getShowBackground(int diaryType) {
		int res = R.drawable.img_back_repeat;
		switch (diaryType) {
		case 0:
			res = R.drawable.character_back_repeat;
			break;
		case 1:
			res = R.drawable.clover_back_repeat;
			break;
		case 2:
			res = R.drawable.img_back_repeat;
			break;
		case 3:
			res = R.drawable.mood_back_repeat;
			break;
		case 4:
			res = R.drawable.voice_back_repeat;
			break;
		}
		return res;
	}
	
	/**
	 * Every type currently gets the same top bar; the empty cases only mark where per-type bars
	 * would go.
	 */
	public static int getTopBar(int diaryType) {
		int res = R.drawable.top_bar;
		switch (diaryType) {
		case 0:
			break;
		case 1:
			break;
		case 2:
			break;
		case 3:
			break;
		case 4:
			break;
		}
		return res;
	}
	/**
	 * Unknown types inflate the image show layout. Views are inflated without a parent, so the
	 * caller must attach them.
	 */
	public static View getDiaryShowViews(int diaryType, LayoutInflater diaryInflater) {
	    View v = null;
		switch (diaryType) {
        case 0:
            v = diaryInflater.inflate(R.layout.character_diary_show, null);
            break;
        case 1:
            v = diaryInflater.inflate(R.layout.clover_diary_show, null);
            break;
        case 2:
            v = diaryInflater.inflate(R.layout.img_diary_show, null);
            break;
        case 3:
            v = diaryInflater.inflate(R.layout.mood_diary_show, null);
            break;
        case 4:
            v = diaryInflater.inflate(R.layout.voice_diary_show, null);
            break;
            default:
                v = diaryInflater.inflate(R.layout.img_diary_show, null);
		}
		return v;
	}
}
