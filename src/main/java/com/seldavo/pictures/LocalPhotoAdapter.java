/*
 * Grid adapter over the file names in one directory. Each cell first shows a placeholder, then
 * loads the file if its name ends in .jpg, .jpeg or .png. Tapping an image reports the file's full
 * directory path to the registered listener.
 */
package com.seldavo.pictures;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.seldavo.qiba.R;

import java.util.LinkedList;
import java.util.List;

public class LocalPhotoAdapter extends CommonAdapter<String> {
	private String mDirPath;
	public static List<String> mSelectedImage = new LinkedList<String>();
	
	private OnClickImageListener mListener = null;
	
	public LocalPhotoAdapter(Context context, List<String> mDatas, int itemLayoutId, String dirPath) {
		super(context, mDatas, itemLayoutId);
		mDirPath = dirPath;
	}
	
	public interface OnClickImageListener{
		void OnClick(String imagePath);
	}
	
	public void setOnClickImageListener(OnClickImageListener listener){
		mListener = listener;
	}

	@Override
	public void convert(final ViewHolder helper, final String item) {
		// 设置no_pic
		helper.setImageResource(R.id.id_item_image, R.drawable.pictures_no);
		
		// 设置图片
		if (item.endsWith(".jpg") || item.endsWith(".jpeg")
				|| item.endsWith(".png")) {
			helper.setImageByUrl(R.id.id_item_image, mDirPath+"/"+item);
			
			ImageView mImageView = (ImageView) helper.getView(R.id.id_item_image);
			mImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The listener is read when the click happens, so one set after binding still
					// receives clicks.
					if(mListener != null){
						if(item.isEmpty() == false){
							mListener.OnClick(mDirPath+"/"+item);
						}
					}
				}
			});
		} else {
			// Entries that aren't images lose any click listener the view already holds, so
			// tapping them reports nothing.
			helper.getView(R.id.id_item_image).setOnClickListener(null);
		}
	}

	
	
}
