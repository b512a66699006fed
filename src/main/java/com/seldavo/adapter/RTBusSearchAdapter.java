/*
 * Lists search entries by their content text and narrows them by substring match as the user
 * types. getFilter lazily creates one ContentFilter that holds the list given at construction.
 * performFiltering builds a matching subset from that list, and publishResults swaps the subset
 * into mList and asks the list to redraw. Because filtering always starts from the list held by
 * the filter, a shorter query after a longer one still finds entries the longer query dropped.
 */
package com.seldavo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.seldavo.bean.RTBusSearchInfo;
import com.seldavo.qiba.R;

import java.util.ArrayList;
import java.util.List;

public class RTBusSearchAdapter extends BaseAdapter implements Filterable {
    private Context mCtx = null;
    private List<RTBusSearchInfo> mList = null;
    private ContentFilter mFilter = null;
    public RTBusSearchAdapter(Context ctx, List<RTBusSearchInfo> contents) {
        mCtx = ctx;
        mList = contents;
    }
    @Override
    public int getCount() {
        return (mList == null) ? 0 : mList.size();
    }
    @Override
    public Object getItem(int position) {
        return (mList == null) ? null:mList.get(position);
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
                    R.layout.item_listview_rtbussearch, null);
            holder = new Holder();
            holder.tvContent =
                    (TextView) convertView.findViewById(R.id.idTVContent);
            convertView.setTag(holder);
        }
        else {
            holder = (Holder) convertView.getTag();
        }
        // Reads mList directly rather than through getItem. getCount returns 0 for a null list, so
        // this only runs when mList holds rows.
        RTBusSearchInfo searchInfo = mList.get(position);
        if (searchInfo != null) {
            holder.tvContent.setText(searchInfo.getContent());
        }
        return convertView;
    }
    class Holder {
        public TextView tvContent;
    }
    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            // Created once and kept. The filter keeps the list passed here, so every later query
            // searches that full list, not whatever mList has been narrowed to.
            mFilter = new ContentFilter(mList);
        }
        return mFilter;
    }
    class ContentFilter extends Filter {
        private List<RTBusSearchInfo> original = null;
        public ContentFilter(List<RTBusSearchInfo> content) {
            original = content;
        }
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty query restores the whole original list.
            if (constraint == null || constraint.length() == 0) {
                results.values = original;
                results.count = original.size();
            } else {
                List<RTBusSearchInfo> tempList =
                        new ArrayList<RTBusSearchInfo>();
                for (RTBusSearchInfo p : original) {
                    if (p.getContent().contains(constraint)) {
                        tempList.add(p);
                    }
                }
                results.values = tempList;
                results.count = tempList.size();
            }
            return results;
        }
        @Override
        protected void publishResults(CharSequence constraint,
                FilterResults results) {
            // Runs on the UI thread after performFiltering. Replacing mList before
            // notifyDataSetChanged makes getCount and getView read the filtered list on the
            // redraw.
            mList = (List<RTBusSearchInfo>) results.values;
            notifyDataSetChanged();
        }
    }
}
