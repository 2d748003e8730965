/*
 * DiaryShowItem that also carries the owner's photo URL; the one-argument constructor leaves it
 * null until setOwnerPhotoUrl is called.
 */
package cn.e9.model;

public class HotDiaryShowItem extends DiaryShowItem {
	public HotDiaryShowItem(Diary diary) {
		super(diary);
	}
	public HotDiaryShowItem(Diary diary, String ownerPhotoUrl) {
		super(diary);
		this.ownerPhotoUrl = ownerPhotoUrl;
	}

	private String ownerPhotoUrl;
	public void setOwnerPhotoUrl(String ownerPhotoUrl) {
		this.ownerPhotoUrl = ownerPhotoUrl;
	}
	public String getOwnerPhotoUrl() {
		return ownerPhotoUrl;
	}
}
