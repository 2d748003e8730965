/*
 * Holds one habit and its progress. It is filled either directly by a list parser or from a detail
 * JSON string through parse, which reads the general fields and then passes the same string to
 * parseJoinParams for the progress fields. processStatus is a colon-separated list of status codes
 * that parseStatus splits into status and tallies into the three ratio fields.
 */
package cn.e9.model;

import cn.e9.constant.E9Constants;

import java.text.ParseException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class Habit {
    public final static String NOT_JOIN = "-2";
    public final static String NOT_CHECK_IN = "-1";
    public final static String NOT_COMPLETE = "0";
    public final static String COMPLETE = "1";
    public String title;
    public String description;
    public String habitId;
    public String processStatus;
    public String[] status;
    public String todayStatus;
    public Calendar startTime;
    public Calendar endTime;
    public String timeSpan;
    public String headImgTNUrl;
    public int joinUserNum;
    public boolean isFollow;
    public boolean isJoin;
    public boolean isOwn;
    public String createTime;
    
    //parse result
    public int CompleteRatio;
    public int notCompleteRatio;
    public int notCheckInRatio;
    
    public boolean isCompleted;
    
    /**
     * Both calendars are created here so parseJoinParams can call setTime on them without a null
     * check.
     */
    public Habit() {
        startTime = Calendar.getInstance();
        endTime = Calendar.getInstance();
        
    }
    
    /**
     * Returns early on a null or empty processStatus, leaving status and the tallies as they were;
     * otherwise it resets and recounts the tallies. Example: "1:0:-1:1:-2" gives CompleteRatio 2,
     * notCompleteRatio 1 and notCheckInRatio 1, and the -2 is not counted.
     */
    public void parseStatus() {
        if (processStatus == null || processStatus.length() == 0)
            return;
        //parse status
        status = processStatus.split(":");
        CompleteRatio = 0;
        notCompleteRatio = 0;
        notCheckInRatio = 0;
        for (int i = 0; i < status.length; i++) {
            if (status[i].equals(NOT_CHECK_IN))
                notCheckInRatio++;
            else if (status[i].equals(NOT_COMPLETE))
                notCompleteRatio++;
            else if (status[i].equals(COMPLETE))
                CompleteRatio++;
        }
    }
    
    public void parse(String resultContent) {
        JSONObject obj;
        try {
            // A missing key stops the remaining reads in this block and leaves later fields at
            // their old values, but parseJoinParams still runs.
            obj = new JSONObject(resultContent);
            joinUserNum = obj.getInt("joinUserNum");
            description = obj.getString("description");
            title = obj.getString("title");
            headImgTNUrl = obj.getString("habitImgUrl");
            createTime = obj.getString("createTimeStr");
            isFollow = obj.getBoolean("isFollow");
            isJoin = obj.getBoolean("isJoin");
            habitId = obj.getString("habitId");
        } catch (JSONException je) {
            je.printStackTrace();
        }
        parseJoinParams(resultContent);
        
    }
    
    public void parseJoinParams(String resultContent) {
        JSONObject obj;
        try {
            obj = new JSONObject(resultContent);
            processStatus = obj.getString("processStatus");
            parseStatus();
            todayStatus = obj.getString("todayStatus");
            timeSpan = obj.getString("timeSpanStr");
            // A date that does not match E9Constants.dateFormat skips endTime and joinUserNum.
            startTime.setTime(E9Constants.dateFormat.parse(obj.getString("startTime")));
            endTime.setTime(E9Constants.dateFormat.parse(obj.getString("endTime")));
            joinUserNum = obj.getInt("joinUserNum");
        } catch (JSONException je) {
            je.printStackTrace();
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
    }
        
}
