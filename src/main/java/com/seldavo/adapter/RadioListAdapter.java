/*
 * Shows topics as rows with a colored backdrop, the poster's avatar and nickname, the topic text,
 * comment and like counts, a liked or not-liked icon, and how long ago the topic was created.
 * Poster details come from a map keyed by account id, and avatars load through the shared
 * ImageLoader with default-head display options. Backdrop colors come from a string array of color
 * values and are handed out in rotation from a static index. The sequence therefore continues
 * across every instance of this adapter rather than restarting for each list.
 */
package com.seldavo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldavo.bean.SmallUserInfo;
import com.seldavo.bean.TopicInfo;
import com.seldavo.qiba.R;
import com.seldavo.util.ImageManager;
import com.seldavo.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class RadioListAdapter extends BaseAdapter {
    private Context mCtx = null;
    private List<TopicInfo> mListInfo = null;
    private HashMap<String, SmallUserInfo> mMapSmallUserInfos = null;
    private DisplayImageOptions mHeadOptions = null;
    private ImageLoader mImageLoader = null;
    /**
     * Static, so the color rotation is shared by all instances. It holds the index of the next
     * color to hand out.
     */
    private static int sPos = 0;
    /**
     * Makes the random starting index get picked only once per loaded class. After that, colors
     * just advance in order.
     */
    private static boolean bInitPos = false;
    public RadioListAdapter(Context ctx, List<TopicInfo> infoList,
            HashMap<String, SmallUserInfo> smallUserInfos) {
        mCtx = ctx;
        mListInfo = infoList;
        mMapSmallUserInfos = smallUserInfos;
        mHeadOptions = ImageManager
                .getDisplayImageOptions(R.drawable.default_head);
        mImageLoader = ImageLoader.getInstance();
    }
    @Override
    public int getCount() {
        return (mListInfo == null) ? 0 : mListInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return (mListInfo == null) ? null:mListInfo.get(position);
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
                    R.layout.item_listview_radio, null);
            holder = new Holder();
            holder.ivRadioBk =
                    (ImageView) convertView.findViewById(R.id.idIVRadioBk);
            holder.ivHeadImage =
                    (ImageView) convertView.findViewById(R.id.idIVHead);
            holder.tvTopicContent =
                    (TextView) convertView.findViewById(R.id.idTVRadioName);
            holder.ivComment =
                    (ImageView) convertView.findViewById(R.id.idIVComment);
            holder.ivLike =
                    (ImageView) convertView.findViewById(R.id.idIVLike);
            holder.tvComment =
                    (TextView) convertView.findViewById(R.id.idTVComment);
            holder.tvLike =
                    (TextView) convertView.findViewById(R.id.idTVLike);
            holder.tvNickname =
                    (TextView) convertView.findViewById(R.id.idTVNickname);
            holder.tvTime =
                    (TextView) convertView.findViewById(R.id.idTVRadioTime);
            convertView.setTag(holder);
        }
        else {
            holder = (Holder) convertView.getTag();
        }
        // The chosen color is stored in the image view's tag, so a view keeps the color it got
        // when first bound and recycled rows are never recolored. A row's color therefore follows
        // the view, not the topic at that position.
        Integer rColor = (Integer) holder.ivRadioBk.getTag();
        if (rColor == null) {
            int color = randomColor();
            holder.ivRadioBk.setBackgroundColor(color);
            holder.ivRadioBk.setTag(color);
        }
        TopicInfo info = (TopicInfo) getItem(position);
        if (info != null) {
            SmallUserInfo userInfo = mMapSmallUserInfos.get(info.getAccountid());
            // Empty defaults keep a recycled row from showing the previous poster's name when the
            // account has no map entry. The empty head string is still passed to displayImage with
            // the default-head options.
            String headImage = "";
            String nickname = "";
            if (userInfo != null) {
                headImage = userInfo.getHeadimage();
                nickname = userInfo.getNickname();
            }
            mImageLoader.displayImage(headImage, holder.ivHeadImage, mHeadOptions);
            holder.tvTopicContent.setText(info.getTopicdata().getContent());
            holder.tvNickname.setText(nickname);
            holder.tvComment.setText(""+info.getTopicdata().getFloorcount());
            holder.tvLike.setText(""+info.getTopicdata().getLikecount());
            // A like value of 0 shows the not-liked icon; any other value shows the liked icon.
            if (info.getLike() == 0) {
                holder.ivLike.setImageResource(R.drawable.topic_icon_like);
            }
            else {
                holder.ivLike.setImageResource(R.drawable.topic_icon_liked);
            }
            // The time text compares the creation timestamp with the current one each time the row
            // is bound, so it is only as fresh as the last redraw.
            holder.tvTime.setText(Utility.twoTimeDistance(
                    info.getTopicdata().getCreatetime(), Utility
                    .getCurrentTS()));
        }
        return convertView;
    }
    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    class Holder {
        public ImageView ivRadioBk;
        public ImageView ivHeadImage;
        public ImageView ivComment;
        public ImageView ivLike;
        public ImageView ivTopicImage;
        public TextView tvComment;
        public TextView tvLike;
        public TextView tvNickname;
        public TextView tvTime;
        public TextView tvTopicContent;
    }
    /**
     * Returns the next color from the array. For example, with 5 colors and a random start of 3,
     * successive calls return entries 3 and 4, then the modulo wraps sPos 5 to 0 and entry 0 comes
     * next. Each entry must be a string Color.parseColor accepts, such as #RRGGBB, or it throws
     * IllegalArgumentException.
     */
    private int randomColor() {
        String[] colorsArr = mCtx.getResources()
                .getStringArray(R.array.lettercolors);
        if (!bInitPos) {
            Random random = new Random();
            sPos = random.nextInt(colorsArr.length);
            bInitPos = true;
        }
        sPos = sPos % colorsArr.length;
        return Color.parseColor(colorsArr[sPos++]);
    }
}
