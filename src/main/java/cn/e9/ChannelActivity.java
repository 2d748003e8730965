/*
 * Shows one user's voice channel: a header with photo, description and listener and voice counts,
 * above a refreshable list of recordings. onCreate reads the owner id from the intent to decide
 * whether the page is the user's own, then asks for the channel detail. OnNetSuccess sorts each
 * reply by its URL into the collect toggle, the description edit, channel creation or detail
 * parsing, and a detail reply wires the header buttons. The shared channel object carries
 * channelId and ownerId into every later request, so a detail reply must fill it before refresh,
 * load-more, collect, edit or delete requests are sent. Owners can edit the description, add or
 * pick voices and remove voices; visitors can collect the channel, and each play they start is
 * counted.
 */
package cn.e9;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.e9.common.CommentDialog;
import cn.e9.common.RadioVoiceAdapter;
import cn.e9.common.RefreshableListView;
import cn.e9.config.HostUrlConfig;
import cn.e9.config.SysConfig;
import cn.e9.constant.ActivityRequestCode;
import cn.e9.constant.IntentKeys;
import cn.e9.constant.RespCodes;
import cn.e9.http.HttpUtil;
import cn.e9.http.NetworkObj;
import cn.e9.http.NetworkResult;
import cn.e9.model.Channel;
import cn.e9.model.RadioVoice;
import cn.e9.network.NetWork;
import cn.e9.network.NetWorkErrCode;
import cn.e9.network.NetWorkListener;
import cn.e9.util.E9Util;
import cn.e9.util.ImageManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelActivity extends RefreshableListActivity implements
		OnItemClickListener {

	/**
	 * Filled by parse from each detail reply; its channelId and ownerId go into every later
	 * request, and its counts and texts feed the header.
	 */
	Channel channel = new Channel();

	/**
	 * The normal page is kept here so a successful channel creation can swap it back in place of
	 * the create form.
	 */
	View channelView;
	/**
	 * The create form, inflated only when the owner's own channel has not been created yet.
	 */
	View createView;
	LayoutInflater inflater;

	TextView txtBar;
	ImageView imgPhoto;
	TextView txtDescription;
	EditText editDescription;

	Button btnCollect;
	Button btnSaveDescription;
	Button btnCancelDescription;

	TextView txtListen;
	TextView txtNum;

	Button btnOperate;

	/**
	 * True when the intent's owner id is missing or matches the logged in user; it chooses between
	 * owner and visitor controls and is passed to parse.
	 */
	boolean isMine = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		channelView = inflater.inflate(R.layout.channel, null);
		setContentView(channelView);
		list = (RefreshableListView) findViewById(R.id.list_channel_voice);
		list.setOnItemClickListener(this);

		itemAdapter = new RadioVoiceAdapter(this);
		((RadioVoiceAdapter) itemAdapter)
				.setOnClickViewsInItem(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only the play image in a row reacts here; its tag holds that row's
						// RadioVoice.
						if (v.getId() == R.id.img_radio_voice_operate) {
							RadioVoice voice = (RadioVoice) v.getTag();
							// 播放录音文件
							if (voice == null || voice.url == null
									|| voice.url.length() <= 0) {
								E9Util.toastSomething(ChannelActivity.this,
										getString(R.string.params_error));
								return;
							}

							// Only visitors' plays are reported. The counter is also raised
							// locally so the row shows the new count at once instead of after a
							// reload.
							if (!isMine) {
								NetWork network = new NetWork(ChannelActivity.this);
								Map<String, String> params = new HashMap<String, String>();
								params.put("channelId", channel.channelId);
								params.put("diaryId", voice.diaryId);
								network.startNetWork(
										HostUrlConfig.getAddVoicePlayNumUrl(),
										params);
								try {
									voice.playNum++;
									itemAdapter.notifyDataSetChanged();
								} catch (NumberFormatException nfe) {
								}
							}

							// type 4: voice playback dialog
							CommentDialog dlg = new CommentDialog(
									ChannelActivity.this,
									4, voice.url);
							dlg.setOwnerActivity(ChannelActivity.this);
							dlg.show();
						}
					}
				});
		initList(true);

		txtBar = (TextView) findViewById(R.id.txt_channel_bar);
		imgPhoto = (ImageView) findViewById(R.id.img_channel_phto);
		imgPhoto.setImageResource(R.drawable.default_head_img_tn);
		txtDescription = (TextView) findViewById(R.id.txt_channel_description);
		editDescription = (EditText) findViewById(R.id.edit_channel_description);
		btnCollect = (Button) findViewById(R.id.btn_channel_collect);
		btnSaveDescription = (Button) findViewById(R.id.btn_channel_save_description);
		btnCancelDescription = (Button) findViewById(R.id.btn_channel_cancel_description);
		txtListen = (TextView) findViewById(R.id.txt_channel_listen);
		txtNum = (TextView) findViewById(R.id.txt_channel_num);
		btnOperate = (Button) findViewById(R.id.btn_channel_operate);

		// Reading the extra throws when the intent carries no extras; the dialog then closes the
		// page and onCreate returns before any request. A bundle without the key gives a null
		// owner id, which the next check treats as the user's own channel.
		try {
			this.channel.ownerId = this
					.getIntent()
					.getExtras()
					.getString(IntentKeys.OWNER);

		} catch (Exception e) {
			new AlertDialog.Builder(this)
					.setMessage(getString(R.string.params_error))
					.setNeutralButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							}).setCancelable(false).show();
			return;
		}
		
		// The owner id is compared with the logged in user id ignoring case.
		if (channel.ownerId == null || channel.ownerId
				.equalsIgnoreCase(SysConfig.getUserId())) {
			isMine = true;
			btnCollect.setVisibility(View.INVISIBLE);
			txtBar.setText("我的频道");
		} else {
			btnOperate.setVisibility(View.INVISIBLE);

		}

		// The first detail request is sent by owner id alone with offset 0, because the channel id
		// only arrives with the parsed reply.
		Map<String, String> params = new HashMap<String, String>();
		params.put("personId", channel.ownerId);
		params.put("offset", "0");
		network.startNetWork(HostUrlConfig.getChannelDetailUrl(), params);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	void createNewVoice() {
		Intent i = new Intent();
		i.putExtra(IntentKeys.RADIO_DIARY, true);
		i.setClass(ChannelActivity.this, NewDiaryActivity.class);
		// The add paths use their own request codes. onActivityResult refreshes the list only when
		// the result is RESULT_OK.
		startActivityForResult(i, ActivityRequestCode.REQCODE_RADIO_NEW);
	}

	/**
	 * The picker receives this channel's id, and its result comes back to onActivityResult under
	 * REQCODE_RADIO_PICK.
	 */
	void pickVoice() {
		Intent i = new Intent();
		i.putExtra(IntentKeys.ID, channel.channelId);
		i.setClass(ChannelActivity.this, PickVoiceActivity.class);
		startActivityForResult(i, ActivityRequestCode.REQCODE_RADIO_PICK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ActivityRequestCode.REQCODE_RADIO_NEW
				|| requestCode == ActivityRequestCode.REQCODE_RADIO_PICK) {
			if (resultCode == Activity.RESULT_OK) {
				this.OnListNeedRefresh();
			}
		}
	}

	void setChannelView() {

		// Without an image URL the photo keeps what it already shows, which on first load is the
		// default head set in onCreate. With a URL, a loading image stands in until ImageManager
		// supplies the bitmap.
		if (channel.leftImgUrl != null && channel.leftImgUrl.length() > 0) {
			imgPhoto.setImageResource(R.drawable.loading);
			ImageManager.getImgManager(this).GetBitmap(imgPhoto,
					channel.leftImgUrl);
		}

		// Set again on every header update, replacing the previous listener; a tap opens the
		// owner's personal page.
		imgPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(ChannelActivity.this, PersonalActivity.class);
				i.putExtra(IntentKeys.ID, channel.ownerId);
				startActivity(i);
			}
		});

		txtBar.setText(channel.title + "的频道");
		txtDescription.setText(channel.description);
		editDescription.setText(channel.description);
		txtListen.setText(channel.listenerNum + "");
		txtNum.setText(channel.voiceNum + "");

	}

	/**
	 * Swaps the read-only description for the editor, selects its text on focus and opens the soft
	 * keyboard; hideEditDescription reverses each of these steps.
	 */
	void showEditDescription() {
		editDescription.setVisibility(View.VISIBLE);
		txtDescription.setVisibility(View.GONE);
		editDescription.setSelectAllOnFocus(true);
		editDescription.requestFocus();
		editDescription.requestFocusFromTouch();
		InputMethodManager imm = (InputMethodManager) ChannelActivity.this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editDescription, 0);

		btnSaveDescription.setVisibility(View.VISIBLE);
		btnCancelDescription.setVisibility(View.VISIBLE);
	}

	void hideEditDescription() {
		editDescription.setVisibility(View.GONE);
		txtDescription.setVisibility(View.VISIBLE);

		InputMethodManager imm = (InputMethodManager) ChannelActivity.this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is closed through the editor's window token, which is only present while
		// the editor is attached to a window.
		imm.hideSoftInputFromWindow(editDescription.getWindowToken(), 0);

		btnSaveDescription.setVisibility(View.INVISIBLE);
		btnCancelDescription.setVisibility(View.INVISIBLE);
	}

	@Override
	public void OnNetSuccess(String url, String resultContent) {
		// Every request this activity sends through the shared network ends here, so the URL alone
		// decides how the reply is handled.
		if (url.equalsIgnoreCase(HostUrlConfig
				.getAddAndDeleteCollectChannelUrl())) {
			// The toggle succeeded, so the button, which was disabled by the click, is enabled
			// again and the local flag flips to match the server. RESULT_OK lets the opener know
			// the collect state changed.
			btnCollect.setEnabled(true);
			channel.isCollected = !channel.isCollected;
			if (channel.isCollected) {
				btnCollect.setText(getString(R.string.cancel_listen));
				btnCollect.setSelected(true);
			} else {
				btnCollect.setText(getString(R.string.listen));
				btnCollect.setSelected(false);
			}
			this.setResult(RESULT_OK);
		} else {
			if (url.equalsIgnoreCase(HostUrlConfig.getCreateChannelUrl())) {
				// A created channel brings back the normal page, and its reply then runs through
				// the same parsing as a detail reply.
				setContentView(channelView);
			} else if (url.equalsIgnoreCase(HostUrlConfig.getModifyChannelUrl())) {
				// The edited text is shown as saved without reading the reply body or parsing it
				// again.
				txtDescription.setText(editDescription.getEditableText()
						.toString());
				hideEditDescription();
				return;
			}
			try {
				JSONObject obj = new JSONObject(resultContent);
				// Every detail reply that parses registers the header listeners below again,
				// replacing the earlier ones.
				this.channel.parse(obj, isMine);
				this.setChannelView();
				
				if (!isMine) {
					// 监听频道
					btnCollect.setSelected(channel.isCollected);
					if (channel.isCollected) {
						btnCollect.setText(getString(R.string.cancel_listen));
					} else {
						btnCollect.setText(getString(R.string.listen));
					}
					btnCollect.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Map<String, String> params = new HashMap<String, String>();
							params.put("channelId", channel.channelId);
							// isAdd asks for the opposite of the current state; for example, a
							// collected channel sends "false" to stop collecting.
							params.put("isAdd",
									Boolean.toString(!channel.isCollected));

							// The button shows a wait text and stays disabled until OnNetSuccess
							// or OnNetRetry enables it again, which blocks repeated toggles while
							// a request is open.
							showProgressDlg = false;
							btnCollect
									.setText(getString(R.string.request_please_wait));
							btnCollect.setEnabled(false);
							network.startNetWork(HostUrlConfig
									.getAddAndDeleteCollectChannelUrl(),
									params);
						}
					});
				} else {

					txtDescription.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showEditDescription();
						}
					});

					btnCancelDescription
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									hideEditDescription();
								}
							});

					btnSaveDescription
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// This looks up the same edit box that editDescription refers
									// to.
									String description = ((EditText) findViewById(R.id.edit_channel_description))
											.getEditableText().toString();
									Map<String, String> params = new HashMap<String, String>();
									params.put("description", description);
									params.put("channelId", channel.channelId);
									network.startNetWork(HostUrlConfig
											.getModifyChannelUrl(), params);
								}
							});

					btnOperate.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							E9Util.promptUserSelectDialog(
									ChannelActivity.this,
									getString(R.string.add_voice),
									getString(R.string.create_new_voice),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											createNewVoice();
										}
									}, getString(R.string.pick_voice),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											pickVoice();
										}
									});
						}
					});
				}
			} catch (JSONException jsone) {
				// A detail reply that fails to parse leads to the create form only on the owner's
				// own page when channelId is "0" afterwards. In every other case the reply is
				// dropped without any change to the screen.
				if (isMine && channel.channelId.equals("0")) {
					// 说明此条录音为"我的频道"且未创建频道
					createView = inflater.inflate(R.layout.channel_create, null);
					setContentView(createView);
					findViewById(R.id.btn_channel_creatae)
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									String description = ((EditText) findViewById(R.id.edit_channel_create_description))
											.getEditableText().toString();
									// An empty description is refused with a toast, and no request
									// is sent.
									if (description.length() == 0) {
										E9Util.toastSomething(
												ChannelActivity.this,
												getString(R.string.blank_description));
										return;
									}

									Map<String, String> params = new HashMap<String, String>();
									params.put("description", description);
									network.startNetWork(
											HostUrlConfig.getCreateChannelUrl(),
											params);
								}
							});

					// The create form shows the photo and title that parse stored in channel
					// before it failed.
					ImageManager.getImgManager(this).GetBitmap(
							(ImageView) findViewById(R.id.img_channel_create_phto),
							channel.leftImgUrl);
					((TextView) findViewById(R.id.txt_channel_create_title))
							.setText(channel.title);
				}
				// A reply that failed to parse never reaches the base class, so the list is not
				// changed.
				return;
			}
			// Detail and create replies that parsed go on to the base class's OnNetSuccess.
			super.OnNetSuccess(url, resultContent);

		}

	}

	@Override
	public void startLoadMore(NetWork network, View footoutView) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("channelId", channel.channelId);
		params.put("personId", channel.ownerId);
		// The offset is the number of rows already loaded; with 20 rows the next page is requested
		// from offset "20".
		params.put("offset", Integer.toString(itemAdapter.getCount()));
		network.startNetWork(HostUrlConfig.getChannelDetailUrl(), params);
	}

	@Override
	public void OnNetRetry(String url) {
		// Only a failed detail request offers a retry, and it asks again for the first page with
		// both ids.
		if (url.equalsIgnoreCase(HostUrlConfig.getChannelDetailUrl())) {
			E9Util.promptNetworkRetry(this,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Map<String, String> params = new HashMap<String, String>();
							params.put("channelId", channel.channelId);
							params.put("personId", channel.ownerId);
							params.put("offset", "0");
							network.startNetWork(
									HostUrlConfig.getChannelDetailUrl(), params);
						}
					});
		} else if (url.equals(HostUrlConfig.getAddAndDeleteCollectChannelUrl())) {
			// 收藏频道重试
			btnCollect.setEnabled(true);
			// The failed toggle left isCollected unchanged, so the button returns to the text and
			// selection it had before the click.
			if (channel.isCollected) {
				btnCollect.setText(getString(R.string.cancel_listen));
				btnCollect.setSelected(true);
			} else {
				btnCollect.setText(getString(R.string.listen));
				btnCollect.setSelected(false);
			}
			E9Util.toastSomething(this, getString(R.string.retry));
		} else {
			E9Util.toastSomething(this, getString(R.string.retry));
		}
	}

	@Override
	public void startRefresh(NetWork network, View headRefreshView) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("channelId", channel.channelId);
		params.put("personId", channel.ownerId);
		params.put("offset", "0");
		network.startNetWork(HostUrlConfig.getChannelDetailUrl(), params);
	}

	@Override
	public void refreshSucess(String res, View headRefreshView) {
		try {
			JSONObject obj = new JSONObject(res);
			this.channel.parse(obj, isMine);
			this.setChannelView();
		} catch (JSONException e) {
		}
	}

	/**
	 * After the user confirms, the removal goes through its own NetWork with its own listener, so
	 * the reply never reaches OnNetSuccess. The row and the header count change only after the
	 * server reports success.
	 */
	private void deleteChannelVoice(final int position, final String diaryId) {
		E9Util.promptConfirmDialog(this, "",
				getString(R.string.delete_channel_voice_confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						NetWork network = new NetWork(ChannelActivity.this);
						Map<String, String> params = new HashMap<String, String>();
						params.put("channelId", channel.channelId);
						params.put("diaryId", diaryId);
						network.setListener(new NetWorkListener() {

							// The dialog is dismissed first so every outcome closes it. A user
							// cancel returns quietly, and any error code other than none falls
							// through to the retry toast.
							public void OnNetFinish(int errcode, Object param) {
								dismmisDialog();
								try {
									NetworkObj objNet = (NetworkObj) param;
									switch (errcode) {
									case NetWorkErrCode.NETWORK_ERRCODE_USERCANCEL:
										return;

									case NetWorkErrCode.NETWORK_ERRCODE_NONE:
										String res = HttpUtil
												.convertByteToString(objNet
														.getData());
										NetworkResult netRes = HttpUtil
												.processToNetworkResutlt(res);
										// A response code other than ACTION_SUCCESS is shown to
										// the user, and the list is left as it is.
										int resultCode = netRes.getResultCode();
										if (resultCode == RespCodes.ACTION_SUCCESS) {
											// The row is removed and the voice count lowered
											// before the header is redrawn, so a channel with 5
											// voices then shows 4.
											itemAdapter.removeItem(position);
											channel.voiceNum--;
											setChannelView();
										} else {
											E9Util.promptNetworkResponseCode(
													netRes, ChannelActivity.this);
										}
										return;
									}
									E9Util.toastSomething(
											ChannelActivity.this,
											getString(R.string.retry));
								} catch (Exception ie) {
									ie.printStackTrace();
									E9Util.toastSomething(
											ChannelActivity.this,
											getString(R.string.error));
								}
							}

							// Start events of this request are handed to the activity's own
							// OnNetStart.
							public void OnNetStart(int errCode, Object param) {
								ChannelActivity.this
										.OnNetStart(errCode, param);
							}
						});
						network.startNetWork(
								HostUrlConfig.getDeleteChannelVoiceUrl(),
								params);
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			final long id) {
		// The row is looked up by the id cast to int, and delete passes that same value as the
		// position to remove, so lookup and removal use one index.
		final RadioVoice item = (RadioVoice) itemAdapter.getItem((int) id);
		if (item != null) {
			// Visitors go straight to the diary. The owner (a missing owner id included) gets a
			// choice between opening it and removing it from the channel.
			if (!isMine) {
				Intent i = new Intent();
				i.putExtra(IntentKeys.TYPE, item.diaryType);
				i.putExtra(IntentKeys.ID, item.diaryId);
				i.setClass(this, DiaryShowActivity.class);
				startActivity(i);
			} else {

				E9Util.promptUserSelectDialog(this, "",
						getString(R.string.to_voice_diary),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent i = new Intent();
								i.putExtra(IntentKeys.TYPE, item.diaryType);
								i.putExtra(IntentKeys.ID, item.diaryId);
								i.setClass(ChannelActivity.this,
										DiaryShowActivity.class);
								startActivity(i);
							}
						}, getString(R.string.delete_channel_voice),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								deleteChannelVoice((int) id, item.diaryId);
							}
						});
			}
		}
	}

	@Override
	protected void initList(boolean needRefresh) {
		super.initList(needRefresh);
		// Dividers are set to zero after the base list setup has run.
		list.setDividerHeight(0);
	}
}
