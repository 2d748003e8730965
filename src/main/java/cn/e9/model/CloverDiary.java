/*
 * Models a four-part diary in which each quadrant (upper left, upper right, lower left, lower
 * right) holds a title and a content string, on top of the shared Diary fields. setValues reads
 * the edit views and setViews fills them, while setShowViews fills the display views. save and
 * update write local drafts, load reads them back, parse reads server JSON and getParams builds
 * the upload form. All of them use one key scheme, tag1 to tag4 for titles and tag1Content to
 * tag4Content for contents, in the order upper left, upper right, lower left, lower right. Each of
 * save, load, parse, setValues and getParams first calls the matching Diary method so the shared
 * fields travel with the quadrant fields.
 */
package cn.e9.model;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.e9.R;
import cn.e9.config.DiaryConfig;
import cn.e9.config.HostUrlConfig;
import cn.e9.config.SysConfig;
import cn.e9.constant.CloverTags;
import cn.e9.http.FormFile;
import cn.e9.util.DiaryDraftProvider;
import cn.e9.util.E9Util;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Diary subtype with type code ClOVER_DIARY; it carries no file attachment and keeps all its own
 * data in eight strings.
 */
public class CloverDiary extends Diary {
  // 日记内容
  private String upleftTitle = "";
  /**
   * Together with upleftTitle above, these start as empty strings so a diary built with the
   * no-argument constructor has no null quadrant fields; the eight-argument constructor stores
   * whatever it is given, nulls included.
   */
  private String upleftContent = "";
  private String uprightTitle = "";
  private String uprightContent = "";
  private String downleftTitle = "";
  private String downleftContent = "";
  private String downrightTitle = "";
  private String downrightContent = "";

  public CloverDiary(String upleftTitle, String upleftContent, String uprightTitle,
                     String uprightContent, String downleftTitle, String downleftContent,
                     String downrightTitle, String downrightContent) {
    this.upleftTitle = upleftTitle;
    this.upleftContent = upleftContent;
    this.uprightTitle = uprightTitle;
    this.uprightContent = uprightContent;
    this.downleftTitle = downleftTitle;
    this.downleftContent = downleftContent;
    this.downrightTitle = downrightTitle;
    this.downrightContent = downrightContent;
  }

  public CloverDiary() {

  }

  public String getUpleftTitle() {
    return upleftTitle;
  }

  public void setUpleftTitle(String upleftTitle) {
    this.upleftTitle = upleftTitle;
  }

  public String getUpleftContent() {
    return upleftContent;
  }

  public void setUpleftContent(String upleftContent) {
    this.upleftContent = upleftContent;
  }

  public String getUprightTitle() {
    return uprightTitle;
  }

  public void setUprightTitle(String uprightTitle) {
    this.uprightTitle = uprightTitle;
  }

  public String getUprightContent() {
    return uprightContent;
  }

  public void setUprightContent(String uprightContent) {
    this.uprightContent = uprightContent;
  }

  public String getDownleftTitle() {
    return downleftTitle;
  }

  public void setDownleftTitle(String downleftTitle) {
    this.downleftTitle = downleftTitle;
  }

  public String getDownleftContent() {
    return downleftContent;
  }

  public void setDownleftContent(String downleftContent) {
    this.downleftContent = downleftContent;
  }

  public String getDownrightTitle() {
    return downrightTitle;
  }

  public void setDownrightTitle(String downrightTitle) {
    this.downrightTitle = downrightTitle;
  }

  public String getDownrightContent() {
    return downrightContent;
  }

  public void setDownrightContent(String downrightContent) {
    this.downrightContent = downrightContent;
  }

  @Override
  public void clean() {
    // Only the four contents are cleared; the titles stay, so the same tags remain on the cleared
    // form.
    upleftContent = "";
    uprightContent = "";
    downleftContent = "";
    downrightContent = "";
  }

  @Override
  public FormFile getFile() {
    // Returns null because this diary type uploads no file, only the form fields from getParams.
    return null;
  }

  @Override
  public Map<String, String> getParams() {
    // Starts from the base map (diaryId, permission, styleType, position, optional draftTime) and
    // adds the eight quadrant fields, upper left as tag1 through lower right as tag4.
    Map<String, String> params = super.getParams();
    params.put("tag1", upleftTitle);
    params.put("tag1Content", upleftContent);
    params.put("tag2", uprightTitle);
    params.put("tag2Content", uprightContent);
    params.put("tag3", downleftTitle);
    params.put("tag3Content", downleftContent);
    params.put("tag4", downrightTitle);
    params.put("tag4Content", downrightContent);
    return params;
  }

