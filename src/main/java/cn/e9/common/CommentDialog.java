/*
 * Shows a dialog for writing a text comment, recording a voice comment, or playing a downloaded
 * voice clip, depending on the style given at construction. onCreate sizes the window, binds the
 * views and hides or shows them for that style. The record button then walks a state machine kept
 * in recordState (before record, recording, after record, playing), while progressHandler counts
 * recording seconds and shows the playback position. On OK, any recording or playback is stopped
 * by a simulated click, then the text and voice file path go to the OnCommentListener and the
 * dialog closes; dismiss releases any recorder or player still held.
 */
package cn.e9.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.e9.R;
import cn.e9.config.SysConfig;
import cn.e9.constant.RecordState;
import cn.e9.model.Comment;
import cn.e9.util.E9Util;
import cn.e9.util.VoiceManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommentDialog extends Dialog {
	/**
	 * Style values read by onCreate and the OK handler; COMMON, REPLY and TEXTONLY share the same
	 * text publishing path.
	 */
	public final static int COMMENT_DIALOG_COMMON = 0;
	public final static int COMMENT_DIALOG_REPLY = 1;
	public final static int COMMENT_DIALOG_TEXTONLY = 2;
	public final static int COMMENT_DIALOG_RECORD = 3;
	public final static int COMMENT_DIALOG_PLAY = 4;
	int style;
	EditText editComment;
	ImageButton recordButton;
	Button delRecordButton;
	TextView recordText;
	Button OKButton;
	CheckBox checkPrivate;
	/**
	 * File of the recorded or downloaded voice; while non-null, its absolute path is published
	 * with the comment.
	 */
	File mRecordFile;
	MediaRecorder mRecorder;
	private String voiceUrl;
	/**
	 * Advanced only by OnRecordListener and the delete confirmation; PLAY style starts at
	 * AFTER_RECORD instead.
	 */
	int recordState = RecordState.BEFORE_RECORD;
	MediaPlayer mPlayer;
	private Comment comment;
	private boolean edit;
	private String replyNick;
	private String replyId;
	private OnCommentListener listener;
	private boolean isPrivate = false;
	/**
	 * Seconds counted by progressHandler while recording; passed to the listener as the voice
	 * length and left at 0 if nothing was recorded.
	 */
	private int duration;
	private Context context;

	public CommentDialog(Context context, int style) {
		super(context);
		this.style = style;
		this.context = context;
	}

	public CommentDialog(Context context, int style, String url) {
		super(context);
		this.style = style;
		voiceUrl = url;
		this.context = context;
	}

	public void setVoiceFile(String filePath) {
		mRecordFile = new File(filePath);
	}

	public void setVoiceUrl(String url) {
		voiceUrl = url;
	}

	public void setEdit(boolean isEdit) {
		this.edit = isEdit;
	}

	public void setReplyId(String id) {
		this.replyId = id;
	}

	public void setReplyNick(String nick) {
		this.replyNick = nick;
	}

	/**
	 * Writes into editComment, which is only bound in onCreate, so this works only once the dialog
	 * has been created.
	 */
	public void setContent(String content) {
		this.editComment.setText(content);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.comment_dialog);
		DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
		WindowManager.LayoutParams p = this.getWindow().getAttributes(); // 获取对话框当前的参数值
		p.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
		p.x = 0;
		p.y = 0;
		// Dialog takes 95% of the screen width, e.g. a 1080 px wide display gives 1080 * 95 / 100
		// = 1026 px.
		p.width = dm.widthPixels * 95 / 100;
		this.getWindow().setAttributes(p); // 设置生效
		checkPrivate = (CheckBox) this
				.findViewById(R.id.check_commentdlg_private);
		editComment = (EditText) this.findViewById(R.id.edit_commentdlg);
		recordButton = (ImageButton) this
				.findViewById(R.id.btn_commentdlg_record);
		delRecordButton = (Button) this
				.findViewById(R.id.btn_commentdlg_deleterecord);
		recordText = (TextView) this.findViewById(R.id.txt_commentdlg_record);
		OKButton = (Button) this.findViewById(R.id.btn_commentdlg_ok);
		recordButton.setOnClickListener(OnRecordListener);
		delRecordButton.setOnClickListener(OnDelRecordListener);
		OKButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stops an active recording or playback through the record button's own listener
				// first, so the recorder is stopped and the file finalized before its path is
				// handed on.
				if (recordState == RecordState.RECORDING || recordState == RecordState.PLAYING)
					recordButton.performClick();
				InputMethodManager imm = (InputMethodManager) getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editComment.getWindowToken(),
						InputMethodManager.RESULT_UNCHANGED_SHOWN);
				switch (style) {
				case COMMENT_DIALOG_COMMON:
				case COMMENT_DIALOG_REPLY:
				case COMMENT_DIALOG_TEXTONLY:
					String content = editComment.getText().toString().trim();
					// Blank means trimmed text is empty and no voice file exists; a voice-only
					// comment with empty text still passes, and a blank one shows a toast and
					// keeps the dialog open.
					if (content.length() <= 0 && mRecordFile == null) {
						E9Util.toastSomething(getContext(), getContext()
								.getString(R.string.comment_blank));
						break;
					}
					// Reply text becomes the reply_comment string, then the nick, ": " and the
					// typed text.
					if (style == COMMENT_DIALOG_REPLY)
						content = getContext().getString(R.string.reply_comment)
								+ replyNick + ": " + content;
					String path = null;
					if (mRecordFile != null)
						path = mRecordFile.getAbsolutePath();
					// isPublic is the inverse of the private checkbox; setListener must have been
					// called before OK is pressed, since listener is used without a check.
					listener.OnCommentPublish(content, path,
							!checkPrivate.isChecked(), replyId, duration);
					dismiss();
					break;
				case COMMENT_DIALOG_RECORD:
					if (mRecordFile != null) {
						String filepath = mRecordFile.getAbsolutePath();
						// RECORD style publishes no text and no reply id, only the voice file.
						listener.OnCommentPublish(null, filepath,
								!checkPrivate.isChecked(), null, duration);
						dismiss();
					} else {
						E9Util.toastSomething(getContext(), getContext()
								.getString(R.string.blank_voice));
						break;
					}
					break;
				case COMMENT_DIALOG_PLAY:
					dismiss();
					break;
				}
			}
		});
		// Volume keys adjust the media stream while the dialog is shown, matching MediaPlayer
		// output.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		switch (style) {
		case COMMENT_DIALOG_COMMON:
			this.setTitle(this.getContext().getString(R.string.comment));
			// setPrivate must be called before the dialog is shown, since its value is only
			// applied here.
			checkPrivate.setChecked(isPrivate);
			break;
		case COMMENT_DIALOG_REPLY:
			this.setTitle(this.getContext().getString(R.string.reply_comment)
					+ replyNick);
			checkPrivate.setChecked(isPrivate);
			break;
		case COMMENT_DIALOG_TEXTONLY:
			this.setTitle(this.getContext().getString(R.string.message));
			checkPrivate.setVisibility(View.GONE);
			recordButton.setVisibility(View.GONE);
			recordText.setVisibility(View.GONE);
			break;
		case COMMENT_DIALOG_RECORD:
			this.setTitle(this.getContext().getString(R.string.record_comment));
			checkPrivate.setVisibility(View.GONE);
			editComment.setVisibility(View.GONE);
			break;
		case COMMENT_DIALOG_PLAY:
			this.setTitle(this.getContext().getString(R.string.play_comment));
			checkPrivate.setVisibility(View.GONE);
			editComment.setVisibility(View.GONE);
			// Starting at AFTER_RECORD makes the first record-button click, including the
			// automatic one after download, go straight to playback.
			recordState = RecordState.AFTER_RECORD;
			downloadVoice();
			delRecordButton.setVisibility(View.GONE);
			OKButton.setVisibility(View.GONE);
			break;
		}
	}

	private void downloadVoice() {
		// The button is disabled with a loading image until the voice fetch calls back.
		recordButton.setEnabled(false);
		recordButton.setImageResource(R.drawable.loading);
		VoiceManager.getVoiceManager().GetVoice(new VoiceManager.VoiceFinishListener() {

			@Override
			public void OnVoiceFinish(String filePath, String url) {
				// A non-empty path stores the file, restores the play listener (a failed attempt
				// may have replaced it) and schedules automatic playback 200 ms later; otherwise
				// the failure image is shown and a click retries the download.
				if (filePath != null && filePath.length() > 0) {
					mRecordFile = new File(filePath);
					recordButton.setImageResource(R.drawable.play);
					recordButton.setEnabled(true);
					recordButton.setOnClickListener(OnRecordListener);
					playHandler.sendEmptyMessageDelayed(0, 200);
				} else {
					recordButton.setImageResource(R.drawable.voice_fail);
					recordButton.setEnabled(true);
					recordButton.setOnClickListener(OnRetryListener );
				}
			}
		}, voiceUrl);
	}

	private View.OnClickListener OnRetryListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			downloadVoice();
		}
	};

	/**
	 * Delayed automatic playback; the isShowing check keeps a dialog closed during the delay from
	 * starting to play.
	 */
	private Handler playHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (CommentDialog.this.isShowing())
				recordButton.performClick();
		}

	};
	/**
	 * Handles two message kinds: what 0 ticks the recording counter and reschedules itself every
	 * 1000 ms while RECORDING; what 1 carries the playback position in milliseconds in arg1, shown
	 * as whole seconds, e.g. 2500 gives "2s".
	 */
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (recordState == RecordState.RECORDING) {
				duration++;
				recordText.setText(duration + "s");
				progressHandler.sendMessageDelayed(
						progressHandler.obtainMessage(0), 1000);
			} else if (msg.what == 1) {
				recordText.setText(msg.arg1 / 1000 + "s");
			}
			super.handleMessage(msg);
		}

	};

	public void setComment(Comment comment) {
		this.comment = comment;
	}

	public Comment getComment() {
		return comment;
	}

	public void setListener(OnCommentListener listener) {
		this.listener = listener;
	}

	/**
	 * Receives the text (null in RECORD style), the voice file path or null, the public flag, the
	 * reply id (null unless set) and the recorded seconds.
	 */
	public interface OnCommentListener {
		public void OnCommentPublish(String content, String voicePath,
				boolean isPublic, String replyId, int duration);
	}

	/**
	 * While a player exists, sends its current position as a what 1 message, and repeats every
	 * second until the position reaches the clip's duration.
	 */
	private Runnable playerTask = new Runnable() {

		@Override
		public void run() {
			if (mPlayer != null) {
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = mPlayer.getCurrentPosition();
				progressHandler.sendMessage(msg);
				if (mPlayer.getCurrentPosition() < mPlayer.getDuration())
					progressHandler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * Each click advances one step: BEFORE_RECORD starts recording, RECORDING stops it into
	 * AFTER_RECORD, AFTER_RECORD starts playback, PLAYING stops it back to AFTER_RECORD. OK, the
	 * duration limit, playback completion and auto-play all drive it through performClick.
	 */
	private View.OnClickListener OnRecordListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (recordState) {
			case RecordState.BEFORE_RECORD:
				mRecorder = new MediaRecorder();
				if (initRecorder()) {
					mRecorder
							.setOnInfoListener(new MediaRecorder.OnInfoListener() {

								@Override
								public void onInfo(MediaRecorder mr, int what,
										int extra) {
									// The recorder stops itself at the 150000 ms limit set in
									// initRecorder; the label is fixed to 150s and the simulated
									// click finishes the recording as a user stop would.
									if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
										recordText.setText("150s");
										recordButton.performClick();
									}
								}
							});
					try {
						mRecorder.start();
					} catch (RuntimeException e) {
						E9Util.toastSomething(context, context
								.getString(R.string.init_record_error));
						// When start fails, recordState stays 0 and the next click makes a new
						// recorder; the prepared one and its empty file go.
						mRecorder.release();
						mRecorder = null;
						mRecordFile.delete();
						mRecordFile = null;
						break;
					}
					recordState = RecordState.RECORDING;
					recordButton.setImageResource(R.drawable.stop);
					delRecordButton.setVisibility(View.GONE);
					recordText.setVisibility(View.VISIBLE);
					recordText.setText("");
					duration = 0;
					// The immediate first message counts a second at once, so the label reads 1s
					// at start and duration is one ahead of elapsed whole seconds.
					progressHandler.sendEmptyMessage(0);
				} else {
					mRecorder.release();
					mRecorder = null;
					mRecordFile.delete();
					mRecordFile = null;
					E9Util.toastSomething(getContext(), getContext()
							.getString(R.string.init_record_error));
				}
				break;
			case RecordState.RECORDING:
				if (mRecorder != null) {
					try {
						mRecorder.stop();
					} catch (RuntimeException e) {
						// Stopped before any audio was captured: the recorder and the empty file
						// go, and the button records again.
						mRecorder.release();
						mRecorder = null;
						mRecordFile.delete();
						mRecordFile = null;
						progressHandler.removeMessages(0);
						recordText.setVisibility(View.GONE);
						recordButton.setImageResource(R.drawable.interaction_voice);
						recordState = RecordState.BEFORE_RECORD;
						break;
					}
					mRecorder.release();
					if (mRecordFile != null) {
						// Appends the file size divided by 1000 with integer division, e.g. "12s"
						// and a 24500 size give "12s/24K".
						recordText.setText(recordText.getText().toString()
								+ "/" + (E9Util.getFileSize(mRecordFile) / 1000)
								+ "K");
						E9Util.toastSomething(getContext(), getContext()
								.getString(R.string.record_saved));
					}
					mRecorder = null;
				}
				// Reached even when mRecorder is null, so the state still moves to AFTER_RECORD.
				recordButton.setImageResource(R.drawable.play);
				recordState = RecordState.AFTER_RECORD;
				progressHandler.removeMessages(0);
				delRecordButton.setVisibility(View.VISIBLE);
				break;
			case RecordState.AFTER_RECORD:
				mPlayer = new MediaPlayer();
				// Fails when there is no file or it cannot be prepared; the player is dropped and
				// the state stays AFTER_RECORD.
				if (!initPlayer()) {
					mPlayer.release();
					mPlayer = null;
					break;
				}
				recordButton.setImageResource(R.drawable.stop);
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						// Completion clicks the button, which takes the PLAYING branch, releasing
						// the player and resetting the label to 0s.
						recordButton.performClick();
					}
				});
				recordState = RecordState.PLAYING;
				// Delete stays disabled during playback so the file is not removed while being
				// played.
				delRecordButton.setEnabled(false);
				progressHandler.post(playerTask);
				mPlayer.start();
				break;
			case RecordState.PLAYING:
				if (mPlayer != null) {
					mPlayer.stop();
					mPlayer.release();
					mPlayer = null;
					recordButton.setImageResource(R.drawable.play);
					progressHandler.removeMessages(1);
					recordText.setText("0s");
					recordState = RecordState.AFTER_RECORD;
					delRecordButton.setEnabled(true);
				}
				break;
			}
		}
	};

	private View.OnClickListener OnDelRecordListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// After confirmation nothing happens if no file exists; otherwise mRecordFile is
			// cleared only when delete succeeds, but the finally block always resets the UI and
			// state to BEFORE_RECORD.
			E9Util.promptConfirmDialog(getContext(), getContext().getString(
					R.string.prompt), getContext().getString(
					R.string.record_delete_prompt),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (mRecordFile == null || !mRecordFile.exists())
								return;
							try {
								if (mRecordFile.delete()) {
									E9Util.toastSomething(getContext(),
											getContext().getString(
													R.string.delete_record_suc));
									mRecordFile = null;
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								delRecordButton.setVisibility(View.GONE);
								recordText.setVisibility(View.GONE);
								recordButton
										.setImageResource(R.drawable.interaction_voice);
								recordState = RecordState.BEFORE_RECORD;
							}
						}
					});
		}

	};

	/**
	 * Sets up microphone capture to 3GP with AMR-NB, creates both configured directories under
	 * external storage, then an empty file named by a yyyyMMddHHmmss timestamp plus ".3gp".
	 * Returns false on file or prepare failure, after which the caller releases the recorder and
	 * deletes mRecordFile.
	 */
	private boolean initRecorder() {
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecordFile = null;
		try {
			File sampleDir = Environment.getExternalStorageDirectory();
			mRecordFile = new File(sampleDir.getPath() + SysConfig.SYS_PATH);
			if (!mRecordFile.exists())
				mRecordFile.mkdirs();
			mRecordFile = new File(sampleDir.getPath() + SysConfig.RECORD_PATH);
			if (!mRecordFile.exists())
				mRecordFile.mkdirs();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			String filename = dateFormat.format(new Date()) + ".3gp";
			mRecordFile = new File(sampleDir.getPath() + SysConfig.RECORD_PATH,
					filename);
			mRecordFile.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
			return false;
		}
		mRecorder.setOutputFile(mRecordFile.getAbsolutePath());
		boolean result = false;
		try {
			// 150000 ms is the 150-second cap matching the "150s" label set when the limit is
			// reached.
			mRecorder.setMaxDuration(150000);
			mRecorder.prepare();
			result = true;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * True only when a file exists and setDataSource and prepare both succeed, leaving the player
	 * ready to start.
	 */
	private boolean initPlayer() {
		boolean result = false;
		if (mRecordFile != null)
			try {

				mPlayer.setDataSource(mRecordFile.getAbsolutePath());
				mPlayer.prepare();
				result = true;
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		return result;
	}

	/**
	 * Frees any live recorder or player before closing; a stop that throws, such as on a recorder
	 * that captured nothing, is ignored so release still runs.
	 */
	@Override
	public void dismiss() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {

			}
			mRecorder.release();
			mRecorder = null;
		}
		if (mPlayer != null) {
			try {
				mPlayer.stop();
			} catch (IllegalArgumentException e) {

			}
			mPlayer.release();
			mPlayer = null;
		}
		super.dismiss();
	}

	public void setPrivate(boolean isPrivate) {
		this.isPrivate = isPrivate;
	}
}
