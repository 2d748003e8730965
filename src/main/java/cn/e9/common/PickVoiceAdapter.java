/*
 * Builds one list row per recorded voice, showing its title, duration, a pick checkbox and a play
 * button. Both controls send clicks to the shared item listener and carry the RadioVoice in their
 * tag, so the listener knows which recording and which control was used. Rows are recycled through
 * a ViewHolder kept in the view's tag.
 */
package cn.e9.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.e9.R;
import cn.e9.model.PickVoiceManager;
import cn.e9.model.RadioVoice;

public class PickVoiceAdapter extends AvaterAdapter<PickVoiceManager> {

    public PickVoiceAdapter(Context context) {
        super(context);
        itemManager = new PickVoiceManager();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        RadioVoice voice;
        if (v == null) {
            v = inflater.inflate(R.layout.pick_voice_item, null);
            holder = new ViewHolder();
            holder.title = (TextView) v.findViewById(R.id.txt_radio_voice_title);
            holder.duration = (TextView) v.findViewById(R.id.txt_radio_voice_time);
            holder.check = (CheckBox) v.findViewById(R.id.check_radio_voice_pick);
            holder.play = (ImageButton) v.findViewById(R.id.btn_radio_voice_play);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        voice = (RadioVoice) getItem(position);
        // A null item leaves the row's views as they were.
        if (voice != null) {
            holder.title.setText(voice.title);
            // A null or empty title is replaced by a fixed placeholder label.
            if (voice.title == null || voice.title.length() == 0) {
                holder.title.setText("无题");
            }
            holder.duration.setText(voice.duration);
            // Each bind sets the check state from the model, because a recycled row would
            // otherwise keep the previous item's check.
            holder.check.setChecked(voice.isChecked);
            holder.check.setOnClickListener(OnClickViewsInItem);
            // The same RadioVoice is set as the tag on both controls, and the listener can tell
            // them apart by the view it receives.
            holder.check.setTag(voice);
            holder.play.setOnClickListener(OnClickViewsInItem);
            holder.play.setTag(voice);
        }
        return v;
    }

    static class ViewHolder {
        TextView title;
        TextView duration;
        CheckBox check;
        ImageButton play;
    }

}
