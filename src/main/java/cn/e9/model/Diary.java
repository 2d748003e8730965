/*
 * Holds the fields every diary type shares and the steps each subtype supplies: reading the edit
 * form, filling edit and display views, saving, updating and loading a local draft, parsing server
 * JSON and building upload parameters. Subtypes call the base save, load, parse, setValues and
 * getParams first and then add their own fields. A coordinate of 10000 means no position and a
 * permission of -1 means not yet chosen; getParams filters the first and replaces the second
 * before upload. Local drafts and server JSON use different key names, handled by load and parse
 * respectively.
 */
package cn.e9.model;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.e9.R;
import cn.e9.config.DiaryConfig;
import cn.e9.http.FormFile;
import cn.e9.util.ImageManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Diary {
  /**
   * Matches the five type codes 0 to 4 below; CloverDiary stores its code under diaryType in
   * drafts and its load checks it.
   */
  public static final int DIARY_TYPE_CONUT = 5;
  // 日记子类的种类
  public static final int CHARACTER_DIARY = 0;
  public static final int ClOVER_DIARY = 1;
  public static final int IMG_DIARY = 2;
  public static final int MOOD_DIARY = 3;
  public static final int VOICE_DIARY = 4;

  // 日记属性
  protected String Id;
  protected String ownerId;
  protected int styleType;
  protected int collectUserNum;
  protected String createTime;
  protected String ownerUserNick;
  protected String ownerUserImgUrl;
  protected String webUrl;
  protected int commentsNum;
  /**
   * -1 means no permission chosen yet; setValues and getParams then take
   * DiaryConfig.diaryPermmison.
   */
  protected int permission = -1;

  // 日记的地理位置信息
  protected double lng = 10000.0;
  /**
   * With lng above, 10000.0 marks a missing position: load and parse then clear appendPosition and
   * getParams sends 10000.0 instead of real coordinates.
   */
  protected double lat = 10000.0;

  // 是否收藏
  protected boolean isCollected;
  // 用于上传的错误信息
  protected String errorMessage = "";
  // 是否正在编辑
  protected boolean isEditting = false;
  // 是否要附带位置信息
  protected boolean appendPosition;
  /**
   * 0 means no draft time; getParams adds draftTime only when it is non-zero.
   */
  protected long draftTime = 0;

  ///////////////////////////////////////////////////////////////////////////////////////////
  // 构造函数
  public Diary() {
    lng = 10000.0;
    lat = 10000.0;
  }

  public long getDraftTime() {
    return draftTime;
  }

  public void setDraftTime(long draftTime) {
    this.draftTime = draftTime;
  }

  ///////////////////////////////////////////////////////////////////////////////////////////
  // 设置所有属性
  public void setDiary(int styleType, int permission, String id, String ownerId,
                       int collectUserNum, int commentsNum, String createTime, String ownerUserNick,
                       String ownerUserImgUrl) {
    this.styleType = styleType;
    this.permission = permission;
    this.Id = id;
    this.ownerId = ownerId;
    this.collectUserNum = collectUserNum;
    this.createTime = createTime;
    this.commentsNum = commentsNum;
    this.ownerUserNick = ownerUserNick;
    this.ownerUserImgUrl = ownerUserImgUrl;
  }

  ///////////////////////////////////////////////////////////////////////////////////////////
  // 将基本属性写入json
  protected void save(JSONObject obj) throws JSONException {
    // These three keys are exactly what load reads back; subtypes add their own keys to the same
    // object before storing it.
    obj.put("lat", lat);
    obj.put("lng", lng);
    obj.put("permission", permission);
  }

  // 保存日记
  public abstract boolean save();

  ///////////////////////////////////////////////////////////////////////////////////////////
  // 从json里面读取数据
  public boolean load(JSONObject obj) throws JSONException {
    // Reads the draft layout written by save(JSONObject), not the server layout that parse
    // expects.
    lat = obj.getDouble("lat");
    lng = obj.getDouble("lng");
    // A draft with either coordinate at 10000, for example lat 10000 and lng 116.4, is treated as
    // having no position.
    if (lat == 10000 || lng == 10000)
      appendPosition = false;
    else
      appendPosition = true;
    permission = obj.getInt("permission");
    return true;
  }

  public boolean load(String json) {
    JSONObject obj;
    try {
      // A JSONException from malformed text or from the subtype load is printed and turns into
      // false; a NullPointerException is dropped without output and also gives false.
      obj = new JSONObject(json);
      return load(obj);
    } catch (JSONException e) {
      e.printStackTrace();
      return false;
    } catch (NullPointerException e) {
    }
    return false;
  }

  ///////////////////////////////////////////////////////////////////////////////////////////
  // 从json里面解析
  public boolean parse(JSONObject obj) {
    try {
      // Server JSON uses latitude and longitude rather than the lat and lng of local drafts, and
      // names like diaryId and ownUserId for the rest.
      lat = obj.getDouble("latitude");
      lng = obj.getDouble("longitude");
      if (lat == 10000 || lng == 10000)
        appendPosition = false;
      else
        appendPosition = true;
      styleType = obj.getInt("styleType");
      Id = obj.getString("diaryId");
      ownerId = obj.getString("ownUserId");
      collectUserNum = obj.getInt("collectUserNum");
      createTime = obj.getString("createTime");
      ownerUserNick = obj.getString("ownUserNickname");
      ownerUserImgUrl = obj.getString("ownUserImgURL");
      isCollected = obj.getBoolean("isCollected");
      webUrl = obj.getString("webUrl");
      // Any missing key ends parsing with false; fields read before it keep their new values.
      permission = obj.getInt("permission");
    } catch (JSONException e) {
      e.printStackTrace();
      return false;
    }
    return true;
  }

  ///////////////////////////////////////////////////////////////////////////////////////////
  // 读取设置属性
  public boolean setValues(View view) {
    // Only fills in the default permission and always returns true; subtypes read their own fields
    // after this call and decide the result.
    if (permission == -1)
      permission = DiaryConfig.diaryPermmison;
    return true;
  }

  // 清空日记内容
  public abstract void clean();

  ///////////////////////////////////////////////////////////////////////////////////////////
  // 设置日记编辑状态下的view
  public abstract void setViews(View view);

  // 设置view，显示数据
  public abstract void setShowViews(View layout);

  // 设置日记基本信息view，显示数据
  public void setBaseInfoShowViews(View view, Context context) {
    ImageView img = (ImageView) view.findViewById(R.id.img_diary_owner);
    // A null or empty image URL shows the no_photo drawable instead of loading through
    // ImageManager.
    if (getOwnerUserImgUrl() == null || getOwnerUserImgUrl().length() == 0)
      img.setImageResource(R.drawable.no_photo);
    else
      ImageManager.getImgManager(context).GetBitmap(img, getOwnerUserImgUrl());
    TextView ownerView = (TextView) view.findViewById(R.id.txt_diary_owner);
    ownerView.setText(getOwnerUserNick());
    TextView positionView = (TextView) view.findViewById(R.id.txt_diary_position);
    // The position line shows the fixed parse_position string, not the stored coordinates.
    positionView.setText(context.getString(R.string.parse_position));
    TextView createTimeView = (TextView) view.findViewById(R.id.txt_diary_createtime);
    createTimeView.setText(getCreateTime());
  }

  ///////////////////////////////////////////////////////////////////////////////////////////
  // 得到上传的路径
  public abstract String getUploadUrl();

  // 得到修改的路径
  public abstract String getModifyUrl();

  // 得到日记附带的文件
  public abstract FormFile getFile();

  // 得到日记内容的params
  public Map<String, String> getParams() {
    // As a side effect, a permission still at -1 is replaced by the configured default and stays
    // set on this object.
    Map<String, String> params = new HashMap<String, String>();
    params.put("diaryId", Id);
    if (permission == -1)
      permission = DiaryConfig.diaryPermmison;
    params.put("permission", Integer.toString(permission));
    params.put("styleType", Integer.toString(styleType));
    // Coordinates are sent only when the global DiaryConfig switch is on, regardless of the
    // appendPosition field, and neither value is 10000; for lng 116.4 and lat 10000 both
    // parameters become "10000.0".
    if (DiaryConfig.diaryAppendPosition && lng != 10000 && lat != 10000) {
      params.put("diaryLng", Double.toString(lng));
      params.put("diaryLat", Double.toString(lat));
    }
    else {
      params.put("diaryLng", Double.toString(10000.0));
      params.put("diaryLat", Double.toString(10000.0));
    }
    if (draftTime != 0)
      params.put("draftTime", Long.toString(draftTime));
    return params;
  }

  public abstract boolean update(String key, String json);

  // 是否为空白日记
  public abstract boolean isEmpty();

  ///////////////////////////////////////////////////////////////////////////////////////////
  // get and set的函数
  // 获取错误信息
  public String getErrorMessage() {
    return errorMessage;
  }

  // 设置权限
  public void setPermission(int permission) {
    this.permission = permission;
  }

  public int getPermission() {
    return permission;
  }

  // 设置日记主人id代码
  public void setOwnerId(String ownerId) {
    this.ownerId = ownerId;
  }

  public String getOwnerId() {
    return ownerId;
  }

  // 设置日记Id号码
  public void setId(String id) {
    this.Id = id;
  }

  public String getId() {
    return Id;
  }

  // 获取日记样式
  public int getStyleType() {
    return styleType;
  }

  // 设置日记样式
  public void setStyle(int styleType) {
    this.styleType = styleType;
  }

  // 设置日记收藏数
  public int getCollectUserNum() {
    return collectUserNum;
  }

  public void setCollectUserNum(int collectUserNum) {
    this.collectUserNum = collectUserNum;
  }

  // 设置日记创建时间
  public String getCreateTime() {
    return createTime;
  }

  public void setCreateTime(String createTime) {
    this.createTime = createTime;
  }

  // 设置日记评论数目
  public int getCommentsNum() {
    return commentsNum;
  }

  public void setCommentsNum(int commentsNum) {
    this.commentsNum = commentsNum;
  }

  // 设置日记经度
  public void setLng(double lng) {
    this.lng = lng;
  }

  public double getLng() {
    return lng;
  }

  // 设置日记纬度
  public void setLat(double lat) {
    this.lat = lat;
  }

  public double getLat() {
    return lat;
  }

  // 设置主人名字和主人图像
  public String getOwnerUserNick() {
    return ownerUserNick;
  }

  public void setOwnerUserNick(String ownerUserNick) {
    this.ownerUserNick = ownerUserNick;
  }

  public String getOwnerUserImgUrl() {
    return ownerUserImgUrl;
  }

  public void setOwnerUserImgUrl(String ownerUserImgUrl) {
    this.ownerUserImgUrl = ownerUserImgUrl;
  }

  // 设置日记样式
  public void setStyleType(int styleType) {
    this.styleType = styleType;
  }

  // 设置或获取是否被收藏
  public void setCollected(boolean isCollected) {
    this.isCollected = isCollected;
  }

  public boolean isCollected() {
    return isCollected;
  }

  // 设置或获取是否是编辑状态
  public boolean isEditting() {
    return isEditting;
  }

  public void setEditting(boolean isEditting) {
    this.isEditting = isEditting;
  }

  // 获取日记网页网址
  public String getWebUrl() {
    return webUrl;
  }

  public void setWebUrl(String webUrl) {
    this.webUrl = webUrl;
  }

  // 获取日记是否附带位置信息
  public boolean isAppendPosition() {
    return appendPosition;
  }

  /**
   * load and parse recompute this flag from the coordinates, overwriting any value set here.
   */
  public void setAppendPosition(boolean appendPosition) {
    this.appendPosition = appendPosition;
  }

  ///////////////////////////////////////////////////////////////////////////////////////////
  // 设置日记显示格式
  @Override
  public String toString() {
    // Subtypes override this with share text; the base returns webUrl, which stays null until
    // parse or setWebUrl sets it.
    return webUrl;
  }
}
