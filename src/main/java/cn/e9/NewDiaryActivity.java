/*
 * Hosts the screen for writing a diary entry of one of five kinds, or for editing a published
 * entry or a saved draft. onCreate reads the intent extras and picks the mode. A new entry gets a
 * swipeable type bar and live location updates. An edit takes its diary from SysConfig.editDiary
 * and locks the bar. Each type switch goes through OnTitleChanged and then switchDiaryType, which
 * inflates and caches one layout and one diary object per type and shows it in the frame.
 * Completing copies the views into the current diary and then saves it offline, posts a modify
 * request or posts an upload; OnNetSuccess and OnNetRetry handle the reply. The voice layout runs
 * one button through the recordState machine, with progressHandler ticking the progress bar.
 */
package cn.e9;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.e9.common.CommentDialog;
import cn.e9.common.SlidingBar;
import cn.e9.config.DiaryConfig;
import cn.e9.config.HostUrlConfig;
import cn.e9.config.SysConfig;
import cn.e9.constant.ActivityRequestCode;
import cn.e9.constant.CloverTags;
import cn.e9.constant.E9Constants;
import cn.e9.constant.Filter;
import cn.e9.constant.IntentKeys;
import cn.e9.constant.RecordState;
import cn.e9.map.GeocodingThread;
import cn.e9.map.MyLocationManager;
import cn.e9.model.CharacterDiary;
import cn.e9.model.CloverDiary;
import cn.e9.model.Diary;
import cn.e9.model.DiaryFactory;
import cn.e9.model.ImgDiary;
import cn.e9.model.MoodDiary;
import cn.e9.model.VoiceDiary;
import cn.e9.util.DiaryDraftProvider;
import cn.e9.util.E9Util;
import cn.e9.util.GeoUtils;
import cn.e9.util.ImageUtil;
import cn.e9.util.VoiceManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class NewDiaryActivity extends BaseActivity implements
    SlidingBar.OnTitleChangedListener, LocationListener,
    GestureDetector.OnGestureListener {

    /**
     * Both coordinates start at the LNG_LAT_NONE sentinel. Every path that attaches a position to
     * the diary first checks that both differ from it, so no position is sent until a fix arrives.
     */
    double lat = E9Constants.LNG_LAT_NONE;
    double lng = E9Constants.LNG_LAT_NONE;
    /**
     * Holds the last reverse-geocoded address. handlerLocation shows a "parsing" placeholder only
     * while this is still null or empty.
     */
    String addressStr;

    Button btnComplete;
    Button btnDelete;
    Button btnDraft;
    Button btnPosition;
    ImageButton btnPrivate;

    /**
     * Holds the active type's layout. switchDiaryType swaps its single child on each type change.
     */
    FrameLayout diaryContainer;
    View diaryBack;

    SlidingBar bar;

    LayoutInflater diaryInflater;

    /**
     * Each layout is inflated the first time its type is shown and then reused, so typed content
     * and listeners survive switching away and back.
     */
    View cloverDiaryLayout, characterDiaryLayout, moodDiaryLayout,
            imgDiaryLayout, voiceDiaryLayout, diaryLayout;

    /**
     * Always points at one of the five typed fields below, or is null before the first switch.
     * Code elsewhere tells the type apart with equals against those fields.
     */
    Diary currentDiary;
    CloverDiary cloverDiary;
    CharacterDiary characterDiary;
    VoiceDiary voiceDiary;
    MoodDiary moodDiary;
    ImgDiary imgDiary;

    /**
     * The diary type number as a string, from the intent. A non-null value puts the screen into
     * edit mode; null means a new entry.
     */
    String editType;
    /**
     * Stream captured at start-up. switchDiaryType restores it on every switch, and only the voice
     * type overrides it with the music stream.
     */
    int volumeStream;

    /**
     * Entry-point flags from the intent. Each one forces the starting type in onCreate, adds its
     * own parameter to the upload, and makes the screen finish after a successful post.
     */
    boolean isFriendWallDiary, isRadioDiary, isHabitDiary;
    String habitId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newdiary);
        diaryContainer = (FrameLayout) findViewById(R.id.frame_diary);
        diaryBack = findViewById(R.id.diary_back);

        btnComplete = (Button) findViewById(R.id.btn_diary_complete);
        btnComplete.setOnClickListener(onCompleteListener);
        btnDelete = (Button) findViewById(R.id.btn_diary_delete);
        btnDelete.setOnClickListener(OnClickDelete);
        btnDraft = (Button) findViewById(R.id.btn_diary_draft);
        btnDraft.setOnClickListener(OnClickDraft);
        btnPosition = (Button) findViewById(R.id.btn_diary_position);
        btnPosition.setOnClickListener(OnClickPosition);
        btnPrivate = (ImageButton) findViewById(R.id.btn_diary_private);
        btnPrivate.setOnClickListener(OnClickPrivate);

        volumeStream = this.getVolumeControlStream();

        bar = (SlidingBar) findViewById(R.id.slidingbar);
        // Defaults to type 1 when the TYPE extra is absent. Together with setShift(initType - 1),
        // this opens bar position 0.
        int initType = 1;
        // With no extras bundle, getExtras() is null and the NullPointerException is swallowed,
        // leaving editType null and every flag false. The screen then opens as a plain new entry.
        try {
            editType = this.getIntent().getExtras()
                    .getString(IntentKeys.EDIT_TYPE);
            isFriendWallDiary = this.getIntent().getExtras()
                    .getBoolean(IntentKeys.FRINED_WALL_DIARY);
            isRadioDiary = this.getIntent().getExtras()
                    .getBoolean(IntentKeys.RADIO_DIARY);
            isHabitDiary = this.getIntent().getExtras()
                    .getBoolean(IntentKeys.HABIT_DIARY);
            habitId = this.getIntent().getExtras().getString(IntentKeys.HABIT_ID);
            initType = this.getIntent().getExtras().getInt(IntentKeys.TYPE);
        } catch (NullPointerException e) {
        }
        if (editType == null) {
            // A new entry is seeded with the last known fix, if any, and its address is geocoded
            // right away, so the position button can show text before the first live update.
            Location location = MyLocationManager.getLocationManager(this)
                    .getLocation();
            if (location != null) {
                lat = location.getLatitude();
                lng = location.getLongitude();
                ParseLocation(location.getLatitude(), location.getLongitude());
            }
            // Registered under the class name. onDestroy unregisters with the same key, so the two
            // must stay in step.
            MyLocationManager.getLocationManager(getApplicationContext())
                    .registerListener(getClass().getName(), this);
            bar.setOnTitleChangedListener(this);
            // Five titles at positions 0 to 4. Type numbers are one higher than positions, which
            // is why every setShift call subtracts 1; for example, Diary.MOOD_DIARY goes to
            // position MOOD_DIARY - 1.
            for (int i = 0; i < 5; i++) {
                bar.addTitle(DiaryFactory.getDiaryTypeName(i, this));
            }
            // The checks run in order: habit, then friend wall, then radio. Only radio locks the
            // bar, so a radio entry cannot be swiped to another type.
            if (isHabitDiary) {
                OnTitleChanged(Diary.MOOD_DIARY);
                bar.setShift(Diary.MOOD_DIARY - 1);
            }
            else if (isFriendWallDiary) {
                OnTitleChanged(Diary.IMG_DIARY);
                bar.setShift(Diary.IMG_DIARY - 1);
            }
            else if (isRadioDiary) {
                OnTitleChanged(Diary.VOICE_DIARY);
                bar.setShift(Diary.VOICE_DIARY - 1);
                bar.setFixed(true);
            }
            else {
                OnTitleChanged(initType);
                bar.setShift(initType - 1);
            }
            // Saving a draft is offered only for new entries. In edit mode the delete button is
            // shown instead.
            btnDraft.setVisibility(View.VISIBLE);
        } else {
            edit = true;
            // editType must be a decimal type number here. The switch below casts the shared
            // editDiary to the matching typed field, so switchDiaryType reuses it instead of
            // creating an empty one.
            int type = Integer.parseInt(editType);
            currentDiary = SysConfig.editDiary;
            try {
                switch (type) {
                case Diary.CHARACTER_DIARY:
                    characterDiary = (CharacterDiary) currentDiary;
                    break;
                case Diary.ClOVER_DIARY:
                    cloverDiary = (CloverDiary) currentDiary;
                    break;
                case Diary.IMG_DIARY:
                    imgDiary = (ImgDiary) currentDiary;
                    break;
                case Diary.MOOD_DIARY:
                    moodDiary = (MoodDiary) currentDiary;
                    break;
                case Diary.VOICE_DIARY:
                    voiceDiary = (VoiceDiary) currentDiary;
                    break;
                default:
                    break;
                }
            } catch (ClassCastException cex) {
                // A diary whose class does not match the requested type gets a non-cancelable
                // error dialog that finishes the screen. The return skips building any layout.
                new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.params_error))
                        .setNeutralButton(getString(R.string.ok),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        NewDiaryActivity.this.finish();
                                    }
                                }).setCancelable(false).show();
                return;
            }
            // With edit already true, OnTitleChanged neither copies views nor prompts to save.
            // switchDiaryType also skips cleanDiary, so the loaded diary keeps its content.
            OnTitleChanged(type);
            // Edit mode shows exactly three titles, with the type name between two empty ones, and
            // then locks the bar.
            bar.addTitle("");
            bar.addTitle(DiaryFactory.getDiaryTypeName(type, this));
            bar.addTitle("");
            bar.setFixed(true);
            btnDelete.setVisibility(View.VISIBLE);

            String json = this.getIntent().getExtras()
                    .getString(IntentKeys.DRAFT);
            // load returns true only when a DRAFT JSON was passed and accepted. That marks the
            // screen as editing a draft. In anonymous mode the complete button is relabelled,
            // because completing then updates the draft instead of uploading.
            if (this.currentDiary.load(json)) {
                this.editDraft = true;
                if (SysConfig.anonymous) {
                    this.btnComplete
                            .setText("保存");
                }
            }
            // Pushes the diary's values, including any just loaded from the draft, into the active
            // layout.
            this.currentDiary.setViews(diaryLayout);

            // setVoiceBtns already ran inside getVoiceLayout during OnTitleChanged, but that was
            // before load filled in the draft. It has to run again now to pick up the draft's
            // voice file or URL.
            if (type == Diary.VOICE_DIARY && editDraft) {
                setVoiceBtns();
            }
        }
        // Swipe detection exists only while the bar can move, so edit mode and radio entries get
        // none. The touch listener returns false so the scroll view still scrolls normally.
        if (!bar.isFixed()) {
            detector = new GestureDetector(this);
            findViewById(R.id.scroll_new_diary)
                    .setOnTouchListener(new View.OnTouchListener() {
        
                        public boolean onTouch(View v, MotionEvent ev) {
                            detector.onTouchEvent(ev);
                            return false;
                        }
                    });
        }
        // Also run from onResume, because the settings screens launched from here can change the
        // position and privacy defaults.
        setToolBarItem();
    }

    /**
     * In edit mode the button reflects the diary's own append flag and coordinates. For a new
     * entry it reflects the global append setting and whether positioning is enabled at all.
     */
    private void setPosItem() {
        btnPosition.setText("");
        if (this.edit && currentDiary != null) {
            this.btnPosition.setSelected(this.currentDiary.isAppendPosition());
            if (this.currentDiary.isAppendPosition())
                this.ParseLocation(this.currentDiary.getLat(),
                        this.currentDiary.getLng());
        }
        else {
            this.btnPosition.setSelected(DiaryConfig.diaryAppendPosition
                    && SysConfig.POS_ENABLE);
            if (!SysConfig.POS_ENABLE) {
                // Positioning is off system-wide, so the button shows a fixed notice instead of an
                // address.
                this.btnPosition.setText("未开启定位功能");
            } else if (!DiaryConfig.diaryAppendPosition) {
                this.btnPosition.setText("");
            } else {
                // Coordinates already known are geocoded into an address; otherwise the button
                // prompts that a position is being fetched.
                if (lat != E9Constants.LNG_LAT_NONE && lng != E9Constants.LNG_LAT_NONE)
                    this.ParseLocation(lat, lng);
                else
                    this.btnPosition.setText(getString(R.string.get_position));
            }
        }
    }

    /**
     * The icon comes from the diary's own permission when editing, otherwise from the saved
     * default. A value matching none of the three constants leaves the current icon as is.
     */
    private void setPrivacyItem() {
        int permission;
        if (edit && currentDiary != null)
            permission = currentDiary.getPermission();
        else
            permission = DiaryConfig.diaryPermmison;
        switch (permission) {
        case DiaryConfig.DIARY_PUBLIC:
            this.btnPrivate.setImageResource(R.drawable.button_private_public);
            break;
        case DiaryConfig.DIARY_ONLY_FRIEND:
            this.btnPrivate
                    .setImageResource(R.drawable.button_private_friends);
            break;
        case DiaryConfig.DIARY_ONLY_ME:
            this.btnPrivate.setImageResource(R.drawable.button_private_me);
            break;
        }
    }

    private void setToolBarItem() {
        setPosItem();
        setPrivacyItem();
    }

    /**
     * For a new entry, the views are first copied into the outgoing diary so that isEmpty reflects
     * what was typed. A non-empty diary triggers a save prompt: the positive button saves and then
     * switches, the negative one switches only. Either way the switch cleans the outgoing diary,
     * so unsaved content is lost unless saved here.
     */
    public void OnTitleChanged(final int which) {
    	if (!edit && currentDiary != null && diaryLayout != null) {
    		currentDiary.setValues(diaryLayout);
    	}
        if (!edit && currentDiary != null && diaryLayout != null && !currentDiary.isEmpty()) {
            E9Util.promptConfirmDialog(
                this,
                "",
                getString(R.string.diary_need_save),
                new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int w) {
                        currentDiary.save();
                        switchDiaryType(which);
                    }
                },
                new DialogInterface.OnClickListener(){
    
                    public void onClick(DialogInterface dialog, int w) {
                        switchDiaryType(which);
                    }
                });
        }
        else {
            // Reached on the very first call from onCreate, because currentDiary is still null,
            // and always in edit mode.
            switchDiaryType(which);
        }
    }

    private void switchDiaryType(final int which) {
        // cleanDiary runs while currentDiary still points at the outgoing type, and before the old
        // layout is removed from the container. Its findViewById lookups depend on that layout
        // still being attached.
        if(!edit) {
            cleanDiary();
        }
        diaryInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        setVolumeControlStream(volumeStream);
        // The page background follows the incoming type.
        diaryBack.setBackgroundResource(DiaryFactory.getBackground(which));
        bar.setBackgroundResource(R.drawable.page_top);
        switch (which) {
        case Diary.CHARACTER_DIARY:
            if (characterDiaryLayout == null) {
                characterDiaryLayout = getCharacterLayout();
            }
            diaryLayout = characterDiaryLayout;
            if (characterDiary == null) {
                characterDiary = new CharacterDiary();
            }
            currentDiary = characterDiary;
            break;
        case Diary.ClOVER_DIARY:
            if (cloverDiaryLayout == null) {
                cloverDiaryLayout = getCloverLayout();

            }
            diaryLayout = cloverDiaryLayout;
            if (cloverDiary == null) {
                cloverDiary = new CloverDiary();
            }
            currentDiary = cloverDiary;
            break;
        case Diary.IMG_DIARY:
            if (imgDiaryLayout == null) {
                imgDiaryLayout = getImgLayout();
            }
            diaryLayout = imgDiaryLayout;
            if (imgDiary == null) {
                imgDiary = new ImgDiary();
            }
            currentDiary = imgDiary;
            break;
        case Diary.MOOD_DIARY:
            if (moodDiaryLayout == null) {
                moodDiaryLayout = getMoodLayout();
            }
            diaryLayout = moodDiaryLayout;
            if (moodDiary == null) {
                moodDiary = new MoodDiary();
            }
            currentDiary = moodDiary;
            break;
        case Diary.VOICE_DIARY:
            if (voiceDiaryLayout == null) {
                voiceDiaryLayout = getVoiceLayout();
            }
            diaryLayout = voiceDiaryLayout;
            if (voiceDiary == null) {
                voiceDiary = new VoiceDiary();
            }
            currentDiary = voiceDiary;
            // Only the voice type routes the volume keys to the music stream, matching MediaPlayer
            // playback. The restore above undoes this on the next switch.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            break;
        }
        // An unrecognised type number leaves diaryLayout and currentDiary as they were, so the
        // previous layout is simply re-added.
        if (diaryLayout != null) {
            diaryContainer.removeAllViews();
            diaryContainer.addView(diaryLayout);
            diaryLayout.clearFocus();
        }

        // New diaries are published to SysConfig so other screens can reach the diary being
        // written, and go out with the privacy that the button shows. Edit mode uses
        // SysConfig.editDiary instead.
        if(!this.edit) {
            currentDiary.setPermission(DiaryConfig.diaryPermmison);
            SysConfig.currentDiary = currentDiary;
            SysConfig.diaryLayout = diaryLayout;
        }
    }

    /**
     * Binds the recorder widgets into activity fields that the recording state machine and
     * cleanDiary use. Only one voice layout exists because the result is cached.
     */
    private View getVoiceLayout() {
        final View tempLayout = diaryInflater.inflate(R.layout.voice_diary,
                null);
        recordButton = (Button) tempLayout
                .findViewById(R.id.btn_create_record);
        delRecordButton = (Button) tempLayout
                .findViewById(R.id.btn_delete_record);
        recordProgress = (ProgressBar) tempLayout
                .findViewById(R.id.progress_record);
        recordText = (TextView) tempLayout
                .findViewById(R.id.txt_create_record);
        recordButton.setOnClickListener(OnRecordListener);
        delRecordButton.setOnClickListener(OnDelRecordListener);

        // Restores the button state from whatever voice file or URL the diary holds when the
        // layout is first built.
        setVoiceBtns();
        return tempLayout;
    }

    /**
     * A local voice file fakes the RECORDING state with no recorder and then clicks the button.
     * The RECORDING case then sees a null recorder and a file, shows the file size, and moves to
     * AFTER_RECORD with the file stored on the diary. A remote URL instead disables the button
     * with a wait message until VoiceManager reports the downloaded path.
     */
    private void setVoiceBtns() {
        if (this.voiceDiary != null) {
            if (this.voiceDiary.getVoiceFile() != null && this.voiceDiary.getVoiceFile().length() > 0) {
                this.recordState = RecordState.RECORDING;
                mRecordFile = new File(this.voiceDiary.getVoiceFile());
                this.recordButton.performClick();
            }
            else if (this.voiceDiary.getVoiceUrl() != null && this.voiceDiary.getVoiceUrl().length() > 0) {
                this.recordButton.setText(SysConfig.getGlobalContext()
                        .getString(R.string.request_please_wait));
                this.recordButton.setEnabled(false);
                VoiceManager.getVoiceManager().GetVoice(new VoiceManager.VoiceFinishListener() {
        
                    // The callback switches straight to the playable AFTER_RECORD state and
                    // records the local path on the diary, so the next click plays it.
                    public void OnVoiceFinish(String path, String url) {
                        voiceDiary.setVoiceFile(path);
                        mRecordFile = new File(voiceDiary.getVoiceFile());
                        recordButton.setBackgroundResource(R.drawable.play);
                        recordButton.setEnabled(true);
                        recordState = RecordState.AFTER_RECORD;
                    }
                }, this.voiceDiary.getVoiceUrl());
            }
        }
    }

    /**
     * The four corner titles are seeded from recentTags[0] to recentTags[3] in clockwise order
     * from top left. All four share OnClickCloverTags, which works out which title was tapped from
     * the view it receives.
     */
    private View getCloverLayout() {
        View tempLayout = diaryInflater.inflate(R.layout.clover_diary, null);
        TextView tv = (TextView) tempLayout
                .findViewById(R.id.txt_upleft_title);
        tv.setOnClickListener(OnClickCloverTags);
        tv.setText(DiaryConfig.recentTags[0]);
        TextView tv1 = (TextView) tempLayout
                .findViewById(R.id.txt_upright_title);
        tv1.setOnClickListener(OnClickCloverTags);
        tv1.setText(DiaryConfig.recentTags[1]);
        TextView tv2 = (TextView) tempLayout
                .findViewById(R.id.txt_downleft_title);
        tv2.setOnClickListener(OnClickCloverTags);
        tv2.setText(DiaryConfig.recentTags[2]);
        TextView tv3 = (TextView) tempLayout
                .findViewById(R.id.txt_downright_title);
        tv3.setOnClickListener(OnClickCloverTags);
        tv3.setText(DiaryConfig.recentTags[3]);
        return tempLayout;
    }

    /**
     * Only the comment text from the dialog is used; it becomes the new tag on the tapped title.
     * The title is set after show().
     */
    private void createNewTag(final TextView tv) {
        CommentDialog dlg = new CommentDialog(this,
                2);
        dlg.setOwnerActivity(NewDiaryActivity.this);
        dlg.setListener(new CommentDialog.OnCommentListener() {

            public void OnCommentPublish(String comment, String voiceFile,
                    boolean isPublic, String replyId, int duration) {
                tv.setText(comment);
            }
        });
        dlg.show();
        dlg.setTitle(getString(R.string.new_tag));
    }

    /**
     * Creates the system folder and then the picture folder under external storage. The photo is
     * named by a timestamp with second resolution.
     */
    private void captureCamera() {
        Intent intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        File sd = Environment.getExternalStorageDirectory();
        File file = new File(sd.getPath() + SysConfig.SYS_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(sd.getPath() + SysConfig.PICTURE_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }

        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        // Kept in a field because the camera returns nothing useful in the result intent.
        // onActivityResult rebuilds the same path from this name.
        photoName = df.format(new Date()) + ".jpg";
        // The camera app writes the full-size image straight to this file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(sd
                .getPath() + SysConfig.PICTURE_PATH, photoName)));
        try {
            startActivityForResult(intent, ActivityRequestCode.GET_CAMERA);
        } catch (ActivityNotFoundException e) {
            E9Util.toastSomething(NewDiaryActivity.this,
                    getString(R.string.not_found_camera));
        }
    }

    /**
     * Asks any app that provides images. The result arrives in onActivityResult under
     * REQCODE_SELECT_PHOTO.
     */
    private void selectPhoto() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            startActivityForResult(intent, ActivityRequestCode.REQCODE_SELECT_PHOTO);
        } catch (ActivityNotFoundException e) {
            E9Util.toastSomething(this,
                    getString(R.string.not_found_imagefile));
        }
    }

    View getImgLayout() {
        final View tempLayout = diaryInflater.inflate(R.layout.img_diary, null);
        final Button btn = (Button) tempLayout
                .findViewById(R.id.btn_imgdiary_photo);
        btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                captureCamera();
            }
        });
        final Button btn2 = (Button) tempLayout
                .findViewById(R.id.btn_imgdiary_file);
        btn2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                selectPhoto();
            }
        });
        final ImageView img = (ImageView) tempLayout
                .findViewById(R.id.imgdiary_photo);
        // Tapping the photo does nothing until a photo is set. After that it offers three choices
        // whose names and listeners are paired by index.
        img.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (imgDiary.getPhoto() != null) {
                    DialogInterface.OnClickListener deletephoto = new DialogInterface.OnClickListener() {
        
                        public void onClick(DialogInterface dialog, int which) {
                            // Removing the photo also resets the colour filter to 0 on both the
                            // view and the diary, then swaps back to the "get a photo" container.
                            img.setImageBitmap(null);
                            imgDiary.setPhoto(null, "");
                            img.setColorFilter(Filter.getColorFilter(0));
                            imgDiary.setFilter(0);
                            LinearLayout ll = (LinearLayout) findViewById(R.id.img_diaryget_container);
                            ll.setVisibility(View.VISIBLE);
                            ll = (LinearLayout) findViewById(R.id.img_diary_container);
                            ll.setVisibility(View.INVISIBLE);
                        }
        
                    };
                    String[] names = new String[3];
                    names[0] = getString(R.string.select_photo);
                    names[1] = getString(R.string.camera_capture);
                    names[2] = getString(R.string.delete_photo);
                    DialogInterface.OnClickListener[] listeners = new DialogInterface.OnClickListener[3];
                    listeners[0] = selectphoto;
                    listeners[1] = cameracapture;
                    listeners[2] = deletephoto;
                    E9Util.promptUserSelectDialog(
                            NewDiaryActivity.this,
                            getString(R.string.edit_photo_title),
                            names,
                            listeners);
                }
            }
        });
        // An edited image diary already has a photo, so the photo container is shown from the
        // start instead of the picker buttons.
        if (edit) {
            LinearLayout ll = (LinearLayout) tempLayout
                    .findViewById(R.id.img_diaryget_container);
            ll.setVisibility(View.INVISIBLE);
            ll = (LinearLayout) tempLayout
                    .findViewById(R.id.img_diary_container);
            ll.setVisibility(View.VISIBLE);
        }
        return tempLayout;
    }

    /**
     * The append-picture button offers select or capture when there is no picture. With a picture
     * it adds a third delete choice, as the image layout does.
     */
    View getCharacterLayout() {
        final View tempLayout = diaryInflater.inflate(R.layout.character_diary,
                null);
        final Button btn = (Button) tempLayout
                .findViewById(R.id.btn_diary_appendpic);
        btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (characterDiary.getPicture() == null)
                    E9Util.promptUserSelectDialog(
                            NewDiaryActivity.this,
                            getString(R.string.select_photo_title),
                            getString(R.string.select_photo),
                            selectphoto,
                            getString(R.string.camera_capture),
                            cameracapture);
                else {
                    DialogInterface.OnClickListener deletephoto = new DialogInterface.OnClickListener() {
        
                        public void onClick(DialogInterface dialog, int which) {
                            // Looked up in this layout rather than in the activity, so it finds
                            // the picture view even when this layout is not attached.
                            ImageView img = (ImageView) tempLayout.findViewById(R.id.character_diary_pic);
                            img.setImageBitmap(null);
                            img.setVisibility(View.GONE);
                            characterDiary.setPicture(null, "");
                            // Only an edited diary records the deletion with setImgDeleted; a new
                            // diary just drops the bitmap.
                            if (edit) {
                                characterDiary.setImgDeleted(true);
                            }
                            ((Button) findViewById(R.id.btn_diary_appendpic)).setText("添加图片");
                        }
                    };
                    String[] names = new String[3];
                    names[0] = getString(R.string.select_photo);
                    names[1] = getString(R.string.camera_capture);
                    names[2] = getString(R.string.delete_photo);
                    DialogInterface.OnClickListener[] listeners = new DialogInterface.OnClickListener[3];
                    listeners[0] = selectphoto;
                    listeners[1] = cameracapture;
                    listeners[2] = deletephoto;
                    E9Util.promptUserSelectDialog(
                            NewDiaryActivity.this,
                            getString(R.string.edit_photo_title),
                            names,
                            listeners);
                }
                }
        });
        return tempLayout;
    }

    View getMoodLayout() {
        final View tempLayout = diaryInflater.inflate(R.layout.mood_diary, null);
        final EditText et = (EditText) tempLayout.findViewById(R.id.edit_mooddiary);
        final Button btn = (Button)tempLayout.findViewById(R.id.btn_mood_textnum);
        // The length filter caps input at MOOD_MAX characters. The counter button then reads, for
        // example, "12/" followed by MOOD_MAX after twelve characters, and hides itself when the
        // field is empty.
        InputFilter[] filters = {new InputFilter.LengthFilter(E9Constants.MOOD_MAX)};
        et.setFilters(filters);
        et.addTextChangedListener(new TextWatcher() {
    
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    btn.setVisibility(View.VISIBLE);
                    btn.setText(new StringBuilder().append(s.toString().length()).append("/").append(E9Constants.MOOD_MAX).toString());
                }
                else {
                    btn.setVisibility(View.INVISIBLE);
                    btn.setText("");
                }
            }
    
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
    
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }
    
        });
        // The counter button doubles as a clear button; emptying the text also hides it through
        // the watcher.
        btn.setOnClickListener(new View.OnClickListener(){
    
            public void onClick(View v) {
                et.setText("");
            }
        });
        // Anonymous users cannot keep this box checked: any change shows a registration notice and
        // forces it back to unchecked.
        if (SysConfig.anonymous) {
            CheckBox cb = (CheckBox) tempLayout.findViewById(R.id.check_mooddiray);
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
    
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                        E9Util.toastSomething(NewDiaryActivity.this, getString(R.string.need_register));
                        buttonView.setChecked(false);
                }            
            });
        }
        return tempLayout;
    }

    /**
     * Releases the media objects first. Recorder.stop is guarded because it throws when nothing
     * was captured, and release must still run afterwards.
     */
    @Override
    protected void onDestroy() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // stop throws when no audio was captured yet
                e.printStackTrace();
            }
            mRecorder.release();
            mRecorder = null;
        }
        // Ends the once-a-second recording tick, which would otherwise keep re-posting itself.
        progressHandler.removeMessages(0);
        // Stops location updates to this screen, registered in onCreate for a new diary.
        MyLocationManager.getLocationManager(getApplicationContext())
                .unregisterListener(getClass().getName());
        // Only a new entry's diary is cleaned here. An edited diary belongs to SysConfig.editDiary
        // and is left for the caller.
        if (currentDiary != null && !edit) {
            currentDiary.clean();
            currentDiary = null;
        }

        super.onDestroy();
    }

    /**
     * Back copies the current views into the diary, plus the live position for a new entry when
     * appending is on. A draft being edited is then updated and the screen closes. A non-empty new
     * entry gets the save prompt, and anything else just finishes. Back is always consumed; other
     * keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (this.currentDiary != null && this.diaryLayout != null) {
                if (!edit && SysConfig.POS_ENABLE && DiaryConfig.diaryAppendPosition && lat != E9Constants.LNG_LAT_NONE && lng != E9Constants.LNG_LAT_NONE) {
                    this.currentDiary.setLat(lat);
                    this.currentDiary.setLng(lng);
                }
                this.currentDiary.setValues(this.diaryLayout);
            }
            if (this.edit && this.editDraft) {
                String key = this.getIntent().getExtras()
                        .getString(IntentKeys.DRAFT_ID);
                String json = this.getIntent().getExtras()
                        .getString(IntentKeys.DRAFT);

                // key and json identify the draft row and its stored content; update returns true
                // when the draft was rewritten.
                if (this.currentDiary.update(key, json)) {
                    E9Util.toastSomething(this, this.getString(R.string.update_draft));
                }
                this.finish();
                res = true;
            } else {
                // An edited published diary takes this branch but fails the !edit check, so it
                // finishes without sending or saving changes.
                if (!edit && currentDiary != null && diaryLayout != null && !currentDiary.isEmpty()) {
                        E9Util.promptConfirmDialog(
                            this,
                            "",
                            getString(R.string.diary_need_save),
                            new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialog, int w){
                                currentDiary.save();
                                NewDiaryActivity.this.finish();
                            }},
                            new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialog, int w){
                                NewDiaryActivity.this.finish();
                            }});
                }
                else {
                    this.finish();
                }
                res = true;
            }
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    int angle = 0;

    @Override
    void refresh() {
    }

	/**
	 * Shared dialog listeners reused by the image and character layouts' photo menus.
	 */
	DialogInterface.OnClickListener selectphoto = new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {
	        selectPhoto();
	    }
	};
	DialogInterface.OnClickListener cameracapture = new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {
	        captureCamera();
	    }
	};

    /**
     * Hands the picked or captured bitmap to the editor dialog in ImageUtil. The edited result,
     * together with the original file name, is applied to whichever diary is current.
     */
    private void startEditPhotoDlg(final Bitmap image,
            final String name) {
        ImageUtil.startEditPhotoDlg(this, image, new ImageUtil.OnImageEdittedListener(){
    
            public void OnImageEdited(Bitmap res) {
                setBitmapLayout(res, name);                
            }

        });
    }

    /**
     * A null bitmap, such as a failed decode, is ignored. Otherwise the target is chosen by
     * whether currentDiary is the image diary or the character diary. In edit mode the matching
     * diary is flagged as having a modified image.
     */
    private void setBitmapLayout(Bitmap pic, final String name) {
        if (pic != null) {
            if (currentDiary.equals(imgDiary)) {
                imgDiary.setPhoto(pic, name);
                
                LinearLayout ll = (LinearLayout) findViewById(R.id.img_diaryget_container);
                ll.setVisibility(View.INVISIBLE);
                ll = (LinearLayout) findViewById(R.id.img_diary_container);
                ll.setVisibility(View.VISIBLE);
                ImageView img = (ImageView) findViewById(R.id.imgdiary_photo);
                img.setImageBitmap(imgDiary.getPhoto());
                if (edit) {
                    imgDiary.setImgModified(true);
                }
            } else if (currentDiary.equals(characterDiary)) {
                characterDiary.setPicture(pic, name);
                ImageView img = (ImageView) findViewById(R.id.character_diary_pic);
                img.setVisibility(View.VISIBLE);
                img.setImageBitmap(characterDiary.getPicture());
                if (edit) {
                    characterDiary.setImgModified(true);
                }
                ((Button) findViewById(R.id.btn_diary_appendpic)).setText("修改图片");
            }
        }

    }
    /**
     * Name of the pending camera capture, set in captureCamera and read when the result comes
     * back.
     */
    String photoName;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case ActivityRequestCode.GET_CAMERA:
            if (resultCode == Activity.RESULT_OK) {
                Bitmap photo;
                File file;
                try {
                    // Rebuilds the capture path from the picture folder and photoName. A failure
                    // here shows a camera error and abandons the result.
                    File sd = Environment.getExternalStorageDirectory();
                    file = new File(sd.getPath() + SysConfig.PICTURE_PATH, photoName);
                } catch (Exception e) {
                    E9Util.toastSomething(this, getString(R.string.fail_camera));
                    e.printStackTrace();
                    return;
                }
                photo = ImageUtil.getBitmap(file, 0, 0);
                startEditPhotoDlg(photo, photoName);
            }
            break;
        case ActivityRequestCode.REQCODE_SELECT_PHOTO:
            if (resultCode == Activity.RESULT_OK) {
                Bitmap photo;
                // A selection without a data URI is reported as a failed pick. Otherwise the URI's
                // path serves as the photo name.
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    ContentResolver cr = getContentResolver();
                    photo = ImageUtil.getAutoSizeBitmap(cr, uri, 0);
                    startEditPhotoDlg(photo, uri.getPath());
                } else {
                    E9Util.toastSomething(this,
                            getString(R.string.fail_selectphoto));
                }
            }
            break;
        }
    }

    /**
     * Network failures for deletion only show a retry notice. A modify failure offers a retry that
     * clicks complete again. An upload failure also offers saving the entry as a local draft,
     * after which the form is cleared.
     */
    public void OnNetRetry(String url) {
        if (url.equals(HostUrlConfig.getDeleteDiaryUrl())) {
            E9Util.toastSomething(this, getString(R.string.retry));
        }
        else if (this.edit) {
            E9Util.promptNetworkRetry(this, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    btnComplete.performClick();
                }
            });
        } else {
            E9Util.promptNetworkRetry(this,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            btnComplete.performClick();
                        }
                    }, getString(R.string.diary_save),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            currentDiary.save();
                            cleanDiary();
                        }
                    }, true);
        }
    }

    /**
     * The delete URL is told apart from upload and modify replies. A delete clears the shared edit
     * diary and returns result code 1 to the caller.
     */
    public void OnNetSuccess(String url, String resultContent) {
        if (url.equals(HostUrlConfig.getDeleteDiaryUrl())) {
            SysConfig.editDiary = null;
            E9Util.toastSomething(this, getString(R.string.diary_delete_suc));
            this.setResult(1);
            this.finish();
        } else {
            SysConfig.needRefreshMyInfo = true;
            // A mood entry flagged as a signature also updates the cached profile signature, so
            // other screens show it without a reload.
            if (currentDiary.equals(moodDiary) && moodDiary.isSignature()) {
                SysConfig.myInfo.signature = this.moodDiary.getContent();
            }

            // The type is read before cleanDiary empties the diary, and is passed with the
            // server's JSON to the display screen.
            int type = DiaryFactory.getDiaryType(currentDiary);
            cleanDiary();
            Intent intent = new Intent();
            intent.putExtra(IntentKeys.JSON, resultContent);
            if (!edit) {
                intent.setClass(this, DiaryShowActivity.class);
                intent.putExtra(IntentKeys.TYPE, type);
                E9Util.toastSomething(this, getString(R.string.diary_create_suc));
                this.startActivity(intent);
                // Special entry points report success and close. A plain new entry keeps the
                // screen open with a cleared form, ready for the next diary.
                if (isFriendWallDiary || isRadioDiary || isHabitDiary) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            } else if (editDraft) {
                // A published draft is removed from local storage by its DRAFT_ID before the new
                // diary is shown.
                DiaryDraftProvider
                        .getDiaryDraftProvider(this)
                        .deleteDiary(
                                this.getIntent().getExtras()
                                        .getString(IntentKeys.DRAFT_ID));
                intent.putExtra(IntentKeys.TYPE, type);
                intent.setClass(this, DiaryShowActivity.class);
                E9Util.toastSomething(this, getString(R.string.diary_create_suc));
                this.startActivity(intent);
                this.finish();
            } else {
                // A plain edit hands the server's JSON back to the caller and clears the shared
                // edit diary.
                E9Util.toastSomething(this,
                        getString(R.string.diary_modify_suc));
                this.setResult(Activity.RESULT_OK, intent);
                SysConfig.editDiary = null;
                this.finish();
            }
        }
    }

    /**
     * Resets the views that setViews does not cover for the current type. It then cleans the diary
     * and pushes its now-empty values back into the layout. For voice, the recorder and player are
     * released without stop, and the state returns to BEFORE_RECORD.
     */
    private void cleanDiary() {
        if (currentDiary != null) {
            if (imgDiary != null && currentDiary.equals(imgDiary)) {
                View ll = findViewById(R.id.img_diaryget_container);
                ll.setVisibility(View.VISIBLE);
                ll = findViewById(R.id.img_diary_container);
                ll.setVisibility(View.INVISIBLE);
                ImageView img = (ImageView) findViewById(R.id.imgdiary_photo);
                img.setImageBitmap(null);
                // The filter grid is hidden along with the photo, so a new photo starts with no
                // filter chooser showing.
                GridView gl = (GridView) findViewById(R.id.img_diary_filters);
                gl.setVisibility(View.GONE);
            } else if (characterDiary != null && currentDiary.equals(characterDiary)) {
                ImageView img = (ImageView) findViewById(R.id.character_diary_pic);
                img.setVisibility(View.GONE);
                img.setImageBitmap(null);
            } else if (voiceDiary != null && currentDiary.equals(voiceDiary)) {
                delRecordButton.setVisibility(View.GONE);
                recordProgress.setVisibility(View.GONE);
                recordText.setVisibility(View.GONE);
                recordButton.setBackgroundResource(R.drawable.start);
                recordState = RecordState.BEFORE_RECORD;
                if (mRecorder != null) {
                    mRecorder.release();
                    mRecorder = null;
                }
                if (mPlayer != null) {
                    mPlayer.release();
                    mPlayer = null;
                }
            }
            currentDiary.clean();
            currentDiary.setViews(diaryLayout);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Refreshes the toolbar in case the position or privacy settings changed in a screen
        // opened from here. Friend-wall entries never show the privacy button.
        super.onResume();
        setToolBarItem();
        if (this.isFriendWallDiary) {
            this.btnPrivate.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The empty message goes through handlerLocation's null-object branch first, so the "parsing"
     * placeholder shows while no address is known. The geocoding thread then reports back to the
     * same handler, which expects the address string in msg.obj.
     */
    private void ParseLocation(double lat, double lng) {
        this.handlerLocation.sendEmptyMessage(0);
        GeocodingThread thread = new GeocodingThread(this);
        thread.startGeocoding(GeoUtils.getPoint(lat, lng),
                this.handlerLocation, false);
    }

    /**
     * The coordinates are always stored, so a later complete or back press can attach them. A new
     * address is geocoded only for new entries with appending and positioning both on.
     */
    public void onLocationChanged(Location location) {
        lat = location.getLatitude();
        lng = location.getLongitude();
        if (!edit && DiaryConfig.diaryAppendPosition && location != null
            && SysConfig.POS_ENABLE) {
            ParseLocation(location.getLatitude(), location.getLongitude());
        }
    }

    public void onProviderDisabled(String provider) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * Horizontal travel of more than 120 pixels changes the type; vertical speed is ignored. For
     * example, a fling from x=400 to x=250 gives 150, which moves the bar right, and a fling from
     * 250 to 400 gives -150, which moves it left.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        boolean res = false;
        if (e1 != null && e2 != null) {
            if (e1.getX() - e2.getX() > 120) {
                bar.toRight();
                res = true;
            } else if (e1.getX() - e2.getX() < -120) {
                bar.toLeft();
                res = true;
            }
        }
        return res;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    private GestureDetector detector;
    /**
     * Set only in onCreate, for an intent carrying EDIT_TYPE. Much of the class branches on it to
     * keep an edited diary away from global defaults and draft saving.
     */
    boolean edit = false;
    /**
     * Set when the edited diary loaded from a DRAFT JSON. Completing, going back and deleting then
     * work on the local draft instead of the server.
     */
    boolean editDraft = false;

    // 底部功能按钮

    View.OnClickListener onConfigListener = new View.OnClickListener() {

        // Opens the diary settings screen, tagged "edit" when a published diary is being edited.
        public void onClick(View v) {
            Intent intent = new Intent();
            if (NewDiaryActivity.this.edit && !NewDiaryActivity.this.editDraft) {
                intent.putExtra(IntentKeys.TYPE, "edit");
            }
            intent.setClass(NewDiaryActivity.this, DiaryConfigActivity.class);
            NewDiaryActivity.this.startActivity(intent);
        }

    };

	/**
	 * Validates first: setValues returning false shows the diary's own error message and sends
	 * nothing. Anonymous users never reach the server. A new entry is saved offline and the form
	 * cleared, while a draft is updated in place and the screen closed. A published diary is sent
	 * to its modify URL, and anything else to its upload URL. Replies arrive in OnNetSuccess or
	 * OnNetRetry.
	 */
	View.OnClickListener onCompleteListener = new View.OnClickListener() {
	    public void onClick(View v) {
	        if (!edit 
	            && SysConfig.POS_ENABLE 
	            && DiaryConfig.diaryAppendPosition 
	            && NewDiaryActivity.this.lat != E9Constants.LNG_LAT_NONE
	            && NewDiaryActivity.this.lng != E9Constants.LNG_LAT_NONE) {
	            currentDiary.setLat(NewDiaryActivity.this.lat);
	            currentDiary.setLng(NewDiaryActivity.this.lng);
	        }
	        if (currentDiary.setValues(diaryLayout)) {
	            if (SysConfig.anonymous) {
	                if (!NewDiaryActivity.this.editDraft) {
	                    if (NewDiaryActivity.this.currentDiary.save()) {
	                        E9Util.toastSomething(NewDiaryActivity.this, getString(R.string.save_draft_offline));
	                        cleanDiary();
	                    }
	                } else {
	                    String key = NewDiaryActivity.this.getIntent().getExtras()
	                            .getString(IntentKeys.DRAFT_ID);
	                    String json = NewDiaryActivity.this.getIntent().getExtras()
	                            .getString(IntentKeys.DRAFT);
	                    if (NewDiaryActivity.this.currentDiary.update(key, json)) {
	                        E9Util.toastSomething(NewDiaryActivity.this,
	                                getString(R.string.update_draft));
	                        finish();
	                    }
	                }
	            }
	            else if (NewDiaryActivity.this.edit && !NewDiaryActivity.this.editDraft) {
	                // Switching position off on an edited diary clears its coordinates back to the
	                // sentinel before the parameters are built.
	                if (!currentDiary.isAppendPosition()) {
	                    currentDiary.setLat(E9Constants.LNG_LAT_NONE);
	                    currentDiary.setLng(E9Constants.LNG_LAT_NONE);
	                }
	                // The global default permission holds the diary's own permission only around
	                // getParams and startNetWork. The user's default is restored right after, so
	                // editing never changes it.
	                int sysPermission = DiaryConfig.diaryPermmison;
	                DiaryConfig.diaryPermmison = currentDiary.getPermission();
	                Map<String, String> params = NewDiaryActivity.this.currentDiary.getParams();
	                NewDiaryActivity.this.network.startNetWork(
	                        NewDiaryActivity.this.currentDiary.getModifyUrl(),
	                        params,
	                        NewDiaryActivity.this.currentDiary.getFile());
	                DiaryConfig.diaryPermmison = sysPermission;
	            }
	            else {
	                // A draft being published carries its DRAFT_ID, a numeric timestamp, as the
	                // draft time. A missing or non-numeric id is ignored and the upload goes ahead
	                // without it.
	                try {
	                    String draftId = NewDiaryActivity.this.getIntent().getExtras()
	                            .getString(IntentKeys.DRAFT_ID);
	                    if (draftId != null) {
	                        currentDiary.setDraftTime(Long.parseLong(draftId));
	                    }
	                }
	                catch (Exception ex) {
	                }
	                Map<String, String> params = NewDiaryActivity.this.currentDiary.getParams();
	                // At most one entry-point flag is sent, checked in the same order as in
	                // onCreate. Habit entries also carry their habit id.
	                if (isFriendWallDiary) {
	                    params.put("isFriendWallDiary",
	                            Boolean.toString(isFriendWallDiary));
	                } else if (isRadioDiary) {
	                    params.put("isChannelVoiceDiary",
	                            Boolean.toString(isRadioDiary));
	                } else if (isHabitDiary) {
	                    params.put("isHabitDiary",
	                            Boolean.toString(isHabitDiary));
	                    params.put("habitId",habitId);
	                }
	                NewDiaryActivity.this.network.startNetWork(
	                        NewDiaryActivity.this.currentDiary.getUploadUrl(),
	                        params,
	                        NewDiaryActivity.this.currentDiary.getFile());
	            }

	        } else {
	            E9Util.toastSomething(NewDiaryActivity.this, currentDiary.getErrorMessage());
	        }
	    }
	};

    private View.OnClickListener OnClickDelete = new View.OnClickListener() {

        // Focus is moved to the button, which takes it away from any text field being edited.
        public void onClick(View v) {
            v.requestFocus();
            v.requestFocusFromTouch();
            // A published diary is deleted on the server by type and id, and the reply is matched
            // on the delete URL in the network callbacks. A draft is removed locally by DRAFT_ID,
            // and the screen closes at once.
            if (NewDiaryActivity.this.edit && !NewDiaryActivity.this.editDraft) {
                E9Util.promptConfirmDialog(
                        NewDiaryActivity.this,
                        "",
                        getString(R.string.delete_diary_prompt),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                Map<String,String> params = new HashMap<String,String>();
                                params.put("diaryType", editType);
                                params.put("diaryId", NewDiaryActivity.this.currentDiary.getId());
                                NewDiaryActivity.this.network.startNetWork(HostUrlConfig.getDeleteDiaryUrl(), params);
                            }
                        });
            } else {
                E9Util.promptConfirmDialog(
                        NewDiaryActivity.this,
                        "",
                        getString(R.string.delete_draft_prompt),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                DiaryDraftProvider.getDiaryDraftProvider(
                                        NewDiaryActivity.this)
                                        .deleteDiary(
                                                NewDiaryActivity.this
                                                        .getIntent()
                                                        .getExtras()
                                                        .getString(
                                                                IntentKeys.DRAFT_ID));
                                NewDiaryActivity.this.finish();
                            }
                        });
            }
        }

    };

    private View.OnClickListener OnClickDraft = new View.OnClickListener() {

        // The current views, and the live position for a new entry, are copied in first so that
        // isEmpty and save see what is on screen.
        public void onClick(View v) {
            if (currentDiary != null && diaryLayout != null) {
                if (!edit && SysConfig.POS_ENABLE && DiaryConfig.diaryAppendPosition && lat != E9Constants.LNG_LAT_NONE && lng != E9Constants.LNG_LAT_NONE) {
                    currentDiary.setLat(lat);
                    currentDiary.setLng(lng);
                }
                currentDiary.setValues(diaryLayout);
            }
            if (edit && editDraft) {
                String key = NewDiaryActivity.this.getIntent().getExtras()
                        .getString(IntentKeys.DRAFT_ID);
                String json = NewDiaryActivity.this.getIntent().getExtras()
                        .getString(IntentKeys.DRAFT);

                if (currentDiary.update(key, json)) {
                    E9Util.toastSomething(NewDiaryActivity.this,
                            getString(R.string.update_draft));
                }
                NewDiaryActivity.this.finish();

            } else if (edit
                    || currentDiary == null
                    || diaryLayout == null
                    || currentDiary.isEmpty()) {
                E9Util.toastSomething(NewDiaryActivity.this,
                        getString(R.string.blank_content));
            } else {
                currentDiary.save();
                NewDiaryActivity.this.finish();
            }
        }
    };

    private View.OnClickListener OnClickPosition = new View.OnClickListener() {

        // In edit mode only the diary's own flag flips. For a new entry the global append setting
        // is toggled and saved, and E9Util.togglePosition is called. If positioning is disabled
        // system-wide, the user is instead offered the settings screen.
        public void onClick(View v) {
            if (edit && currentDiary != null) {
                currentDiary.setAppendPosition(!currentDiary
                        .isAppendPosition());
            } else {
                if (!SysConfig.POS_ENABLE) {
                    E9Util.promptConfirmDialog(
                            NewDiaryActivity.this,
                            "",
                            getString(R.string.diary_pos_disable),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    Intent i = new Intent();
                                    i.setClass(NewDiaryActivity.this,
                                            SysConfigActivity.class);
                                    NewDiaryActivity.this.startActivity(i);
                                }
                            });
                    return;
                }
                btnPosition.setSelected(!btnPosition.isSelected());
                DiaryConfig.diaryAppendPosition = btnPosition.isSelected();
                DiaryConfig.save();
                E9Util.togglePosition(NewDiaryActivity.this);
            }
            // Relabels the button for the new state; this also starts geocoding when appending has
            // just been turned on.
            setPosItem();
        }
    };

    private View.OnClickListener OnClickPrivate = new View.OnClickListener() {
        public void onClick(View v) {
            E9Util.promptUserSelectDialog(
                    NewDiaryActivity.this,
                    "浏览权限",
                    new PrivateAdapter(),
                    new DialogInterface.OnClickListener() {

                        // The tapped row index is stored as the permission value itself.
                        // PrivateAdapter's row order must therefore line up with the DiaryConfig
                        // permission constants that setPrivacyItem switches on. Only a new entry
                        // also changes and saves the default.
                        public void onClick(DialogInterface dialog, int which) {

                            if (currentDiary != null) {
                                currentDiary.setPermission(which);
                            }
                            if (!edit) {
                                DiaryConfig.diaryPermmison = which;
                                DiaryConfig.save();
                            }
                            setPrivacyItem();
                        }
                    });
        }
    };

    private View.OnClickListener OnClickCloverTags = new View.OnClickListener() {

        // The choice list starts with a "new tag" entry at index 0, followed by the downloaded
        // tags, minus the texts of the four titles currently shown. Picking index 0, or having
        // nothing to pick, opens the new-tag dialog for the tapped title.
        public void onClick(final View v) {
            ArrayList<String> tagsList = new ArrayList<String>();
            tagsList.add(SysConfig.getGlobalContext().getString(
                    R.string.new_tag));
            tagsList.addAll(CloverTags.downloadTags);
            TextView tv = (TextView) findViewById(R.id.txt_upleft_title);
            tagsList.remove(tv.getText());
            tv = (TextView) findViewById(R.id.txt_upright_title);
            tagsList.remove(tv.getText());
            tv = (TextView) findViewById(R.id.txt_downleft_title);
            tagsList.remove(tv.getText());
            tv = (TextView) findViewById(R.id.txt_downright_title);
            tagsList.remove(tv.getText());

            if (tagsList.size() > 0) {
                final String[] tags = tagsList.toArray(new String[0]);
                E9Util.promptUserSelectDialog(
                        NewDiaryActivity.this,
                        NewDiaryActivity.this.getString(R.string.select_tag),
                        tags,
                        new DialogInterface.OnClickListener() {
        
                            public void onClick(DialogInterface dialog, int which) {
                                // Index 0 is the "new tag" entry added first, so only indexes
                                // above 0 are real tags to copy onto the tapped title.
                                if (which > 0) {
                                    TextView tv = (TextView) v;
                                    tv.setText(tags[which]);
                                }
                                else {
                                    createNewTag((TextView)v);
                                }
                            }
                        });
            }
            else {
                createNewTag((TextView)v);
            }
        }
    };

    Handler imgHandler = new Handler() {

        // Replaces the image diary's photo with the bitmap in msg.obj, but only while the image
        // layout is attached, so that its photo view can be found.
        public void handleMessage(Message msg) {
            ImageView img = (ImageView) findViewById(R.id.imgdiary_photo);
            if (img != null) {
                imgDiary.clearPhoto();
                imgDiary.setPhoto((Bitmap) msg.obj);
                img.setImageBitmap(imgDiary.getPhoto());
            }
        }

    };

    Handler handlerLocation = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Address updates are shown only while positioning and appending are both on. A
                // null object, sent by ParseLocation before geocoding starts, shows the
                // placeholder only if no address is known yet.
                if (SysConfig.POS_ENABLE && DiaryConfig.diaryAppendPosition) {
                    if (msg.obj != null) {
                        addressStr = (String) msg.obj;
                        NewDiaryActivity.this.btnPosition.setText(addressStr);
                    } else if (addressStr == null || addressStr.length() == 0) {
                        NewDiaryActivity.this.btnPosition.setText(NewDiaryActivity.this
                                .getString(R.string.parse_position));
                    }
                }
            }

    };
    /**
     * Supplies the three privacy rows for the selection dialog, each with its label and the
     * matching toolbar icon on the right. getItem returns null and the id equals the position,
     * because the dialog listener only needs the index.
     */
    class PrivateAdapter extends BaseAdapter{
        String[] privateTexts = {"所有人", "仅好友","仅自己"};
        int[] imgIds = {R.drawable.button_private_public,
                R.drawable.button_private_friends,
                R.drawable.button_private_me };
        public int getCount() {
            return 3;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * A fresh row is built on every call and convertView is never reused; with only three rows
         * the cost stays small.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View contentView ;
                TextView textView = new TextView(NewDiaryActivity.this);
                textView.setText(privateTexts[position]);
                textView.setTextSize(24);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(layoutParams);
                textView.setGravity(android.view.Gravity.CENTER_VERTICAL);
                textView.setMinHeight(65);
                textView.setTextColor(Color.BLACK);
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0,imgIds[position], 0);
                textView.setPadding(15, 0, 15, 0);
                textView.setCompoundDrawablePadding(15);
               contentView =textView ;
            return contentView;
        }

    };

	/**
	 * One button cycles through four states: BEFORE_RECORD, RECORDING, AFTER_RECORD and PLAYING.
	 * The delete button leads back from AFTER_RECORD to BEFORE_RECORD.
	 */
	int recordState = RecordState.BEFORE_RECORD;
	// Recorder
	private Button recordButton;
	private Button delRecordButton;
	private ProgressBar recordProgress;
	private TextView recordText;
	private MediaRecorder mRecorder;
	private MediaPlayer mPlayer;
	private File mRecordFile;

	/**
	 * Configures the recorder in the order MediaRecorder requires: source, then format and
	 * encoder, then output file, then prepare. The 3GP/AMR-NB file gets a timestamp name in the
	 * record folder, which is created if missing. Any failure returns false and leaves the caller
	 * to release the recorder.
	 */
	private boolean initRecorder() {
	    mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
	    mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
	    mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
	    mRecordFile = null;
	    try {
	        File sd = Environment.getExternalStorageDirectory();
	        mRecordFile = new File(sd.getPath() + SysConfig.SYS_PATH);
	        if (!mRecordFile.exists()) {
	            mRecordFile.mkdirs();
	        }
	        mRecordFile = new File(sd.getPath() + SysConfig.RECORD_PATH);
	        if (!mRecordFile.exists()) {
	            mRecordFile.mkdirs();
	        }
	        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
	        String date = df.format(new Date());
	        mRecordFile = new File(sd.getPath() + SysConfig.RECORD_PATH, date + ".3gp");
	        mRecordFile.createNewFile();
	    } catch (IOException e1) {
	        e1.printStackTrace();
	        return false;
	    }
	    mRecorder.setOutputFile(mRecordFile.getAbsolutePath());
	    try {
	        // 300000 ms is 300 seconds, matching the progress bar maximum of 300 and the "300s"
	        // label set when the limit is hit.
	        mRecorder.setMaxDuration(300000);
	        mRecorder.prepare();
	    } catch (IllegalStateException e) {
	        e.printStackTrace();
	        return false;
	    } catch (IOException e) {
	        e.printStackTrace();
	        return false;
	    } catch (IllegalArgumentException e) {
	        e.printStackTrace();
	        return false;
	    }
	    // An edited voice diary is flagged as modified as soon as a new take is prepared.
	    if (edit) {
	        this.voiceDiary.setVoiceModified(true);
	    }
	    return true;
	}

	/**
	 * Plays back whatever mRecordFile points to, whether a fresh take or a downloaded voice. It
	 * returns false when there is no file or preparing fails, and the caller then releases the
	 * player.
	 */
	private boolean initPlayer() {
	    boolean res = false;
	    if (mRecordFile != null) {
	        try {
	            mPlayer.setDataSource(mRecordFile.getAbsolutePath());
	            mPlayer.prepare();
	            res = true;
	        } catch (IllegalStateException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    return res;
	}

	/**
	 * Whole seconds recorded, counted by progressHandler ticks rather than read from the recorder,
	 * and stored on the diary when recording stops.
	 */
	private int duration;
	private Handler progressHandler = new Handler() {

	    @Override
	    public void handleMessage(Message msg) {
	        if (progressHandler == null) {
	            progressHandler = this;
	        }

	        // While recording, each message is a one-second tick that bumps the counter and
	        // re-posts itself; removeMessages(0) ends the chain. In any other state, a what=1
	        // message from playerTask sets the bar to the playback position in milliseconds.
	        if (recordState == RecordState.RECORDING) {
	            duration++;
	            recordText.setText(duration + "s");
	            recordProgress.setProgress(duration);
	            progressHandler.sendMessageDelayed(
	                    progressHandler.obtainMessage(0), 1000);
	        } else if (msg.what == 1) {
	            recordProgress.setProgress(msg.arg1);
	        }
	        super.handleMessage(msg);
	    }

	};
	private Runnable playerTask = new Runnable() {

	    // Runs every 100 ms while playing. For example, 2500 ms into a 10000 ms clip, the bar (max
	    // set to the clip duration) sits at 25 percent. The task stops re-posting once playback
	    // ends or the player is released.
	    public void run() {
	        if (mPlayer != null && mPlayer.isPlaying()) {
	            Message msg = new Message();
	            msg.what = 1;
	            msg.arg1 = mPlayer.getCurrentPosition();
	            progressHandler.sendMessage(msg);
	            if (mPlayer.getCurrentPosition() < mPlayer.getDuration()) {
	                progressHandler.postDelayed(this, 100);
	            }
	        }

	    }

	};
	private View.OnClickListener OnRecordListener = new View.OnClickListener() {

	    public void onClick(View v) {
	        switch (recordState) {
	        case RecordState.BEFORE_RECORD:
	            // A new recorder is created for every take. On a failed init or start it is
	            // released at once, so mRecorder is never left half-configured.
	            mRecorder = new MediaRecorder();
	            if (!initRecorder()) {
	                mRecorder.release();
	                mRecorder = null;
	                E9Util.toastSomething(NewDiaryActivity.this, getString(R.string.init_record_error));
	                break;
	            }
	            mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
	                @Override
	                public void onInfo(MediaRecorder mr, int what, int extra) {
	                    // Hitting the 300-second limit clicks the button, which runs the RECORDING
	                    // case and stops the recorder just as a user tap would.
	                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
	                        recordText.setText("300s");
	                        recordButton.performClick();
	                    }
	                }
	            });
	            boolean started = false;
	            try {
	                mRecorder.start();
	                started = true;
	            } catch (RuntimeException ex) {
	                mRecorder.release();
	                mRecorder = null;
	                E9Util.toastSomething(NewDiaryActivity.this, getString(R.string.init_record_error));
	            }
	            // Only a recorder that really started changes the UI. After a failure the state
	            // stays BEFORE_RECORD and the next tap tries again from scratch.
	            if (started) {
	                recordState = RecordState.RECORDING;
	                recordButton.setBackgroundResource(R.drawable.stop);
	                delRecordButton.setVisibility(View.GONE);
	                recordProgress.setProgress(0);
	                recordProgress.setMax(300);
	                recordProgress.setVisibility(View.VISIBLE);
	                recordText.setVisibility(View.VISIBLE);
	                recordText.setText("");
	                duration = 0;
	                // Starts the one-second tick chain; the first tick arrives right away and
	                // shows "1s".
	                progressHandler.sendEmptyMessage(0);
	            }
	            break;
	        case RecordState.RECORDING:
	            // This branch covers the faked RECORDING state set by setVoiceBtns for an existing
	            // file. It shows only the size, for example "34K" for a 34,500-byte file, using
	            // integer division by 1000.
	            if (mRecorder == null && mRecordFile != null) {
	                recordProgress.setVisibility(View.VISIBLE);
	                recordText.setVisibility(View.VISIBLE);
	                recordText.setText(E9Util.getFileSize(mRecordFile) / 1000
	                        + "K");
	            }
	            if (mRecorder != null) {
	                try {
	                    mRecorder.stop();
	                } catch (RuntimeException ex) {
	                    // Stopped before any audio was captured: the empty take is dropped and
	                    // the button starts over, as after a failed start.
	                    mRecorder.release();
	                    mRecorder = null;
	                    mRecordFile.delete();
	                    mRecordFile = null;
	                    recordState = RecordState.BEFORE_RECORD;
	                    progressHandler.removeMessages(0);
	                    recordButton.setBackgroundResource(R.drawable.start);
	                    recordProgress.setVisibility(View.GONE);
	                    recordText.setVisibility(View.GONE);
	                    break;
	                }
	                mRecorder.release();
	                mRecorder = null;
	                if (mRecordFile != null) {
	                    recordProgress.setProgress(recordProgress.getMax());
	                    // Appends the size to the seconds label, so a 12-second take of 34,500
	                    // bytes reads "12s/34K".
	                    recordText.setText(recordText.getText().toString()+"/"+E9Util.getFileSize(mRecordFile) / 1000 + "K");
	                    E9Util.toastSomething(NewDiaryActivity.this, getString(R.string.record_saved));
	                }
	            }
	            recordButton.setBackgroundResource(R.drawable.play);
	            recordState = RecordState.AFTER_RECORD;
	            progressHandler.removeMessages(0);
	            delRecordButton.setVisibility(View.VISIBLE);
	            // Both a real stop and the faked state end here, storing the file path and the
	            // counted duration on the voice diary.
	            voiceDiary.setVoiceFile(mRecordFile.getAbsolutePath());
	            voiceDiary.setDuration(duration);
	            break;
	        case RecordState.AFTER_RECORD:
	            // A fresh player is created for each playback. On completion it clicks the button
	            // itself, which runs the PLAYING case to release it and return to AFTER_RECORD.
	            mPlayer = new MediaPlayer();
	            if (!initPlayer()) {
	                mPlayer.release();
	                mPlayer = null;
	                break;
	            }
	            recordButton.setBackgroundResource(R.drawable.stop);
	            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

	                public void onCompletion(MediaPlayer mp) {
	                    recordButton.performClick();
	                }

	            });
	            recordProgress.setMax(mPlayer.getDuration());
	            recordState = RecordState.PLAYING;
	            // Delete is disabled during playback so the file cannot be removed while it is
	            // being read; the PLAYING case turns it back on.
	            delRecordButton.setEnabled(false);
	            progressHandler.post(playerTask);
	            mPlayer.start();
	            break;
	        case RecordState.PLAYING:
	            if (mPlayer != null) {
	                mPlayer.stop();
	                mPlayer.release();
	                mPlayer = null;
	                recordButton.setBackgroundResource(R.drawable.play);
	                recordProgress.setProgress(recordProgress.getMax());
	                recordState = RecordState.AFTER_RECORD;
	                delRecordButton.setEnabled(true);
	            }
	            break;
	        }
	    }
	};

	/**
	 * After confirmation the take's file is deleted and everything returns to BEFORE_RECORD. The
	 * reset sits in finally, so it happens even if the delete throws. The diary's voice file
	 * becomes an empty string, which setVoiceBtns treats as no file.
	 */
	private View.OnClickListener OnDelRecordListener = new View.OnClickListener() {

	    public void onClick(View v) {
	        E9Util.promptConfirmDialog(
	                NewDiaryActivity.this,
	                NewDiaryActivity.this.getString(R.string.prompt),
	                NewDiaryActivity.this.getString(R.string.record_delete_prompt),
	                new DialogInterface.OnClickListener() {

	                    public void onClick(final DialogInterface dialog, final int which) {
	                        try {
	                            mRecordFile.delete();
	                        } catch (Exception e) {
	                            e.printStackTrace();
	                        } finally {
	                            delRecordButton.setVisibility(View.GONE);
	                            recordProgress.setVisibility(View.GONE);
	                            recordText.setVisibility(View.GONE);
	                            recordButton
	                                    .setBackgroundResource(R.drawable.start);
	                            recordState = RecordState.BEFORE_RECORD;
	                            mRecordFile = null;
	                            voiceDiary.setVoiceFile("");
	                        }
	                    }
	                });

	    }

	};
}
