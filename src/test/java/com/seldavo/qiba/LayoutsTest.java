/*
 * Inflates every file under src/main/res/layout through an inflater that carries AppTheme, and
 * fails with the layout's name when inflation throws. The folder path is relative, so the test
 * must run from the module directory.
 */
package com.seldavo.qiba;

import static org.junit.Assert.assertNotNull;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	// Every layout of the app inflates with its theme: its views and custom view classes exist.
	@Test
	public void everyLayoutInflates() throws Exception {
		LayoutInflater inflater = LayoutInflater.from(
				new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		for (String file : new File("src/main/res/layout").list()) {
			String name = file.replace(".xml", "");
			try {
				// The file name without .xml selects the R.layout field. The parent supplies
				// layout params for the root, and false leaves the root unattached.
				assertNotNull(inflater.inflate(R.layout.class.getField(name).getInt(null), parent, false));
			} catch (RuntimeException e) {
				throw new AssertionError("layout " + name, e);
			}
		}
	}
}
