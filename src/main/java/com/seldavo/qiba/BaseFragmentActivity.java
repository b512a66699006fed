/*
 * Carries the same id-keyed timer jobs and loading dialog for FragmentActivity subclasses. Here
 * each TimerTask run does not call onTimer directly; it posts a message with the task id to
 * mHandler, so onTimer runs on the thread that created the activity. After LOADING_CD_TIME ticks
 * of the loading task, onTimer stops that task and posts MSG_LOADING_TIMEOUT. The handler answers
 * that message by resetting the countdown and dismissing the dialog.
 */
package com.seldavo.qiba;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.seldavo.util.TipDialog;
import com.seldavo.util.TipDialog.EnmDialogType;
import com.seldavo.util.Utility;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class BaseFragmentActivity extends FragmentActivity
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
	
	/**
	 * With five ticks, the loading timeout comes after the fifth LOADING_TASKID message reaches
	 * onTimer.
	 */
	private final static int LOADING_CD_TIME = 5;
	private int mLoadingCDTime = LOADING_CD_TIME;
	protected final int MSG_LOADING_TIMEOUT = Utility.getMsgId();
	private final int LOADING_TASKID = Utility.getTimerId();
	
	private TipDialog mLoadingDialog = null;

	/**
	 * Every message, including timer ticks and the timeout, is passed to onTimer after the timeout
	 * check. A subclass's onTimer therefore sees all of them.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == MSG_LOADING_TIMEOUT)
			{
				hideTimeOutLoadingDlg();
			}
			onTimer(msg);
			super.handleMessage(msg);
		}	
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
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
	 * A null task or an id already registered is ignored. The caller's TimerTask is replaced by
	 * one that only posts msg.what = task id, which keeps onTimer off the Timer thread.
	 * Timer.schedule throws IllegalArgumentException for a negative delay or a non-positive
	 * period.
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
				
				final int msgWhat = theTask.mTaskId;
				theTask.mTimerTask = new TimerTask()
				{
					@Override
					public void run()
					{
						Message msg = mHandler.obtainMessage();
						msg.what = msgWhat;
						mHandler.sendMessage(msg);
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
	 * Only the first entry with this id is removed. A cancelled Timer cannot schedule again, so
	 * once the list is empty it is cancelled and nulled for startTimer to rebuild.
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
	 * Subclasses overriding this should call super to keep the countdown. Example: from 5, the
	 * fifth tick reaches 0, resets the count to 5 and stops the task.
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
	
	protected void hideTimeOutLoadingDlg()
	{
		mLoadingCDTime = LOADING_CD_TIME;
		stopTimer(LOADING_TASKID);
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
