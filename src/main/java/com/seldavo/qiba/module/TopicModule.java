/*
 * Singleton that turns topic requests from the app into HttpMsgModule calls and reports each
 * outcome on the default EventBus. Each outcome is posted either as the reply object itself or as
 * a shared EBEvent constant filled with type, error text or subscriber. Paged loads keep their
 * next offset here: the topic-type lists share mMapPos keyed by type, while joined, comment and
 * created lists each have one int. An offset is reset when bFromBegin is true, is sent with the
 * request, and is advanced by the reply count only on success. init must run before any topic-type
 * load, since it creates mMapPos and registers the interaction-notify observer that uninit
 * removes.
 */
package com.seldavo.qiba.module;

import android.content.Context;

import com.seldavo.bean.InteractionInfo;
import com.seldavo.db.SharedPreferencesManager;
import com.seldavo.httpmsg.GetCommentInfoHRsp;
import com.seldavo.httpmsg.GetJoinedTopicsHRsp;
import com.seldavo.httpmsg.GetPubTopicsHRsp;
import com.seldavo.httpmsg.GetTopicInfoHRsp;
import com.seldavo.httpmsg.GetTopicsHRsp;
import com.seldavo.httpmsg.HttpBaseResponse;
import com.seldavo.observer.MessageObserver;
import com.seldavo.observer.Observer;
import com.seldavo.observer.ObserverFilter;
import com.seldavo.oss.OSS;
import com.seldavo.oss.OSSUtil;
import com.seldavo.qiba.module.HttpMsgModule.OnHttpLoad;
import com.seldavo.tcpmsg.InteractionNotify;
import com.seldavo.tcpmsg.MsgId;
import com.seldavo.util.Logger;
import com.seldavo.util.QBNotification;
import com.seldavo.util.Utility;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class TopicModule extends BaseModule {

    /**
     * Type codes passed to loadTopics and set on the topic events; the same strings are the keys
     * of mMapPos.
     */
    public static final String FOLLOW_TYPE = "0"; ///< 关注话题
    public static final String NEAR_TYPE = "1"; ///< 附近话题
    public static final String RECOMMEND_TYPE = "2"; ///< 推荐话题
    public static final String LATEST_TYPE = "3"; ///< 最新话题
    public static final String RADIO_TYPE = "4"; ///< 电台话题
    
    /// 单例
    private static TopicModule sIns = null;

    private Logger mLogger = Logger.getLogger(TopicModule.class);

    /**
     * Stays null until init fills it with 0 for each of the five types, so init must come before
     * any topic-type loader reads an offset.
     */
    private HashMap<String, Integer> mMapPos = null; ///< 分页POS  key:topictype

    /**
     * Each of these offsets is shared by every targetid or topicid passed to its loader; only a
     * call with bFromBegin true sets it back to 0.
     */
    private int mJoinedPos = 0; ///< 加入话题分页位置
    private int mCommentPos = 0; ///< 评论分页位置
    private int mCreatedPos = 0; ///< 我的创建话题分页位置

    private TopicModule() {
        super();
        mLogger.i("construct TopicModule...");
    }

    /**
     * @return 单例
     */
    public static TopicModule getInstance() {
        // Creates the single instance lazily under the class lock; the constructor only logs, so
        // callers still need init(Context) before loading.
        synchronized (TopicModule.class) {
            if (sIns == null) {
                sIns = new TopicModule();
            }
        }
        return sIns;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        mLogger.i("TopicModule init...");
        /// 注册话题模块所需的观察者回调
        registerObserver();
        /// 初始化话题分页POS
        if (mMapPos == null) {
            // Created only once, so a second init keeps the offsets reached so far instead of
            // zeroing them.
            mMapPos = new HashMap<>();
            mMapPos.put(FOLLOW_TYPE, 0); ///< 首次进入从0开始
            mMapPos.put(NEAR_TYPE, 0);
            mMapPos.put(RECOMMEND_TYPE, 0);
            mMapPos.put(LATEST_TYPE, 0);
            mMapPos.put(RADIO_TYPE, 0);
        }
    }

    @Override
    public void uninit() {
        // Removes the interaction observer but leaves mMapPos and the int offsets as they are.
        super.uninit();
        mLogger.i("TopicModule uninit...");
        /// 反注册
        unregisterObserver();
    }

    /**
     * 注册话题模块所需的观察者回调
     */
    protected void registerObserver() {
        // 话题交互消息回调
        MessageObserver.getInstance().registerObserver(
                mTopicInteractionNotifyObserver, new ObserverFilter(MsgId.MESSAGE_TOPIC_INTERACTION_NOTIFY_ID));
    }

    /**
     * 反注册
     */
    protected void unregisterObserver() {
        // 话题交互
        MessageObserver.getInstance().unregisterObserver(mTopicInteractionNotifyObserver);
    }

    /**
     * 加载关注的话题
     * @param bFromBegin 
     * @param subscriber
     */
    public void loadFollowedTopics(boolean bFromBegin, String... subscriber) {
        // With bFromBegin false the request continues from the offset left by the last successful
        // load of this type.
        if (bFromBegin) {
            mMapPos.put(FOLLOW_TYPE, 0);
        }

        /// 默认订阅者名字为空，如果有个别订阅者需要，可以直接传进来
        String subs = subscriber != null && subscriber.length > 0 ? subscriber[0] : "";
		// The offset is read when the request is sent; a failure never changes it, so a retry asks
		// for the same page again.
		HttpMsgModule.getInstance().loadTopics(
                FOLLOW_TYPE, mMapPos.get(FOLLOW_TYPE), 
                new OnHttpLoad() {

            @Override
            public void OnLoadSucceed(HttpBaseResponse hrsp) {
                GetTopicsHRsp rsp = (GetTopicsHRsp)hrsp;
                
                // Advances by the number of items returned, e.g. offset 0 plus a 20-item reply
                // gives 20 for the next page; an empty reply leaves it where it was.
                int pos = mMapPos.get(FOLLOW_TYPE);
                pos += rsp.getCount();
                mMapPos.put(FOLLOW_TYPE, pos);
                
                // All topic lists post this same shared constant, so type, payload and subscriber
                // are set just before each post; the type field is what separates replies for
                // different lists.
                EBEvent.EVENT_GETTOPICS_SUCCEED.setType(FOLLOW_TYPE);
                EBEvent.EVENT_GETTOPICS_SUCCEED.setObj(rsp);
                EBEvent.EVENT_GETTOPICS_SUCCEED.setSubscriber(subs);
                EventBus.getDefault().post(EBEvent.EVENT_GETTOPICS_SUCCEED);
            }

            @Override
            public void onLoadFailed(String err) {
                // The failure event carries the error text together with the same type and
                // subscriber as a success would.
                EBEvent.EVENT_GETTOPICS_FAILED.setType(FOLLOW_TYPE);
                EBEvent.EVENT_GETTOPICS_FAILED.setContent(err);
                EBEvent.EVENT_GETTOPICS_FAILED.setSubscriber(subs);
                EventBus.getDefault().post(EBEvent.EVENT_GETTOPICS_FAILED);
            }
        });
    }
    
    /**
     * Same flow as loadFollowedTopics, but with RECOMMEND_TYPE and its own offset in mMapPos.
     */
    public void loadRecommendTopics(boolean bFromBegin, String... subscriber) {
        if (bFromBegin) {
            mMapPos.put(RECOMMEND_TYPE, 0);
        }

        /// 默认订阅者名字为空，如果有个别订阅者需要，可以直接传进来
        String subs = subscriber != null && subscriber.length > 0 ? subscriber[0] : "";
        HttpMsgModule.getInstance().loadTopics(
                RECOMMEND_TYPE, mMapPos.get(RECOMMEND_TYPE), 
                new OnHttpLoad() {

            @Override
            public void OnLoadSucceed(HttpBaseResponse hrsp) {
                GetTopicsHRsp rsp = (GetTopicsHRsp)hrsp;
                
                int pos = mMapPos.get(RECOMMEND_TYPE);
                pos += rsp.getCount();
                mMapPos.put(RECOMMEND_TYPE, pos);
                
                EBEvent.EVENT_GETTOPICS_SUCCEED.setType(RECOMMEND_TYPE);
                EBEvent.EVENT_GETTOPICS_SUCCEED.setObj(rsp);
                EBEvent.EVENT_GETTOPICS_SUCCEED.setSubscriber(subs);
                EventBus.getDefault().post(EBEvent.EVENT_GETTOPICS_SUCCEED);
            }

            @Override
            public void onLoadFailed(String err) {
                EBEvent.EVENT_GETTOPICS_FAILED.setType(RECOMMEND_TYPE);
                EBEvent.EVENT_GETTOPICS_FAILED.setContent(err);
                EBEvent.EVENT_GETTOPICS_FAILED.setSubscriber(subs);
                EventBus.getDefault().post(EBEvent.EVENT_GETTOPICS_FAILED);
            }
        });
    }
    
    /**
     * Same flow as loadFollowedTopics, but with LATEST_TYPE and its own offset in mMapPos.
     */
    public void loadLatestTopics(boolean bFromBegin, String... subscriber) {
        if (bFromBegin) {
            mMapPos.put(LATEST_TYPE, 0);
        }

        /// 默认订阅者名字为空，如果有个别订阅者需要，可以直接传进来
        String subs = subscriber != null && subscriber.length > 0 ? subscriber[0] : "";
        HttpMsgModule.getInstance().loadTopics(
                LATEST_TYPE, mMapPos.get(LATEST_TYPE), 
                new OnHttpLoad() {

            @Override
            public void OnLoadSucceed(HttpBaseResponse hrsp) {
                GetTopicsHRsp rsp = (GetTopicsHRsp)hrsp;
                
                int pos = mMapPos.get(LATEST_TYPE);
                pos += rsp.getCount();
                mMapPos.put(LATEST_TYPE, pos);
                
                EBEvent.EVENT_GETTOPICS_SUCCEED.setType(LATEST_TYPE);
                EBEvent.EVENT_GETTOPICS_SUCCEED.setObj(rsp);
                EBEvent.EVENT_GETTOPICS_SUCCEED.setSubscriber(subs);
                EventBus.getDefault().post(EBEvent.EVENT_GETTOPICS_SUCCEED);
            }

            @Override
            public void onLoadFailed(String err) {
                EBEvent.EVENT_GETTOPICS_FAILED.setType(LATEST_TYPE);
                EBEvent.EVENT_GETTOPICS_FAILED.setContent(err);
                EBEvent.EVENT_GETTOPICS_FAILED.setSubscriber(subs);
                EventBus.getDefault().post(EBEvent.EVENT_GETTOPICS_FAILED);
            }
        });
    }
    
    /**
     * Same flow as loadFollowedTopics, but with RADIO_TYPE and its own offset in mMapPos.
     */
    public void loadRadios(boolean bFromBegin, String... subscriber) {
        if (bFromBegin) {
            mMapPos.put(RADIO_TYPE, 0);
        }

        /// 默认订阅者名字为空，如果有个别订阅者需要，可以直接传进来
        String subs = subscriber != null && subscriber.length > 0 ? subscriber[0] : "";
        HttpMsgModule.getInstance().loadTopics(
                RADIO_TYPE, mMapPos.get(RADIO_TYPE), 
                new OnHttpLoad() {

            @Override
            public void OnLoadSucceed(HttpBaseResponse hrsp) {
                GetTopicsHRsp rsp = (GetTopicsHRsp)hrsp;
                
                int pos = mMapPos.get(RADIO_TYPE);
                pos += rsp.getCount();
                mMapPos.put(RADIO_TYPE, pos);
                
                EBEvent.EVENT_GETTOPICS_SUCCEED.setType(RADIO_TYPE);
                EBEvent.EVENT_GETTOPICS_SUCCEED.setObj(rsp);
                EBEvent.EVENT_GETTOPICS_SUCCEED.setSubscriber(subs);
                EventBus.getDefault().post(EBEvent.EVENT_GETTOPICS_SUCCEED);
            }

            @Override
            public void onLoadFailed(String err) {
                EBEvent.EVENT_GETTOPICS_FAILED.setType(RADIO_TYPE);
                EBEvent.EVENT_GETTOPICS_FAILED.setContent(err);
                EBEvent.EVENT_GETTOPICS_FAILED.setSubscriber(subs);
                EventBus.getDefault().post(EBEvent.EVENT_GETTOPICS_FAILED);
            }
        });
    }

    /**
     * 话题点赞或留言
     * @param type 0点赞 1留言
     * @param comment 点赞时为空
     * @param dstfloorid 楼层id
     * @param topicid 话题id
     */
    public void topicCommentLike(
            final String type, 
            String comment, 
            String dstfloorid, 
            String topicid) {
		// type must be non-null because the callbacks call equals on it. Only "0" and "1" map to
		// events; with any other value the request is still sent, but neither outcome posts
		// anything.
		HttpMsgModule.getInstance().topicCommentLike(
                type, comment, dstfloorid, topicid, 
                new OnHttpLoad() {

                    @Override
                    public void onLoadFailed(String err) {
                        if (type.equals("0")) {
                            EBEvent.EVENT_TOPICLIKE_FAILED.setContent(err);
                            EventBus.getDefault().post(EBEvent.EVENT_TOPICLIKE_FAILED);
                        } else if (type.equals("1")) {
                            EBEvent.EVENT_TOPICCOMMENT_FAILED.setContent(err);
                            EventBus.getDefault().post(EBEvent.EVENT_TOPICCOMMENT_FAILED);
                        }
                    }

                    @Override
                    public void OnLoadSucceed(HttpBaseResponse hrsp) {
                        if (type.equals("0")) {
                            EventBus.getDefault().post(EBEvent.EVENT_TOPICLIKE_SUCCEED);
                        } else if (type.equals("1")) {
                            EventBus.getDefault().post(EBEvent.EVENT_TOPICCOMMENT_SUCCEED);
                        }
                    }
        });
    }
    
    /**
     * 加载加入过的话题
     * @param targetid
     * @param bFromBegin
     */
    public void loadJoinedTopics(String targetid, boolean bFromBegin) {
        if (bFromBegin) {
            mJoinedPos = 0;
        }
        
        // Sends the current joined offset; a failure leaves it unchanged.
        HttpMsgModule.getInstance().loadJoinedTopics(
                targetid, mJoinedPos, new OnHttpLoad() {
            
            @Override
            public void onLoadFailed(String err) {
                EBEvent.EVENT_GETJOINEDTOPICS_FAILED.setContent(err);
                EventBus.getDefault().post(EBEvent.EVENT_GETJOINEDTOPICS_FAILED);
            }
            
            @Override
            public void OnLoadSucceed(HttpBaseResponse hrsp) {
                GetJoinedTopicsHRsp rsp = (GetJoinedTopicsHRsp)hrsp;
                
                // Advances the joined offset by the reply count. The reply object itself is then
                // posted, so listeners match on the GetJoinedTopicsHRsp type rather than on an
                // EBEvent.
                mJoinedPos += rsp.getCount();
                
                EventBus.getDefault().post(rsp);
            }
        });
    }
    
    /**
     * 加载话题详情
     * @param topicid
     */
    public void loadTopicInfo(long topicid) {
        // Has no paging state; the detail reply is posted unchanged, while a failure goes out as
        // an EBEvent with the error text.
        HttpMsgModule.getInstance().loadTopicInfo(topicid, new OnHttpLoad() {
            
            @Override
            public void onLoadFailed(String err) {
                EBEvent.EVENT_GETTOPICINFO_FAILED.setContent(err);
                EventBus.getDefault().post(EBEvent.EVENT_GETTOPICINFO_FAILED);
            }
            
            @Override
            public void OnLoadSucceed(HttpBaseResponse hrsp) {
                GetTopicInfoHRsp rsp = (GetTopicInfoHRsp)hrsp;
                
                EventBus.getDefault().post(rsp);
            }
        });
    }
    
    /**
     * 加载留言
     * @param bFromBegin
     * @param targetid
     * @param topicid
     */
    public void loadComments(boolean bFromBegin, String targetid, long topicid) {
        if (bFromBegin) {
            mCommentPos = 0;
        }
        
        // The comment offset is shared by every topicid, so moving to another topic needs
        // bFromBegin true to start from 0.
        HttpMsgModule.getInstance().loadComments(
                mCommentPos, targetid, topicid, new OnHttpLoad() {
            
            @Override
            public void onLoadFailed(String err) {
                EBEvent.EVENT_LOADCOMMENTS_FAILED.setContent(err);
                EventBus.getDefault().post(EBEvent.EVENT_LOADCOMMENTS_FAILED);
            }
            
            @Override
            public void OnLoadSucceed(HttpBaseResponse hrsp) {
                GetCommentInfoHRsp rsp = (GetCommentInfoHRsp)hrsp;
                
                // Advances by the number of comments returned before the GetCommentInfoHRsp reply
                // is posted.
                mCommentPos += rsp.getCount();
                
                EventBus.getDefault().post(rsp);
            }
        });
    }
    
    
    /**
     * 删除话题
     * @param topicid
     */
    public void deleteTopic(long topicid) {
        HttpMsgModule.getInstance().deleteTopic(topicid, new OnHttpLoad() {
            
            @Override
            public void onLoadFailed(String err) {
                EBEvent.EVENT_DELETETOPIC_FAILED.setContent(err);
                EventBus.getDefault().post(EBEvent.EVENT_DELETETOPIC_FAILED);
            }
            
            @Override
            public void OnLoadSucceed(HttpBaseResponse hrsp) {
                // Success posts a bare event; the reply content is not passed on.
                EventBus.getDefault().post(EBEvent.EVENT_DELETETOPIC_SUCCEED);
            }
        });
    }
    
    /**
     * 举报
     * @param type 举报类型
     * @param topicid 话题id
     * @param floorid 楼层id
     */
    public void reportTopic(int type, String topicid, String floorid) {
        HttpMsgModule.getInstance().report(type, topicid, floorid, new OnHttpLoad () {
            @Override
            public void onLoadFailed(String err) {
                EBEvent.EVENT_REPORT_FAILED.setContent(err);
                EventBus.getDefault().post(EBEvent.EVENT_REPORT_FAILED);
            }
            
            @Override
            public void OnLoadSucceed (HttpBaseResponse hrsp) {
                // As with delete, success posts only the event and drops the reply.
                EventBus.getDefault().post(EBEvent.EVENT_REPORT_SUCCEED);
            }
        });
    }
    
    /**
     * 获取创建的话题
     * @param targetid
     * @param bFromBegin
     */
    public void getCreateTopics(String targetid, boolean bFromBegin) {
    	if (bFromBegin) {
    		mCreatedPos = 0;
    	}
    	
    	// Requests created topics from mCreatedPos, which is shared by all targetid values.
    	HttpMsgModule.getInstance().getCreatedTopics(
    	        targetid, mCreatedPos, new OnHttpLoad() {
			
			@Override
			public void onLoadFailed(String err) {
			    EBEvent.EVENT_GETCREATEDTOPICS_FAILED.setContent(err);
	            EventBus.getDefault().post(EBEvent.EVENT_GETCREATEDTOPICS_FAILED);
			}
			
			@Override
			public void OnLoadSucceed(HttpBaseResponse hrsp) {
				GetPubTopicsHRsp rsp = (GetPubTopicsHRsp)hrsp;
				
				// Advances by the reply count, e.g. 10 then 5 items gives 15, before the
				// GetPubTopicsHRsp reply is posted.
				mCreatedPos += rsp.getCount();
				
				EventBus.getDefault().post(rsp);
			}
		});
    }
    
    /**
     * 上传话题图片
     * @param localpath 本地图片路径
     */
    public void uploadTopicImage(String localpath) {
        HttpMsgModule.getInstance().uploadTopicImage(
                localpath, new OnHttpLoad() {
            
            @Override
            public void onLoadFailed(String err) {
                // Failure posts the event without setting err on it.
                EventBus.getDefault().post(EBEvent.EVENT_UPLOADTOPICIMAGE_FAILED);
            }
            
            @Override
            public void OnLoadSucceed(HttpBaseResponse hrsp) {
                // The HTTP reply is not read here; the uploaded image URL is taken from the OSS
                // singleton, and OSSUtil reduces it to the part posted as the event content.
                String wholeUrl = OSS.getInstance().getTopicImageUrl();                
                String partUrl = OSSUtil.parserTopicImageFromUrl(wholeUrl);
                EBEvent.EVENT_UPLOADTOPICIMAGE_SUCCEED.setContent(partUrl);
                EventBus.getDefault().post(EBEvent.EVENT_UPLOADTOPICIMAGE_SUCCEED);
            }
        });
    }
    
    /**
     * 发布话题
     * @param bgurl
     * @param content
     * @param fontcolor
     * @param type
     * @param mediaurl
     */
    public void publishTopic(String bgurl, String content, String fontcolor,
    		String type, String mediaurl) {
        HttpMsgModule.getInstance().publishTopic(
                bgurl, content, fontcolor, type, mediaurl, 
                new OnHttpLoad() {
                    
                    @Override
                    public void onLoadFailed(String err) {
                        EBEvent.EVENT_PUBLISHTOPIC_FAILED.setContent(err);
                        EventBus.getDefault().post(EBEvent.EVENT_PUBLISHTOPIC_FAILED);
                    }
                    
                    @Override
                    public void OnLoadSucceed(HttpBaseResponse hrsp) {
                        // Success posts a bare event with no reply data.
                        EventBus.getDefault().post(EBEvent.EVENT_PUBLISHTOPIC_SUCCEED);
                    }
                });
    }
    
    
    /////////////////////////////////////////////////////////////////////
    /////////////////////////////观察者/////////////////////////////////
    /////////////////////////////////////////////////////////////////////

    /**
     * 话题交互通知
     */
    private Observer mTopicInteractionNotifyObserver = new Observer() {
        private static final long serialVersionUID = -7934095442669272984L;

        @Override
        public void notifyChanged(Object object) {
            // Registered only for MESSAGE_TOPIC_INTERACTION_NOTIFY_ID, so the object is cast
            // straight to InteractionNotify.
            InteractionNotify notify = (InteractionNotify)object;
            InteractionInfo info = notify.getInfo();
            // Without info, no system notification is shown and nothing is posted.
            if (info != null) {
                // A system notification appears only when this preference equals 1 and the comment
                // type value is 1; the EventBus post below happens whatever the preference is.
                if (SharedPreferencesManager.getInstance().getInteractionNotify() == 1) {
                    /// 留言
                    if (info.getCommenttype().getValue() == 1) {
                        // Converts the comment time into the display string shown in the
                        // notification.
                        String when = Utility.convertToTime(info.getCommenttime());
                        QBNotification.getInstance(QBNotification.EnmNotifyType.ENM_INTERACTION_TYPE).
                            showInteractionNotification(
                                    info, info.getSrcnickname(), info.getComment(), when);
                    }
                }

                EventBus.getDefault().post(notify);
            }
        }
    };

}
