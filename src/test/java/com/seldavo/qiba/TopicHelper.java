/*
 * Reads and taps rows of the app's pull-to-refresh lists the way a user would. list() unwraps the
 * inner ListView. rows() and row() shift indexes past header views, so index 0 is always the first
 * adapter row. rowText() walks a row's visible TextViews into lines. tap(), tapRow() and
 * loadMore() wait 550 ms before clicking and call app.step() afterwards, so the app handles each
 * click before the next check.
 */
package com.seldavo.qiba;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seldavo.AppDriver;

/** Test helper for the topic and radio jobs: taps on the rows of the app's lists. */
class TopicHelper {

	/** A user's tap on a view (a row's button): after the app's fast-click guard. */
	static void tap(AppDriver app, View v) throws Exception {
		app.idle(550);
		v.performClick();
		app.step();
	}

	static ListView list(AppDriver app, int id) {
		// Returns the inner ListView; header, footer and item positions are all taken from it.
		return ((PullToRefreshListView) app.view(id)).getRefreshableView();
	}

	/** Rows of the list's adapter (headers and footers aside). */
	static int rows(ListView lv) {
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The row as the list shows it. */
	static View row(ListView lv, int index) {
		// Positions count header views, so with one header, adapter row 2 is list position 3.
		int pos = index + lv.getHeaderViewsCount();
		// Child views exist only for laid-out rows, so the child index is taken relative to the
		// first visible position.
		View v = lv.getChildAt(pos - lv.getFirstVisiblePosition());
		// If the row is not laid out, a fresh view is built from the adapter. It carries the same
		// text, but it is not the view on screen, so changes made to it do not show.
		return v != null && pos <= lv.getLastVisiblePosition() ? v : lv.getAdapter().getView(pos, null, lv);
	}

	/** The visible text of a row, a line each. */
	static String rowText(ListView lv, int index) {
		StringBuilder sb = new StringBuilder();
		text(row(lv, index), sb);
		return sb.toString();
	}

	private static void text(View v, StringBuilder sb) {
		// A view that is not VISIBLE is skipped together with all its children, so hidden or gone
		// labels add no lines.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// TextViews with no text are skipped, so the result has no blank lines.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				text(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	static void tapRow(AppDriver app, ListView lv, int index) throws Exception {
		app.idle(550);
		int pos = index + lv.getHeaderViewsCount();
		// The header-shifted position and the adapter's id are passed, so the list's item listener
		// gets the same arguments as from a real tap.
		lv.performItemClick(row(lv, index), pos, lv.getItemIdAtPosition(pos));
		app.step();
	}

	/** Taps the load-more footer of the list (the footer view takes the click). */
	static void loadMore(AppDriver app, ListView lv) throws Exception {
		// Searches from the last position backwards, because the load-more footer sits at the end;
		// the first view holding idTVMore is tapped.
		for (int pos = lv.getCount() - 1; pos >= 0; pos--) {
			View footer = lv.getAdapter().getView(pos, null, lv);
			if (footer.findViewById(R.id.idTVMore) != null) {
				tap(app, footer);
				return;
			}
		}
		// Fails the test when no position builds a view containing idTVMore.
		throw new AssertionError("no load-more footer");
	}
}
