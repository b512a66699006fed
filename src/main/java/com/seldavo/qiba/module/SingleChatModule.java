/*
 * Keeps the one-to-one chat flow in a single shared instance. It registers four message observers
 * on init and removes them on uninit. Received audio messages wait in a queue and are downloaded
 * one at a time; other messages are saved to the local database, may raise a notification, and are
 * posted on EventBus. Outgoing image and audio messages wait in a second queue and are uploaded
 * one at a time. The Handler brings each finished transfer back to its thread, where the message
 * is sent or saved and the next queued item starts. Send results, timeouts and read receipts move
 * stored message states, for example from sending to sent, unsent or read.
 */
package com.seldavo.qiba.module;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.callback.GetBytesCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.seldavo.bean.ChatMsgEntity;
import com.seldavo.bean.ChatMsgMeta;
import com.seldavo.bean.ChatterInfo;
import com.seldavo.config.ServerManager;
import com.seldavo.db.SharedPreferencesManager;
import com.seldavo.db.UserDBMgr;
import com.seldavo.httpmsg.HttpBaseResponse;
import com.seldavo.observer.MessageObserver;
import com.seldavo.observer.Observer;
import com.seldavo.observer.ObserverFilter;
import com.seldavo.oss.OSS;
import com.seldavo.oss.OSSUtil;
import com.seldavo.qiba.UserManager;
import com.seldavo.tcpmsg.MsgId;
import com.seldavo.tcpmsg.MsgTag;
import com.seldavo.tcpmsg.ReceiveChatMsgRsp;
import com.seldavo.tcpmsg.ReceiveReadStateRsp;
import com.seldavo.tcpmsg.SendChatMsgReq;
import com.seldavo.tcpmsg.SendChatMsgRsp;
import com.seldavo.tcpmsg.SendReadStateReq;
import com.seldavo.tcpmsg.SendReadStateRsp;
import com.seldavo.util.Logger;
import com.seldavo.util.PathManager;
import com.seldavo.util.QBNotification;
import com.seldavo.util.UnsignedByte;
import com.seldavo.util.UnsignedInt;
import com.seldavo.util.UnsignedShort;
import com.seldavo.util.Utility;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The two queues, the two current items and the two busy flags make two separate one-at-a-time
 * pipelines. Transfer callbacks touch them only through mHandler, except the upload failure
 * callback, which clears isUploading itself.
 */
public class SingleChatModule extends BaseModule
{
    // 上传多媒体消息
    private static int MSG_UPLOADMEDIA_END = Utility.getMsgId();
    // 下载多媒体消息
    private static int MSG_DOWNLOADMEDIA_END = Utility.getMsgId();

    /**
     * Created lazily by getInstance and never cleared, so init and uninit act on the same object.
     */
    private static SingleChatModule sIns = null;

    private Logger mLogger = Logger.getLogger(SingleChatModule.class);

    /*
     * 待发送的多媒体消息队列
     */
    private List<SendChatMsgReq> mSendMediaMsgList = null;

    /*
     * 待接收的多媒体消息队列
     */
    private List<ReceiveChatMsgRsp> mReceiveMediaMsgList = null;

    /*
     * 当前上传的多媒体消息
     */
    private SendChatMsgReq mCurChatMsgReq = null;

    /*
     * 当前下载的多媒体消息
     */
    private ReceiveChatMsgRsp mCurChatMsgRsp = null;

    // 正在上传多媒体信息
    private boolean isUploading = false;

    // 正在下载多媒体信息
    private boolean isDownloading = false;

    /**
     * Taken once when the instance is built. It supplies the own uid, head image, nickname and
     * account id used when sending and when storing downloaded audio.
     */
    private UserModule mUserModule = UserModule.getInstance();

    private SingleChatModule()
    {
        mLogger.i("construct SingleChatModule...");
    }

    public static SingleChatModule getInstance()
    {
        // Locking on the class keeps two first callers from building two instances. The field
        // initializers run here too, so mHandler is bound to the Looper of the thread that first
        // calls getInstance.
        synchronized (SingleChatModule.class)
        {
            if (sIns == null)
            {
                sIns = new SingleChatModule();
            }

            return sIns;
        }
    }

