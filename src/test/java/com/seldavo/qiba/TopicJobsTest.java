package com.seldavo.qiba;

import static com.seldavo.qiba.TopicHelper.list;
import static com.seldavo.qiba.TopicHelper.loadMore;
import static com.seldavo.qiba.TopicHelper.row;
import static com.seldavo.qiba.TopicHelper.rowText;
import static com.seldavo.qiba.TopicHelper.rows;
import static com.seldavo.qiba.TopicHelper.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.seldavo.AppDriver;
import com.seldavo.StandInAccount;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/**
 * Topic feeds and publishing from the topic tab, against the stand-in, with
 * another account whose topics the app's user follows.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicJobsTest {

	// Recommended, followed and latest feeds show the stand-in's lists; a like from a feed counts
	// once; a topic published with the default background and black text, and one with a cropped
	// album picture, head the latest feed of both accounts (and the topic screen that the shown tab
	// opens); load more brings the next page; an empty topic is refused.
	@Test
	public void feedsLikeAndPublish() throws Exception {
		StandInAccount me = new StandInAccount("阿甲", 1);
		StandInAccount other = new StandInAccount("阿乙", 1);
		// The user follows the other account, so the followed feed has the other account's topics
		// to show.
		me.http("/followuserctl", "params", "targetid=" + other.accountId + "&badd=1");
		long hot = 0;
		for (int i = 1; i <= 20; i++) {
			long id = other.publish("班车" + i);
			// The loop keeps the third topic's id, and the comment below makes that topic the
			// first recommended row.
			hot = i == 3 ? id : hot;
		}
		other.comment(hot, 0, "坐过");
		AppDriver app = me.startLoggedIn();
		app.tap(R.id.idTabTopicLayout);

		ListView rec = list(app, R.id.idLVRecommend);
		// The feed's first page holds 20 rows.
		app.waitFor("recommended topics", 10000, () -> rows(rec) == 20 && rowText(rec, 0).contains("阿乙"));
		assertTrue(rowText(rec, 0), rowText(rec, 0).startsWith("阿乙\n") && rowText(rec, 0).contains("班车3\n"));

		app.tap(R.id.idTVDevelopment);
		ListView dev = list(app, R.id.idLVDevelopment);
		app.waitFor("followed topics", 10000, () -> rows(dev) == 20 && rowText(dev, 0).contains("阿乙"));
		// The followed feed is newest first, so row 0 is the twentieth topic.
		assertTrue(rowText(dev, 0).contains("班车20\n"));
		tap(app, row(dev, 0).findViewById(R.id.idIVLike));
		app.waitForToast("点赞成功", 10000);
		assertEquals("1", ((TextView) row(dev, 0).findViewById(R.id.idTVLike)).getText().toString());
		// A second like on the same topic is refused with a toast, and the count is not checked
		// again.
		tap(app, row(dev, 0).findViewById(R.id.idIVLike));
		assertEquals("你已经赞过了", ShadowToast.getTextOfLatestToast());

		app.tap(R.id.idIVPublishTopic);
		app.waitForScreen(TopicPublishActivity.class, 5000);
		app.tap(R.id.idTVPublish);
		// The toast is read straight after the tap, because an empty text is refused before any
		// request.
		assertEquals("话题内容不能为空", ShadowToast.getTextOfLatestToast());
		app.type(R.id.idETMsgContent, "早高峰的地铁");
		// The font colour toggle is what makes the published text black, as asserted on the feed
		// row.
		app.tap(R.id.idLLChangeFontColor);
		app.tap(R.id.idTVPublish);
		app.waitForScreen(HomeActivity.class, 15000);
		ListView latest = list(app, R.id.idLVLatest);
		// There are now 21 topics and the first page still shows 20, with the new topic on top.
		app.waitFor("the latest topics", 10000, () -> rows(latest) == 20 && rowText(latest, 0).contains("早高峰的地铁"));
		assertTrue(rowText(latest, 0).startsWith("阿甲\n"));
		assertEquals(Color.BLACK, ((TextView) row(latest, 0).findViewById(R.id.idTVTopicContent)).getCurrentTextColor());
		// Loading more adds the one remaining row, which is the oldest topic.
		loadMore(app, latest);
		app.waitFor("the next page", 10000, () -> rows(latest) == 21);
		assertTrue(rowText(latest, 20).contains("班车1\n"));

		app.tap(R.id.idIVPublishTopic);
		app.waitForScreen(TopicPublishActivity.class, 5000);
		app.tap(R.id.idLLUsePhoto);
		app.tap(R.id.idTVAlbum);
		// The album request is recorded as an outside activity; the test answers it with a file
		// URI, as a gallery app would.
		app.waitFor("the album", 5000, () -> !app.external().isEmpty());
		IntentForResult album = app.external().get(0);
		// The picture is 600x400, which is not 4:3, so the ratio check below shows the cropper's
		// result was used.
		app.deliver(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(600, 400))));
		app.waitForScreen(CropperActivity.class, 5000);
		app.tap(R.id.idBtnUse);
		app.waitForScreen(TopicPublishActivity.class, 5000);
		app.type(R.id.idETMsgContent, "车窗外");
		app.tap(R.id.idTVPublish);
		app.waitForScreen(HomeActivity.class, 20000);
		app.waitFor("the topic with the picture", 10000, () -> rowText(latest, 0).contains("车窗外"));
		app.tap(R.id.idTabTopicLayout);
		app.waitForScreen(TopicActivity.class, 5000);
		ListView all = list(app, R.id.idLVLatest);
		app.waitFor("the topic screen's latest topics", 10000, () -> rows(all) == 20 && rowText(all, 0).contains("车窗外"));

		JsonObject first = other.json("/gettopicslist", "type", "3", "pos", "0").getAsJsonArray("topics").get(0).getAsJsonObject();
		assertEquals(me.accountId, first.get("accountid").getAsString());
		String bgurl = first.getAsJsonObject("topicdata").get("bgurl").getAsString();
		BufferedImage img = ImageIO.read(new URL("http://qb-image.oss-cn-beijing.aliyuncs.com/" + bgurl));
		// Checks that the picture is about 4:3 within a delta of 4. For example, 400x300 gives
		// 1200 on both sides, while the uncropped 600x400 would give 1600 against 1800.
		assertEquals(4 * img.getHeight(), 3 * img.getWidth(), 4);
	}

	/** A picture as the album hands it over. */
	private static File picture(int w, int h) throws Exception {
		// Writes to the app's cache dir under one fixed name, so each call overwrites the previous
		// file.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg");
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// A solid colour saved as JPEG at quality 90 gives a plain file that the album result can
		// point to.
		bmp.eraseColor(Color.rgb(200, 120, 40));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}
}