  @Override
  public boolean save() {
    // The draft JSON holds lat, lng and permission from super.save, the type code that load
    // checks, styleType and the eight quadrant fields.
    JSONObject obj = new JSONObject();
    try {
      super.save(obj);
      obj.put("diaryType", ClOVER_DIARY);
      obj.put("styleType", styleType);
      obj.put("tag1", upleftTitle);
      obj.put("tag1Content", upleftContent);
      obj.put("tag2", uprightTitle);
      obj.put("tag2Content", uprightContent);
      obj.put("tag3", downleftTitle);
      obj.put("tag3Content", downleftContent);
      obj.put("tag4", downrightTitle);
      obj.put("tag4Content", downrightContent);
      // The draft key is the current time in milliseconds as a decimal string; update later takes
      // that same key to rewrite the row.
      DiaryDraftProvider.getDiaryDraftProvider(SysConfig.getGlobalContext()).insertDiaryTable(
                                    Long.toString(System.currentTimeMillis()),obj.toString());
    } catch (JSONException e) {
      // On a JSON error the user sees the diary_save_fail toast and false is returned; nothing is
      // inserted because the insert comes after all the puts.
      E9Util.toastSomething(SysConfig.getGlobalContext(), SysConfig.getGlobalContext().getString(
                                                                         R.string.diary_save_fail));
      e.printStackTrace();
      return false;
    }
    return true;
  }

  @Override
  public boolean update(String key, String json) {
    try {
      // Starts from the stored draft text, so keys not rewritten here, such as diaryType, lat, lng
      // and permission, keep their stored values.
      JSONObject obj = new JSONObject(json);
      // 根据新内容删除json中的一些属性
      obj.remove("styleType");
      obj.remove("tag1");
      obj.remove("tag1Content");
      obj.remove("tag2");
      obj.remove("tag2Content");
      obj.remove("tag3");
      obj.remove("tag3Content");
      obj.remove("tag4");
      obj.remove("tag4Content");
      // 加入新的属性
      obj.put("styleType", styleType);
      obj.put("tag1", upleftTitle);
      obj.put("tag1Content", upleftContent);
      obj.put("tag2", uprightTitle);
      obj.put("tag2Content", uprightContent);
      obj.put("tag3", downleftTitle);
      obj.put("tag3Content", downleftContent);
      obj.put("tag4", downrightTitle);
      obj.put("tag4Content", downrightContent);
      // 存入数据库
      DiaryDraftProvider.getDiaryDraftProvider(SysConfig.getGlobalContext()).updateDiary(key,
                                                                                         obj.toString());
    } catch (Exception e) {
      // Any exception, including malformed json text, shows the same diary_save_fail toast as save
      // and returns false.
      E9Util.toastSomething(SysConfig.getGlobalContext(), SysConfig.getGlobalContext().getString(
                                                                           R.string.diary_save_fail));
      e.printStackTrace();
      return false;
    }
    return true;
  }

  @Override
  public boolean load(JSONObject obj) {
    try {
      // A draft of another diary type is rejected with false before any field is touched.
      if (obj.getInt("diaryType") != ClOVER_DIARY)
        return false;
      super.load(obj);
      styleType = obj.getInt("styleType");
      upleftTitle = obj.getString("tag1");
      upleftContent = obj.getString("tag1Content");
      uprightTitle = obj.getString("tag2");
      uprightContent = obj.getString("tag2Content");
      downleftTitle = obj.getString("tag3");
      downleftContent = obj.getString("tag3Content");
      downrightTitle = obj.getString("tag4");
      downrightContent = obj.getString("tag4Content");
    } catch (JSONException e) {
      // On a missing key the trace is printed and true is still returned; fields read before the
      // failing key hold the new values and the rest keep their old ones.
      e.printStackTrace();
    }
    return true;
  }

