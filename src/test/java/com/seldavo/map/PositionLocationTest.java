package com.seldavo.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import com.seldavo.db.SharedPreferencesManager;
import com.seldavo.qiba.module.EBEvent;
import com.seldavo.qiba.module.EventPkg;
import com.seldavo.qiba.module.LocateModule;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PositionLocationTest {
	private final List<EventPkg> mEvents = new ArrayList<EventPkg>();

	public void onEvent(EventPkg event) {
		mEvents.add(event);
	}

	@After
	public void tearDown() {
		EventBus.getDefault().unregister(this);
		LocateModule.getInstance().stopLocate();
		LocateModule.getInstance().uninit();
	}

	/** With every provider off the locate still ends (the screens close their waiting dialog on it). */
	@Test
	public void locatingWithoutProviderFinishesWithoutPosition() {
		Context ctx = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		SharedPreferencesManager.getInstance().init(ctx);
		EventBus.getDefault().register(this);
		LocateModule.getInstance().init(ctx);

		LocateModule.getInstance().startLocate(null);
		ShadowLooper.idleMainLooper();

		assertTrue(mEvents.contains(EBEvent.EVENT_LOCATION_FINISH));
		assertEquals(0, SharedPreferencesManager.getInstance().getLongitude());
	}
}
