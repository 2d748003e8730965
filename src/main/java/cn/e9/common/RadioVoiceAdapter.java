/*
 * Builds one list row per recorded voice, showing its title, duration, play count and an operate
 * icon. Rows are recycled through a ViewHolder stored in the view's tag. The icon sends clicks to
 * the shared item listener, with the RadioVoice attached as its tag.
 */
package cn.e9.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.e9.R;
import cn.e9.model.RadioVoice;
import cn.e9.model.RadioVoiceManager;

public class RadioVoiceAdapter extends AvaterAdapter<RadioVoiceManager> {

    public RadioVoiceAdapter(Context context) {
        super(context);
        itemManager = new RadioVoiceManager();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        RadioVoice voice;
        if (v == null) {
            v = inflater.inflate(R.layout.radio_voice, null);
            holder = new ViewHolder();
            holder.title = (TextView) v.findViewById(R.id.txt_radio_voice_title);
            holder.duration = (TextView) v.findViewById(R.id.txt_radio_voice_time);
            holder.playnum = (TextView) v.findViewById(R.id.txt_radio_voice_num);
            holder.operate = (ImageView) v.findViewById(R.id.img_radio_voice_operate);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        voice = (RadioVoice) getItem(position);
        // A null item leaves the recycled row's views unchanged.
        if (voice != null) {
            holder.title.setText(voice.title);
            // A null or empty title is replaced by a fixed placeholder label.
            if (voice.title == null || voice.title.length() == 0) {
                holder.title.setText("无题");
            }
            holder.duration.setText(voice.duration);
            // The count is converted to a string because TextView.setText(int) would treat the
            // number as a string resource id.
            holder.playnum.setText(Integer.toString(voice.playNum));
            holder.operate.setOnClickListener(OnClickViewsInItem);
            // The listener reads the tapped recording from this tag.
            holder.operate.setTag(voice);
        }
        return v;
    }

    static class ViewHolder {
        TextView title;
        TextView duration;
        TextView playnum;
        ImageView operate;
    }

}
