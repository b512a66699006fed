/*
 * One regular expression finds bracketed phrases. Each one is looked up in EmotionManager's
 * phrase-to-name map, and an ImageSpan of the named drawable, 20 dp square, is laid over the
 * phrase's characters, so the text itself is unchanged. getExpressionString and getExpressionCount
 * walk the same matches. One shared instance is made on first use.
 */
package com.seldavo.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.seldavo.config.EmotionManager;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns emotion phrases such as "[xxxx]" in a text into their pictures, by the phrase-to-name map
 * of EmotionManager; the name is a drawable of the app.
 */
public class EmotionUtil {
	/** 表情图片边长(dp) */
	private static final int FACE_SIZE = 20;
	/**
	 * A bracket, one or more characters that aren't brackets, then a bracket: in "a[smile]b[[x]"
	 * the matches are "[smile]" and "[x]".
	 */
	private static final Pattern PHRASE = Pattern.compile("\\[[^\\[\\]]+\\]");
	private static EmotionUtil sIns = null;

	private EmotionUtil() {
	}

	public static EmotionUtil getInstance() {
		if (sIns == null) {
			sIns = new EmotionUtil();
		}
		return sIns;
	}

	/**
	 * The phrase with its picture over it, to be appended to an input box.
	 */
	public SpannableString addFace(Context ctx, int drawableId, String phrase) {
		// The phrase text stays under the picture, so the box's text still holds the phrase
		// itself.
		SpannableString ss = new SpannableString(phrase);
		setFace(ctx, ss, drawableId, 0, phrase.length());
		return ss;
	}

	/**
	 * The text with every known phrase shown as its picture; a null text gives an empty string.
	 */
	public SpannableString getExpressionString(Context ctx, String str) {
		SpannableString ss = new SpannableString(str == null ? "" : str);
		HashMap<String, String> map = EmotionManager.getInstance().getEmotionMap();
		// Matching runs on the spannable itself, so m.start and m.end are its own indices for
		// setSpan.
		Matcher m = PHRASE.matcher(ss);
		while (m.find()) {
			String name = map.get(m.group());
			if (name != null) {
				// getIdentifier gives 0 when no drawable has that name; setFace then leaves the
				// phrase as plain text.
				int id = ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
				setFace(ctx, ss, id, m.start(), m.end());
			}
		}
		return ss;
	}

	/**
	 * How many known phrases the text holds.
	 */
	public int getExpressionCount(String str) {
		int count = 0;
		if (str != null) {
			HashMap<String, String> map = EmotionManager.getInstance().getEmotionMap();
			Matcher m = PHRASE.matcher(str);
			while (m.find()) {
				// Only phrases in the map count: "[x][y]" with only "[x]" known gives 1, even if
				// that name has no drawable.
				if (map.containsKey(m.group())) {
					++count;
				}
			}
		}
		return count;
	}

	protected void setFace(Context ctx, SpannableString ss, int drawableId, int start, int end) {
		if (drawableId == 0) {
			return;
		}
		Drawable d = ctx.getResources().getDrawable(drawableId);
		int size = Utility.dp2Pix(FACE_SIZE);
		d.setBounds(0, 0, size, size);
		// EXCLUSIVE_EXCLUSIVE keeps text typed just before or after the phrase out of the
		// picture's span.
		ss.setSpan(new ImageSpan(d), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
