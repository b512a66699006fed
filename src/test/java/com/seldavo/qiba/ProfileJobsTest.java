/*
 * Drives profile, contacts and photo jobs through the screens with AppDriver. Results are checked
 * both on screen and through a second StandInAccount's view of the logged-in one. Each test logs
 * in first, after which every helper works on mApp and mMe. Pictures are JPEG files written by
 * picture and handed back to the album or camera intent by choosePhoto, then cropped; square reads
 * an upload back by its url. Touch helpers build MotionEvents by hand, and waits poll until the
 * app's asynchronous work shows.
 */
package com.seldavo.qiba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.seldavo.AppDriver;
import com.seldavo.StandInAccount;
import com.seldavo.oss.OSSUtil;
import com.seldavo.qiba.module.UserModule;
import com.seldavo.tcpmsg.FollowNotify;
import com.seldavo.util.HorizontalListView;
import com.seldavo.util.PhotoView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/**
 * Profile, contacts and photo jobs from the screens (My page, edit profile, another user's page,
 * follow lists and black list, pictures), against the stand-in with a second account. The screen
 * is a phone's (xxhdpi), so that camera-sized pictures load unscaled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class ProfileJobsTest {

	/**
	 * Null until a test logs in; tearDown checks it in case a test fails before that.
	 */
	private AppDriver mApp;
	/**
	 * Other accounts' userInfo(mMe) returns this account's profile as they see it.
	 */
	private StandInAccount mMe;

	// The tests share the JVM's singletons, the files are new for each: each starts as a new
	// install, with no account in memory either.
	@Before
	public void setUp() {
		UserManager.getInstance().clear();
	}

	@After
	public void tearDown() throws Exception {
		// the user leaves every screen, so no screen of this test hears the next one's events
		if (mApp != null) {
			mApp.finishAll();
		}
	}

	/** Starts the app and logs a fresh account with a profile in from the login screen: Home. */
	private void startLoggedIn(String nickname) throws Exception {
		mMe = new StandInAccount(nickname, 1);
		mApp = mMe.startLoggedIn();
	}

	// My page: a photo from the album and one from the camera, each cropped square and uploaded,
	// join the wall; tapping one pages through them in the browser, a long press deletes one.
	@Test
	public void myPagePhotoWallAddBrowseDelete() throws Exception {
		startLoggedIn("wall");
		mApp.tap(R.id.idTabSelfLayout);
		HorizontalListView wall = (HorizontalListView) mApp.view(R.id.idPhotoListView);
		// With no photos, child 0 is the add cell; the 960x720 album picture is cropped to a 720
		// square.
		addToWall(wall, 0, false, 960, 720);
		// Camera 0 is registered with ShadowCamera before the camera is chosen.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		// A portrait 600x800 picture from the camera becomes a 600 square.
		addToWall(wall, 1, true, 600, 800);
		List<String> photos = new ArrayList<String>(UserModule.getInstance().getSelfInfo().getPhotoWall());
		assertEquals(2, photos.size());
		assertEquals(720, square(photos.get(0)));
		assertEquals(600, square(photos.get(1)));
		StandInAccount viewer = new StandInAccount("viewer", 1);
		// The photowall field holds the two names joined with nothing between them, in wall order.
		String[] names = { OSSUtil.parserPhotoWallNameFromUrl(photos.get(0)),
				OSSUtil.parserPhotoWallNameFromUrl(photos.get(1)) };
		assertTrue(viewer.userInfo(mMe).contains("\"photowall\":\"" + names[0] + names[1] + "\""));

		// Tapping the second photo opens the browser at its index, 1.
		tap(wall.getChildAt(1));
		PictureBrowserActivity browser = mApp.waitForScreen(PictureBrowserActivity.class, 5000);
		ViewPager pager = (ViewPager) mApp.view(R.id.idPicturePager);
		assertEquals(1, pager.getCurrentItem());
		// A slow drag of 0.8 of the width to the right pages back to item 0.
		drag(pager, 0.8f);
		assertEquals(0, pager.getCurrentItem());
		// the first picture's page lies leftmost
		PhotoView page = (PhotoView) (pager.getChildAt(0).getLeft() < pager.getChildAt(1).getLeft() ? pager.getChildAt(0)
				: pager.getChildAt(1));
		// Waits for the picture itself, meaning a drawable more than 10 pixels wide.
		mApp.waitFor("the picture", 10000, () -> page.getDrawable() != null && page.getDrawable().getIntrinsicWidth() > 10);
		float fitted = scaleOf(page);
		doubleTap(page);
		assertEquals(2 * fitted, scaleOf(page), 0.01);
		browser.onBackPressed();

		mApp.waitForScreen(HomeActivity.class, 5000);
		// Back on Home, child 0 is the first photo; a long press asks to delete it.
		longPress(wall.getChildAt(0));
		mApp.tap(R.id.idOK);
		// Two children are left: the other photo and the add cell.
		mApp.waitFor("the photo deleted", 15000, () -> wall.getChildCount() == 2);
		assertEquals(photos.subList(1, 2), UserModule.getInstance().getSelfInfo().getPhotoWall());
		assertTrue(viewer.userInfo(mMe).contains("\"photowall\":\"" + names[1] + "\""));
		// The store's copy is polled separately until square gets a non-200 answer and returns -1.
		mApp.waitFor("the picture deleted from the store", 10000, () -> square(photos.get(0)) < 0);
	}

	// Edit profile: fields typed in their screen, birthday, place and job picked in their dialogs'
	// wheels, a new head from the album cropped square; each is saved at once, and shows on My
	// page and to another account.
	@Test
	public void editedProfileShowsOnMyPageAndToOthers() throws Exception {
		startLoggedIn("me");
		mApp.tap(R.id.idTabSelfLayout);
		mApp.tap(R.id.idPersonInfoIcon);
		mApp.waitForScreen(ModifySelfInfoActivity.class, 5000);
		// modifySome waits for each save's toast, and the next field's tap needs the profile
		// screen on top again.
		modifySome(R.id.idNicknameLayout, "newnick");
		modifySome(R.id.idOneselfWordsLayout, "on the 1 bus");
		modifySome(R.id.idSchoolLayout, "No.1 school");
		modifySome(R.id.idHeightLayout, "175");
		modifySome(R.id.idWeightLayout, "65");
		mApp.tap(R.id.idBirthdayLayout);
		// Turns of 5, 2 and 9 items must end at the 1995-03-10 checked below; on wheels starting
		// at January and the 1st, two items on is March and nine on is the 10th.
		spin(R.id.idWVYear, 5);
		spin(R.id.idWVMonth, 2);
		spin(R.id.idWVDay, 9);
		saved(R.id.idOK);
		mApp.tap(R.id.idHometownLayout);
		// Two provinces and one city down their wheels give the hometown checked below.
		spin(R.id.idProvince, 2);
		spin(R.id.idCity, 1);
		saved(R.id.idOK);
		mApp.tap(R.id.idJobLayout);
		spin(R.id.idWVJob, 1);
		saved(R.id.idOK);
		// Counted before the head is chosen, so only the head save's toast ends the wait.
		int toasts = ShadowToast.shownToastCount();
		mApp.tap(R.id.idHeadLayout);
		mApp.tap(R.id.idTVAlbum);
		choosePhoto(false, 960, 720);
		mApp.waitFor("the head saved", 15000, () -> ShadowToast.shownToastCount() > toasts);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		String screen = mApp.screen();
		for (String shown : new String[] { "newnick", "on the 1 bus", "No.1 school", "175", "65", "1995-03-10",
				"广东 深圳", "计算机/互联网" }) {
			assertTrue(shown + " in\n" + screen, screen.contains(shown));
		}
		String head = UserModule.getInstance().getSelfInfo().getHeadimage();
		// The 960x720 head is stored as a 720 square.
		assertEquals(720, square(head));

		mApp.tap(R.id.idBack);
		mApp.waitForScreen(HomeActivity.class, 5000);
		assertEquals("newnick", ((TextView) mApp.view(R.id.idNickname)).getText().toString());
		// A second account reads mMe's profile; the head is compared by the name parsed from its
		// url.
		String seen = new StandInAccount("other", 1).userInfo(mMe);
		for (String field : new String[] { "\"nickname\":\"newnick\"", "\"oneselfwords\":\"on the 1 bus\"",
				"\"school\":\"No.1 school\"", "\"height\":\"175\"", "\"weight\":\"65\"",
				"\"birthday\":\"1995-03-10\"", "\"hometown\":\"广东 深圳\"", "\"job\":\"计算机/互联网\"",
				"\"headimage\":\"" + OSSUtil.parserHeadNameFromUrl(head) + "\"" }) {
			assertTrue(field + " in " + seen, seen.contains(field));
		}
	}

	// Another user's page from the look-me list: the info and wall the other set; follow and
	// unfollow (the other hears each by FollowNotify, its fans count follows), black list,
	// report, chat.
	@Test
	public void othersPageFollowBlackReportChat() throws Exception {
		startLoggedIn("me");
		StandInAccount other = new StandInAccount("other", 1);
		// Two photo paths under the other's id, each preceded by ::.
		String wall = "::" + other.accountId + "/pw1.jpg::" + other.accountId + "/pw2.jpg";
		other.http("/setuserinfo", "params", "school=Other school&photowall=" + wall);
		// The other views mMe's profile, which puts it on the look-me list opened next.
		other.userInfo(mMe);
		mApp.tap(R.id.idTabSelfLayout);
		mApp.tap(R.id.idLookMeLayout);
		mApp.waitForScreen(FollowActivity.class, 5000);
		mApp.waitFor("the other", 10000, () -> rows("other").size() == 1);
		openPage("other");
		assertTrue(mApp.screen().contains("Other school"));
		// Two children for two photos, so this wall has no add cell.
		assertEquals(2, ((HorizontalListView) mApp.view(R.id.idPhotoListView)).getChildCount());
		TextView follow = (TextView) mApp.view(R.id.tvFollow);
		assertEquals("关注", follow.getText().toString());
		clickFor(R.id.tvFollow, "关注成功");
		assertEquals("取消关注", follow.getText().toString());
		assertEquals(FollowNotify.TYPE_ADD, other.followNotify());
		assertTrue(other.userInfo(other).contains("\"fanscount\":1"));
		// A second tap unfollows, and its toast has the same text as the follow's.
		clickFor(R.id.tvFollow, "关注成功");
		assertEquals("关注", follow.getText().toString());
		assertEquals(FollowNotify.TYPE_DELETE, other.followNotify());
		assertTrue(other.userInfo(other).contains("\"fanscount\":0"));

		// The same menu holds black list as its first operation and report as its second.
		mApp.tap(R.id.tvBlackReport);
		clickFor(R.id.idOperate1, "已加入黑名单");
		mApp.tap(R.id.tvBlackReport);
		clickFor(R.id.idOperate2, "举报成功");
		mApp.tap(R.id.tvChat);
		mApp.waitForScreen(ChatActivity.class, 5000);
		assertEquals("other", ((TextView) mApp.view(R.id.idTitle)).getText().toString());
	}

	// Follow lists: a new fan and a look show at once on My page's badges (FollowNotify,
	// SystemTipNotify), the fan in the fans list and in who looked at me; following back lists it
	// as mutual in the follows. Black list: the one put on it from its page is listed, taken off.
	@Test
	public void followListsAndBlackList() throws Exception {
		startLoggedIn("me");
		StandInAccount fan = new StandInAccount("fan", 1);
		// Waits for My page's info toast, so the page has loaded before the fan acts.
		clickFor(R.id.idTabSelfLayout, "资料获取成功");
		// The fan follows mMe with badd=1, then views mMe's profile, which counts as a look.
		fan.http("/followuserctl", "params", "targetid=" + mMe.accountId + "&badd=1");
		fan.userInfo(mMe);
		mApp.waitFor("the new fan's and look's badges", 10000, () -> mApp.view(R.id.idTVFansAddCount).isShown()
				&& mApp.view(R.id.idTVLookMeAddCount).isShown());
		assertEquals("1", ((TextView) mApp.view(R.id.idTVFansAddCount)).getText().toString());
		assertEquals("1", ((TextView) mApp.view(R.id.idLookMeNumber)).getText().toString());
		mApp.tap(R.id.idFansLayout);
		mApp.waitForScreen(FollowActivity.class, 5000);
		// rows covers every list on the screen, so the fan counts once in the fans tab and once
		// more when the look-me tab has loaded.
		mApp.waitFor("the fan", 10000, () -> rows("fan").size() == 1);
		mApp.tap(R.id.idTVLookMe);
		mApp.waitFor("the look", 10000, () -> rows("fan").size() == 2);
		openPage("fan");
		// Following back makes the two mutual; the fan then goes on the black list.
		clickFor(R.id.tvFollow, "关注成功");
		mApp.tap(R.id.tvBlackReport);
		clickFor(R.id.idOperate1, "已加入黑名单");
		mApp.tap(R.id.idIVBack);
		mApp.waitForScreen(FollowActivity.class, 5000);
		mApp.tap(R.id.idTVFollows);
		// The mutual mark is the relation view shown on one of the fan's rows.
		mApp.waitFor("the followed, mutual", 10000,
				() -> rows("fan").stream().anyMatch(row -> row.findViewById(R.id.idTVRelation).isShown()));
		mApp.tap(R.id.idBack);
		mApp.waitForScreen(HomeActivity.class, 5000);
		assertEquals("1", ((TextView) mApp.view(R.id.idFansNumber)).getText().toString());

		mApp.tap(R.id.idBlackLayout);
		mApp.waitForScreen(BlackActivity.class, 5000);
		mApp.waitFor("the black list", 10000, () -> rows("fan").size() == 1);
		// A tap on the row opens its menu, whose first operation takes the fan off.
		tapRow("fan");
		mApp.tap(R.id.idOperate1);
		mApp.waitFor("taken off", 10000, () -> rows("fan").isEmpty());
		mApp.tap(R.id.idBack);
		mApp.tap(R.id.idBlackLayout);
		mApp.waitForScreen(BlackActivity.class, 5000);
		mApp.waitFor("the empty black list", 10000, () -> mApp.view(R.id.idTipContentLayout).isShown());
	}

	// Edit rules: a height out of 50..250 cm is refused on its screen, and the birthday already
	// shown is not saved again; each with the app's message.
	@Test
	public void editRulesRefuseWithTheirMessages() throws Exception {
		startLoggedIn("rules");
		mApp.tap(R.id.idTabSelfLayout);
		mApp.tap(R.id.idPersonInfoIcon);
		mApp.tap(R.id.idHeightLayout);
		mApp.waitForScreen(ModifySomeInfoActivity.class, 5000);
		// 300 lies outside 50..250, so the save is refused with its toast and the screen stays
		// open.
		mApp.type(R.id.idETContent, "300");
		clickFor(R.id.idTVModify, "身高须在50到250厘米之间");
		assertTrue(mApp.top() instanceof ModifySomeInfoActivity);
		mApp.tap(R.id.idBack);
		mApp.waitForScreen(ModifySelfInfoActivity.class, 5000);
		mApp.tap(R.id.idBirthdayLayout);
		// OK with no wheel turned keeps the birthday already shown, which is refused as unchanged.
		clickFor(R.id.idOK, "生日没有变化");
		// Others see an empty height right before the weight field, so the refused 300 was never
		// saved.
		assertTrue(new StandInAccount("viewer", 1).userInfo(mMe).contains("\"height\":\"\",\"weight\""));
	}

	// A first head deletes the old one, which there is none of: the stand-in refuses to sign that
	// delete. Later uploads are signed all the same (the refused answer frees the connection).
	@Test
	public void uploadsGoOnAfterARefusedSignature() throws Exception {
		startLoggedIn("nohead");
		mApp.tap(R.id.idTabSelfLayout);
		mApp.tap(R.id.idPersonInfoIcon);
		mApp.tap(R.id.idHeadLayout);
		mApp.tap(R.id.idTVAlbum);
		// Counted after the album choice and before the picture returns, so the head save's toast
		// ends the wait.
		int toasts = ShadowToast.shownToastCount();
		choosePhoto(false, 640, 640);
		mApp.waitFor("the head saved", 15000, () -> ShadowToast.shownToastCount() > toasts);
		mApp.idle(1000);
		mApp.tap(R.id.idBack);
		// This add finishes in time only if its upload is signed after the refused delete.
		addToWall((HorizontalListView) mApp.view(R.id.idPhotoListView), 0, false, 640, 640);
	}

	// A wall that the stand-in had before this login: My page loads it, and a photo added is
	// saved beside the earlier ones, not in their place.
	@Test
	public void addedPhotoKeepsTheEarlierWall() throws Exception {
		mMe = new StandInAccount("haswall", 1);
		String earlier = mMe.accountId + "/pw1.jpg";
		// The earlier wall is set before login, so My page loads it.
		mMe.http("/setuserinfo", "params", "photowall=::" + earlier);
		mApp = mMe.startLoggedIn();
		mApp.tap(R.id.idTabSelfLayout);
		HorizontalListView wall = (HorizontalListView) mApp.view(R.id.idPhotoListView);
		mApp.waitFor("the earlier wall", 10000, () -> wall.getChildCount() == 2);
		addToWall(wall, 1, false, 640, 640);
		// The added photo is entry 1; what others see must be the earlier path followed by its
		// name.
		String added = OSSUtil.parserPhotoWallNameFromUrl(UserModule.getInstance().getSelfInfo().getPhotoWall().get(1));
		String seen = new StandInAccount("viewer", 1).userInfo(mMe);
		assertTrue(seen, seen.contains("\"photowall\":\"::" + earlier + added + "\""));
	}

	/**
	 * Taps the wall's last child (add, after its photos), then the album or the camera, and chooses
	 * a picture of w x h there: the wall shows one more photo.
	 */
	private void addToWall(HorizontalListView wall, int photos, boolean camera, int w, int h) throws Exception {
		// Child number photos is the add cell, just after the existing photos.
		tap(wall.getChildAt(photos));
		mApp.tap(camera ? R.id.idTVCamera : R.id.idTVAlbum);
		choosePhoto(camera, w, h);
		// One more photo plus the add cell: starting from 0 photos, the wait ends at 2 children.
		mApp.waitFor("photo " + (photos + 1) + " on the wall", 15000, () -> wall.getChildCount() == photos + 2);
	}

	/**
	 * Answers the album or camera intent with a picture of w x h, then uses the crop; back on the
	 * screen that asked.
	 */
	private void choosePhoto(boolean camera, int w, int h) throws Exception {
		// external() holds the intents the app started for a result; the first one is answered.
		mApp.waitFor("the album or camera", 5000, () -> !mApp.external().isEmpty());
		IntentForResult request = mApp.external().get(0);
		if (camera) {
			// the media store's uri of the app's output file names its path
			Uri out = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			// The picture is written where the app asked, and the result carries no data.
			picture(new File(out.getPath()), w, h);
			mApp.deliver(request, Activity.RESULT_OK, null);
		} else {
			// A new cache file on each call, named by nanoTime, so earlier pictures are not
			// reused.
			File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album" + System.nanoTime() + ".jpg");
			mApp.deliver(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(file, w, h))));
		}
		mApp.waitForScreen(CropperActivity.class, 5000);
		mApp.tap(R.id.idBtnUse);
		mApp.waitFor("the screen that asked", 5000, () -> !(mApp.top() instanceof CropperActivity));
	}

	/** The side of a square picture in the OSS stand-in (by its url), -1 when there is none. */
	private static int square(String url) throws Exception {
		// A plain GET of the url; any status other than 200 counts as no picture.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (c.getResponseCode() != 200) {
			return -1;
		}
		BufferedImage img = ImageIO.read(c.getInputStream());
		// Every stored picture must be square, so its width is the side.
		assertEquals(img.getWidth(), img.getHeight());
		return img.getWidth();
	}

	/**
	 * The image matrix's X scale, which is the zoom that doubleTap doubles.
	 */
	private static float scaleOf(PhotoView v) {
		float[] m = new float[9];
		v.getImageMatrix().getValues(m);
		return m[Matrix.MSCALE_X];
	}

	/** Drags across the view by a part of its width (positive: finger to the right), slowly. */
	private void drag(View v, float part) throws Exception {
		mApp.idle(600);
		// Ten moves of a tenth of dx, 20 ms apart, then a hold until 1000 ms so the release
		// carries little speed; for example, part 0.8 of a 1000-pixel pager is 80 pixels per step.
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f, dx = part * v.getWidth();
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x + dx, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1010, MotionEvent.ACTION_UP, x + dx, y, 0));
		mApp.idle(500);
	}

	/** A picture file as a camera or the album leaves it. */
	private static File picture(File file, int w, int h) throws Exception {
		// A solid blue w x h bitmap saved as JPEG at quality 90; the folder is created first so
		// the stream can open.
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.BLUE);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** Opens the field's screen from the profile screen, types the text and confirms: saved. */
	private void modifySome(int layout, String text) throws Exception {
		mApp.tap(layout);
		mApp.waitForScreen(ModifySomeInfoActivity.class, 5000);
		mApp.type(R.id.idETContent, text);
		saved(R.id.idTVModify);
	}

	/** Clicks and waits for the profile screen's save to end with its toast. */
	private void saved(int id) throws Exception {
		clickFor(id, "修改成功");
	}

	/** Clicks and waits for the toast that the stand-in's answer brings. */
	private void clickFor(int id, String toast) throws Exception {
		// Counting toasts before the tap separates the new toast from older ones. The latest must
		// then match, and 15 s with no new toast fails.
		int toasts = ShadowToast.shownToastCount();
		mApp.tap(id);
		mApp.waitFor(toast, 15000, () -> ShadowToast.shownToastCount() > toasts);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** The rows of the screen's lists (a tab's each) that show the nickname. */
	private List<View> rows(String nickname) {
		List<View> rows = new ArrayList<View>();
		rows(mApp.top().getWindow().getDecorView(), nickname, rows);
		return rows;
	}

	/**
	 * A ListView's laid-out rows are matched by their idTVNickname and not searched further; other
	 * groups are walked child by child. Rows that are not laid out are not found, and one user in
	 * two tabs gives two rows.
	 */
	private static void rows(View v, String nickname, List<View> rows) {
		if (v instanceof ListView) {
			ListView list = (ListView) v;
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView tv = (TextView) list.getChildAt(i).findViewById(R.id.idTVNickname);
				if (tv != null && nickname.equals(tv.getText().toString())) {
					rows.add(list.getChildAt(i));
				}
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				rows(((ViewGroup) v).getChildAt(i), nickname, rows);
			}
		}
	}

	/** Taps the user's row: the user's page, once its info has come. */
	private void openPage(String nickname) throws Exception {
		// The info toast shows that the page's request has been answered, not only that the screen
		// opened.
		int toasts = ShadowToast.shownToastCount();
		tapRow(nickname);
		mApp.waitForScreen(OthersInfoActivity.class, 5000);
		mApp.waitFor("the user's info", 10000, () -> ShadowToast.shownToastCount() > toasts);
		assertEquals("资料获取成功", ShadowToast.getTextOfLatestToast());
	}

	/** A user's tap on the user's row (found after the app's fast-click guard). */
	private void tapRow(String nickname) throws Exception {
		mApp.idle(600);
		mApp.clickRow(rows(nickname).get(0));
	}

	/** Turns a wheel of the shown dialog by dragging it up by that many items. */
	private void spin(int id, int items) throws Exception {
		View wheel = mApp.view(id);
		// An item counts as 40 dp, which is 120 pixels at xxhdpi's density of 3, so 5 items drag
		// from y = 610 up to 10.
		float step = 40 * wheel.getResources().getDisplayMetrics().density;
		float x = 10, y = 10 + items * step;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Up in 100 ms, then held still until 1000 ms so the release carries no speed.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, 10, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, 10, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1010, MotionEvent.ACTION_UP, x, 10, 0));
		mApp.step();
	}

	/** Touches the view's middle for ms (a tap, or a long press when long enough). */
	private void press(View v, long ms) throws Exception {
		View parent = (View) v.getParent();
		// Coordinates are in the parent's frame, as getLeft and getTop are. The events go to the
		// parent, which routes them to the child at that point.
		float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
		mApp.idle(600);
		long down = SystemClock.uptimeMillis();
		parent.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idling between down and up advances the clock by ms: 0 gives a tap, and longPress uses
		// the long-press timeout plus 200 ms.
		mApp.idle(ms);
		parent.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		mApp.step();
	}

	private void doubleTap(View v) throws Exception {
		mApp.idle(600);
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// The second touch starts 150 ms after the first, inside the platform's default 300 ms
		// double-tap timeout.
		v.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, x, y, 0));
		mApp.step();
	}

	private void tap(View v) throws Exception {
		press(v, 0);
	}

	private void longPress(View v) throws Exception {
		press(v, ViewConfiguration.getLongPressTimeout() + 200);
	}
}
