/*
 * Shows the signed-in user's profile and saves each field edit to the server as soon as it is
 * made. Edits come from three places: inline dialogs (birthday, hometown, live place, job),
 * ModifySomeInfoActivity results (nickname, oneselfwords, school, height, weight), and
 * PhotoChooseActivity for the head image. Every path writes the new value into both the pending
 * map mModifyInfo and the cloned mModifyUserInfo, then calls onClickSave. Server replies arrive as
 * EventBus events in onEventMainThread, which either report the failure or commit the clone to
 * UserModule, the database and the latest-login record before redrawing. A head change adds an
 * upload step before the profile update and deletes the previous image afterwards.
 */
package com.seldavo.qiba;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldavo.bean.BaseInfo;
import com.seldavo.bean.LastestLoginedUserInfo;
import com.seldavo.bean.SelfInfo;
import com.seldavo.bean.UserInfo;
import com.seldavo.db.SharedPreferencesManager;
import com.seldavo.oss.OSSUtil;
import com.seldavo.qiba.module.EBEvent;
import com.seldavo.qiba.module.EventPkg;
import com.seldavo.qiba.module.UserModule;
import com.seldavo.util.CircleImageView;
import com.seldavo.util.CommonDialog;
import com.seldavo.util.DialogUtil;
import com.seldavo.util.ImageManager;
import com.seldavo.util.Logger;
import com.seldavo.util.RegularUtil;
import com.seldavo.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Locale;

/**
 * 修改个人信息界面
 * */
