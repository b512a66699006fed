/*
 * Posts and cancels the app's status-bar notifications for chat messages and interactions, using a
 * custom layout. One shared instance holds the NotificationManager and the current notify type.
 * getInstance(type) replaces that type on every call, and the type then decides the layout and the
 * notification id used by the show and cancel methods. Both show methods open HomeActivity with a
 * "notify_type" extra, auto-cancel on tap and apply the user's sound and vibration choice through
 * setNotifyStyle.
 */
package com.seldavo.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.seldavo.bean.ChatterInfo;
import com.seldavo.bean.InteractionInfo;
import com.seldavo.db.SharedPreferencesManager;
import com.seldavo.qiba.HomeActivity;
import com.seldavo.qiba.QiBaApplication;
import com.seldavo.qiba.R;

public class QBNotification {
	
	/**
	 * Used as the notification id and also as the PendingIntent request code for chat messages.
	 * Posting again under the same id replaces the shown notification instead of adding another.
	 */
	private static final int CHATMSG_NOTIFY = 1000;
	private static final int INTERACTION_NOTIFY = 1001;
	
	private NotificationManager mNotificationManager;
	private static QBNotification sIns = null;
	private Context mCtx;
	private EnmNotifyType mType;
	
	private QBNotification() {
		mNotificationManager = null;
		mCtx = null;
		mType = null;
		mCtx = QiBaApplication.getApplication().getApplicationContext();
		mNotificationManager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	/**
	 * The type is stored on the shared instance, so a caller must get the instance with its own
	 * type right before showing or cancelling; otherwise the id for the last caller's type is
	 * used.
	 */
	public static QBNotification getInstance(EnmNotifyType type) {
		if (sIns == null) {
			sIns = new QBNotification();
		}
		sIns.setNotifyType(type);
		return sIns;
	}
	
	public void setNotifyType(EnmNotifyType type) {
		this.mType = type;
	}
	
	public void showMsgNotification(final ChatterInfo chatterInfo, String title, String content, String time) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mCtx);
		//notification view
		RemoteViews remoteViews = new RemoteViews(mCtx.getPackageName(), getViewLayout());
		remoteViews.setTextViewText(R.id.idTVNotifyTitleName, title);
		remoteViews.setTextViewText(R.id.idTVNotifyContent, content);
		remoteViews.setTextViewText(R.id.idTVNotifyTime, time);
		//add intent
		Intent intent = new Intent(mCtx, HomeActivity.class);
		intent.putExtra("notify_type", "notify_msg_fragment");
		// FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing HomeActivity in the task
		// before the intent is delivered.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_CANCEL_CURRENT drops any earlier pending intent with this request code, so only the
		// newest extras are delivered.
		PendingIntent pi = PendingIntent.getActivity(mCtx, CHATMSG_NOTIFY, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		builder.setContentIntent(pi);
		builder.setContent(remoteViews);
		Notification notify = builder.build();
		notify.tickerText = title + ":" + content;
		notify.flags |= Notification.FLAG_AUTO_CANCEL;
		notify.icon = R.drawable.notification_icon_small;
		notify.when = System.currentTimeMillis();
		
		setNotifyStyle(notify);
		// The id comes from the stored type, not from this method, so a chat message posted while
		// the type is set to interaction uses id 1001.
		mNotificationManager.notify(getNotifyId(), notify);
	}
	
