/*
 * Each public picker or tip method inflates a layout into a CommonDialog sized by createDialog,
 * fills it, wires it through setButtons and shows it; the listener is called only after the dialog
 * has been dismissed. The wheels get their items from TextWheelAdapter. A dependent wheel (days
 * after year and month, cities after province) is rebuilt by a change listener, which also runs
 * once before showing so the wheel starts filled. mutiOperateDialog wires its own rows instead of
 * setButtons. progressDialog is different: it builds an AlertDialog and returns it unshown.
 */
package com.seldavo.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldavo.config.LocationListManager;
import com.seldavo.pickview.wheel.OnWheelChangedListener;
import com.seldavo.pickview.wheel.WheelAdapter;
import com.seldavo.pickview.wheel.WheelView;
import com.seldavo.qiba.R;

import java.util.Calendar;

/**
 * The app's common dialogs: a tip with OK/Cancel, a list of up to four operations, pickers for a
 * birthday, a place (province and city) and a job, the update tip and a download progress dialog.
 * OK reports the choice, Cancel and the back key report cancel; each choice closes the dialog.
 */
public class DialogUtil {
	/** 生日可选的最早年份 */
	private static final int BIRTHDAY_START_YEAR = 1900;
	/** 生日选择框初始显示的年份 */
	private static final int BIRTHDAY_DEFAULT_YEAR = 1990;

	public interface DialogListenner {
		public void confirm();

		public void cancel();
	}

	/**
	 * The year is the full year, for example 1990.
	 */
	public interface BirthdayDialogListenner {
		/** month and day start at 1 */
		public void confirm(int year, int month, int day);

		public void cancel();
	}

	public interface PlaceDialogListenner {
		public void confirm(String place);

		public void cancel();
	}

	public interface JobDialogListenner {
		public void confirm(String job);

		public void cancel();
	}

	/**
	 * operateN answers the Nth label given to mutiOperateDialog; there is no cancel callback, so
	 * closing the dialog without a tap reports nothing.
	 */
	public interface MutiOperateDialogListenner {
		public void operate1();

		public void operate2();

		public void operate3();

		public void operate4();
	}

	/**
	 * Items of a wheel, given as texts.
	 */
	private static class TextWheelAdapter implements WheelAdapter {
		private String[] mItems;

		TextWheelAdapter(String[] items) {
			// null becomes an empty array, so the count is 0 and getItem returns null instead of
			// throwing.
			mItems = items == null ? new String[0] : items;
		}

		@Override
		public int getItemsCount() {
			return mItems.length;
		}

		@Override
		public String getItem(int index) {
			// Out-of-range indices give null; placeDialog relies on this when a list is empty.
			return (index >= 0 && index < mItems.length) ? mItems[index] : null;
		}

		@Override
		public int getMaximumLength() {
			// Longest text in characters; for example, {"1", "12"} gives 2.
			int max = 0;
			for (String item : mItems) {
				max = Math.max(max, item.length());
			}
			return max;
		}
	}

	/**
	 * Texts of the numbers from..to, e.g. 1..12.
	 */
	private static String[] numbers(int from, int to) {
		// For example, from 1 to 12 gives 12 texts "1".."12"; to equal to from - 1 gives an empty
		// array.
		String[] items = new String[to - from + 1];
		for (int i = 0; i < items.length; i++) {
			items[i] = String.valueOf(from + i);
		}
		return items;
	}