public class ModifySelfInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult. onActivityResult maps each one back to the
     * field and map key it edits: 6551 weight, 6552 height, 6553 school, 6554 oneselfwords, 6555
     * nickname. The values only need to differ from each other.
     */
    private static final int MODIFY_WEIGHT_REQCODE =            6551;
    private static final int MODIFY_HEIGHT_REQCODE =            6552;
    private static final int MODIFY_SCHOOL_REQCODE =            6553;
    private static final int MODIFY_ONESELFWORDS_REQCODE =      6554;
    private static final int MODIFY_NICKNAME_REQCODE =          6555;

    /**
     * Tag sent with every modifyUserInfo call. Modify success and failure events are acted on only
     * when their subscriber equals this name, so updates started by other screens are ignored
     * here.
     */
    private static final String SUBSCRIBER = ModifySelfInfoActivity.class.getName();

    /**TOP BAR*/
    private TextView mTVTitle =                             null;
    /**
     * Back arrow in the title bar. Its click goes through onClick to onBackPressed and then
     * finishSelf.
     */
    private ImageView mIVBack =                             null;

    /**modify user info*/
    private RelativeLayout mHeadLayout =                    null;
    /**
     * Tappable rows, one per editable field. Each is wired to this activity in init and dispatched
     * by view id in onClick.
     */
    private RelativeLayout mNicknameLayout =                null;
    private RelativeLayout mBirthdayLayout =                null;
    private RelativeLayout mOneselfWordsLayout =            null;
    private RelativeLayout mSchoolLayout =                  null;
    private RelativeLayout mHometownLayout =                null;
    private RelativeLayout mLivePlaceLayout =               null;
    private RelativeLayout mHeightLayout =                  null;
    private RelativeLayout mWeightLayout =                  null;
    private RelativeLayout mJobLayout =                     null;

    /**
     * Value labels filled by setUserInfo from UserModule's confirmed SelfInfo. Several also serve
     * as the original value that the dialog handlers compare a new pick against.
     */
    private CircleImageView mHead =                         null;
    private TextView mTVNickname =                          null;
    private TextView mTVSex =                               null;
    private TextView mTVBirthday =                          null;
    private TextView mTVOneselfWords =                      null;
    private TextView mTVSchool =                            null;
    private TextView mTVHometown =                          null;
    private TextView mTVLivePlace =                         null;
    private TextView mTVHeight =                            null;
    private TextView mTVWeight =                            null;
    private TextView mTVJob =                               null;
    /**
     * Shows the account creation time formatted by Utility.convertToTimeDay. It has no row and no
     * edit path.
     */
    private TextView mTVCreateTime =                        null;

    /**
     * Save button. It routes to onClickSave, which sends whatever is still pending in mModifyInfo.
     */
    private TextView mTVSave =                              null;

    // 保存所有需要修改的数据
    private HashMap<String, String> mModifyInfo =           null;
    // 保存修改后的个人信息副本
    private UserInfo mModifyUserInfo =                      null;
    // 修改了头像
    private boolean mModifyHead =                           false;
    // 头像图标属性
    private DisplayImageOptions mOptions =                  null;
    // 加载头像图标类
    private ImageLoader mImageLoader =                      null;
    // 修改头像时保存原来头像名称
    private String mOldHead =                               null;
    // "headimage" in mModifyInfo already holds the uploaded name
    private boolean mHeadUploaded =                         false;

    private Logger mLogger = Logger.getLogger(ModifySelfInfoActivity.class);

    /**
     * Shared user module. It supplies the displayed profile, sends the upload, modify and delete
     * requests, and receives the committed edit.
     */
    private UserModule mUserModule = UserModule.getInstance();

    /**
     * Pairs with onResume to report page end and page start to the analytics agent under the short
     * class name.
     */
    @Override
    protected void onPause() {
        super.onPause();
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
        QiBaApplication.getApplication().addActivity(this);
        setContentView(R.layout.activity_modifyselfinfo);
        setStatusBar();
        // Stays registered until onDestroy so that upload and modify results reach
        // onEventMainThread. EventBus delivers them on the main thread because of that method
        // name.
        EventBus.getDefault().register(this);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // 每次进入都重新设置用户信息
    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs on return from PhotoChooseActivity, and that is how setHeadImage picks
        // up a newly chosen head. Text edits from ModifySomeInfoActivity arrive through
        // onActivityResult instead.
        setHeadImage();
        setUserInfo();
    }

    /**
     * Runs once from onCreate, before onStart first calls setHeadImage and setUserInfo. Those two
     * methods need the views, mImageLoader and mOptions that are set up here.
     */
    protected void init() {
        mTVTitle = (TextView) findViewById(R.id.idTitle);
        mIVBack = (ImageView) findViewById(R.id.idBack);
        mHeadLayout = (RelativeLayout) findViewById(R.id.idHeadLayout);
        mNicknameLayout = (RelativeLayout) findViewById(R.id.idNicknameLayout);
        mBirthdayLayout = (RelativeLayout) findViewById(R.id.idBirthdayLayout);
        mOneselfWordsLayout = (RelativeLayout) findViewById(R.id.idOneselfWordsLayout);
        mSchoolLayout = (RelativeLayout) findViewById(R.id.idSchoolLayout);
        mHometownLayout = (RelativeLayout) findViewById(R.id.idHometownLayout);
        mLivePlaceLayout = (RelativeLayout) findViewById(R.id.idLivePlaceLayout);
        mHeightLayout = (RelativeLayout) findViewById(R.id.idHeightLayout);
        mWeightLayout = (RelativeLayout) findViewById(R.id.idWeightLayout);
        mJobLayout = (RelativeLayout) findViewById(R.id.idJobLayout);

        mHead = (CircleImageView) findViewById(R.id.idHeadImage);
        mTVNickname = (TextView) findViewById(R.id.idNickname);
        mTVSex = (TextView) findViewById(R.id.idSex);
        mTVBirthday = (TextView) findViewById(R.id.idBirthday);
        mTVOneselfWords = (TextView) findViewById(R.id.idOneselfWords);
        mTVSchool = (TextView) findViewById(R.id.idSchool);
        mTVHometown = (TextView) findViewById(R.id.idHometown);
        mTVLivePlace = (TextView) findViewById(R.id.idLivePlace);
        mTVHeight = (TextView) findViewById(R.id.idHeight);
        mTVWeight = (TextView) findViewById(R.id.idWeight);
        mTVJob = (TextView) findViewById(R.id.idJob);
        mTVCreateTime = (TextView) findViewById(R.id.idCreateTime);

        mTVSave = (TextView) findViewById(R.id.idTVSaveModify);

        mIVBack.setOnClickListener(this);

        mTVTitle.setText(getResources().getString(R.string.selfInfoTitle));

        mHeadLayout.setOnClickListener(this);
        mNicknameLayout.setOnClickListener(this);
        mBirthdayLayout.setOnClickListener(this);
        mOneselfWordsLayout.setOnClickListener(this);
        mSchoolLayout.setOnClickListener(this);
        mHometownLayout.setOnClickListener(this);
        mLivePlaceLayout.setOnClickListener(this);
        mHeightLayout.setOnClickListener(this);
        mWeightLayout.setOnClickListener(this);
        mJobLayout.setOnClickListener(this);

        mTVSave.setOnClickListener(this);

        // 设置默认头像
        if (mUserModule.getSelfInfo().getSex().getValue() == 0) {
            // A sex value of 0 selects the female placeholder head; any other value selects the
            // male one. setUserInfo applies the same test to choose the sex label.
            mOptions = ImageManager.getDisplayImageOptions(R.drawable.default_head_female);
        } else {
            mOptions = ImageManager.getDisplayImageOptions(R.drawable.default_head_male);
        }

        mImageLoader = ImageLoader.getInstance();

        if (null == mModifyInfo) {
            mModifyInfo = new HashMap<>();
        }
        // Working copy from getDeepCloneUserInfo. Each edit is applied to it alongside
        // mModifyInfo, and it replaces the module's data only in onSaveSucceed. Until then the
        // module keeps the last confirmed profile, including while a save is in flight or after
        // one fails.
        mModifyUserInfo = mUserModule.getDeepCloneUserInfo();
    }

    /**
     * Chooses which head to draw. If a photo pick is pending (mModifyHead true) and
     * SharedPreferencesManager holds a nonempty temp path, the local file is shown, queued as
     * "headimage" with mHeadUploaded cleared, and saved at once. If the temp path is empty,
     * mModifyHead stays true and the confirmed head is shown, so a later onStart can still pick
     * the file up. A null or empty address leaves the image view untouched.
     */
    protected void setHeadImage() {
        String headToShow;
        if (mModifyHead) {
            String head = SharedPreferencesManager.getInstance().getTempHeadLocal();
            if (null != head && !head.isEmpty()) {
                // Cleared before saving so neither the next onStart nor the setHeadImage call
                // inside onSaveSucceed queues the same file a second time.
                mModifyHead = false;
                headToShow = ImageDownloader.Scheme.FILE.wrap(head);
                // 修改个人信息时保存头像本地地址
                mModifyInfo.put("headimage", head);
                mHeadUploaded = false;
                // The clone briefly holds the local file URI. onSaveHeadAddr replaces it with the
                // remote URL once the profile update succeeds.
                mModifyUserInfo.getSelfInfo().setHeadimage(headToShow);
                onClickSave();
            } else {
                headToShow = mUserModule.getSelfInfo().getHeadimage();
            }
        } else {
            headToShow = mUserModule.getSelfInfo().getHeadimage();
        }

        if (null != headToShow && !headToShow.isEmpty()) {
            mImageLoader.displayImage(headToShow, mHead, mOptions);
        }
    }

    /**
     * Reads from UserModule's confirmed SelfInfo, not from the clone. After a successful save the
     * module holds the clone, so the labels show the edit. A null SelfInfo leaves every label
     * unchanged.
     */
    protected void setUserInfo() {
        SelfInfo selfInfo = mUserModule.getSelfInfo();
        if (null != selfInfo) {
            mTVNickname.setText(selfInfo.getNickname());
            // Same rule as the placeholder in init: 0 shows the female string, anything else the
            // male string.
            String s = (selfInfo.getSex().getValue() == 0) ?
                    getResources().getString(R.string.female) : getResources().getString(R.string.male);
            mTVSex.setText(s);
            mTVBirthday.setText(selfInfo.getBirthday());
            mTVOneselfWords.setText(selfInfo.getOneselfwords());
            mTVSchool.setText(selfInfo.getSchool());
            mTVHometown.setText(selfInfo.getHometown());
            mTVLivePlace.setText(selfInfo.getLiveplace());
            mTVHeight.setText(selfInfo.getHeight());
            mTVWeight.setText(selfInfo.getWeight());
            mTVJob.setText(selfInfo.getJob());
            mTVCreateTime.setText(Utility.convertToTimeDay(selfInfo.getCreateTime()));
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that Utility.isFastClick judges too quick are dropped before dispatch. A double tap
        // therefore does not open two dialogs or start two edit screens.
        if (Utility.isFastClick()) return;
        switch (v.getId()) {
            case R.id.idNicknameLayout:
                onClickNickname();
                break;
            case R.id.idBirthdayLayout:
                onClickBirthday();
                break;
            case R.id.idTVSaveModify:
                onClickSave();
                break;
            case R.id.idHeadLayout:
                onClickHead();
                break;
            case R.id.idOneselfWordsLayout:
                onClickOneselfWords();
                break;
            case R.id.idSchoolLayout:
                onClickSchool();
                break;
            case R.id.idHometownLayout:
                onClickHometown();
                break;
            case R.id.idLivePlaceLayout:
                onClickLivePlace();
                break;
            case R.id.idHeightLayout:
                onClickHeight();
                break;
            case R.id.idWeightLayout:
                onClickWeight();
                break;
            case R.id.idJobLayout:
                onClickJob();
                break;
            case R.id.idBack:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Opens a bottom sheet with camera, album and cancel entries. Both picture entries set
     * mModifyHead and blank the temp head path, so a path left from an earlier pick is not reused.
     * They then start PhotoChooseActivity with photo_type "photo_head" and go_where naming the
     * source. The picked file comes back through the preference that setHeadImage reads on the
     * next onStart.
     */
    protected void onClickHead() {
        int width = Utility.dp2Pix(Utility.getScreenWithInDp());
        // The height is 48 * 3 = 144dp converted to pixels, plus one pixel; the width is the full
        // screen width.
        int height = Utility.dp2Pix(48 * 3) + 1;
        final CommonDialog dlg = new CommonDialog(this, R.layout.dialog_choosephoto, R.style.PhotoDialogTheme, width, height);
        Window wnd = dlg.getWindow();
        wnd.setGravity(Gravity.BOTTOM);
        wnd.setWindowAnimations(R.style.PhotoDialogAnim);

        TextView tvCamera = (TextView) dlg.findViewById(R.id.idTVCamera);
        TextView tvAlbum = (TextView) dlg.findViewById(R.id.idTVAlbum);
        TextView tvCancel = (TextView) dlg.findViewById(R.id.idTVCancel);

        // Camera support is checked once, when the sheet opens. Without a camera the entry only
        // shows a toast and leaves mModifyHead unchanged.
        final boolean bCamera = Utility.checkCamera();
        tvCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                if (!bCamera) {
                    Toast.makeText(ModifySelfInfoActivity.this, getResources().getString(R.string.notSupportCamera), Toast.LENGTH_SHORT).show();
                } else {
                    // 打开相机，进行拍照
                    mModifyHead = true;
                    SharedPreferencesManager.getInstance().setTempHeadLocal("");
                    Intent intent = new Intent(getApplicationContext(), PhotoChooseActivity.class);
                    intent.putExtra("photo_type", "photo_head");
                    intent.putExtra("go_where", "go_camera");
                    startActivity(intent);
                }
            }
        });
        tvAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // 打开相册，进行选图
                mModifyHead = true;
                SharedPreferencesManager.getInstance().setTempHeadLocal("");
                Intent intent = new Intent(getApplicationContext(), PhotoChooseActivity.class);
                intent.putExtra("photo_type", "photo_head");
                intent.putExtra("go_where", "go_album");
                startActivity(intent);
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    /**
     * Nickname, oneselfwords, school, height and weight are all edited in ModifySomeInfoActivity,
     * which the "modify_what" extra tells which field to edit. The value returns through
     * onActivityResult under the matching request code.
     */
    protected void onClickNickname() {
        Intent intent = new Intent(this, ModifySomeInfoActivity.class);
        intent.putExtra("modify_what", "modify_nickname");
        startActivityForResult(intent, MODIFY_NICKNAME_REQCODE);
    }

    protected void onClickBirthday() {
        // Current birthday, trimmed, taken from the label so that a pick equal to it can be
        // refused.
        final String oriBrithday = mTVBirthday.getText().toString().trim();
        DialogUtil.birthdayDialog(this, getResources().getString(R.string.modifyBirthday),
                new DialogUtil.BirthdayDialogListenner() {
                    @Override
                    public void confirm(int year, int month, int day) {
                        // 修改生日
                        String birthday = String.format(Locale.CHINA, "%d-%02d-%02d", year, month, day);
                        // The birthday is built as year-month-day with a two-digit month and day,
                        // e.g. 1990, 3, 7 gives "1990-03-07". The fixed locale keeps the digits
                        // ASCII. The equality test only matches when the stored birthday uses this
                        // same padded form.
                        if (oriBrithday.compareTo(birthday) == 0) {
                            Toast.makeText(ModifySelfInfoActivity.this, R.string.sameBirthday, Toast.LENGTH_SHORT).show();
                        } else {
                            // Label, pending map and clone are updated together before saving. The
                            // label is not reverted if the save then fails.
                            mTVBirthday.setText(birthday);
                            mModifyInfo.put("birthday", birthday);
                            mModifyUserInfo.getSelfInfo().setBirthday(birthday);
                            onClickSave();
                        }
                    }

                    @Override
                    public void cancel() {
                        // Do nothing
                    }
                });
    }

    protected void onClickOneselfWords() {
        Intent intent = new Intent(this, ModifySomeInfoActivity.class);
        intent.putExtra("modify_what", "modify_oneselfwords");
        startActivityForResult(intent, MODIFY_ONESELFWORDS_REQCODE);
    }

    protected void onClickSchool() {
        Intent intent = new Intent(this, ModifySomeInfoActivity.class);
        intent.putExtra("modify_what", "modify_school");
        startActivityForResult(intent, MODIFY_SCHOOL_REQCODE);
    }

    /**
     * Picks a place with DialogUtil.placeDialog. An exact match with the trimmed label is refused
     * with a toast; any other value is applied to the label, map and clone and saved at once.
     */
    protected void onClickHometown() {
        final String oriHometown = mTVHometown.getText().toString().trim();
        DialogUtil.placeDialog(this, getResources().getString(R.string.modifyHometown),
                new DialogUtil.PlaceDialogListenner() {
                    @Override
                    public void confirm(String hometown) {
                        // 修改家乡
                        if (hometown.compareTo(oriHometown) == 0) {
                            Toast.makeText(ModifySelfInfoActivity.this, R.string.sameHometown, Toast.LENGTH_SHORT).show();
                        } else {
                            mTVHometown.setText(hometown);
                            mModifyInfo.put("hometown", hometown);
                            mModifyUserInfo.getSelfInfo().setHometown(hometown);
                            onClickSave();
                        }
                    }

                    @Override
                    public void cancel() {
                        // Do nothing
                    }
                });
    }

    /**
     * Same flow as onClickHometown, stored under the key "liveplace" with its own same-value
     * toast.
     */
    protected void onClickLivePlace() {
        final String oriLivePlace = mTVLivePlace.getText().toString().trim();
        DialogUtil.placeDialog(this, getResources().getString(R.string.modifyHometown),
                new DialogUtil.PlaceDialogListenner() {
                    @Override
                    public void confirm(String liveplace) {
                        // 修改居住地
                        if (liveplace.compareTo(oriLivePlace) == 0) {
                            Toast.makeText(ModifySelfInfoActivity.this, R.string.sameLivePlace, Toast.LENGTH_SHORT).show();
                        } else {
                            mTVLivePlace.setText(liveplace);
                            mModifyInfo.put("liveplace", liveplace);
                            mModifyUserInfo.getSelfInfo().setLiveplace(liveplace);
                            onClickSave();
                        }
                    }

                    @Override
                    public void cancel() {
                        // Do nothing
                    }
                });
    }

    /**
     * Height comes back from ModifySomeInfoActivity as a string and is stored as given.
     */
    protected void onClickHeight() {
        Intent intent = new Intent(this, ModifySomeInfoActivity.class);
        intent.putExtra("modify_what", "modify_height");
        startActivityForResult(intent, MODIFY_HEIGHT_REQCODE);
    }

    /**
     * Weight comes back from ModifySomeInfoActivity as a string and is stored as given.
     */
    protected void onClickWeight() {
        Intent intent = new Intent(this, ModifySomeInfoActivity.class);
        intent.putExtra("modify_what", "modify_weight");
        startActivityForResult(intent, MODIFY_WEIGHT_REQCODE);
    }

    /**
     * Job is checked first by RegularUtil.isIlleagalJob and then against the current label. Only a
     * value that passes both checks is saved. The dialog is opened with an empty title.
     */
    protected void onClickJob() {
        final String oriJob = mTVJob.getText().toString().trim();
        DialogUtil.jobDialog(this, "", new DialogUtil.JobDialogListenner() {
            @Override
            public void confirm(String job) {
                // 修改职业
                if (RegularUtil.isIlleagalJob(job)) {
                    Toast.makeText(ModifySelfInfoActivity.this, R.string.illegalJob, Toast.LENGTH_SHORT).show();
                } else if (job.compareTo(oriJob) == 0) {
                    Toast.makeText(ModifySelfInfoActivity.this, R.string.sameJob, Toast.LENGTH_SHORT).show();
                } else {
                    mTVJob.setText(job);
                    mModifyInfo.put("job", job);
                    mModifyUserInfo.getSelfInfo().setJob(job);
                    onClickSave();
                }
            }

            @Override
            public void cancel() {
                // Do nothing
            }
        });
    }

    /**
     * Every single-field edit calls this at once, so a save usually carries one change. A pending
     * "headimage" entry not yet uploaded turns the save into two steps: upload first, then modifyUserInfo from the
     * upload-success event. Without a head entry the map goes straight to modifyUserInfo. The
     * loading dialog is hidden only by onSaveFailed or onSaveSucceed.
     */
    protected void onClickSave() {
        // Loading dialog with a timeout. It stays up through the upload and the modify request
        // until onSaveFailed or onSaveSucceed hides it.
        showTimeOutLoadDialog("正在保存...");
        String head = mModifyInfo.get("headimage");
        // Sends the map directly when no head is queued, or when the queued value is already the
        // uploaded name that onEventMainThread stored.
        if (null == head || head.isEmpty() || mHeadUploaded) {
            mUserModule.modifyUserInfo(mModifyInfo, SUBSCRIBER);
        } else {
            mUserModule.uploadHead(head);
            // The old head name is parsed from the module's confirmed address now, before success
            // overwrites it. It is deleted only after the profile update succeeds.
            mOldHead = OSSUtil.parserHeadNameFromUrl(mUserModule.getSelfInfo().getHeadimage());
        }
    }

    /**
     * Ends a failed upload or modify. mModifyInfo is not cleared, so the failed entries are sent
     * again with the next save, and the clone keeps the edited values.
     */
    public void onSaveFailed(String content) {
        hideTimeOutLoadingDlg();
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }

    /**
     * Commits in this order: module memory, the user's database row, then the latest-logged-in
     * record. That record's BaseInfo is rebuilt from the clone (head, nickname, sex, account id,
     * profile version, uid). Only afterwards is the pending map cleared and the screen redrawn
     * from the module.
     */
    public void onSaveSucceed(String content) {
        // 更新内存数据
        mUserModule.setUserInfo(mModifyUserInfo);

        // 存储数据库
        mUserModule.saveUserToDB(mModifyUserInfo);

        // 更新个人信息最新版本号
        LastestLoginedUserInfo info = mUserModule.getLatestLoginedUserInfo();
        SelfInfo selfInfo = mModifyUserInfo.getSelfInfo();
        BaseInfo baseInfo = new BaseInfo();
        baseInfo.setHeadAddr(selfInfo.getHeadimage());
        baseInfo.setNickname(selfInfo.getNickname());
        baseInfo.setSex(selfInfo.getSex());
        baseInfo.setAccountId(selfInfo.getAccountid());
        baseInfo.setSelfInfoVersion(selfInfo.getVersion());
        baseInfo.setUid(selfInfo.getUid());
        info.setBaseInfo(baseInfo);

        mUserModule.saveLatestLoginedToDB(info);

        // Clearing here stops the next single-field save from resending fields the server has
        // already accepted.
        mModifyInfo.clear();
        setHeadImage();
        setUserInfo();
        hideTimeOutLoadingDlg();
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }

    // 保存头像地址
    public void onSaveHeadAddr(String url) {
        // Called after the profile update succeeds, with the URL built from the uploaded name. The
        // committed clone and BaseInfo then carry the remote address instead of the local file
        // URI.
        mModifyUserInfo.getSelfInfo().setHeadimage(url);
    }

    /**
     * Delete results need no further handling; success and failure both end here.
     */
    public void onDeleteHead() {
        // Do nothing
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only MODIFY_RESULT_CODE carries a value to apply; any other result code is ignored. The
        // edited string is stored as returned, without a same-value check.
        if (resultCode == ModifySomeInfoActivity.MODIFY_RESULT_CODE) {
            String content = data.getStringExtra("modify_result");
            switch (requestCode) {
                case MODIFY_WEIGHT_REQCODE:
                    mModifyInfo.put("weight", content);
                    mModifyUserInfo.getSelfInfo().setWeight(content);
                    onClickSave();
                    break;
                case MODIFY_HEIGHT_REQCODE:
                    mModifyInfo.put("height", content);
                    mModifyUserInfo.getSelfInfo().setHeight(content);
                    onClickSave();
                    break;
                case MODIFY_SCHOOL_REQCODE:
                    mModifyInfo.put("school", content);
                    mModifyUserInfo.getSelfInfo().setSchool(content);
                    onClickSave();
                    break;
                case MODIFY_ONESELFWORDS_REQCODE:
                    mModifyInfo.put("oneselfwords", content);
                    mModifyUserInfo.getSelfInfo().setOneselfwords(content);
                    onClickSave();
                    break;
                case MODIFY_NICKNAME_REQCODE:
                    mModifyInfo.put("nickname", content);
                    mModifyUserInfo.getSelfInfo().setNickname(content);
                    onClickSave();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Both the hardware back key and the title-bar arrow go through finishSelf, which removes
        // this activity from the application's activity list.
        finishSelf();
    }

    @Override
    public void finishSelf() {
        // Removed from the application's list before finish() and the base class's finishSelf run.
        QiBaApplication.getApplication().removeActivity(this);
        finish();
        super.finishSelf();
    }

    /**
     * Drives the second half of a save. Upload success stores the uploaded name under "headimage",
     * marks it uploaded and sends the profile update; upload failure ends the save. Modify results
     * are handled only when tagged with SUBSCRIBER. On success with a head queued, the clone gets
     * the remote URL and the previous head is deleted before onSaveSucceed commits.
     */
    public void onEventMainThread(EventPkg event) {
        if (event.equals(EBEvent.EVENT_UPLOADHEAD_SUCCEED)) {
            mLogger.i("upload head succeed...");
            // event.content carries the uploaded head name, which replaces the local path. Setting
            // mHeadUploaded keeps onClickSave from uploading it again if the map is resent after a
            // modify failure.
            mModifyInfo.put("headimage", event.content);
            mHeadUploaded = true;
            mUserModule.modifyUserInfo(mModifyInfo, SUBSCRIBER);
        } else if (event.equals(EBEvent.EVENT_UPLOADHEAD_FAILED)) {
            mLogger.i("upload head failed...");
            onSaveFailed(getResources().getString(R.string.modifyUploadHeadFailed));
        } else if (event.equals(EBEvent.EVENT_MODIFYUSERINFO_SUCCEED)) {
            if (SUBSCRIBER.equals(event.subscriber)) {
                mLogger.i("modify selfinfo succeed...");
                String head = mModifyInfo.get("headimage");
                // A nonempty "headimage" here is always the uploaded name, because onClickSave
                // sends the modify request for a local path only after upload success.
                if (null != head && !head.isEmpty()) {
                    onSaveHeadAddr(OSSUtil.parserHeadNameToUrl(head));
                    // 删除原来头像
                    mUserModule.deleteHead(mOldHead);
                    // Cleared once the delete is requested. The next head change captures a fresh
                    // name in onClickSave.
                    mOldHead = null;
                }
                onSaveSucceed("修改成功");
            }
        } else if (event.equals(EBEvent.EVENT_MODIFYUSERINFO_FAILED)) {
            if (SUBSCRIBER.equals(event.subscriber)) {
                mLogger.i("modify selfinfo failed...");
                onSaveFailed(event.content);
            }
        } else if (event.equals(EBEvent.EVENT_DELETEHEAD_FAILED)) {
            // Delete failure is only logged; the profile update has already been committed.
            mLogger.i("delete head failed...");
            onDeleteHead();
        } else if (event.equals(EBEvent.EVENT_DELETEHEAD_SUCCEED)) {
            mLogger.i("delete head succeed...");
            onDeleteHead();
        }
    }
}
