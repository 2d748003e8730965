/*
 * Habit extended with diary id, diary type, owner name and content for habit diary rows.
 */
package cn.e9.model;

public class HabitDiary extends Habit {
    public String diaryId;
    
    public int diaryType;
    public String ownerName;
    
    public String content;
    
}
