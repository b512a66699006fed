package com.seldavo.qiba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.seldavo.db.SharedPreferencesManager;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CropperActivityTest {

	// A topic photo of any shape is cut to 4:3 and its path left for the publish screen.
	@Test
	public void topicCropIsFourToThree() throws Exception {
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		ImageIO.write(new BufferedImage(630, 400, BufferedImage.TYPE_INT_RGB), "png", photo);
		SharedPreferencesManager.getInstance().setUserInfoConfig("qb10001");
		Intent intent = new Intent().setData(Uri.fromFile(photo))
				.putExtra(CropperActivity.CROPPER_TYPE, CropperActivity.CROPPER_TOPIC_TYPE);
		CropperActivity activity = Robolectric.buildActivity(CropperActivity.class, intent).setup().get();
		activity.findViewById(R.id.idBtnUse).performClick();

		String path = SharedPreferencesManager.getInstance().getTempTopicLocal();
		assertFalse(path.isEmpty());
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		assertEquals(opts.outWidth * 3, opts.outHeight * 4);
	}
}