    /**
     * 
     * @Description 初始化模块，拿到全局上下文等。
     * @param ctx
     * @see com.seldavo.qiba.module.BaseModule
     */

    @Override
    public void init(Context ctx)
    {
        super.init(ctx);

        mLogger.i("SingleChatModule init...");

        // Observers are registered only here, so no server messages reach this module until init
        // has run.
        registerObserver();
    }

    /**
     * 
     * @Description 反初始化模块，释放资源等。
     * @see com.seldavo.qiba.module.BaseModule
     */
    @Override
    public void uninit()
    {
        super.uninit();

        mLogger.i("SingleChatModule uninit...");

        unregisterObserver();
    }

    /**
     * 
     * @Description 注册观察者，为了接收服务器返回的网络数据。
     */
    protected void registerObserver()
    {
        // 注册接收聊天消息的观察者
        MessageObserver.getInstance().registerObserver(mReceiveChatMsgRspObserver,
                new ObserverFilter(MsgId.MESSAGE_RECEIVECHATMSG_RSP_ID));

        // Each observer gets a filter with one message id, so each notifyChanged can cast its
        // argument to the matching response type.
        MessageObserver.getInstance().registerObserver(mSendChatMsgRspObserver,
                new ObserverFilter(MsgId.MESSAGE_SENDCHATMSG_RSP_ID));

        MessageObserver.getInstance().registerObserver(mSendReadStateRspObserver,
                new ObserverFilter(MsgId.MESSAGE_SENDREADSTATE_RSP_ID));

        MessageObserver.getInstance().registerObserver(mReceiveReadStateRspObserver,
                new ObserverFilter(MsgId.MESSAGE_RECEIVEREADSTATE_RSP_ID));
    }

    /**
     * 
     * @Description 注销观察者。
     */
    protected void unregisterObserver()
    {
        // 注销接收聊天消息的观察者
        MessageObserver.getInstance().unregisterObserver(mReceiveChatMsgRspObserver);

        MessageObserver.getInstance().unregisterObserver(mSendChatMsgRspObserver);

        MessageObserver.getInstance().unregisterObserver(mSendReadStateRspObserver);

        MessageObserver.getInstance().unregisterObserver(mReceiveReadStateRspObserver);
    }

    /**
     * 
     * @Description 获取本地数据库中的聊天人列表。
     * @return
     */
    public List<ChatterInfo> getChatterList(long uid)
    {
        return UserDBMgr.getInstance().getChatterList(uid);
    }

    /**
     * 
     * @Description 发送聊天消息读取状态到服务器。
     * @param srcId
     * @param dstId
     * @param count
     */
    public void sendReadState(long srcId, long dstId, int count)
    {
        // The ids are wrapped as unsigned ints and the count as an unsigned short to fit the
        // request fields.
        UnsignedInt src = new UnsignedInt(srcId);
        UnsignedInt dst = new UnsignedInt(dstId);
        UnsignedShort readcount = new UnsignedShort(count);

        SendReadStateReq req = new SendReadStateReq(src, dst, readcount);

        // Passing this as the callback sends timeouts to onMsgTimeOut. That method acts only on
        // chat-message requests, so a read-state timeout just reaches the base class. A reply
        // arrives through mSendReadStateRspObserver.
        sendReq(ServerManager.getInstance().getGateServerName(), req, this);
    }

    /**
     * 
     * @Description 删除与指定聊天对象的所有聊天消息。
     * @param dstid
     */
    public void deleteChatMsg(long dstid)
    {
        // Removes only the messages between the logged-in user and dstid. It needs a self info
        // with a uid.
        UserDBMgr.getInstance().deleteChatMsg(UserManager.getInstance().getSelfInfo().getUid().getValue(), dstid);
    }