	@SuppressLint("NewApi") public void showInteractionNotification(InteractionInfo info, String title, String content, String time) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mCtx);
		//notification view
		RemoteViews remoteViews = new RemoteViews(mCtx.getPackageName(), getViewLayout());
		//content, comment type 0 is a like
		String strContent = "";
		// The text depends only on the comment type: value 0 shows a fixed message and ignores
		// content, and any other value puts a fixed prefix before content.
		if (info.getCommenttype().getValue() == 0) {
			strContent = "\u7ed9\u4e86\u4f60\u4e00\u4e2a\u5927\u5927\u7684\u8d5e\uff01";
		} else {
			strContent = "\u53d1\u8868\u8bc4\u8bba\uff1a" + content;
		}
		remoteViews.setTextViewText(R.id.idTVNotifyTitleName, title);
		remoteViews.setTextViewText(R.id.idTVNotifyContent, strContent);
		remoteViews.setTextViewText(R.id.idTVNotifyTime, time);
		//add intent
		Intent intent = new Intent(mCtx, HomeActivity.class);
		intent.putExtra("notify_type", "notify_self_fragment");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses an existing pending intent and overwrites
		// its extras.
		PendingIntent pi = PendingIntent.getActivity(mCtx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pi);
		builder.setContent(remoteViews);
		Notification notify = builder.build();
		notify.tickerText = title + strContent;
		notify.flags |= Notification.FLAG_AUTO_CANCEL;
		notify.priority = Notification.PRIORITY_DEFAULT;
		notify.icon = R.drawable.notification_icon_small;
		notify.when = System.currentTimeMillis();
		setNotifyStyle(notify);
		mNotificationManager.notify(getNotifyId(), notify);
	}
	
	/**
	 * Cancels whichever id matches the current type, so with the interaction type set it removes
	 * the interaction notification.
	 */
	public void cancleMsgNotification() {
		int notifyId = getNotifyId();
		mNotificationManager.cancel(notifyId);
	}
	
	public void cancleAllNotification() {
		mNotificationManager.cancelAll();
	}
	
	protected void setNotifyStyle(Notification notify) {
		if (notify == null) {
			return;
		}
		SharedPreferencesManager manager = SharedPreferencesManager.getInstance();
		// Styles not listed here, including NO_VIBRATE_SOUND, leave both sound and vibration
		// unset.
		int style = manager.getNotifyStyle();
		switch (style) {
			case NotifyStyle.ONLY_VIBRATE:
				// In an Android vibrate pattern the entries alternate off and on durations in
				// milliseconds, so this waits 0 ms and vibrates once for 300 ms.
				long[] aryVibrater = new long[]{0, 300, 0, 0};
				notify.vibrate = aryVibrater;
				break;
			case NotifyStyle.ONLY_SOUND:
				notify.sound = PathManager.getNotifySound();
				break;
			case NotifyStyle.VIBRATE_SOUND:
				notify.sound = PathManager.getNotifySound();
				long[] vibrater = new long[]{0, 300, 0, 0};
				notify.vibrate = vibrater;
				break;
		}
	}
	
	protected PendingIntent getDefalutIntent(int flags) {
		PendingIntent pendingIntent= PendingIntent.getActivity(mCtx, 1, new Intent(), flags);
		return pendingIntent;
	}
	
	protected int getViewLayout() {
		int id = 0;
		// Both types share one layout; with no type set the id is 0.
		if (mType == EnmNotifyType.ENM_CHATMSG_TYPE || mType == EnmNotifyType.ENM_INTERACTION_TYPE) {
			id = R.layout.notification_chatmsg;
		}
		return id;
	}
	
	protected int getNotifyId() {
		int id = 0;
		if (mType == EnmNotifyType.ENM_CHATMSG_TYPE) {
			id = CHATMSG_NOTIFY;
		} else if (mType == EnmNotifyType.ENM_INTERACTION_TYPE) {
			id = INTERACTION_NOTIFY;
		}
		return id;
	}
	
	public enum EnmNotifyType {
		ENM_CHATMSG_TYPE,
		ENM_INTERACTION_TYPE
	};
	
	/**
	 * These values are compared against the style read from
	 * SharedPreferencesManager.getNotifyStyle.
	 */
	public class NotifyStyle {
		public static final int ONLY_VIBRATE = 100;
		public static final int ONLY_SOUND = 101;
		public static final int VIBRATE_SOUND = 102;
		public static final int NO_VIBRATE_SOUND = 103;
	}
}
