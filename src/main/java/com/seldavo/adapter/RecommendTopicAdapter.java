/*
 * Shows recommended topics as cards with a background image, the poster's avatar, nickname, gender
 * icon, age and account-type badge, plus the topic text, comment and like counts, and a time
 * label. Poster details come from a map keyed by account id. Images load through the shared
 * ImageLoader, with separate default images for avatars and topic backgrounds. Taps on the avatar,
 * the like icon, the like area and the comment area go to listeners supplied through setListener,
 * each guarded by Utility.isFastClick. Until setListener is called, these taps do nothing.
 */
package com.seldavo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldavo.bean.SelfInfo;
import com.seldavo.bean.SmallUserInfo;
import com.seldavo.bean.TopicInfo;
import com.seldavo.qiba.R;
import com.seldavo.util.ImageManager;
import com.seldavo.util.OnClickCommentListener;
import com.seldavo.util.OnClickHeadListener;
import com.seldavo.util.OnClickLikeListener;
import com.seldavo.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class RecommendTopicAdapter extends BaseAdapter {
    private Context mCtx = null;
    private List<TopicInfo> mListInfo = null;
    private HashMap<String, SmallUserInfo> mMapSmallUserInfos = null;
    private DisplayImageOptions mHeadOptions = null;
    private DisplayImageOptions mTopicOptions = null;
    private ImageLoader mImageLoader = null;
    /**
     * All three listeners stay null until setListener runs. The click handlers check for null, so
     * a tap before then is ignored.
     */
    private OnClickHeadListener mOnHeadClickListener = null;
    private OnClickLikeListener mLikeClickListener = null;
    private OnClickCommentListener mCommentListener = null;
    public RecommendTopicAdapter(Context ctx, List<TopicInfo> infoList,
            HashMap<String, SmallUserInfo> smallUserInfos) {
        mCtx = ctx;
        mListInfo = infoList;
        mMapSmallUserInfos = smallUserInfos;
        mHeadOptions = ImageManager
                .getDisplayImageOptions(R.drawable.default_head);
        mTopicOptions = ImageManager
                .getDisplayImageOptions(R.drawable.topic_default);
        mImageLoader = ImageLoader.getInstance();
    }
    /**
     * Can be called after rows already exist, because the click handlers read these fields when
     * tapped, not when the row is bound.
     */
    public void setListener(OnClickHeadListener headListener,
            OnClickLikeListener likeListener, OnClickCommentListener listener) {
        mOnHeadClickListener = headListener;
        mLikeClickListener = likeListener;
        mCommentListener = listener;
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
                    R.layout.item_listview_topicrecommend, null);
            holder = new Holder();
            holder.ivHeadImage =
                    (ImageView) convertView.findViewById(R.id.idIVHead);
            holder.ivTopicImage =
                    (ImageView) convertView.findViewById(R.id.idIVTopicImage);
            holder.tvTopicContent =
                    (TextView) convertView.findViewById(R.id.idTVTopicContent);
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
                    (TextView) convertView.findViewById(R.id.idTVTopicTime);
            holder.ivSex =
                    (ImageView) convertView.findViewById(R.id.idIVSex);
            holder.tvAge =
                    (TextView) convertView.findViewById(R.id.idTVAge);
            holder.tvAccountType = (TextView) convertView
                    .findViewById(R.id.idTVAccountType);
            holder.llComment = (LinearLayout) convertView.findViewById(R.id.idLLComment);
            holder.llLike = (LinearLayout) convertView.findViewById(R.id.idLLLike);
            convertView.setTag(holder);
        }
        else {
            holder = (Holder) convertView.getTag();
        }
        TopicInfo info = (TopicInfo) getItem(position);
        if (info != null) {
            SmallUserInfo userInfo = mMapSmallUserInfos
                    .get(info.getAccountid());
            // Defaults used when the poster has no map entry. With them, the row shows an empty
            // nickname, age 0, and the gender icon for value 0.
            String headImage = "";
            String nickname = "";
            int age = 0;
            int gender = 0;
            int accounttype = -1;
            if (userInfo != null) {
                headImage = userInfo.getHeadimage();
                nickname = userInfo.getNickname();
                age = userInfo.getAge();
                gender = userInfo.getGender();
                accounttype = userInfo.getAccounttype();
            }
            // The tag holds the background URL last requested for this image view. displayImage is
            // skipped when a recycled row is bound to a topic with the same URL, which avoids a
            // repeat load. A null URL stores a null tag, so such rows reload on every bind.
            String imgTag = (String) holder.ivTopicImage.getTag();
            if (imgTag == null
                    || !imgTag.equals(info.getTopicdata().getBgurl())) {
                mImageLoader.displayImage(info.getTopicdata().getBgurl(),
                        holder.ivTopicImage, mTopicOptions);
                holder.ivTopicImage.setTag(info.getTopicdata().getBgurl());
            }
            String headTag = (String) holder.ivHeadImage.getTag();
            // Same check for the avatar. The empty default string is stored as the tag too, so
            // consecutive binds of posters without map entries issue only one request for that
            // view.
            if (headTag == null || !headTag.equals(headImage)) {
                mImageLoader.displayImage(headImage, holder.ivHeadImage,
                        mHeadOptions);
                holder.ivHeadImage.setTag(headImage);
            }
            // A fontcolor of 1 gives opaque white text; any other value gives opaque black.
            if (info.getTopicdata().getFontcolor() == 1) {
                holder.tvTopicContent.setTextColor(0xFFFFFFFF);
            }
            else {
                holder.tvTopicContent.setTextColor(0xFF000000);
            }
            holder.tvTopicContent.setText(info.getTopicdata().getContent());
            holder.tvNickname.setText(nickname);
            // Gender 0 shows the female icon and every other value shows the male icon, so a
            // poster missing from the map also gets the female icon.
            if (gender == 0) {
                holder.ivSex.setImageResource(R.drawable.topic_icon_female);
            }
            else {
                holder.ivSex.setImageResource(R.drawable.topic_icon_male);
            }
            holder.tvAge.setText(""+age);
            holder.tvComment
                    .setText("" + info.getTopicdata().getFloorcount());
            holder.tvLike.setText("" + info.getTopicdata().getLikecount());
            if (info.getLike() == 0) {
                holder.ivLike.setImageResource(R.drawable.topic_icon_like);
            }
            else {
                holder.ivLike.setImageResource(R.drawable.topic_icon_liked);
            }
            // A fixed prefix, followed by the relative time from Utility.twoTimeDistance.
            String strTime = "\u53d1\u5e03\u4e8e ";
            strTime += Utility.twoTimeDistance(
                    info.getTopicdata().getCreatetime(),
                    Utility.getCurrentTS());
            holder.tvTime.setText(strTime);
            // Only the two named account types show the badge, each with its own fixed
            // one-character label and background. Every other type hides the badge with GONE, so
            // it takes no space and a recycled row drops the previous row's badge.
            if (accounttype == SelfInfo.AccountType.ACCOUNTTYPE_BUSINESS) {
                holder.tvAccountType.setVisibility(View.VISIBLE);
                holder.tvAccountType.setText("\u5546");
                holder.tvAccountType
                        .setBackgroundResource(R.drawable.business_type_selector);
            }
            else if (accounttype == SelfInfo.AccountType.ACCOUNTTYPE_OFFICIALASSIST) {
                holder.tvAccountType.setVisibility(View.VISIBLE);
                holder.tvAccountType.setText("\u5b98");
                holder.tvAccountType
                        .setBackgroundResource(R.drawable.official_type_selector);
            }
            else {
                holder.tvAccountType.setVisibility(View.GONE);
            }
        }
        // Listeners are set on every bind, not only on inflation, so each handler captures this
        // position's info and a recycled view never reports the topic it showed before. If getItem
        // returned null, the listeners receive null.
        holder.ivHeadImage.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Returns before reaching any listener whenever Utility.isFastClick reports true.
                if (Utility.isFastClick()) {
                    return;
                }
                if (mOnHeadClickListener != null) {
                    mOnHeadClickListener.onClickHead(info);
                }
            }
        });
        // The like icon and its surrounding layout both report a like. Because the icon has its
        // own click handler, a tap on the icon is consumed there rather than passed to the layout.
        holder.ivLike.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Utility.isFastClick()) {
                    return;
                }
                if (mLikeClickListener != null) {
                    mLikeClickListener.onClickLike(info);
                }
            }
        });
        holder.llLike.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (Utility.isFastClick()) {
                    return;
                }
                if (mLikeClickListener != null) {
                    mLikeClickListener.onClickLike(info);
                }
            }
        });
        // Only the comment area reports comments. The comment icon has no handler of its own, so
        // taps on it fall through to this layout.
        holder.llComment.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (Utility.isFastClick()) {
                    return;
                }
                if (mCommentListener != null) {
                    mCommentListener.onClickComment(info);
                }
            }
        });
        return convertView;
    }
    /**
     * Holds the child views found once per inflated row and reused through the view's tag. The
     * image views' own tags hold the last requested URLs used above.
     */
    class Holder {
        public ImageView ivHeadImage;
        public ImageView ivComment;
        public ImageView ivLike;
        public ImageView ivTopicImage;
        public TextView tvComment;
        public TextView tvLike;
        public TextView tvNickname;
        public TextView tvTime;
        public TextView tvTopicContent;
        public ImageView ivSex;
        public TextView tvAge;
        public TextView tvAccountType;
        public LinearLayout llLike;
        public LinearLayout llComment;
    }
}
