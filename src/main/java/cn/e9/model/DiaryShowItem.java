/*
 * Wraps one Diary for display; clean forwards to the diary's own clean and does nothing when no
 * diary is held.
 */
package cn.e9.model;

public class DiaryShowItem {
	private Diary diary;

	public DiaryShowItem(Diary diary){
		this.diary = diary;
	}
	public void setDiary(Diary diary) {
		this.diary = diary;
	}
	
	public Diary getDiary() {
		return diary;
	}
	
	public void clean() {
	    if(diary != null) {
	        diary.clean();
	    }
	}
}