	private static CommonDialog createDialog(Context ctx, int layout) {
		// Screen width less 40 dp, converted to pixels; for example, a 360 dp screen gives a 320
		// dp wide dialog.
		int width = Utility.dp2Pix(Utility.getScreenWithInDp() - 40);
		return new CommonDialog(ctx, layout, width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Sets the title unless it is empty, then the layout's own title stays.
	 */
	private static void setTitle(CommonDialog dlg, int id, String title) {
		if (title != null && !title.isEmpty()) {
			((TextView) dlg.findViewById(id)).setText(title);
		}
	}

	/**
	 * OK runs onConfirm; Cancel and the back key run the listener's cancel.
	 */
	private static void setButtons(final CommonDialog dlg, final View.OnClickListener onConfirm,
			final DialogInterface.OnCancelListener onCancel) {
		// Touches outside are ignored, so the dialog ends only through OK, Cancel or the back key.
		dlg.setCanceledOnTouchOutside(false);
		dlg.setOnCancelListener(onCancel);
		dlg.findViewById(R.id.idOK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismiss, not cancel, so the cancel listener doesn't fire as well; the choice is
				// reported after closing.
				dlg.dismiss();
				onConfirm.onClick(v);
			}
		});
		dlg.findViewById(R.id.idCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dialog.cancel calls the OnCancelListener set above, the same path the back key
				// takes, and then dismisses.
				dlg.cancel();
			}
		});
	}

	public static void customDialog(Context ctx, String content, final DialogListenner listener) {
		// A null title keeps the title text from the dialog_tip layout.
		tipDialog(ctx, R.layout.dialog_tip, null, content, listener);
	}

	public static void updateTipDialog(Context ctx, String title, String content, final DialogListenner listener) {
		tipDialog(ctx, R.layout.dialog_updatetip, title, content, listener);
	}

	private static void tipDialog(Context ctx, int layout, String title, String content,
			final DialogListenner listener) {
		CommonDialog dlg = createDialog(ctx, layout);
		setTitle(dlg, R.id.idTVTipTitle, title);
		((TextView) dlg.findViewById(R.id.idTVTipContent)).setText(content);
		setButtons(dlg, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.confirm();
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.cancel();
			}
		});
		dlg.show();
	}

	/**
	 * Shows only the operations that have a label; an empty title is not shown.
	 */
	public static void mutiOperateDialog(Context ctx, String title, String op1, String op2, String op3, String op4,
			final MutiOperateDialogListenner listener) {
		final CommonDialog dlg = createDialog(ctx, R.layout.dialog_mutioperate);
		if (title != null && !title.isEmpty()) {
			TextView tvTitle = (TextView) dlg.findViewById(R.id.idOperateTitle);
			tvTitle.setText(title);
			tvTitle.setVisibility(View.VISIBLE);
		}
		// Labels and rows match by index; a null label hides its row, so passing op3 and op4 as
		// null shows two rows.
		String[] ops = { op1, op2, op3, op4 };
		int[] ids = { R.id.idOperate1, R.id.idOperate2, R.id.idOperate3, R.id.idOperate4 };
		for (int i = 0; i < ids.length; i++) {
			TextView tv = (TextView) dlg.findViewById(ids[i]);
			if (ops[i] == null) {
				tv.setVisibility(View.GONE);
				continue;
			}
			tv.setText(ops[i]);
			// Copied into a final local so that each click handler keeps its own row index.
			final int which = i;
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
					// The dialog is dismissed first, then the callback for the tapped row runs;
					// row index 3 falls to the else branch.
					if (which == 0) {
						listener.operate1();
					} else if (which == 1) {
						listener.operate2();
					} else if (which == 2) {
						listener.operate3();
					} else {
						listener.operate4();
					}
				}
			});
		}
		dlg.show();
	}

	/**
	 * Year, month and day wheels; the days follow the chosen year and month.
	 */
	public static void birthdayDialog(Context ctx, String title, final BirthdayDialogListenner listener) {
		CommonDialog dlg = createDialog(ctx, R.layout.dialog_birthday);
		setTitle(dlg, R.id.idBirthdayTitle, title);
		final WheelView wvYear = (WheelView) dlg.findViewById(R.id.idWVYear);
		final WheelView wvMonth = (WheelView) dlg.findViewById(R.id.idWVMonth);
		final WheelView wvDay = (WheelView) dlg.findViewById(R.id.idWVDay);
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		// Year item i is year 1900 + i, running up to the current year inclusive.
		wvYear.setAdapter(new TextWheelAdapter(numbers(BIRTHDAY_START_YEAR, thisYear)));
		// Index 90 selects 1990 as the starting year.
		wvYear.setCurrentItem(BIRTHDAY_DEFAULT_YEAR - BIRTHDAY_START_YEAR);
		wvMonth.setAdapter(new TextWheelAdapter(numbers(1, 12)));
		OnWheelChangedListener daysFollow = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				Calendar cal = Calendar.getInstance();
				// clear() drops the current time, so only the year, the month and day 1 are set;
				// Calendar months start at 0, like the month wheel's index.
				cal.clear();
				cal.set(BIRTHDAY_START_YEAR + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), 1);
				// The day count comes from the calendar: a leap-year February gives 29 days, other
				// Februaries 28, and April 30.
				wvDay.setAdapter(new TextWheelAdapter(numbers(1, cal.getActualMaximum(Calendar.DAY_OF_MONTH))));
			}
		};
		wvYear.addChangingListener(daysFollow);
		wvMonth.addChangingListener(daysFollow);
		// Runs once so the day wheel is filled before the dialog shows; the arguments are ignored.
		daysFollow.onChanged(wvMonth, 0, 0);
		setButtons(dlg, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wheel indices start at 0, so +1 turns index 0 into January or the 1st.
				listener.confirm(BIRTHDAY_START_YEAR + wvYear.getCurrentItem(), wvMonth.getCurrentItem() + 1,
						wvDay.getCurrentItem() + 1);
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.cancel();
			}
		});
		dlg.show();
	}

	/**
	 * Province and city wheels over the location list; the cities follow the province. The place
	 * is "province city", or the province alone where it has no cities.
	 */
	public static void placeDialog(Context ctx, String title, final PlaceDialogListenner listener) {
		CommonDialog dlg = createDialog(ctx, R.layout.dialog_place);
		setTitle(dlg, R.id.idPlaceTitle, title);
		final WheelView wvProvince = (WheelView) dlg.findViewById(R.id.idProvince);
		final WheelView wvCity = (WheelView) dlg.findViewById(R.id.idCity);
		final LocationListManager locations = LocationListManager.getInstance();
		wvProvince.setAdapter(new TextWheelAdapter(locations.getChinaStatesInArray()));
		OnWheelChangedListener citiesFollow = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// null when the province list is empty; the city wheel then gets an empty adapter.
				String state = wvProvince.getAdapter().getItem(wvProvince.getCurrentItem());
				wvCity.setAdapter(new TextWheelAdapter(state == null ? null : locations.getCitisByState(state)));
				// Starts back at the first city so the index stays in range for the new list.
				wvCity.setCurrentItem(0);
			}
		};
		wvProvince.addChangingListener(citiesFollow);
		// Runs once to fill the cities of the first province before showing.
		citiesFollow.onChanged(wvProvince, 0, 0);
		setButtons(dlg, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String state = wvProvince.getAdapter().getItem(wvProvince.getCurrentItem());
				String city = wvCity.getAdapter().getItem(wvCity.getCurrentItem());
				// With no province there is nothing to choose, so OK is reported as cancel; a
				// province without cities is returned alone.
				if (state == null) {
					listener.cancel();
				} else {
					listener.confirm(city == null ? state : state + " " + city);
				}
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.cancel();
			}
		});
		dlg.show();
	}

	public static void jobDialog(Context ctx, String title, final JobDialogListenner listener) {
		CommonDialog dlg = createDialog(ctx, R.layout.dialog_job);
		setTitle(dlg, R.id.idJobTitle, title);
		final WheelView wvJob = (WheelView) dlg.findViewById(R.id.idWVJob);
		// Job texts come from the jobs string-array resource; with an empty array, confirm
		// receives null.
		wvJob.setAdapter(new TextWheelAdapter(ctx.getResources().getStringArray(R.array.jobs)));
		setButtons(dlg, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.confirm(wvJob.getAdapter().getItem(wvJob.getCurrentItem()));
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.cancel();
			}
		});
		dlg.show();
	}

	/**
	 * A download progress dialog, not shown yet, whose views (idTVTipTitle, idProcessBar) can be
	 * looked up at once.
	 */
	public static AlertDialog progressDialog(Context ctx) {
		View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_progress, null);
		AlertDialog dlg = new AlertDialog.Builder(ctx).setView(view).create();
		// Builder.create only makes the object; Dialog.create installs the views now, so the
		// caller can look them up before show().
		dlg.create();
		return dlg;
	}
}
