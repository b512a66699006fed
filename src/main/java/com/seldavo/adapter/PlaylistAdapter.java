/*
 * Backs a list of topics where each row shows the topic's content text and a publisher name,
 * looked up by account id in a shared map, and highlights one row chosen through setSelectItem.
 * getView reuses recycled rows through a Holder stored in the view's tag and fills them from
 * getItem. It then sets the background from the current selection, so after a selection change the
 * list has to redraw before the highlight moves.
 */
package com.seldavo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldavo.bean.SmallUserInfo;
import com.seldavo.bean.TopicInfo;
import com.seldavo.qiba.R;

import java.util.HashMap;
import java.util.List;

public class PlaylistAdapter extends BaseAdapter {
    private Context mCtx = null;
    private List<TopicInfo> mPlaylist = null;
    /**
     * Keyed by account id. getView reads it without a null check, so it must be non-null whenever
     * a row has a topic.
     */
    private HashMap<String, SmallUserInfo> mMapUserInfo = null;
    /**
     * -1 means no row is selected: positions start at 0, so no row matches it until setSelectItem
     * is called.
     */
    private int mSelectedItem = -1;

    public PlaylistAdapter(Context ctx, List<TopicInfo> playlist,
            HashMap<String, SmallUserInfo> mapUserInfo) {
        mCtx = ctx;
        mPlaylist = playlist;
        mMapUserInfo = mapUserInfo;
    }
    @Override
    public int getCount() {
        return (mPlaylist == null) ? 0 : mPlaylist.size();
    }

    @Override
    public Object getItem(int position) {
        return (mPlaylist == null) ? null : mPlaylist.get(position);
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
                    R.layout.item_listview_selectradio, null);
            holder = new Holder();
            holder.tvRadioName = (TextView) convertView
                    .findViewById(R.id.idTVRadioName);
            
            holder.tvPodcast =
                    (TextView) convertView.findViewById(R.id.idTVPodcast);
            convertView.setTag(holder);
        }
        else {
            holder = (Holder) convertView.getTag();
        }
        TopicInfo info = (TopicInfo) getItem(position);
        if (info != null) {
            // Assumes getTopicdata() is non-null for every topic in the list.
            holder.tvRadioName.setText(info.getTopicdata().getContent());
            SmallUserInfo userinfo =
                    mMapUserInfo.get(info.getAccountid());
            if (userinfo != null) {
                holder.tvPodcast.setText(userinfo.getNickname());
            }
            else {
                // When the map has no entry for the account, a fixed label is shown instead, so a
                // recycled row never keeps the previous row's publisher name.
                holder.tvPodcast.setText("\u5947\u5df4\u51fa\u54c1");
            }
        }
        // The background is set on every call, not only for new rows, so a recycled view that was
        // highlighted loses the highlight when bound to another position.
        if (mSelectedItem == position) {
            convertView.setBackgroundColor(mCtx.getResources().getColor(
                    R.color.itemRadioSelectedBk));
        }
        else {
            convertView.setBackgroundColor(mCtx.getResources().getColor(
                    R.color.transparent));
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
        public TextView tvRadioName;
        public TextView tvPodcast;
    }
}
