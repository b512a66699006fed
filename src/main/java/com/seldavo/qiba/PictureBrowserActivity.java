/*
 * Shows a swipeable gallery of image URLs passed in the intent, starting at a chosen page. init()
 * reads the URL list and start index; createViews() inflates one zoomable page per URL and starts
 * its load through the shared ImageLoader. The resulting view list backs the ViewPager adapter.
 * The window size fields and state_height are filled for setDragImageViewListener, which hands
 * each page the visible screen size once layout has run.
 */
package com.seldavo.qiba;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;

import com.seldavo.adapter.PicturePagerAdapter;
import com.seldavo.util.DragImageView;
import com.seldavo.util.ImageManager;
import com.seldavo.util.PhotoView;
import com.seldavo.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 图片浏览
 */
public class PictureBrowserActivity extends BaseActivity {
	//intent from
	public static final String PICUTRE_LIST_KEY = "picutre_url_list";
	/**
	 * Zero-based index into the URL list of the page shown first; missing extra means page 0.
	 */
	public static final String WHICH_PICUTRE = "which_picutre";
	//主题viewpager
	private ViewPager myViewPager = null;
	//myViewPager适配器
	private PicturePagerAdapter myAdapter = null;
	//viewpager所需对象列表
	private List<View> mListViews = null;
	//图片url列表
	private ArrayList<String> mPictureList = null;
	//表明选择哪张图片
	private int mWhichPicture = 0;
	//状态栏高度
	private int state_height;
    //屏幕宽度
	int window_width;
    //屏幕高度
	int window_height;

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(Utility
				.getSplitClassName(this.getClass().getName()));
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(Utility
				.getSplitClassName(this.getClass().getName()));
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//添加到当前活动组
		QiBaApplication.getApplication().addActivity(this);
		setContentView(R.layout.activity_picturebrowser);
		init();
	}

	protected void init() {
		// Expects a serialized ArrayList<String>; null or empty leaves the pager with no pages.
		mPictureList = (ArrayList<String>) getIntent().getSerializableExtra(
				PICUTRE_LIST_KEY);
		mWhichPicture = getIntent().getIntExtra(WHICH_PICUTRE, 0);
		//初始化图片组
		createViews();
		myAdapter = new PicturePagerAdapter(mListViews);
		myViewPager = (ViewPager) this.findViewById(R.id.idPicturePager);
		myViewPager.setAdapter(myAdapter);
		// Called after setAdapter so the index refers to pages that already exist.
		myViewPager.setCurrentItem(mWhichPicture);
	}

	protected void createViews() {
		// The list is created before the empty check so the adapter always receives a non-null,
		// possibly empty, list.
		mListViews = new ArrayList<View>();
		if (mPictureList == null || mPictureList.isEmpty())
			return;
		//实例化一个LayoutInflater实例
		LayoutInflater inflater = getLayoutInflater();
		//获取屏宽单位像素
		window_width = Utility.getScreenWithInPix();
		//获取屏幕高度单位像素
		window_height = Utility.getScreenHeightInPix();
		DisplayImageOptions options = ImageManager.getDisplayImageOptions(
				R.drawable.default_photo);
		ImageLoader imageloader = ImageLoader.getInstance();
		//将图片添加进入
		for (int i = 0; i < mPictureList.size(); i++) {
			//利用layoutinflater获得view
			PhotoView photoView = (PhotoView) inflater.inflate(
					R.layout.item_viewpager_picture, null);
			// Pages are added in URL order, so page i always shows mPictureList.get(i).
			photoView.enable();
			//将view添加到viewpager对象中
			mListViews.add(photoView);
			String url = mPictureList.get(i);
			// Loading is asynchronous; the page stays visible and is filled when the image
			// arrives, using options built from default_photo.
			imageloader.displayImage(url,
					photoView, options);
		}

	}

	protected void setDragImageViewListener() {
		if (mListViews == null || mListViews.isEmpty())
			return;
		for (int i = 0; i < mListViews.size(); i++) {
			final DragImageView view = (DragImageView) mListViews.get(i);
			ViewTreeObserver vto2 = view.getViewTreeObserver();
			vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					// state_height is shared by all pages, so the first callback that sees a
					// non-zero top of the visible frame sets it; e.g. height 1920 with a 72 px
					// status bar gives screen height 1848.
					if (state_height == 0) {
						// 获取状态栏高度
						Rect frame = new Rect();
						getWindow().getDecorView()
								.getWindowVisibleDisplayFrame(frame);
						state_height = frame.top;
						view.setScreen_H(window_height - state_height);
						view.setScreen_W(window_width);
					}

				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		// Unregisters from the application's list before the default back handling finishes the
		// activity.
		finishSelf();
		super.onBackPressed();
	}

	@Override
	public void finishSelf() {
		QiBaApplication.getApplication().removeActivity(this);
		finish();
		super.finishSelf();
	}
}
