package com.seldavo.qiba;

import static com.seldavo.qiba.NearJobs.NEAR_XIDAN;
import static com.seldavo.qiba.NearJobs.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import com.seldavo.AppDriver;
import com.seldavo.StandInAccount;
import com.seldavo.bean.RTBusInfo;
import com.seldavo.httpmsg.BusPosHRsp;
import com.seldavo.util.Utility;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BusJobTest {
	/**
	 * The last bus-position reply posted on the default EventBus; it stays null until the query is
	 * answered.
	 */
	private BusPosHRsp mBusPos;

	@After
	public void tearDown() {
		// EventBus.getDefault() outlives the test, so without this the instance would keep
		// receiving events in later tests.
		EventBus.getDefault().unregister(this);
	}

	public void onEvent(BusPosHRsp rsp) {
		mBusPos = rsp;
	}

	/**
	 * From the near page to the real-time buses: the line package downloaded and unzipped, a line
	 * searched and followed at a station, its next buses, the people on the same line, unfollowed;
	 * then another user's lines from her page.
	 */
	@Test
	public void busLineFollowedSearchedSharedUnfollowed() throws Exception {
		// Following one station in each direction puts her on the same line as the followed line,
		// and gives her page two lines.
		new StandInAccount("阿芳", 0).at(NEAR_XIDAN).follows("天安门西", 0).follows("天安门西", 1);
		final AppDriver app = NearJobs.login();
		NearJobs.locate(app);
		app.tap(R.id.idTVRealTimeBus);
		app.waitForScreen(RTBusActivity.class, 5000);
		app.waitFor("no line yet", 10000, () -> app.screen().contains("还没有关注的线路"));

		app.tap(R.id.idBtnAddLine);
		app.waitForScreen(AddBusLineActivity.class, 5000);
		assertTrue(app.screen(), app.screen().contains("还没有线路数据，现在下载吗？"));
		app.tap(R.id.idOK);
		app.waitForToast("线路数据已更新", 10000);
		// The unzip dialog is the latest alert dialog; by the time the update toast shows, it must
		// already be dismissed.
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("正在解压线路数据", ((TextView) progress.findViewById(R.id.idTVTipTitle)).getText().toString());
		assertFalse(progress.isShowing());

		// a line that the package lacks is refused
		app.type(R.id.idETLine, "999路");
		app.tap(R.id.idTVAdd);
		assertEquals("没有这条线路", ShadowToast.getTextOfLatestToast());

		app.tap(R.id.idETLine);
		app.type(R.id.idETLine, "1");
		tapText(app, "1路");
		app.tap(R.id.idETDirection);
		tapText(app, "老山公交场站-四惠枢纽站");
		// the line picked again: the direction picked for it before is cleared
		app.tap(R.id.idETLine);
		app.type(R.id.idETLine, "1");
		tapText(app, "1路");
		app.tap(R.id.idTVAdd);
		assertEquals("没有这个方向", ShadowToast.getTextOfLatestToast());
		app.tap(R.id.idETDirection);
		tapText(app, "老山公交场站-四惠枢纽站");
		app.tap(R.id.idETStation);
		tapText(app, "地铁八宝山站");
		app.tap(R.id.idTVAdd);
		app.waitForScreen(RTBusActivity.class, 10000);
		assertEquals("成功添加关注线路", ShadowToast.getTextOfLatestToast());
		app.waitFor("the line followed", 10000, () -> app.screen().contains("地铁八宝山站"));

		// Registered only now, so mBusPos can hold only the reply to this query.
		EventBus.getDefault().register(this);
		tapText(app, "点击查询");
		app.waitFor("the buses", 10000, () -> mBusPos != null && app.screen().contains("首车 05:00"));
		// buses run by the time of day: the screen shows the next one that the stand-in gave, if any
		List<RTBusInfo> buses = mBusPos.getRtbusinfo();
		// Rebuilds the row text from the first bus in the reply: convertLeftTime of its left time,
		// a line break, then its station count. When the list is empty, the no-bus text is used
		// instead.
		final String next = buses.isEmpty() ? "暂无车辆信息"
				: Utility.convertLeftTime(buses.get(0).getLefttime()) + "\n" + buses.get(0).getStationcounts() + "站";
		app.waitFor("the next bus " + next, 3000, () -> app.screen().contains(next));
		assertTrue(app.screen().contains("末车 23:00"));

		tapText(app, "更多");
		tapText(app, "同线路的人");
		app.waitForScreen(SameLinePeopleActivity.class, 5000);
		app.waitFor("her on the same line", 10000, () -> app.screen().contains("阿芳"));
		app.top().onBackPressed();
		app.waitForScreen(RTBusActivity.class, 5000);

		tapText(app, "更多");
		tapText(app, "删除线路");
		app.waitFor("the line unfollowed", 10000, () -> app.screen().contains("还没有关注的线路"));

		app.top().onBackPressed();
		app.waitForScreen(HomeActivity.class, 5000);
		tapText(app, "阿芳");
		app.waitForScreen(OthersInfoActivity.class, 5000);
		app.tap(R.id.idFollowLinesLayout);
		app.waitForScreen(UsersBuslineActivity.class, 5000);
		// These two rows are the two directions she followed at the start of the test.
		app.waitFor("her lines", 10000, () -> app.screen().contains("1路(老山公交场站-四惠枢纽站)")
				&& app.screen().contains("1路(四惠枢纽站-老山公交场站)"));
	}
}