    /**
     * 
     * @Description 删除指定聊天对象。
     * @param dstid
     */
    public void deleteChatter(long dstid)
    {
        // Unlike deleteChatMsg, the chatter row is picked by dstid alone, without the logged-in
        // uid.
        UserDBMgr.getInstance().deleteChatter(dstid);
    }

    /**
     * 
     * @Description 保存聊天对象信息。
     * @param info
     */
    public void saveChatterInfo(ChatterInfo info, boolean bAddMsgCount)
    {
        UserDBMgr.getInstance().saveChatterInfo(info, bAddMsgCount);
    }

    /**
     * 
     * @Description 通过Observer接收聊天消息，多媒体消息先下载，其他消息直接保存并通知界面。
     */
    private Observer mReceiveChatMsgRspObserver = new Observer()
    {
        private static final long serialVersionUID = -3517764845208823673L;

        @Override
        public void notifyChanged(Object arg0)
        {
            // The cast has no null check, unlike the read-state observers.
            ReceiveChatMsgRsp rsp = (ReceiveChatMsgRsp)arg0;

            // Type 2 messages are neither saved nor posted yet. That happens in reinstallMediaMsg,
            // after the file is downloaded and its local path is written into the content, or
            // without a path once the download failed.
            if (rsp.getMsgType().getValue() == ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_AUDIO)
            {
                processReceiveMediaMsg(rsp);
            } else
            {
                saveReceiveMsg(rsp);

                // The post comes after saveReceiveMsg has written the message and the chatter row.
                EventBus.getDefault().post(rsp);
            }
        }

    };

    /**
     * 
     * @Description 将接收的多媒体消息加入下载队列并开始下载。
     * @param rsp
     */
    protected void processReceiveMediaMsg(ReceiveChatMsgRsp rsp)
    {
        if (rsp != null)
        {
            // Created on first use. Until then downloadMediaFile is never reached, so it can read
            // the list without a null check.
            if (mReceiveMediaMsgList == null)
                mReceiveMediaMsgList = new ArrayList<ReceiveChatMsgRsp>();

            mReceiveMediaMsgList.add(rsp);
            // Starts a download only when none is running. Otherwise the message waits in the
            // list.
            downloadMediaFile();
        }
    }

