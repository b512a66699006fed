/*
 * Checks how a comment reaches the user and how created and joined topics are listed. Each account
 * publishes a topic and comments on the other's, and the other account's comment is sent after
 * login so it arrives as a live reminder. The test follows the reminder from Home's tip through
 * the reminder screen to the topic. It then uses created() and joined(), which open a list from a
 * link, return its single row's text and go back to Home, for the user's own page and for the
 * other account's page opened by tapping an avatar in the latest feed.
 */
package com.seldavo.qiba;

import static com.seldavo.qiba.TopicHelper.list;
import static com.seldavo.qiba.TopicHelper.row;
import static com.seldavo.qiba.TopicHelper.rowText;
import static com.seldavo.qiba.TopicHelper.rows;
import static com.seldavo.qiba.TopicHelper.tap;
import static com.seldavo.qiba.TopicHelper.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.seldavo.AppDriver;
import com.seldavo.StandInAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Interaction reminders, created and joined topics of oneself and of another user,
 * against the stand-in, with another account.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicListJobsTest {

	// A comment on the user's topic reaches Home's and My page's tips and the reminder screen, which
	// opens the topic; My page and another's page list the created and joined topics.
	@Test
	public void remindersCreatedAndJoined() throws Exception {
		StandInAccount me = new StandInAccount("阿甲", 1);
		StandInAccount other = new StandInAccount("阿乙", 1);
		long mine = me.publish("我的早餐");
		long ride = other.publish("周末骑行");
		// The user's comment on the other account's topic gives each account exactly one joined
		// topic.
		me.comment(ride, 0, "一起去");
		AppDriver app = me.startLoggedIn();
		// Sent after the app is running, so the comment arrives as a reminder and sets the self
		// tab's tip.
		other.comment(mine, 0, "看起来不错");
		app.waitFor("the tip on the self tab", 10000, () -> app.view(R.id.idTVSelfTip).isShown());
		app.tap(R.id.idTabSelfLayout);
		assertTrue(app.view(R.id.idTVInteractionTip).isShown());
		app.tap(R.id.idInteractionRemindLayout);
		app.waitForScreen(TopicInteractionActivity.class, 5000);
		ListView reminders = list(app, R.id.idLVTopic);
		assertEquals(1, rows(reminders));
		assertTrue(rowText(reminders, 0), rowText(reminders, 0).contains("阿乙") && rowText(reminders, 0).contains("看起来不错"));
		tapRow(app, reminders, 0);
		app.waitForScreen(TopicDetailActivity.class, 10000);
		ListView comments = list(app, R.id.idLVComment);
		app.waitFor("the comment", 10000, () -> rows(comments) == 1 && rowText(comments, 0).contains("看起来不错"));
		app.tap(R.id.idBack);
		// Two backs: the first leaves the topic detail, the second the reminder screen.
		app.tap(R.id.idBack);
		app.waitForScreen(HomeActivity.class, 5000);
		// Once the reminder has been opened, both tips are hidden.
		assertTrue(!app.view(R.id.idTVSelfTip).isShown() && !app.view(R.id.idTVInteractionTip).isShown());

		assertEquals("我的早餐", created(app, R.id.idMyTopicLayout, "阿甲的话题"));
		assertEquals("周末骑行\n我在1楼发表了评论:一起去", joined(app, R.id.idJoinedTopicLayout));

		app.tap(R.id.idTabTopicLayout);
		app.tap(R.id.idTVLatest);
		ListView latest = list(app, R.id.idLVLatest);
		app.waitFor("the latest topics", 10000, () -> rows(latest) == 2 && rowText(latest, 0).contains("阿乙"));
		// Row 0 of the latest feed is the other account's topic, so its avatar opens that
		// account's page.
		tap(app, row(latest, 0).findViewById(R.id.idIVHead));
		app.waitForScreen(OthersInfoActivity.class, 5000);
		// The counts load asynchronously; the page is not read until the created count shows one.
		app.waitFor("the user's counts", 10000, () -> "(1)".equals(((TextView) app.view(R.id.idMyTopicCount)).getText().toString()));
		assertEquals("周末骑行", created(app, R.id.idMyTopicLayout, "阿乙的话题"));
		// created() ends on Home, so the avatar is tapped again to reopen the other account's
		// page.
		tap(app, row(latest, 0).findViewById(R.id.idIVHead));
		app.waitForScreen(OthersInfoActivity.class, 5000);
		app.waitFor("the user's counts", 10000, () -> "(1)".equals(((TextView) app.view(R.id.idJoinedTopicCount)).getText().toString()));
		assertEquals("我的早餐\nTA在1楼发表了评论:看起来不错", joined(app, R.id.idJoinedTopicLayout));
	}

	/** Opens the created topics from the link; the first row's text; back. */
	private static String created(AppDriver app, int link, String title) throws Exception {
		app.tap(link);
		app.waitForScreen(TopicListActivity.class, 5000);
		assertTrue(app.screen().contains(title));
		ListView topics = list(app, R.id.idLVTopic);
		app.waitFor("the created topics", 10000, () -> rows(topics) == 1);
		String text = text(row(topics, 0), R.id.idTVTopicContent);
		app.tap(R.id.idBack);
		app.waitForScreen(HomeActivity.class, 5000);
		return text;
	}

	/**
	 * Returns the topic text and the comment line of the single row, joined by a newline.
	 */
	private static String joined(AppDriver app, int link) throws Exception {
		app.tap(link);
		app.waitForScreen(JoinedTopicActivity.class, 5000);
		ListView topics = list(app, R.id.idLVTopic);
		app.waitFor("the joined topics", 10000, () -> rows(topics) == 1);
		String text = text(row(topics, 0), R.id.idTVTopicContent) + "\n" + text(row(topics, 0), R.id.idTVComment);
		app.tap(R.id.idBack);
		app.waitForScreen(HomeActivity.class, 5000);
		return text;
	}

	/**
	 * Reads the text of a TextView found by id inside the given row.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
