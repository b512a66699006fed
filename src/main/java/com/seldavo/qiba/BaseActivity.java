/*
 * Gives activities a set of repeating timer jobs keyed by id on one shared java.util.Timer, plus a
 * reusable loading dialog. startTimer registers a TheTimerTask and schedules a new TimerTask. Each
 * run of that TimerTask calls onTimer with msg.what set to the task's id. stopTimer cancels the
 * task and tears down the Timer once no tasks remain. onTimer counts ticks of the loading task
 * and, after LOADING_CD_TIME ticks, stops it and sends MSG_LOADING_TIMEOUT. The dialog helpers
 * build the TipDialog on demand and drop it on dismiss, so the next show creates a fresh one.
 */
package com.seldavo.qiba;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.seldavo.util.Logger;
import com.seldavo.util.TipDialog;
import com.seldavo.util.TipDialog.EnmDialogType;
import com.seldavo.util.Utility;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends Activity
{
	private Timer mTimer = null;	
	private ArrayList<TheTimerTask> mTimerTaskList = null;
	
	public class TheTimerTask
	{
		public int mTaskId = 0;
		public TimerTask mTimerTask = null;
		public long mDelay = 0;
		public long mPeriod = 0;
		public TheTimerTask(final int taskId, final TimerTask task, final long delay, final long period)
		{
			mTaskId = taskId;
			mTimerTask = task;
			mDelay = delay;
			mPeriod = period;
		}
	}
	
	private final static int LOADING_CD_TIME = 20;
	private int mLoadingCDTime = LOADING_CD_TIME;
	protected final int MSG_LOADING_TIMEOUT = Utility.getMsgId();
	private final int LOADING_TASKID = Utility.getTimerId();
	
	private TipDialog mLoadingDialog = null;
	private Logger mLogger = Logger.getLogger(BaseActivity.class);

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			int what = msg.what;
			
			super.handleMessage(msg);
		}	
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	
	protected void setStatusBar()
	{
	
	}
	
	/**
	 * Because this neither calls super nor does anything else, the back key has no effect unless a
	 * subclass overrides it.
	 */
	@Override
	public void onBackPressed()
	{
		
	}
	
	/**
	 * A null task is ignored, and so is an id that is already registered. Any TimerTask passed in
	 * is replaced by one that calls onTimer on the Timer's own background thread. Timer.schedule
	 * throws IllegalArgumentException for a negative delay or a non-positive period.
	 */
	protected void startTimer(final TheTimerTask theTask)
	{
		if (theTask != null)
		{
			if (mTimer == null)
			{
				mTimer = new Timer();
			}
			
			if (mTimerTaskList == null)
			{
				mTimerTaskList = new ArrayList<TheTimerTask>();
			}
			
			if ( ! isExistTask(theTask))
			{
				mTimerTaskList.add(theTask);
				final int taskid = theTask.mTaskId;
				
				theTask.mTimerTask = new TimerTask() 
				{
					@Override
					public void run()
					{
						Message msg = mHandler.obtainMessage();
						msg.what = taskid;
						onTimer(msg);
					}
				};
				
				mTimer.schedule(theTask.mTimerTask, theTask.mDelay, theTask.mPeriod);
			}
		}
	}
	
	protected boolean isExistTask(final TheTimerTask task)
	{
		boolean ret = false;
		if (mTimerTaskList != null)
		{
			for (int i = 0; i < mTimerTaskList.size(); ++i)
			{
				TheTimerTask temp = mTimerTaskList.get(i);
				if (temp.mTaskId == task.mTaskId)
				{
					return true;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Removes only the first entry with this id, and an unknown id changes nothing. A cancelled
	 * Timer cannot schedule again, so when the list empties it is cancelled and nulled, and
	 * startTimer builds a new one.
	 */
	protected void stopTimer(final int taskid)
	{
		if (mTimerTaskList != null)
		{
			TheTimerTask theTask = null;
			for (int i = 0; i < mTimerTaskList.size(); ++i)
			{
				TheTimerTask temp = mTimerTaskList.get(i);
				if (temp.mTaskId == taskid)
				{
					theTask = temp;
					mTimerTaskList.remove(i);
					break;
				}
			}
			if (theTask != null)
			{
				theTask.mTimerTask.cancel();
				theTask.mTimerTask = null;
				
				if (mTimerTaskList.isEmpty())
				{
					mTimer.cancel();
					mTimer = null;
				}
			}
		}
	}
	
	/**
	 * Subclasses overriding this should call super to keep the loading countdown. Example:
	 * starting from 20, the 20th LOADING_TASKID tick reaches 0, resets the count to 20, stops the
	 * task and posts MSG_LOADING_TIMEOUT.
	 */
	protected void onTimer(final Message msg)
	{
		if (msg.what == LOADING_TASKID)
		{
			--mLoadingCDTime;
			if (mLoadingCDTime <= 0)
			{
				mLoadingCDTime = LOADING_CD_TIME;
				stopTimer(LOADING_TASKID);
				mHandler.sendEmptyMessage(MSG_LOADING_TIMEOUT);
			}
		}
	}
	
	protected void showLoadingDlg(final String strLoading)
	{
		if (mLoadingDialog == null)
		{
			mLoadingDialog = new TipDialog(this, EnmDialogType.LOADING_DIALOG);
		}
		
		if ( ! mLoadingDialog.isShowing())
		{
			mLoadingDialog.setCanceledOnTouchOutside(false);
			mLoadingDialog.showLoadingDlg(strLoading);
		}
	}
	
	protected void showTimeOutLoadDialog(final String strLoading)
	{
		showLoadingDlg(strLoading);
	}
	
	protected void hideLoadingDlg()
	{
		if (mLoadingDialog != null)
		{
			mLoadingDialog.dismiss();	
			mLoadingDialog = null;
		}
	}
	
	/**
	 * Resets the countdown and stops the loading task before dismissing, so a timeout cannot fire
	 * later for a dialog that is already gone.
	 */
	protected void hideTimeOutLoadingDlg()
	{
		mLoadingCDTime = LOADING_CD_TIME;
		stopTimer(LOADING_TASKID);
		
		mLogger.i("stop loading timer : " + LOADING_TASKID);
		
		if (mLoadingDialog != null)
		{
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}
	
	protected boolean isLoading()
	{
		return (mLoadingDialog != null) ? mLoadingDialog.isShowing() : false;
	}
	
	public void finishSelf()
	{
		finish();
	}
}
