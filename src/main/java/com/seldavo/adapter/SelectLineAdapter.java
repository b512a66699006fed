/*
 * Lists bus lines, each showing the line name and its start and end stations joined by "--", and
 * marks one chosen row with a different background. The selection is a plain position kept in the
 * adapter: setSelectItem sets it and getSelectedItem reads it back. getView compares each row's
 * position with it when binding, so the list must redraw before a change shows.
 */
package com.seldavo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldavo.bean.BusLineInfo;
import com.seldavo.qiba.R;

import java.util.List;

public class SelectLineAdapter extends BaseAdapter {
    private Context mCtx = null;
    private List<BusLineInfo> mListLines = null;
    /**
     * -1 means nothing is selected. Since positions start at 0, no row matches until setSelectItem
     * is called with a valid index.
     */
    private int mSelectedItem = -1;

    public SelectLineAdapter(Context ctx, List<BusLineInfo> lines) {
        mCtx = ctx;
        mListLines = lines;
    }

    @Override
    public int getCount() {
        return (mListLines == null) ? 0 : mListLines.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when no list was given. getCount then reports 0, so getView is not normally
        // asked for such a row.
        return mListLines == null ? null : mListLines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mCtx).inflate(
                    R.layout.item_listview_selectline, null);
            holder = new Holder();
            holder.tvLineName = (TextView) convertView
                    .findViewById(R.id.idTVLinesName);
            holder.tvStartEnd = (TextView) convertView
                    .findViewById(R.id.idTVStartEnd);
            holder.ivSP =
                    (ImageView) convertView.findViewById(R.id.idIVSP);
            convertView.setTag(holder);
        }
        else {
            holder = (Holder) convertView.getTag();
        }
        BusLineInfo info = (BusLineInfo) getItem(position);
        if (info != null) {
            holder.tvLineName.setText(info.getLineName());
            // For example, a start of "A" and an end of "B" show as "A--B".
            holder.tvStartEnd.setText(info.getStartStation() + "--"
                    + info.getEndStation());
        }
        // Both branches set a color, so a recycled row that was selected goes back to white when
        // bound elsewhere.
        if (mSelectedItem == position) {
            convertView.setBackgroundColor(mCtx.getResources().getColor(
                    R.color.titleBarBkColor));
        }
        else {
            convertView.setBackgroundColor(mCtx.getResources().getColor(
                    R.color.white));
        }
        return convertView;
    }

    public void setSelectItem(int position) {
        mSelectedItem = position;
    }

    public int getSelectedItem() {
        return mSelectedItem;
    }

    class Holder {
        public TextView tvLineName;
        public TextView tvStartEnd;
        public ImageView ivSP;
    }

}