  @Override
  public boolean setValues(View view) {
    // The base call fills in the default permission while it is still -1.
    super.setValues(view);
    boolean res = false;
    // errorMessage is set before each group of checks so whichever check returns false leaves the
    // matching reason: blank_tag for a blank title, repeat_tag for duplicate titles, blank_content
    // when every content is empty.
    errorMessage = SysConfig.getGlobalContext().getString(R.string.blank_tag);
    TextView upleftTitleView = (TextView) view.findViewById(R.id.txt_upleft_title);
    // Titles and contents are trimmed, so a title made only of spaces counts as blank.
    upleftTitle = upleftTitleView.getText().toString().trim();
    TextView uprightTitleView = (TextView) view.findViewById(R.id.txt_upright_title);
    uprightTitle = uprightTitleView.getText().toString().trim();
    TextView downleftTitleView = (TextView) view.findViewById(R.id.txt_downleft_title);
    downleftTitle = downleftTitleView.getText().toString().trim();
    TextView downrightTitleView = (TextView) view.findViewById(R.id.txt_downright_title);
    downrightTitle = downrightTitleView.getText().toString().trim();
    EditText upleftContentView = (EditText) view.findViewById(R.id.edit_upleft_content);
    upleftContent = upleftContentView.getText().toString().trim();
    EditText uprightContentView = (EditText) view.findViewById(R.id.edit_upright_content);
    uprightContent = uprightContentView.getText().toString().trim();
    EditText downleftContentView = (EditText) view.findViewById(R.id.edit_downleft_content);
    downleftContent = downleftContentView.getText().toString().trim();
    EditText downrightContentView = (EditText) view.findViewById(R.id.edit_downright_content);
    downrightContent = downrightContentView.getText().toString().trim();

    if (upleftTitle == null || upleftTitle.length() <= 0)
      return false;
    if (uprightTitle == null || uprightTitle.length() <= 0)
      return false;
    if (downleftTitle == null || downleftTitle.length() <= 0)
      return false;
    if (downrightTitle == null || downrightTitle.length() <= 0)
      return false;

    errorMessage = SysConfig.getGlobalContext().getString(R.string.repeat_tag);
    // These six comparisons cover every pair of the four titles and are case-sensitive; for titles
    // A, B, C, A the first three pass and the lower-right versus upper-left check returns false
    // with repeat_tag.
    if (uprightTitle.equals(upleftTitle))
      return false;
    if (downleftTitle.equals(upleftTitle))
      return false;
    if (downleftTitle.equals(uprightTitle))
      return false;
    if (downrightTitle.equals(upleftTitle))
      return false;
    if (downrightTitle.equals(uprightTitle))
      return false;
    if (downrightTitle.equals(downleftTitle))
      return false;

    // At least one non-empty content is required; this is the same test isEmpty makes, inverted.
    if (upleftContent != null && upleftContent.length() > 0)
      res = true;
    if (uprightContent != null && uprightContent.length() > 0)
      res = true;
    if (downleftContent != null && downleftContent.length() > 0)
      res = true;
    if (downrightContent != null && downrightContent.length() > 0)
      res = true;

    if (res) {
      // Recent tags and the CloverTags list are updated only for a diary that passes every check,
      // in the order upper left to lower right.
      DiaryConfig.recentTags = new String[] {upleftTitle,uprightTitle,downleftTitle,downrightTitle};
      DiaryConfig.saveRecentTags();
      CloverTags.addTags(upleftTitle);
      CloverTags.addTags(uprightTitle);
      CloverTags.addTags(downleftTitle);
      CloverTags.addTags(downrightTitle);
    }
    // Set after all checks, so on success errorMessage also holds blank_content; it only states a
    // reason when false is returned.
    errorMessage = SysConfig.getGlobalContext().getString(R.string.blank_content);
    return res;
  }

  @Override
  public String getUploadUrl() {
    return HostUrlConfig.getCreateCloverDiaryUrl();
  }

  @Override
  public String getModifyUrl() {
    return HostUrlConfig.getModifyCloverDiaryUrl();
  }

  @Override
  public void setViews(View view) {
    // Fills the edit layout, whose contents sit in EditText fields with the edit_ ids that
    // setValues reads back.
    TextView upleftTitleView = (TextView) view.findViewById(R.id.txt_upleft_title);
    upleftTitleView.setText(upleftTitle);
    TextView uprightTitleView = (TextView) view.findViewById(R.id.txt_upright_title);
    uprightTitleView.setText(uprightTitle);
    TextView downleftTitleView = (TextView) view.findViewById(R.id.txt_downleft_title);
    downleftTitleView.setText(downleftTitle);
    TextView downrightTitleView = (TextView) view.findViewById(R.id.txt_downright_title);
    downrightTitleView.setText(downrightTitle);
    EditText upleftContentView = (EditText) view.findViewById(R.id.edit_upleft_content);
    upleftContentView.setText(upleftContent);
    EditText uprightContentView = (EditText) view.findViewById(R.id.edit_upright_content);
    uprightContentView.setText(uprightContent);
    EditText downleftContentView = (EditText) view.findViewById(R.id.edit_downleft_content);
    downleftContentView.setText(downleftContent);
    EditText downrightContentView = (EditText) view.findViewById(R.id.edit_downright_content);
    downrightContentView.setText(downrightContent);
  }