    protected void downloadMediaFile()
    {

        if (isDownloading || mReceiveMediaMsgList.isEmpty())
            return;

        // Items are taken first in, first out: the head is read, then removed.
        mCurChatMsgRsp = mReceiveMediaMsgList.get(0);
        mReceiveMediaMsgList.remove(0);

        ChatMsgMeta meta = ChatMsgMeta.fromJson(mCurChatMsgRsp.getMsgContent());
        // If the content does not parse as metadata, the item is already dequeued, no download
        // starts and isDownloading stays false. The next item waits for a later call.
        if (meta != null)
        {
            String ossPrivateUrl = meta.getUrl();

            // Set before the asynchronous call, so a message arriving during the download only
            // queues.
            isDownloading = true;
            OSS.getInstance().downloadFile(ossPrivateUrl, 3, new GetBytesCallback()
            {
                @Override
                public void onProgress(String requestId, int currentSize, int totalSize)
                {

                }

                @Override
                public void onFailure(String requestId, OSSException ex)
                {
                    // The handler resets the flag before its downloadMediaFile call starts the
                    // next item. The handler also carries the result off this callback onto the
                    // handler's thread.
                    Message msg = mHandler.obtainMessage();
                    msg.what = MSG_DOWNLOADMEDIA_END;
                    msg.arg1 = 1;
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onSuccess(String requestId, byte[] data)
                {
                    // The file name comes from the current time. For example, a millisecond clock
                    // of 12345 gives "a12345.amr" inside the account's chat audio folder.
                    String mediaPath = PathManager.getChatAudioDir(mUserModule.getSelfAccountid());
                    mediaPath += "a" + System.currentTimeMillis() + ".amr";

                    Utility.writeDataToFile(mediaPath, data, false);

                    Message msg = mHandler.obtainMessage();
                    msg.what = MSG_DOWNLOADMEDIA_END;
                    msg.arg1 = 0;
                    msg.obj = mediaPath;
                    mHandler.sendMessage(msg);
                }
            });
        }
    }

    // 保存收到的消息到数据库并且显示通知栏
    protected void saveReceiveMsg(ReceiveChatMsgRsp rsp)
    {
        // Text messages keep their raw content as the list tip.
        String chatMsg = rsp.getMsgContent();

        // For image and audio the tip is the file description from the metadata. Content that
        // fails to parse gives the tip "[media]".
        if (rsp.getMsgType().getValue() == ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_IMAGE
                || rsp.getMsgType().getValue() == ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_AUDIO)
        {
            ChatMsgMeta meta = ChatMsgMeta.fromJson(rsp.getMsgContent());
            if (meta != null)
                chatMsg = meta.getFiledesc();
            else
                chatMsg = "[media]";
        }

        // 存到本地库
        UserDBMgr.getInstance().saveReceiveChatInfo(rsp);

        // The chatter row describes the sender. It is saved with bAddMsgCount true and stamped
        // with the logged-in uid.
        ChatterInfo info = new ChatterInfo();
        info.setHeadImageAddr(rsp.getSrcHeadImage());
        info.setMsgTime(rsp.getCurTime());
        info.setMsgTip(chatMsg);
        info.setNickname(rsp.getSrcNickname());
        info.setUid(new UnsignedInt(rsp.mHead.mSrcId.getValue()));
        info.setMsgType(rsp.getMsgType().getValue());
        long loginuid = UserManager.getInstance().getSelfInfo().getUid().getValue();
        info.setLoginuid(new UnsignedInt(loginuid));
        UserDBMgr.getInstance().saveChatterInfo(info, true);

        // The same tip text goes into the notification, with the server time formatted by
        // Utility.convertToTime.
        showNotify(rsp.getSrcNickname(), rsp.mHead.mSrcId.getValue(), chatMsg, Utility.convertToTime(rsp.getCurTime()));
    }

    /**
     * Notifies when the app is in the background, whatever the settings. In the foreground it
     * notifies only if the message list is not shown, the open chat is not with uid, and the
     * message-notify setting is not 0. For example, a message from uid 42 while chatting with 42
     * in the foreground gives no notification.
     */
    protected void showNotify(String nickName, long uid, String content, String time)
    {
        // 显示notification
        if (!Utility.isRunningForeground() || (!SharedPreferencesManager.getInstance().getInMessageFragment()
                && SharedPreferencesManager.getInstance().getChattingWithWhom() != uid
                && SharedPreferencesManager.getInstance().getMsgNotify() != 0))
        {
            QBNotification.getInstance(QBNotification.EnmNotifyType.ENM_CHATMSG_TYPE).showMsgNotification(null, nickName,
                    content, time);
        }
    }

    /**
     * 
     * @Description 发送已读状态的响应观察者
     */
    private Observer mSendReadStateRspObserver = new Observer()
    {

        private static final long serialVersionUID = -541392032343645040L;

        @Override
        public void notifyChanged(Object arg0)
        {
            SendReadStateRsp rsp = (SendReadStateRsp)arg0;

            // Null responses are dropped silently.
            if (rsp != null)
            {
                EventBus.getDefault().post(rsp);
            }
        }

    };

    /**
     * 
     * @Description 接收对方已读状态的观察者
     */
    private Observer mReceiveReadStateRspObserver = new Observer()
    {

        private static final long serialVersionUID = 7206369323966997597L;

        @Override
        public void notifyChanged(Object arg0)
        {
            ReceiveReadStateRsp rsp = (ReceiveReadStateRsp)arg0;

            if (rsp != null)
            {
                // The header ids go in swapped order compared with the send-response observer. The
                // first argument is the receipt's destination, the one who sent the messages.
                // Messages from sent to read are updated with seq -1 and the receipt's read count.
                UserDBMgr.getInstance().updateChatMsgState(rsp.mHead.mDstId.getValue(), rsp.mHead.mSrcId.getValue(), ChatMsgEntity.ChatMsgState.CHATMSG_STATE_SENDED,
                        ChatMsgEntity.ChatMsgState.CHATMSG_STATE_READ, -1L, rsp.getReadCount().getValue());
                EventBus.getDefault().post(rsp);
            }
        }

    };

    /**
     * 
     * @Description 发送聊天信息观察者
     */
    private Observer mSendChatMsgRspObserver = new Observer()
    {
        private static final long serialVersionUID = 6541784762659287212L;

        @Override
        public void notifyChanged(Object arg0)
        {
            // The response is posted whether it reports success or failure, after the stored state
            // has changed.
            SendChatMsgRsp rsp = (SendChatMsgRsp)arg0;

            // The row with this sender, receiver and seq moves from sending to sent on ERROR_OK.
            // Any other result moves it to unsent.
            if (rsp.getResult().getValue() == SendChatMsgRsp.ERROR_OK)
            {
                // 发送聊天信息成功，更新聊天信息状态为发送成功
                UserDBMgr.getInstance().updateChatMsgState(rsp.mHead.mSrcId.getValue(), rsp.mHead.mDstId.getValue(), ChatMsgEntity.ChatMsgState.CHATMSG_STATE_SENDING,
                        ChatMsgEntity.ChatMsgState.CHATMSG_STATE_SENDED, rsp.mHead.mSeq.getValue(), 0);
            } else
            {
                // 发送聊天信息失败，更新聊天信息状态为发送失败
                UserDBMgr.getInstance().updateChatMsgState(rsp.mHead.mSrcId.getValue(), rsp.mHead.mDstId.getValue(), ChatMsgEntity.ChatMsgState.CHATMSG_STATE_SENDING,
                        ChatMsgEntity.ChatMsgState.CHATMSG_STATE_UNSEND, rsp.mHead.mSeq.getValue(), 0);
            }

            EventBus.getDefault().post(rsp);
        }

    };

    /**
     * 
     * @Description 发送聊天信息
     * @param req
     */
    public void sendChatMsg(SendChatMsgReq req)
    {
        // A null request is only logged and nothing is sent.
        if (req == null)
        {
            mLogger.e("send chat msg failed for req is null...");
        } else
        {
            SendChatMsgReq sReq = req;

            // Text and other non-media requests are saved and sent as they are.
            if (req.getMsgType().getValue() != ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_IMAGE
                    && req.getMsgType().getValue() != ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_AUDIO)
            {
                // 将待发送的聊天信息保存到本地数据库中
                UserDBMgr.getInstance().saveSendChatInfo(sReq);
            } else
            {
                // 语音或图片消息已上传到文件服务器，填入文件地址
                ChatMsgMeta meta = ChatMsgMeta.fromJson(mCurChatMsgReq.getMsgContent());

                // The remote address put into the metadata comes from OSS.getChatMediaUrl() after
                // OSSUtil.parserChatMediaFromUrl. This branch reads mCurChatMsgReq rather than
                // req, so it must run while the finished upload is still the current item, as the
                // handler does.
                String url = OSS.getInstance().getChatMediaUrl();
                String parserUrl = OSSUtil.parserChatMediaFromUrl(url);
                meta.setUrl(parserUrl);

                // The send time is replaced with the current timestamp, truncated to int.
                mCurChatMsgReq.setCurTime(Long.valueOf(Utility.getCurrentTS()).intValue());
                mCurChatMsgReq.setMsgContent(meta.toJson());

                // 将待发送的语音或图片消息保存到数据库中
                UserDBMgr.getInstance().saveSendChatInfo(mCurChatMsgReq);

                // The stored copy keeps the local path. The copy sent out carries an empty path
                // and only the remote address.
                meta.setPath("");
                mCurChatMsgReq.setMsgContent(meta.toJson());

                // A new request with the same seq is built, so the send response and a timeout
                // find the row just saved by seq.
                sReq = new SendChatMsgReq(mCurChatMsgReq.mHead.mSrcId, mCurChatMsgReq.mHead.mDstId,
                        mCurChatMsgReq.getSrcHeadImage(), mCurChatMsgReq.getSrcNickname(), mCurChatMsgReq.getMsgType(),
                        mCurChatMsgReq.getMsgContent(), mCurChatMsgReq.getCurTime(), mCurChatMsgReq.mHead.mSeq.getValue());
            }

            // Both branches send through the gate server with this module as the callback.
            sendReq(ServerManager.getInstance().getGateServerName(), sReq, this);
        }
    }

    /**
     * Upload and download callbacks post here, so queue and flag changes and the follow-up sends
     * happen on this handler's thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            // Sends the uploaded item, clears it and the busy flag, then starts the next queued
            // upload.
            if (msg.what == MSG_UPLOADMEDIA_END)
            {
                sendChatMsg(mCurChatMsgReq);
                mCurChatMsgReq = null;
                isUploading = false;

                uploadMediaFile();
            } else if (msg.what == MSG_DOWNLOADMEDIA_END)
            {
                // arg1 is 0 on success and 1 on failure. On failure the message is saved and
                // shown without a local file, and the next download still starts.
                if (msg.arg1 == 0)
                {
                    String mediaPath = (String)msg.obj;
                    reinstallMediaMsg(mCurChatMsgRsp, mediaPath);
                } else
                {
                    saveReceiveMsg(mCurChatMsgRsp);

                    EventBus.getDefault().post(mCurChatMsgRsp);
                }

                // Cleared only after the save and post, because reinstallMediaMsg and
                // saveReceiveMsg read mCurChatMsgRsp.
                mCurChatMsgRsp = null;
                isDownloading = false;

                downloadMediaFile();
            }
        }

    };

    /**
     * 
     * @Description 更新媒体文件消息，尤其是语音下载的本地路径。
     * @param msgRsp
     * @param mediaPath
     */
    private void reinstallMediaMsg(ReceiveChatMsgRsp msgRsp, String mediaPath)
    {

        // A null message or empty path returns without saving or posting the message.
        if (msgRsp == null || TextUtils.isEmpty(mediaPath))
            return;

        if (msgRsp.getMsgType().getValue() == ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_AUDIO)
        {
            // Reads mCurChatMsgRsp, which is the same object the handler passes as msgRsp. If the
            // content does not parse, nothing is saved or posted.
            ChatMsgMeta meta = ChatMsgMeta.fromJson(mCurChatMsgRsp.getMsgContent());
            if (meta != null)
            {
                meta.setPath(mediaPath);

                mCurChatMsgRsp.setMsgContent(meta.toJson());

                // 保存到数据库中
                saveReceiveMsg(mCurChatMsgRsp);

                EventBus.getDefault().post(mCurChatMsgRsp);
            }
        }
    }

    /**
     * 
     * @Description 发送聊天信息 外部调用该接口，发送聊天信息，必须要有时间戳和seq字段。
     * @param info
     * @param seq
     */
    public void sendChatMessage(ChatterInfo info, long seq)
    {
        if (info != null)
        {
            // The sender fields come from the module's self info. That info must be set before
            // sending.
            UnsignedInt srcId = mUserModule.getSelfInfo().getUid();
            UnsignedInt dstId = new UnsignedInt(info.getUid().getValue());
            String srcHead = mUserModule.getSelfInfo().getHeadimage();
            String srcNickname = mUserModule.getSelfInfo().getNickname();
            // The tip becomes the message content; for image and audio it must be metadata JSON
            // with a local path and type. The time keeps only the low 32 bits after intValue.
            SendChatMsgReq req = new SendChatMsgReq(srcId, dstId, srcHead, srcNickname,
                    new UnsignedByte(info.getMsgType()), info.getMsgTip(),
                    Long.valueOf(info.getMsgTime()).intValue(), seq);

            // Only image and audio go through the upload queue; every other type is saved and sent
            // at once.
            if (info.getMsgType() != ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_IMAGE && info.getMsgType() != ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_AUDIO)
            {
                sendChatMsg(req);
            } else
            {
                processSendMediaMsg(req);
            }
        }
    }

    protected void processSendMediaMsg(SendChatMsgReq req)
    {
        if (req != null)
        {
            // Created on first use, so uploadMediaFile reads a list that already exists.
            if (mSendMediaMsgList == null)
                mSendMediaMsgList = new ArrayList<SendChatMsgReq>();

            mSendMediaMsgList.add(req);
            uploadMediaFile();
        }
    }

    /**
     * 
     * @Description 上传媒体文件到文件服务器。
     */
    protected void uploadMediaFile()
    {
        // Returns at once while an upload runs. The finished upload's handler message calls this
        // again to start the next one.
        if (isUploading || mSendMediaMsgList.isEmpty())
            return;

        // Items are taken first in, first out, like the download queue.
        mCurChatMsgReq = mSendMediaMsgList.get(0);
        mSendMediaMsgList.remove(0);

        ChatMsgMeta meta = ChatMsgMeta.fromJson(mCurChatMsgReq.getMsgContent());
        // If the content does not parse, the item is dequeued without an upload and isUploading
        // stays false.
        if (meta != null)
        {
            String path = meta.getPath();
            int msgType = meta.getMsgtype();

            // isUploading is cleared by the failure callback, or by the handler after a success.
            // After a failure, no MSG_UPLOADMEDIA_END is posted, so the next queued upload waits
            // for a later call to uploadMediaFile.
            isUploading = true;
            // The local file path and type come from the request's metadata.
            HttpMsgModule.getInstance().uploadChatMedia(path, msgType, new HttpMsgModule.OnChatUpload()
            {

                @Override
                public void onUploadFailed(String err)
                {
                    // 文件服务器上传失败
                    isUploading = false;

                }

                // Only a handler message is sent here. The send and the flag reset happen on the
                // handler's thread, which still reads mCurChatMsgReq.
                @Override
                public void OnUploadSucceed(HttpBaseResponse hrsp)
                {
                    // 文件服务器上传成功

                    mHandler.sendEmptyMessage(MSG_UPLOADMEDIA_END);
                }

                @Override
                public void OnUploadProgress(int progress)
                {

                }

            });
        }
    }

    /**
     * 
     * @Description 获取指定的srcUid和dstUid的聊天历史记录。
     * @param srcUid
     * @param dstUid
     * @param pos
     * @param count
     * @param way
     * @return
     */
    public List<ChatMsgEntity> getHistoryChatMsgList(long srcUid, long dstUid, long[] pos, int[] count, int way)
    {
        // Forwards every argument to the database manager unchanged.
        List<ChatMsgEntity> chatMsgList = UserDBMgr.getInstance().getHistoryChatMsgList(srcUid, dstUid, pos, count, way);
        return chatMsgList;
    }

    /**
     * 
     * @Description 获取聊天消息超时处理
     */

    @Override
    public void onMsgTimeOut(MsgTag msgtag)
    {
        super.onMsgTimeOut(msgtag);

        if (msgtag != null && msgtag.getMsgid() != null)
        {
            // Only chat-message request timeouts are handled; other ids have already reached the
            // base class.
            if (msgtag.getMsgid().getValue() == MsgId.MESSAGE_SENDCHATMSG_REQ_ID.getValue())
            {
                // The tag is stored in the event before posting, so subscribers can tell which
                // message timed out.
                EBEvent.EVENT_SENDCHATMSG_TIMEOUT.setObj(msgtag);

                EventBus.getDefault().post(EBEvent.EVENT_SENDCHATMSG_TIMEOUT);

                // 网络超时，发送消息失败
                UserDBMgr.getInstance().updateChatMsgState(msgtag.getSrcid().getValue(), msgtag.getDstid().getValue(), ChatMsgEntity.ChatMsgState.CHATMSG_STATE_SENDING,
                        ChatMsgEntity.ChatMsgState.CHATMSG_STATE_UNSEND, msgtag.getSeq().getValue(), 0);
            }

        } else
        {
            mLogger.i("msgtag is null or msgid is null...");
        }
    }
}
