/*
 * Shows neighbors three to a list row. The row count is the neighbor count divided by three,
 * rounded up, and row p is filled from items 3p, 3p+1 and 3p+2. Recycled rows reuse a ViewHolder
 * kept in the row's tag, which holds the three slot views and their child widgets. Each filled
 * slot gets the shared click listener, with the user id in its tag. Slots with no item are hidden,
 * so a short last row keeps its layout.
 */
package cn.e9.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.e9.R;
import cn.e9.model.Neighbor;
import cn.e9.model.NeighborManager;

/**
 * 首页-邻居
 * @see AvaterAdapter
 */
public class NeighborAdapter extends AvaterAdapter<NeighborManager> {

    public NeighborAdapter(Context context) {
        super(context);
        itemManager = new NeighborManager();
    }

    @Override
    public int getCount() {
        // Ceiling division by three. For example, 7 neighbors give 7 % 3 = 1, so 7 / 3 + 1 = 3
        // rows. 6 neighbors give exactly 2 rows, and 0 give none.
        return itemManager.getNum() % 3 == 0 ? itemManager.getNum() / 3 : (itemManager.getNum() / 3 + 1);
    }

    /**
     * @param position
     *            position in number of the group of 3 items.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Gathers this row's three items. Row 2 reads positions 6, 7 and 8. Any null item is
        // handled when the slots are bound below.
        Neighbor[] item = new Neighbor[3];
        for (int i = 0; i < 3; i++) {
            item[i] = (Neighbor) getItem(position * 3 + i);
        }
        View v = convertView;
        ViewHolder holder;
        if (v == null) {
            v = inflater.inflate(R.layout.neighbor_3item, null);
            holder = new ViewHolder();
            for (int i = 0; i < 3; i++) {
                // Relies on the inflated root being a LinearLayout whose first three children are
                // the slot layouts.
                View cv = ((LinearLayout) v).getChildAt(i);
                holder.view[i] = cv;
                holder.nick[i] = (TextView) cv.findViewById(R.id.txt_neighbor_nick);
                holder.time[i] = (TextView) cv.findViewById(R.id.txt_neighbor_logintime);
                holder.avater[i] = (ImageView) cv.findViewById(R.id.img_neighbor_avater);
                holder.distance[i] = (TextView) cv.findViewById(R.id.txt_neighbor_distance);
                // Each avatar view is registered only when its row is first inflated, so recycling
                // does not add it again.
                imageViews.add(holder.avater[i]);
            }
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        for (int i = 0; i < 3; i++) {
            if (item[i] != null) {
                holder.view[i].setVisibility(View.VISIBLE);
                // The user id rides on the slot view, so the shared listener can tell which
                // neighbor was tapped.
                holder.view[i].setTag(item[i].userId);
                holder.view[i].setOnClickListener(OnClickViewsInItem);
                holder.nick[i].setText(item[i].nickname);
                holder.time[i].setText(item[i].lastLoginTimeStr);
                setAvater(holder.avater[i], item[i].headImgUrl);
                holder.distance[i].setText(item[i].distanceStr);
            } else {
                // INVISIBLE rather than GONE keeps the empty slot's space, so the remaining slots
                // stay in their columns.
                holder.view[i].setVisibility(View.INVISIBLE);
            }
        }
        return v;
    }

    static class ViewHolder {
        View[] view = new View[3];
        TextView[] nick = new TextView[3];
        TextView[] time = new TextView[3];
        ImageView[] avater = new ImageView[3];
        TextView[] distance = new TextView[3];
    }
}
