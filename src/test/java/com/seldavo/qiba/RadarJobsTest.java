/*
 * Drives the radar settings screen for a logged-in StandInAccount while Robolectric's shadow
 * Bluetooth adapter plays the device. State changes made by the app or the test reach the screen
 * only through the state broadcast sent by systemBroadcastsState, and found devices only through
 * ACTION_FOUND broadcasts. The screen's switches are read by reflection. The single test depends
 * on order: the radar must be on before the save and before the heartbeat's scan.
 */
package com.seldavo.qiba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.seldavo.AppDriver;
import com.seldavo.StandInAccount;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The radar settings job: parameters loaded from and saved to the stand-in, the radar switch with
 * the Bluetooth it needs, the gender switch; the heartbeat's Bluetooth scan and report while the
 * radar is on.
 */
@RunWith(RobolectricTestRunner.class)
public class RadarJobsTest {

	private final Context mCtx = RuntimeEnvironment.getApplication();
	private final BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
	private AppDriver mApp;
	private StandInAccount mMe;

	/**
	 * Reads the switch view's mToggleOn field by reflection, so that field name must exist on the
	 * view.
	 */
	private boolean on(int toggle) {
		return ReflectionHelpers.getField(mApp.view(toggle), "mToggleOn");
	}

	private String text(int id) {
		return ((TextView) mApp.view(id)).getText().toString();
	}

	/** What the system broadcasts once the adapter has changed its state. */
	private void systemBroadcastsState() {
		mCtx.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, mAdapter.getState()));
		mApp.step();
	}

	/**
	 * The broadcast is only sent here; it is handled while the later wait runs.
	 */
	private void found(String address, String name) {
		BluetoothDevice device = mAdapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		mCtx.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
	}

	private RadarSettingActivity openRadarSettings() throws Exception {
		mApp.tap(R.id.idTabSelfLayout);
		mApp.tap(R.id.idRadarLayout);
		RadarSettingActivity radar = mApp.waitForScreen(RadarSettingActivity.class, 5000);
		// The parameters count as loaded once the latest dialog has closed.
		mApp.waitFor("the radar parameters", 15000, () -> !ShadowDialog.getLatestDialog().isShowing());
		return radar;
	}

	@Test
	public void radarSettingsAreSavedWithBluetoothOnAndItIsScanned() throws Exception {
		shadowOf(mAdapter).setAddress("00:11:22:33:44:55");
		// Bluetooth starts off, so turning the radar on has to enable it.
		shadowOf(mAdapter).setEnabled(false);
		mMe = new StandInAccount("me", 1);
		mApp = mMe.startLoggedIn();
		openRadarSettings();
		assertEquals(View.GONE, mApp.view(R.id.idRLGender).getVisibility());
		assertEquals("男女都可以", text(R.id.idTVGender));

		// the radar switch turns the radar on at the stand-in and Bluetooth on
		mApp.tap(R.id.idBtnRadarSwitch);
		assertEquals(View.VISIBLE, mApp.view(R.id.idRLGender).getVisibility());
		assertTrue(mAdapter.isEnabled());
		// The toggle shows on only after the state broadcast, even though the adapter is already
		// enabled.
		systemBroadcastsState();
		assertTrue(on(R.id.idBtnBT));
		mApp.waitFor("the radar on", 15000, () -> mMe.userInfo(mMe).contains("\"radar\":1"));

		// welcome words are required; gender "the other" is the opposite of one's own sex
		mApp.tap(R.id.idTVSave);
		assertEquals("打招呼语不能超过40个字", ShadowToast.getTextOfLatestToast());
		mApp.tap(R.id.idBtnGender);
		assertEquals("只要异性", text(R.id.idTVGender));
		mApp.type(R.id.idETContent1, "hi there");
		mApp.type(R.id.idETContent2, "same bus?");
		mApp.tap(R.id.idTVSave);
		mApp.waitForScreen(HomeActivity.class, 15000);
		assertEquals("雷达设置成功", ShadowToast.getTextOfLatestToast());
		assertTrue(mMe.http("/getradarparam").contains("\"gender\":0"));

		// the next heartbeat scans Bluetooth; the phones found are reported
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(mAdapter.isDiscovering());
		// Three found devices with differently shaped names; only the logged success of the report
		// is checked.
		found("66:55:44:33:22:11", "ABCD1234-EF56-789");
		found("66:55:44:33:22:12", "ab-cd-0123456789ef");
		found("66:55:44:33:22:13", "headset");
		mCtx.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		mApp.waitFor("the bluetooth report", 15000, () -> AppDriver.log().contains("report bluetooth succeed"));

		// reopened, the screen shows what was saved; Bluetooth turned off by the system shows off
		openRadarSettings();
		assertEquals("hi there", text(R.id.idETContent1));
		assertEquals("same bus?", text(R.id.idETContent2));
		assertTrue(on(R.id.idBtnGender));
		// Here the test, not the app, turns Bluetooth off, so the broadcast alone must flip the
		// toggle off.
		shadowOf(mAdapter).setEnabled(false);
		systemBroadcastsState();
		assertFalse(on(R.id.idBtnBT));

		// the radar switch off turns the radar off at the stand-in
		mApp.tap(R.id.idBtnRadarSwitch);
		assertEquals(View.GONE, mApp.view(R.id.idRLGender).getVisibility());
		mApp.waitFor("the radar off", 15000, () -> mMe.userInfo(mMe).contains("\"radar\":0"));
	}
}
