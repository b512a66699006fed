/*
 * Screen that edits a single profile field, picked by the string extra stored under MODIFY_WHAT.
 * onCreate reads that extra and calls init, which finds the views, wires the buttons and sets the
 * title, length limit, hint and keyboard for that field. On confirm, isIllegal checks the trimmed
 * text with RegularUtil. Valid text goes back under MODIFY_RESULT with result code 7000 and the
 * screen closes. The activity joins the application's activity list in onCreate and leaves it in
 * finishSelf, and it reports page start and end to Umeng analytics.
 */
package com.seldavo.qiba;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldavo.util.RegularUtil;
import com.seldavo.util.Utility;
import com.umeng.analytics.MobclickAgent;

public class ModifySomeInfoActivity extends BaseActivity{

	/**
	 * Key of the extra that must hold one of the MODIFY_* field values below; if it is null or
	 * empty, onCreate closes the screen right away.
	 */
	public static final String MODIFY_WHAT = "modify_what";
	public static final String MODIFY_RESULT = "modify_result";
	
	/**
	 * Sent to setResult in place of RESULT_OK, so a caller has to test for 7000.
	 */
	public static final int MODIFY_RESULT_CODE = 7000;
	
	/**
	 * Values for MODIFY_WHAT. Any other value leaves the title and limits unset, and isIllegal
	 * then always returns true, so confirming never returns a result.
	 */
	public static final String MODIFY_NICKNAME = "modify_nickname";
	public static final String MODIFY_HEIGHT   = "modify_height";
	public static final String MODIFY_ONESELFWORDS = "modify_oneselfwords";
	public static final String MODIFY_SCHOOL = "modify_school";
	public static final String MODIFY_WEIGHT = "modify_weight";
	
	private TextView mTVTitle = null;
	private ImageView mIVBack = null;
	private EditText  mETContent = null;
	private TextView mTVSureToModify = null;
	
	/**
	 * Set once in onCreate and read by every per-field branch below.
	 */
	private String mContentType = null;
	
	@Override
	protected void onPause() {
		super.onPause();
		// Analytics page name comes from the class name through Utility.getSplitClassName,
		// matching the name used in onResume.
		MobclickAgent.onPageEnd(Utility.getSplitClassName(this.getClass().getName()));
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(Utility.getSplitClassName(this.getClass().getName()));
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with removeActivity in finishSelf.
		QiBaApplication.getApplication().addActivity(this);
		this.setContentView(R.layout.activity_modify_someinfo);
		
		this.setStatusBar();
		
		mContentType = getIntent().getStringExtra(MODIFY_WHAT);
		if(mContentType == null || mContentType.isEmpty()){
			this.onBackPressed();
			// Returning here skips init, so no view lookups run on a screen that is already
			// closing.
			return;
		}
		init();
	}
	
	/**
	 * Must run after setContentView, because findViewById needs the inflated layout.
	 */
	protected void init(){
		mTVTitle = (TextView) this.findViewById(R.id.idTitle);
		mIVBack = (ImageView) this.findViewById(R.id.idBack);
		mETContent = (EditText)this.findViewById(R.id.idETContent);
		mTVSureToModify = (TextView) this.findViewById(R.id.idTVModify);
		
		mIVBack.setOnClickListener(new View.OnClickListener (){
			@Override
			public void onClick(View view){
				ModifySomeInfoActivity.this.onBackPressed();
			}
		});
		
		mTVSureToModify.setOnClickListener(new View.OnClickListener (){
			@Override
			public void onClick(View view){
				onClickSureToModify();
			}
		});
		
		// Both calls read mContentType and the views found above, so they must come last.
		setModifyTitle();
		setLimit();
	}
	
	protected void setModifyTitle(){
		if(mContentType.equals(MODIFY_NICKNAME)){
			mTVTitle.setText("修改昵称");
		}else if(mContentType.equals(MODIFY_HEIGHT)){
			mTVTitle.setText("修改身高(cm)");
		}else if(mContentType.equals(MODIFY_ONESELFWORDS)){
			mTVTitle.setText("修改个性签名");
		}else if(mContentType.equals(MODIFY_SCHOOL)){
			mTVTitle.setText("修改学校");
		}else if(mContentType.equals(MODIFY_WEIGHT)){
			mTVTitle.setText("修改体重(kg)");
		}
	}
	