  @Override
  public void setShowViews(View layout) {
    // Fills the display layout, which uses plain TextView content fields with txt_ ids instead of
    // the edit fields.
    TextView upleftTitleView = (TextView) layout.findViewById(R.id.txt_upleft_title);
    upleftTitleView.setText(upleftTitle);
    TextView uprightTitleView = (TextView) layout.findViewById(R.id.txt_upright_title);
    uprightTitleView.setText(uprightTitle);
    TextView downleftTitleView = (TextView) layout.findViewById(R.id.txt_downleft_title);
    downleftTitleView.setText(downleftTitle);
    TextView downrightTitleView = (TextView) layout.findViewById(R.id.txt_downright_title);
    downrightTitleView.setText(downrightTitle);
    TextView upleftContentView = (TextView) layout.findViewById(R.id.txt_upleft_content);
    upleftContentView.setText(upleftContent);
    TextView uprightContentView = (TextView) layout.findViewById(R.id.txt_upright_content);
    uprightContentView.setText(uprightContent);
    TextView downleftContentView = (TextView) layout.findViewById(R.id.txt_downleft_content);
    downleftContentView.setText(downleftContent);
    TextView downrightContentView = (TextView) layout.findViewById(R.id.txt_downright_content);
    downrightContentView.setText(downrightContent);
  }

  @Override
  public boolean parse(JSONObject obj) {
    // Base fields are parsed first; if any of them is missing, the quadrant fields are left
    // untouched.
    if (!super.parse(obj))
      return false;
    try {
      upleftTitle = obj.getString("tag1");
      upleftContent = obj.getString("tag1Content");
      uprightTitle = obj.getString("tag2");
      uprightContent = obj.getString("tag2Content");
      downleftTitle = obj.getString("tag3");
      downleftContent = obj.getString("tag3Content");
      downrightTitle = obj.getString("tag4");
      downrightContent = obj.getString("tag4Content");
    } catch (JSONException e) {
      e.printStackTrace();
      // Unlike load, a missing quadrant key here makes the method return false.
      return false;
    }
    return true;
  }

  @Override
  public boolean isEmpty() {
    // Titles are ignored: a diary whose four contents are empty counts as empty even when every
    // title is set.
    if (upleftContent != null && upleftContent.length() > 0)
      return false;
    if (uprightContent != null && uprightContent.length() > 0)
      return false;
    if (downleftContent != null && downleftContent.length() > 0)
      return false;
    if (downrightContent != null && downrightContent.length() > 0)
      return false;
    return true;
  }

  @Override
  public String toString() {
    // Builds "title:content." for each quadrant that has content, then adds a space and webUrl.
    StringBuilder sb = new StringBuilder();
    if (upleftContent != null && upleftContent.length() > 0)
      sb.append(upleftTitle + ":" + upleftContent + ".");
    if (uprightContent != null && uprightContent.length() > 0)
      sb.append(uprightTitle + ":" + uprightContent + ".");
    if (downleftContent != null && downleftContent.length() > 0)
      sb.append(downleftTitle + ":" + downleftContent + ".");
    if (downrightContent != null && downrightContent.length() > 0)
      sb.append(downrightTitle + ":" + downrightContent + ".");
    // The budget of 140 keeps one character for the space placed before webUrl.
    int max = 140 - webUrl.length() - 1;
    if (sb.length() > max) {
      // Removes characters from index max-3 to the end, and then "..." is appended. With max = 109,
      // deletion starts at index 106.
      sb.delete(max - 3, sb.length());
      // After cutting to max minus 3 and adding three dots the text is exactly max long, so with
      // the space and webUrl the result is exactly 140 characters; shorter text is left whole.
      sb.append("...");
    }
    sb.append(" " + webUrl);
    return sb.toString();
  }
}
