/*
 * Makes one holder for each inflated row. The constructor inflates the layout without attaching it
 * and stores itself as the view's tag, so get can return the same holder for a recycled
 * convertView. getView finds a child once and caches it by id; the setters use it and return this
 * so calls can be chained.
 */
package com.seldavo.pictures;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

/**
 * Holder of one item view of CommonAdapter; looked-up child views are cached by id.
 */
public class ViewHolder {
	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		// convertView must come from a holder of the same layout, as its tag is cast back and
		// layoutId is not checked.
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	public View getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return view;
	}

	public ViewHolder setImageResource(int viewId, int drawableId) {
		((ImageView) getView(viewId)).setImageResource(drawableId);
		return this;
	}

	/** 加载本地图片，url为文件路径 */
	public ViewHolder setImageByUrl(int viewId, String url) {
		// The path gets the file scheme that the image loader needs to read a local file.
		ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(url), (ImageView) getView(viewId));
		return this;
	}
}