	/**
	 * LengthFilter counts characters: 20 for nickname and school, 50 for the signature, and 3 for
	 * height and weight, which allows values such as 175 cm or 60 kg.
	 */
	protected void setLimit(){
		if(mContentType.equals(MODIFY_NICKNAME)){
			InputFilter[] filters = {new InputFilter.LengthFilter(20)};  
	        mETContent.setFilters(filters);
	        mETContent.setHint(this.getResources().getString(R.string.nicknameHint));
		}else if(mContentType.equals(MODIFY_HEIGHT)){
			InputFilter[] filters = {new InputFilter.LengthFilter(3)};  
	        mETContent.setFilters(filters);
	        mETContent.setHint(this.getResources().getString(R.string.modifyHeightHint));
	        // Numeric keyboard; the signed flag also lets a minus sign in, and it counts toward
	        // the 3-character limit. Range checks are left to RegularUtil.
	        mETContent.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
		}else if(mContentType.equals(MODIFY_ONESELFWORDS)){
			InputFilter[] filters = {new InputFilter.LengthFilter(50)};  
	        mETContent.setFilters(filters);
	        mETContent.setHint(this.getResources().getString(R.string.modifyOneselfWordsHint));
		}else if(mContentType.equals(MODIFY_SCHOOL)){
			InputFilter[] filters = {new InputFilter.LengthFilter(20)};  
	        mETContent.setFilters(filters);
	        mETContent.setHint(this.getResources().getString(R.string.modifySchoolHint));
		}else if(mContentType.equals(MODIFY_WEIGHT)){
			InputFilter[] filters = {new InputFilter.LengthFilter(3)};  
	        mETContent.setFilters(filters);
	        mETContent.setHint(this.getResources().getString(R.string.modifyWeightHint));
	        mETContent.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
		}
	}
	
	/**
	 * Returns true when the text must not be saved, after showing a toast for the matching field.
	 * It returns false only when that field's RegularUtil check passes. The text is trimmed first,
	 * so " Tom " is checked as "Tom".
	 */
	protected boolean isIllegal(){
		String strContent = mETContent.getText().toString().trim();
		if(strContent == null){
			return true;
		}
		// Starts at true, so a field type that matches no branch counts as illegal.
		boolean bRet = true;
		if(mContentType.equals(MODIFY_NICKNAME)){
			if(RegularUtil.isIlleagalNickname(strContent)==true){
				Toast.makeText(this, R.string.illegalNickname, Toast.LENGTH_SHORT).show();
			}else{
				bRet = false;
			}
		}else if(mContentType.equals(MODIFY_HEIGHT)){
			if(RegularUtil.isIlleagalHeight(strContent)==true){
				Toast.makeText(this, R.string.illegalHeight, Toast.LENGTH_SHORT).show();
			}else{
				bRet = false;
			}
		}else if(mContentType.equals(MODIFY_ONESELFWORDS)){
			if(RegularUtil.isIlleagalOneselfWords(strContent)==true){
				Toast.makeText(this, R.string.illegalOneselfWords, Toast.LENGTH_SHORT).show();
			}else{
				bRet = false;
			}
		}else if(mContentType.equals(MODIFY_SCHOOL)){
			if(RegularUtil.isIlleagalSchool(strContent)==true){
				Toast.makeText(this, R.string.illegalSchool, Toast.LENGTH_SHORT).show();
			}else{
				bRet = false;
			}
		}else if(mContentType.equals(MODIFY_WEIGHT)){
			if(RegularUtil.isIlleagalWeight(strContent)==true){
				Toast.makeText(this, R.string.illegalWeight, Toast.LENGTH_SHORT).show();
			}else{
				bRet = false;
			}
		}
		return bRet;
	}
	
	protected void setModifyResult(){
		if(mContentType.equals(MODIFY_NICKNAME)){
			
		}else if(mContentType.equals(MODIFY_HEIGHT)){
			
		}else if(mContentType.equals(MODIFY_ONESELFWORDS)){
			
		}else if(mContentType.equals(MODIFY_SCHOOL)){
			
		}else if(mContentType.equals(MODIFY_WEIGHT)){
			
		}
	}
	
	protected void onClickSureToModify(){
		if(isIllegal()){
			return;
		}
		// Trims again, so the returned text is exactly what was validated.
		String strContent = mETContent.getText().toString().trim();
		Intent intent = new Intent();
		intent.putExtra(MODIFY_RESULT, strContent);
		// setResult comes before the screen closes so the result reaches the caller.
		this.setResult(MODIFY_RESULT_CODE, intent);
		this.onBackPressed();
	}
	
	@Override
	public void onBackPressed(){
		// super.onBackPressed finishes the activity, and finishSelf then takes it off the
		// application's list.
		super.onBackPressed();
		this.finishSelf();
	}
	
	@Override
	public void finishSelf(){
		// Removes this screen from the application's activity list before finishing.
		QiBaApplication.getApplication().removeActivity(this);
		this.finish();
		super.finishSelf();
	}
	
}
