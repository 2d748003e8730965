/*
 * Shows a single diary as the header of a refreshable list of its comments, and lets the user
 * play, collect, report, edit and comment on it. The diary arrives either as an id, fetched over
 * the network, or as JSON in the intent. parseJson turns it into a Diary through DiaryFactory and
 * then fills the shared header views and the type-specific layout. Network replies for the shared
 * `network` object are sorted by comparing URLs in OnNetSuccess and OnNetRetry. Voice playback is
 * a two-state toggle on the play button, with playerTask and progressHandler polling the player
 * position every 100 ms. Comment posts keep their request in fields so a failed post can be resent
 * unchanged.
 */
package cn.e9;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.e9.common.CommentDialog;
import cn.e9.common.DiaryCommentAdapter;
import cn.e9.common.RefreshableListView;
import cn.e9.config.DiaryConfig;
import cn.e9.config.HostUrlConfig;
import cn.e9.config.SysConfig;
import cn.e9.constant.ActivityRequestCode;
import cn.e9.constant.E9Constants;
import cn.e9.constant.IntentKeys;
import cn.e9.constant.RecordState;
import cn.e9.constant.RespCodes;
import cn.e9.http.FormFile;
import cn.e9.http.HttpUtil;
import cn.e9.http.NetworkObj;
import cn.e9.http.NetworkResult;
import cn.e9.map.GeocodingThread;
import cn.e9.model.CharacterDiary;
import cn.e9.model.CloverDiary;
import cn.e9.model.Comment;
import cn.e9.model.Diary;
import cn.e9.model.DiaryFactory;
import cn.e9.model.ImgDiary;
import cn.e9.model.VoiceDiary;
import cn.e9.network.NetWork;
import cn.e9.network.NetWorkErrCode;
import cn.e9.network.NetWorkListener;
import cn.e9.share.util.OAuthTool;
import cn.e9.util.E9Util;
import cn.e9.util.GeoUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DiaryShowActivity extends RefreshableListActivity implements CommentDialog.OnCommentListener
{
	/**
	 * Current parsed diary, replaced on each successful parseJson after the previous one is
	 * cleaned. Most click listeners dereference it, so they assume a parse has already happened.
	 */
	Diary			diary;
	/**
	 * Header view inflated from diary_show and added to the list; it holds the owner, position and
	 * button views and carries the type background.
	 */
	View			diaryView;
	/**
	 * Type-specific view inside diary_show_container, created in onCreate from the intent type;
	 * setDiaryViews reuses it and builds a new one only when it is null.
	 */
	View			diaryLayout;
	LayoutInflater	diaryInflater;
	/**
	 * Stays -1 until parseJson reads "diaryType"; sent with the like, comment and load-more
	 * requests.
	 */
	int				diaryType	= -1;

	/**
	 * Set only when the diary is loaded by id; lets OnNetSuccess and OnNetRetry recognise the
	 * detail reply. When null, url.equals(diaryUrl) is simply false.
	 */
	String			diaryUrl;

	// records
	private class VoiceHandler extends Handler
	{
		ProgressBar	recordProgress;
		TextView	recordText;
	}

	/**
	 * Non-null only from a successful play start until the stop branch, onDestroy, or a failed
	 * initPlayer releases it.
	 */
	MediaPlayer				mPlayer;
	// 2 = idle, 3 = playing
	private int				recordState		= RecordState.AFTER_RECORD;
	Button					playButton;

	/**
	 * Most recent comment dialog; each new reply, comment or voice-play request replaces it.
	 */
	CommentDialog			dlg;

	/**
	 * Last comment-post request body and attachment, kept so OnNetRetry can resend exactly the
	 * same post; both are cleared once the post succeeds.
	 */
	Map<String, String>		commentParams;
	FormFile				commentFile;

	boolean					isModified;

	/**
	 * Receives the place name (msg.obj, cast to String) from the GeocodingThread started in
	 * setBaseInfoViews and writes it into the position text.
	 */
	Handler					geoCodingHandler	= new Handler()
												{
													@Override
													public void handleMessage(Message msg)
													{
														String positionText = (String) msg.obj;
														TextView tv = (TextView) findViewById(R.id.txt_diary_position);
														tv.setText(positionText);
													}
												};

	/**
	 * Attached only to clover leaves whose text is longer than 30 characters. It opens
	 * LeafActivity with the leaf's view id as TYPE, its full text and the matching leaf title.
	 */
	private OnClickListener	OnClickLeaf			= new OnClickListener()
												{

													@Override
													public void onClick(View v)
													{
														CloverDiary cDiary = (CloverDiary) diary;

														Intent i = new Intent();
														i.setClass(DiaryShowActivity.this, LeafActivity.class);
														i.putExtra(IntentKeys.TYPE, v.getId());
														i.putExtra(IntentKeys.CONTENT, ((TextView) v).getText());
														switch (v.getId())
														{
															case R.id.txt_upleft_content:
																i.putExtra(IntentKeys.TITLE, cDiary.getUpleftTitle());
																break;
															case R.id.txt_upright_content:
																i.putExtra(IntentKeys.TITLE, cDiary.getUprightTitle());
																break;
															case R.id.txt_downleft_content:
																i.putExtra(IntentKeys.TITLE, cDiary.getDownleftTitle());
																break;
															case R.id.txt_downright_content:
																i.putExtra(IntentKeys.TITLE, cDiary.getDownrightTitle());
																break;
															default:
																break;
														}
														startActivity(i);
														overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
													}
												};

	/**
	 * Attached only when the viewer owns the diary. The diary object is handed over through the
	 * static SysConfig.editDiary rather than the intent, and the outcome returns to
	 * onActivityResult under REQCODE_EDIT_DIARY.
	 */
	private OnClickListener	OnClickEdit			= new OnClickListener()
												{
													@Override
													public void onClick(View v)
													{
														v.requestFocus();
														v.requestFocusFromTouch();

														if (SysConfig.anonymous)
														{
															E9Util.toastSomething(DiaryShowActivity.this, getString(R.string.need_register));
														}
														else
														{
															diary.setEditting(true);
															SysConfig.editDiary = diary;
															Intent i = new Intent();
															i.setClass(DiaryShowActivity.this, NewDiaryActivity.class);
															i.putExtra(IntentKeys.EDIT_TYPE, Integer.toString(diaryType));
															DiaryShowActivity.this.startActivityForResult(i, ActivityRequestCode.REQCODE_EDIT_DIARY);
														}
													}
												};

	/**
	 * Opens a mode-0 CommentDialog with this activity as listener, so the written comment comes
	 * back through OnCommentPublish.
	 */
	private OnClickListener	OnClickComment		= new OnClickListener()
												{
													@Override
													public void onClick(View v)
													{
														v.requestFocus();
														if (SysConfig.anonymous)
														{
															E9Util.toastSomething(DiaryShowActivity.this, getString(R.string.need_register));
														}
														else
														{
															v.requestFocusFromTouch();

															dlg = new CommentDialog(DiaryShowActivity.this, 0);
															dlg.setOwnerActivity(DiaryShowActivity.this);
															dlg.setListener(DiaryShowActivity.this);
															dlg.show();
														}
													}
												};

	/**
	 * Requests the opposite of the current collection state: a collected diary sends isAdd=false.
	 * The local flag flips only in OnNetSuccess, after the server replies.
	 */
	private OnClickListener	OnClickLike			= new OnClickListener()
												{
													@Override
													public void onClick(View v)
													{
														if (SysConfig.anonymous)
														{
															E9Util.toastSomething(DiaryShowActivity.this, getString(R.string.need_register));
														}
														else
														{
															v.requestFocus();
															v.requestFocusFromTouch();

															Map<String, String> params = new HashMap<String, String>();
															params.put("diaryType", Integer.toString(diaryType));
															params.put("diaryId", diary.getId());
															params.put("isAdd", Boolean.toString(!diary.isCollected()));

															network.startNetWork(HostUrlConfig.getAddAndDeleteCollectDiaryUrl(), params);
														}
													}
												};

	/**
	 * Acts only on what==1 while playing, so a progress message that arrives after stop cannot
	 * overwrite the reset "0s". Example: arg1=2500 shows "2s" (integer division) and progress
	 * 2500, which lines up with a bar max set to the duration in ms.
	 */
	private VoiceHandler	progressHandler		= new VoiceHandler()
												{
													@Override
													public void handleMessage(Message msg)
													{
														if (recordState == RecordState.PLAYING && msg.what == 1)
														{
															recordText.setText(msg.arg1 / 1000 + "s");
															recordProgress.setProgress(msg.arg1);
														}
														super.handleMessage(msg);
													}
												};

	/**
	 * Sends the current position once, then reposts itself every 100 ms while the position is
	 * below the duration. It stops quietly once mPlayer has been set to null.
	 */
	private Runnable		playerTask					= new Runnable()
																								{
																									@Override
																									public void run()
																									{
																										if (mPlayer != null)
																										{
																											Message msg = new Message();
																											msg.what = 1;
																											msg.arg1 = mPlayer.getCurrentPosition();

																											progressHandler.sendMessage(msg);

																											if (mPlayer.getCurrentPosition() < mPlayer.getDuration())
																											{
																												progressHandler.postDelayed(this, 100);
																											}
																										}
																									}
																								};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		diaryInflater = (LayoutInflater) DiaryShowActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		setContentView(R.layout.diary_detail);
		list = (RefreshableListView) findViewById(R.id.list);
		itemAdapter = new DiaryCommentAdapter(this);
		// Row subviews carry their data in the view tag. An avatar tag is opened as a user id in
		// PersonalActivity, and a play tag is passed as a string to a mode-4 CommentDialog. Views
		// with a null tag are ignored.
		itemAdapter.setOnClickViewsInItem(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (v.getId() == R.id.img_comment_avater)
				{
					Object tag = v.getTag();
					if (tag != null)
					{
						Intent i = new Intent();
						i.setClass(DiaryShowActivity.this, PersonalActivity.class);
						i.putExtra(IntentKeys.ID, tag.toString());
						DiaryShowActivity.this.startActivity(i);
					}
				}
				else if (v.getId() == R.id.img_comment_play)
				{
					Object tag = v.getTag();
					if (tag != null)
					{
						dlg = new CommentDialog(DiaryShowActivity.this, 4, tag.toString());
						dlg.setOwnerActivity(DiaryShowActivity.this);
						dlg.show();
					}
				}
			}
		});

		diaryView = diaryInflater.inflate(R.layout.diary_show, null);
		list.addHeaderView(diaryView);
		initList(false);

		getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		try
		{
			// A missing extras bundle throws NullPointerException, which the catch below turns
			// into the parameter-error dialog. A missing TYPE reads as 0.
			int type = getIntent().getExtras().getInt(IntentKeys.TYPE);
			diaryView.setBackgroundResource(DiaryFactory.getShowBackground(type));

			FrameLayout frame = (FrameLayout) findViewById(R.id.diary_show_container);
			if (diaryLayout != null)
			{
				frame.removeAllViews();
				diaryLayout = null;
			}

			diaryLayout = DiaryFactory.getDiaryShowViews(type, diaryInflater);
			frame.addView(diaryLayout);

			// Two entry modes. With a non-empty id the diary is fetched and parsed later in
			// OnNetSuccess, so onCreate returns at once. Otherwise the JSON extra is parsed here.
			String id = getIntent().getExtras().getString(IntentKeys.ID);
			if (id != null && id.length() > 0)
			{
				diaryUrl = HostUrlConfig.getDiaryDetailUrl(type, id);
				network.startNetWork(diaryUrl, null);
				return;
			}
			else
			{
				String json = getIntent().getExtras().getString(IntentKeys.JSON);
				if (json != null)
				{
					// After a successful parse from JSON, a diary not limited to DIARY_ONLY_ME is
					// passed to OAuthTool.publishStatus with the DiaryConfig.diarySync setting.
					if (parseJson(json))
					{
						if (diary.getPermission() != DiaryConfig.DIARY_ONLY_ME)
						{
							OAuthTool.publishStatus(diary.toString(), DiaryConfig.diarySync, this);
						}

						return;
					}
				}
			}

		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}

		// missing or invalid intent parameters
		new AlertDialog.Builder(this).setMessage(getString(R.string.params_error)).setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				DiaryShowActivity.this.finish();
			}
		}).setCancelable(false).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// RESULT_OK re-parses the edited diary from the returned JSON and sets result 1 for the
		// caller. A result code of 1 from the editor is passed on the same way, and this screen
		// closes.
		if (requestCode == ActivityRequestCode.REQCODE_EDIT_DIARY)
		{
			if (resultCode == RESULT_OK)
			{
				String json = data.getExtras().getString(IntentKeys.JSON);
				if (json != null)
				{
					parseJson(json);
					setResult(1);
				}
			}
			else if (resultCode == 1)
			{
				setResult(1);

				finish();
			}
		}
	}

	/**
	 * Returns false when the JSON is malformed, lacks "diaryType", or Diary.parse rejects it. Only
	 * types 0 to 4 are built; any other type shows a toast and finishes the activity. On success
	 * the header and type views are refilled from the new diary.
	 */
	private boolean parseJson(String json)
	{
		JSONObject obj = null;
		try
		{
			obj = new JSONObject(json);
			diaryType = obj.getInt("diaryType");
		}
		catch (JSONException e)
		{
			e.printStackTrace();

			return false;
		}

		if (diaryType >= 0 && diaryType < 5)
		{
			// The old diary is cleaned before it is replaced, so its resources are released when a
			// reload or an edit brings new JSON.
			if (diary != null)
			{
				diary.clean();
				diary = null;
			}

			diary = DiaryFactory.getDiary(diaryType);
			if (!diary.parse(obj))
			{
				return false;
			}

			setBaseInfoViews();
			setDiaryViews();
		}
		else
		{
			E9Util.toastSomething(this, getString(R.string.diary_parse_fail));
			finish();
		}

		// voice diaries use the music stream for volume keys
		if (diaryType == Diary.VOICE_DIARY)
		{
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}

		return true;
	}

	/**
	 * Binds the diary into the type layout, then attaches the click handlers for that type.
	 * Because it runs after every parse, the listeners are reattached to the same views rather
	 * than stacked on new ones.
	 */
	private void setDiaryViews()
	{
		FrameLayout frame = (FrameLayout) findViewById(R.id.diary_show_container);
		if (diaryLayout == null)
		{
			frame.removeAllViews();
			diaryLayout = DiaryFactory.getDiaryShowViews(diaryType, diaryInflater);
			frame.addView(diaryLayout);
		}

		diary.setShowViews(diaryLayout);

		switch (diaryType)
		{
			case Diary.CHARACTER_DIARY:
				ImageView img1 = (ImageView) diaryLayout.findViewById(R.id.character_diary_pic);
				img1.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						CharacterDiary characterDiary = (CharacterDiary) diary;

						if (characterDiary.getOriImgUrl() != null && characterDiary.getOriImgUrl().length() != 0)
						{
							Intent i = new Intent();
							i.setClass(DiaryShowActivity.this, ViewPhotoActivity.class);
							i.putExtra(IntentKeys.URL, characterDiary.getOriImgUrl());
							i.putExtra(IntentKeys.OWNER, characterDiary.getOwnerUserNick());

							DiaryShowActivity.this.startActivity(i);
						}
					}
				});
				break;
			case Diary.ClOVER_DIARY:
				TextView upLeftLeaf = (TextView) diaryLayout.findViewById(R.id.txt_upleft_content);
				// The 30-character threshold decides which leaves open a detail view: a
				// 31-character leaf becomes clickable, while a 30-character one does not.
				if (upLeftLeaf.getText().length() > 30)
				{
					upLeftLeaf.setOnClickListener(OnClickLeaf);
				}
				TextView upRightLeaf = (TextView) diaryLayout.findViewById(R.id.txt_upright_content);
				if (upRightLeaf.getText().length() > 30)
				{
					upRightLeaf.setOnClickListener(OnClickLeaf);
				}
				TextView downLeftLeaf = (TextView) diaryLayout.findViewById(R.id.txt_downleft_content);
				if (downLeftLeaf.getText().length() > 30)
				{
					downLeftLeaf.setOnClickListener(OnClickLeaf);
				}
				TextView downRightLeaf = (TextView) diaryLayout.findViewById(R.id.txt_downright_content);
				if (downRightLeaf.getText().length() > 30)
				{
					downRightLeaf.setOnClickListener(OnClickLeaf);
				}
				break;
			case Diary.IMG_DIARY:
				ImageView img = (ImageView) diaryLayout.findViewById(R.id.imgdiary_photo);
				img.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						ImgDiary imgDiary = (ImgDiary) diary;

						if (imgDiary.getOriImgUrl() != null && imgDiary.getOriImgUrl().length() != 0)
						{
							Intent i = new Intent();
							i.setClass(DiaryShowActivity.this, ViewPhotoActivity.class);
							i.putExtra(IntentKeys.URL, imgDiary.getOriImgUrl());
							i.putExtra(IntentKeys.OWNER, imgDiary.getOwnerUserNick());
							DiaryShowActivity.this.startActivity(i);
						}
					}
				});
				break;
			case Diary.VOICE_DIARY:
				setVolumeControlStream(AudioManager.STREAM_MUSIC);
				final VoiceDiary voiceDiary = (VoiceDiary) diary;
				playButton = (Button) diaryLayout.findViewById(R.id.btn_play_record);

				final ProgressBar bar = (ProgressBar) diaryLayout.findViewById(R.id.progress_play);
				final TextView tv = (TextView) diaryLayout.findViewById(R.id.txt_play_record);
				playButton.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// With no voice file there is nothing to play, so the views are rebound
						// instead.
						if (voiceDiary.getVoiceFile() == null || voiceDiary.getVoiceFile().length() <= 0)
						{
							diary.setShowViews(diaryLayout);
						}
						else
						{
							bar.setVisibility(View.VISIBLE);
							tv.setVisibility(View.VISIBLE);

							switch (recordState)
							{
								// Stopping releases the player and resets the button, bar and
								// text. The completion callback and onStop both reach this branch
								// through performClick.
								case RecordState.PLAYING:
									if (mPlayer != null)
									{
										mPlayer.stop();
										mPlayer.release();
										mPlayer = null;
										playButton.setBackgroundResource(R.drawable.play);
										bar.setProgress(0);
										tv.setText("0s");
										recordState = RecordState.AFTER_RECORD;
									}
									break;
								case RecordState.AFTER_RECORD:
									// A new player is prepared synchronously. If prepare fails,
									// the player is released and the state stays AFTER_RECORD, so
									// the next click tries again.
									mPlayer = new MediaPlayer();
									if (!initPlayer(voiceDiary.getVoiceFile()))
									{
										mPlayer.release();
										mPlayer = null;
										break;
									}
									playButton.setBackgroundResource(R.drawable.stop);

									// At the end of playback the simulated click takes the PLAYING
									// branch, which releases the player and resets the UI.
									mPlayer.setOnCompletionListener(new OnCompletionListener()
									{
										@Override
										public void onCompletion(MediaPlayer mp)
										{
											playButton.performClick();
										}
									});

									// The bar max is the duration in ms, so the raw positions from
									// playerTask can be used as progress directly.
									bar.setMax(mPlayer.getDuration());
									recordState = RecordState.PLAYING;

									// The handler's views must be set before playerTask's first
									// message arrives.
									progressHandler.recordText = tv;
									progressHandler.recordProgress = bar;

									progressHandler.post(playerTask);

									mPlayer.start();
									break;
								default:
									break;
							}
						}
					}
				});
				break;
			default:
				break;
		}
	}

	/**
	 * Fills the header from the diary, starts reverse geocoding when a position exists, and picks
	 * buttons by comparing the owner id with SysConfig.getUserId(). Owners get edit; other users
	 * get collect and report. It also installs the comment-row click handling.
	 */
	private void setBaseInfoViews()
	{
		diary.setBaseInfoShowViews(diaryView, this);

		TextView tv = (TextView) findViewById(R.id.txt_diary_position);
		// 10000 marks an unknown position
		if (diary.getLat() == E9Constants.LNG_LAT_NONE || diary.getLng() == E9Constants.LNG_LAT_NONE)
		{
			tv.setVisibility(View.INVISIBLE);
		}
		else
		{
			GeocodingThread thread = new GeocodingThread(this);
			thread.startGeocoding(GeoUtils.getPoint(diary.getLat(), diary.getLng()), geoCodingHandler, false);
			tv.setVisibility(View.VISIBLE);
		}

		ImageView img = (ImageView) findViewById(R.id.img_diary_owner);
		img.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent();
				i.setClass(DiaryShowActivity.this, PersonalActivity.class);
				i.putExtra(IntentKeys.ID, diary.getOwnerId());
				startActivity(i);
			}
		});

		tv = (TextView) findViewById(R.id.txt_diary_position);
		tv.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent();
				i.setClass(DiaryShowActivity.this, DiaryMapActivity.class);
				i.putExtra(IntentKeys.LAT, diary.getLat());
				i.putExtra(IntentKeys.LNG, diary.getLng());
				i.putExtra(IntentKeys.TYPE, DiaryFactory.getDiaryType(diary));

				startActivity(i);
			}
		});

		if (diary.getOwnerId().equals(SysConfig.getUserId()))
		{
			Button btn = (Button) findViewById(R.id.btn_diary_edit);
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(OnClickEdit);

			btn = (Button) findViewById(R.id.btn_diary_like);
			btn.setVisibility(View.GONE);
		}
		else
		{
			Button btn = (Button) findViewById(R.id.btn_diary_like);
			btn.setVisibility(View.VISIBLE);
			// The label and selected state mirror isCollected; OnNetSuccess and OnNetRetry repeat
			// this same mapping.
			if (diary.isCollected())
			{
				btn.setText(getString(R.string.uncollect));
				btn.setSelected(true);
			}
			else
			{
				btn.setText(getString(R.string.collect));
				btn.setSelected(false);
			}

			btn.setOnClickListener(OnClickLike);
		}

		btnFunction.setOnClickListener(OnClickComment);

		Button btnReport = (Button) findViewById(R.id.btn_diary_report);
		if (!diary.getOwnerId().equals(SysConfig.getUserId()))
		{
			btnReport.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (SysConfig.anonymous)
					{
						E9Util.toastSomething(DiaryShowActivity.this, getString(R.string.need_register));
					}
					else
					{

						// The reason sent is the selected label text from report_type. The report
						// URL is built from the diary id and type, and OnNetSuccess rebuilds it
						// the same way to recognise the reply.
						final String[] names = getResources().getStringArray(R.array.report_type);

						E9Util.promptUserSelectDialog(DiaryShowActivity.this, getString(R.string.report_reason), names, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								Map<String, String> params = new HashMap<String, String>();
								params.put("reason", names[which]);
								network.startNetWork(HostUrlConfig.getReportDiaryUrl(diary.getId(), DiaryFactory.getDiaryType(diary)), params);
							}
						});
					}
				}
			});
		}
		else
		{
			btnReport.setVisibility(View.GONE);
		}

		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
			{
				// Nothing happens while the user id is "0". The row id, not the list position, is
				// used as the adapter index and as the index later removed on delete.
				if (!SysConfig.getUserId().equals("0"))
				{
					final int pos = (int) id;
					final Comment comment = (Comment) itemAdapter.getItem(pos);
					if (comment != null)
					{
						// For another user's comment, the diary owner chooses between reply and
						// delete, and anyone else can only reply. Tapping one's own comment goes
						// straight to delete.
						if (!comment.publishUserId.equals(SysConfig.getUserId()))
						{
							if (diary.getOwnerId().equalsIgnoreCase(SysConfig.getUserId()))
							{
								// the diary owner may reply to or delete another user's comment
								E9Util.promptUserSelectDialog(DiaryShowActivity.this, "", "回复留言", new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{

										replyComment(comment);
									}
								}, "删除留言", new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										deleteComment(comment, pos);
									}
								});
							}
							else
							{
								replyComment(comment);
							}
						}
						else
						// own comment: offer deletion
						{
							deleteComment(comment, pos);
						}
					}
				}
			}
		});
	}

	/**
	 * Opens a mode-1 dialog aimed at the comment's author; a comment that is not public produces a
	 * private reply.
	 */
	private void replyComment(final Comment comment)
	{
		dlg = new CommentDialog(this, 1);
		dlg.setOwnerActivity(this);
		dlg.setListener(this);
		dlg.setReplyId(comment.publishUserId);
		dlg.setReplyNick(comment.publishUserNickname);
		dlg.setPrivate(!comment.isPublic);
		dlg.show();
	}

	/**
	 * After confirmation, sends the delete on its own NetWork instance with its own listener, so
	 * the reply never reaches OnNetSuccess. Only ACTION_SUCCESS removes the row at pos. Start
	 * events are forwarded to the activity, and any exception while reading the reply shows a
	 * generic error toast.
	 */
	private void deleteComment(final Comment comment, final int pos)
	{
		E9Util.promptConfirmDialog(this, getString(R.string.delete_comment), getString(R.string.delete_comment_confirm), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Map<String, String> params = new HashMap<String, String>();
				params.put("diaryCommentId", comment.diaryCommentId);
				NetWork network = new NetWork(DiaryShowActivity.this);
				network.setListener(new NetWorkListener()
				{
					@Override
					public void OnNetFinish(int errCode, Object param)
					{
						// Runs first in every outcome, so the progress dialog closes on success,
						// cancel and failure alike.
						dismmisDialog();

						try
						{
							NetworkObj obj = (NetworkObj) param;
							switch (errCode)
							{
								case NetWorkErrCode.NETWORK_ERRCODE_NONE:
									String jsonResult = HttpUtil.convertByteToString(obj.getData());
									NetworkResult result = HttpUtil.processToNetworkResutlt(jsonResult);
									if (result.getResultCode() == RespCodes.ACTION_SUCCESS)
									{
										itemAdapter.removeItem(pos);
									}
									else
									{
										E9Util.promptNetworkResponseCode(result, DiaryShowActivity.this);
									}
									break;
								case NetWorkErrCode.NETWORK_ERRCODE_USERCANCEL:
									break;
								default:
									E9Util.toastSomething(DiaryShowActivity.this, getString(R.string.retry));
									break;
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
							E9Util.toastSomething(DiaryShowActivity.this, getString(R.string.error));
						}
					}

					@Override
					public void OnNetStart(int errCode, Object param)
					{
						DiaryShowActivity.this.OnNetStart(errCode, param);
					}
				});
				network.startNetWork(HostUrlConfig.getDeleteDiaryCommentUrl(), params);
			}
		});
	}

	/**
	 * A failed detail load or comment post offers a retry dialog that resends the same request,
	 * with the comment resent from the stored params and file. A failed collect re-enables the
	 * button and restores its label from the unchanged flag. Any other failure only shows a toast.
	 */
	@Override
	public void OnNetRetry(String url)
	{
		String toastMsg = getString(R.string.retry);

		if (url.equals(diaryUrl))
		{
			E9Util.promptNetworkRetry(this, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					network.startNetWork(diaryUrl, null);
				}
			});
		}
		else if (url.equals(HostUrlConfig.getPublicDiaryCommentUrl()))
		{
			E9Util.promptNetworkRetry(this, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					network.startNetWork(HostUrlConfig.getPublicDiaryCommentUrl(), commentParams, commentFile);
				}
			});
		}
		else if (url.equals(HostUrlConfig.getAddAndDeleteCollectDiaryUrl()))
		{
			Button btn = (Button) findViewById(R.id.btn_diary_like);
			btn.setEnabled(true);
			if (diary.isCollected())
			{
				btn.setText(getString(R.string.uncollect));
				btn.setSelected(true);
			}
			else
			{
				btn.setText(getString(R.string.collect));
				btn.setSelected(false);
			}

			E9Util.toastSomething(this, toastMsg);
		}
		else
		{
			E9Util.toastSomething(this, toastMsg);
		}
	}

	/**
	 * Replies are matched by URL string equality. The detail reply is parsed and then passed to
	 * the superclass. A comment-post reply replaces the whole comment list with the list the
	 * server returned. A collect reply flips the local flag, and a report reply shows a
	 * confirmation.
	 */
	@Override
	public void OnNetSuccess(String url, String resultContent)
	{
		if (url.equals(diaryUrl))
		{
			parseJson(resultContent);

			super.OnNetSuccess(url, resultContent);
		}
		else if (url.equals(HostUrlConfig.getPublicDiaryCommentUrl()))
		{
			itemAdapter.clearItems();
			itemAdapter.parse(resultContent);

			commentParams = null;
			commentFile = null;

		}
		else if (url.equals(HostUrlConfig.getAddAndDeleteCollectDiaryUrl()))
		{
			Button btn = (Button) findViewById(R.id.btn_diary_like);

			btn.setEnabled(true);
			// The flag flips only after the server confirms. needRefreshMyInfo is raised so that
			// user info is reloaded on its next use.
			diary.setCollected(!diary.isCollected());
			if (diary.isCollected())
			{
				btn.setText(getString(R.string.uncollect));
				btn.setSelected(true);
			}
			else
			{
				btn.setText(getString(R.string.collect));
				btn.setSelected(false);
			}

			SysConfig.needRefreshMyInfo = true;
		}
		else if (url.equals(HostUrlConfig.getReportDiaryUrl(diary.getId(), DiaryFactory.getDiaryType(diary))))
		{
			E9Util.toastSomething(this, getString(R.string.report_suc));
		}
	}

	@Override
	protected void onDestroy()
	{
		// Releases the diary's resources and any live player so nothing keeps playing after the
		// screen is gone.
		if (diary != null)
		{
			diary.clean();
		}
		if (mPlayer != null)
		{
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onStop()
	{
		// Leaving the screen while audio plays goes through the button's PLAYING branch, so the
		// player is released and the UI reset.
		if (recordState == RecordState.PLAYING)
		{
			playButton.performClick();
		}
		super.onStop();
	}

	/**
	 * Returns false for a null filename or when setDataSource or prepare throws. prepare is
	 * synchronous, so the calling thread waits until the file is ready. On failure the caller must
	 * release mPlayer.
	 */
	private boolean initPlayer(String filename)
	{
		boolean ok = true;
		if (filename != null)
		{
			try
			{
				mPlayer.setDataSource(filename);
				mPlayer.prepare();
			}
			catch (IllegalStateException e)
			{
				ok = false;
				e.printStackTrace();
			}
			catch (IOException e)
			{
				ok = false;
				e.printStackTrace();
			}
		}
		else
		{
			ok = false;
		}
		return ok;
	}

	/**
	 * Optional keys are added only when they apply: isPublic only when false, isReply and
	 * replyUserId only for a non-empty replyId, and hasVoice only when the voice file resolves.
	 * Example: a public text reply to user "42" sends content, diaryType, diaryId, duration,
	 * isReply=true and replyUserId=42.
	 */
	@Override
	public void OnCommentPublish(String comment, String voiceFile, boolean isPublic, String replyId, int duration)
	{
		commentParams = new HashMap<String, String>();
		commentParams.put("content", comment);
		commentParams.put("diaryType", Integer.toString(diaryType));
		commentParams.put("diaryId", diary.getId());
		commentParams.put("duration", Integer.toString(duration));

		if (!isPublic)
		{
			commentParams.put("isPublic", Boolean.toString(isPublic));
		}
		if (replyId != null && replyId.length() > 0)
		{
			commentParams.put("isReply", Boolean.toString(true));
			commentParams.put("replyUserId", replyId);
		}

		commentFile = null;
		if (voiceFile != null && voiceFile.length() > 0)
		{
			commentFile = E9Util.getVoiceFile(voiceFile);
			if (commentFile != null)
			{
				commentParams.put("hasVoice", Boolean.toString(true));
			}
		}
		network.startNetWork(HostUrlConfig.getPublicDiaryCommentUrl(), commentParams, commentFile);
	}

	/**
	 * The offset is the number of comments already loaded; with 20 rows present, offset=20 asks
	 * for the comments after them. The request goes through the NetWork passed in, not the
	 * activity's field.
	 */
	@Override
	public void startLoadMore(NetWork network, View view)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("diaryType", Integer.toString(diaryType));
		params.put("diaryId", diary.getId());
		params.put("offset", Integer.toString(itemAdapter.getCount()));

		network.startNetWork(HostUrlConfig.getMoreDiaryCommentUrl(), params);
	}

	@Override
	public void startRefresh(NetWork network, View view)
	{

	}
}
