package com.seldavo.qiba;

import static com.seldavo.qiba.TopicHelper.list;
import static com.seldavo.qiba.TopicHelper.rowText;
import static com.seldavo.qiba.TopicHelper.rows;
import static com.seldavo.qiba.TopicHelper.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.seldavo.AppDriver;
import com.seldavo.StandInAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Topic detail from the latest feed, against the stand-in, with another account.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicDetailJobsTest {

	// Another's topic: like, comment, report; one's own: its comments, a reply to a floor, delete.
	@Test
	public void likeCommentReplyReportDelete() throws Exception {
		StandInAccount me = new StandInAccount("阿甲", 1);
		StandInAccount other = new StandInAccount("阿乙", 1);
		long ride = other.publish("周末骑行");
		long mine = me.publish("我的早餐");
		// Gives the user's own topic one floor, which the reply steps later target.
		other.comment(mine, 0, "看起来不错");
		AppDriver app = me.startLoggedIn();
		app.tap(R.id.idTabTopicLayout);
		app.tap(R.id.idTVLatest);
		ListView latest = list(app, R.id.idLVLatest);
		// The rows are awaited until both topics are listed and row 1 is the other account's.
		app.waitFor("the latest topics", 10000, () -> rows(latest) == 2 && rowText(latest, 1).contains("阿乙"));

		tapRow(app, latest, 1);
		app.waitForScreen(TopicDetailActivity.class, 5000);
		assertTrue(app.screen(), app.screen().contains("阿乙的话题\n") && app.screen().contains("周末骑行\n"));
		app.tap(R.id.idLLLike);
		app.waitForToast("点赞成功", 10000);
		// After the like, the label shows the liked state with the count 1.
		assertEquals("已赞(1)", ((TextView) app.view(R.id.idLLLike).findViewById(R.id.idTVLike)).getText().toString());
		app.tap(R.id.idLLComment);
		app.type(R.id.idETInput, "一起去");
		app.tap(R.id.idBtnOperate);
		app.waitForToast("评论成功", 10000);
		assertEquals("评论(1)", ((TextView) app.view(R.id.idLLComment).findViewById(R.id.idTVComment)).getText().toString());
		assertTrue(other.json("/getcommentinfo", "topicid", String.valueOf(ride), "pos", "0").toString().contains("一起去"));
		// On another's topic the operate label offers report; on one's own topic it reads delete,
		// as checked further down.
		assertEquals("举报", ((TextView) app.view(R.id.idTVTopicOperate)).getText().toString());
		app.tap(R.id.idTVTopicOperate);
		app.waitForToast("举报成功", 10000);
		app.tap(R.id.idBack);
		app.waitForScreen(HomeActivity.class, 5000);

		// Back on Home, row 0 of the same latest list is the user's own topic.
		tapRow(app, latest, 0);
		app.waitForScreen(TopicDetailActivity.class, 5000);
		ListView comments = list(app, R.id.idLVComment);
		app.waitFor("the comments", 10000, () -> rows(comments) == 1 && rowText(comments, 0).contains("阿乙"));
		assertTrue(rowText(comments, 0).contains("看起来不错"));
		// Tapping the comment row and then the first operation opens the input aimed at that
		// floor.
		tapRow(app, comments, 0);
		app.tap(R.id.idOperate1);
		app.type(R.id.idETInput, "谢谢");
		app.tap(R.id.idBtnOperate);
		app.waitFor("the reply", 10000, () -> rows(comments) == 2);
		assertTrue(rowText(comments, 1), rowText(comments, 1).contains("谢谢"));
		// A dstfloorid of 1 shows that the reply was sent to floor 1, not as a new top-level
		// comment.
		assertTrue(other.json("/getcommentinfo", "topicid", String.valueOf(mine), "pos", "0").toString()
				.contains("\"dstfloorid\":1"));
		// a second reply to the same floor is listed beside the first, which keeps its text
		app.type(R.id.idETInput, "再次感谢");
		app.tap(R.id.idBtnOperate);
		app.waitFor("the second reply", 10000, () -> rows(comments) == 3);
		assertTrue(rowText(comments, 1), rowText(comments, 1).contains("谢谢"));
		assertTrue(rowText(comments, 2), rowText(comments, 2).contains("再次感谢"));
		assertEquals("删除", ((TextView) app.view(R.id.idTVTopicOperate)).getText().toString());
		app.tap(R.id.idTVTopicOperate);
		app.waitForScreen(HomeActivity.class, 10000);
		assertEquals("话题已删除", ShadowToast.getTextOfLatestToast());
		// After the delete, the type 3 list seen by the other account counts one topic, the other
		// account's.
		assertEquals(1, other.json("/gettopicslist", "type", "3", "pos", "0").get("count").getAsInt());
	}
}
