/*
 * Keeps the current user's contact lists and follower count in step with the server. It is a
 * lazily created singleton. After init has run, it pages through several contact lists over
 * HttpMsgModule and sends follow, block and report requests. No result is returned to callers:
 * each callback fills in a shared EBEvent object and posts it on the default EventBus. mMapPos
 * holds the next offset for each list key and grows by the count each successful page reports. An
 * observer registered in init adjusts the stored fan count when a follow notice arrives; uninit
 * removes it.
 */
package com.seldavo.qiba.module;

import android.content.Context;

import com.seldavo.bean.UserInfo;
import com.seldavo.db.UserDBMgr;
import com.seldavo.httpmsg.FollowHRsp;
import com.seldavo.httpmsg.HttpBaseResponse;
import com.seldavo.observer.MessageObserver;
import com.seldavo.observer.Observer;
import com.seldavo.observer.ObserverFilter;
import com.seldavo.qiba.UserManager;
import com.seldavo.tcpmsg.FollowNotify;
import com.seldavo.tcpmsg.MsgId;
import com.seldavo.util.Logger;
import com.seldavo.util.UnsignedInt;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class ContactsModule extends BaseModule
{
  /**
   * Single instance, created on the first getInstance call and then reused for every later call.
   */
  private static ContactsModule sIns = null;
  private Logger mLogger = Logger.getLogger(ContactsModule.class);
  /**
   * Next request offset for each list key passed to loadContacts. It is null until
   * registerObserver runs, so init must precede any load method. Keys are the literal strings used
   * by the load methods, e.g. loadFans reads and writes "1".
   */
  private HashMap<String, Integer> mMapPos = null;
  
  /**
   * Receives notices registered under MESSAGE_BEFOLLOWED_NOTIFY_ID. The cast inside assumes only
   * FollowNotify objects arrive under that filter.
   */
  private Observer mBeFollowNotifyObserver = new Observer()
  {
    private static final long serialVersionUID = 1585529851612287631L;

    public void notifyChanged(Object object)
    {
      FollowNotify notify = (FollowNotify)object;
      if(notify.getType().getValue() == FollowNotify.TYPE_ADD)
      {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        // An add notice raises the stored count by one, e.g. 5 becomes 6. The whole UserInfo is
        // then saved so the database matches the copy in memory.
        long fansCount = userInfo.getSelfInfo().getFansCount().getValue() + 1;
        userInfo.getSelfInfo().setFansCount(new UnsignedInt(fansCount));
        UserDBMgr.getInstance().saveUser(userInfo);
      }
      else if(notify.getType().getValue() == FollowNotify.TYPE_DELETE)
      {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        long fansCount = userInfo.getSelfInfo().getFansCount().getValue() - 1;
        // Clamp before wrapping in UnsignedInt, so a delete arriving when the count is 0 gives -1
        // and stores 0 rather than a negative value.
        if(fansCount < 0)
        {
          fansCount = 0;
        }
        
        userInfo.getSelfInfo().setFansCount(new UnsignedInt(fansCount));
        UserDBMgr.getInstance().saveUser(userInfo);
      }
      
      
      // Posted for every notice type, including one matching neither branch, so subscribers get
      // the raw notice after any count change has been saved.
      EventBus.getDefault().post(notify);
    }
  };
  
  private ContactsModule()
  {
    mLogger.i("construct ContactsModule...");
  }

  /**
   * Lazy creation inside a class-level lock, so concurrent first calls still build only one
   * instance.
   */
  public static ContactsModule getInstance()
  {
    synchronized(ContactsModule.class)
    {
      if(sIns == null)
      {
        sIns = new ContactsModule();
      }

      return sIns;
    }
  }

  public void init(Context context)
  {
    super.init(context);
    mLogger.i("ContactsModule init...");
    // registerObserver() sets up the paging positions
    registerObserver();
  }

  public void uninit()
  {
    super.uninit();
    mLogger.i("ContactsModule uninit...");
    // mMapPos is left in place here; a later init builds a new map, which resets every offset to
    // 0.
    unregisterObserver();
  }
  
  protected void registerObserver()
  {
    // A new map on each call, so re-running init starts every list from offset 0.
    mMapPos = new HashMap<String, Integer>();
    mMapPos.put("3", 0);
    mMapPos.put("1", 0);
    mMapPos.put("0", 0);
    mMapPos.put("2", 0);
    mMapPos.put("4", 0);
    
    // unregisterObserver removes this same instance, so mBeFollowNotifyObserver must not be
    // replaced between the two calls.
    MessageObserver.getInstance().registerObserver(mBeFollowNotifyObserver, new ObserverFilter(MsgId.MESSAGE_BEFOLLOWED_NOTIFY_ID));
  }

  protected void unregisterObserver()
  {
    MessageObserver.getInstance().unregisterObserver(mBeFollowNotifyObserver);
  }
  
  /**
   * Loads the next page of list "3". With bRefresh the offset goes back to 0 first; otherwise the
   * request continues where the last successful page ended. For example, after pages of 20 and 15
   * items the next request starts at 35.
   */
  public void loadBlack(boolean bRefresh)
  {
    if(bRefresh)
    {
      mMapPos.put("3", 0);
    }
    
    HttpMsgModule.getInstance().loadContacts("3",
                                             mMapPos.get("3"),
                                             new HttpMsgModule.OnHttpLoad()
                                             {
                                               @Override
                                               public void OnLoadSucceed(HttpBaseResponse hrsp)
                                               {
                                                 FollowHRsp rsp = (FollowHRsp)hrsp;
                                                 // The offset advances only on success, so after a
                                                 // failure the next call retries from the same
                                                 // position.
                                                 int pos = mMapPos.get("3");
                                                 pos += rsp.getCount();
                                                 mMapPos.put("3", pos);
                                                 
                                                 // EVENT_GETCONTACTS_SUCCEED is one object shared by
                                                 // all lists. The type set just before posting is how
                                                 // subscribers tell which list this page belongs to.
                                                 EBEvent.EVENT_GETCONTACTS_SUCCEED.setType("3");
                                                 EBEvent.EVENT_GETCONTACTS_SUCCEED.setObj(rsp);
                                                 EventBus.getDefault().post(EBEvent.EVENT_GETCONTACTS_SUCCEED);
                                               }

                                               @Override
                                               public void onLoadFailed(String err)
                                               {
                                                 EBEvent.EVENT_GETCONTACTS_FAILED.setType("3");
                                                 EBEvent.EVENT_GETCONTACTS_FAILED.setContent(err);
                                                 EventBus.getDefault().post(EBEvent.EVENT_GETCONTACTS_FAILED);
                                               }
                                             });
  }
  
  /**
   * opt is passed through to HttpMsgModule unchanged. Neither outcome resets the offset of list
   * "3", so a refresh call is needed to reload that list from its start.
   */
  public void modifyBlack(String targetid, int opt)
  {
    HttpMsgModule.getInstance().modifyBlack(targetid, opt, new HttpMsgModule.OnHttpLoad()
    {
      @Override
      public void onLoadFailed(String err)
      {
        // The content is overwritten on the shared event for each failure, so a subscriber sees
        // the text set just before this post.
        EBEvent.EVENT_MODIFYBLACK_FAILED.setContent(err);
        EventBus.getDefault().post(EBEvent.EVENT_MODIFYBLACK_FAILED);
      }

      @Override
      public void OnLoadSucceed(HttpBaseResponse hrsp)
      {
        EventBus.getDefault().post(EBEvent.EVENT_MODIFYBLACK_SUCCEED);
      }
    });
  }
  
  /**
   * Same paging scheme as loadBlack, keyed "1".
   */
  public void loadFans(boolean bRefresh)
  {
    if(bRefresh)
    {
      mMapPos.put("1", 0);
    }
    
    HttpMsgModule.getInstance().loadContacts("1",
                                             mMapPos.get("1"),
                                             new HttpMsgModule.OnHttpLoad()
                                             {
                                               @Override
                                               public void OnLoadSucceed(HttpBaseResponse hrsp)
                                               {
                                                 FollowHRsp rsp = (FollowHRsp)hrsp;
                                                 int pos = mMapPos.get("1");
                                                 pos += rsp.getCount();
                                                 mMapPos.put("1", pos);
                                                 
                                                 EBEvent.EVENT_GETCONTACTS_SUCCEED.setType("1");
                                                 EBEvent.EVENT_GETCONTACTS_SUCCEED.setObj(rsp);
                                                 EventBus.getDefault().post(EBEvent.EVENT_GETCONTACTS_SUCCEED);
                                               }

                                               @Override
                                               public void onLoadFailed(String err)
                                               {
                                                 EBEvent.EVENT_GETCONTACTS_FAILED.setType("1");
                                                 EBEvent.EVENT_GETCONTACTS_FAILED.setContent(err);
                                                 EventBus.getDefault().post(EBEvent.EVENT_GETCONTACTS_FAILED);
                                               }
                                             });
  }
  
  /**
   * Same paging scheme as loadBlack, keyed "4".
   */
  public void loadLookedMe(boolean bRefresh)
  {
    if(bRefresh)
    {
      mMapPos.put("4", 0);
    }
    
    HttpMsgModule.getInstance().loadContacts("4",
                                             mMapPos.get("4"),
                                             new HttpMsgModule.OnHttpLoad()
                                             {
                                               @Override
                                               public void OnLoadSucceed(HttpBaseResponse hrsp)
                                               {
                                                 FollowHRsp rsp = (FollowHRsp)hrsp;
                                                 int pos = mMapPos.get("4");
                                                 pos += rsp.getCount();
                                                 mMapPos.put("4", pos);
                                                 
                                                 EBEvent.EVENT_GETCONTACTS_SUCCEED.setType("4");
                                                 EBEvent.EVENT_GETCONTACTS_SUCCEED.setObj(rsp);
                                                 EventBus.getDefault().post(EBEvent.EVENT_GETCONTACTS_SUCCEED);
                                               }

                                               @Override
                                               public void onLoadFailed(String err)
                                               {
                                                 EBEvent.EVENT_GETCONTACTS_FAILED.setType("4");
                                                 EBEvent.EVENT_GETCONTACTS_FAILED.setContent(err);
                                                 EventBus.getDefault().post(EBEvent.EVENT_GETCONTACTS_FAILED);
                                               }
                                             });
  }
  
  /**
   * Same paging scheme, keyed "0". followCtrl does not reset this offset, so a refresh call is
   * needed to reload the list from its start.
   */
  public void loadFollows(boolean bRefresh)
  {
    if(bRefresh)
    {
      mMapPos.put("0", 0);
    }
    
    HttpMsgModule.getInstance().loadContacts("0",
                                             mMapPos.get("0"),
                                             new HttpMsgModule.OnHttpLoad()
                                             {
                                               @Override
                                               public void OnLoadSucceed(HttpBaseResponse hrsp)
                                               {
                                                 FollowHRsp rsp = (FollowHRsp)hrsp;
                                                 int pos = mMapPos.get("0");
                                                 pos += rsp.getCount();
                                                 mMapPos.put("0", pos);
                                                 
                                                 EBEvent.EVENT_GETCONTACTS_SUCCEED.setType("0");
                                                 EBEvent.EVENT_GETCONTACTS_SUCCEED.setObj(rsp);
                                                 EventBus.getDefault().post(EBEvent.EVENT_GETCONTACTS_SUCCEED);
                                               }

                                               @Override
                                               public void onLoadFailed(String err)
                                               {
                                                 EBEvent.EVENT_GETCONTACTS_FAILED.setType("0");
                                                 EBEvent.EVENT_GETCONTACTS_FAILED.setContent(err);
                                                 EventBus.getDefault().post(EBEvent.EVENT_GETCONTACTS_FAILED);
                                               }
                                             });
  }
  
  /**
   * bAdd is passed to HttpMsgModule unchanged. Neither outcome touches mMapPos or the stored user
   * info; the fan count changes only through pushed notices.
   */
  public void followCtrl(String targetid, boolean bAdd)
  {
    HttpMsgModule.getInstance().followCtrl(targetid, bAdd, new HttpMsgModule.OnHttpLoad()
    {
      @Override
      public void onLoadFailed(String err)
      {
        EBEvent.EVENT_FOLLOWCTRL_FAILED.setContent(err);
        EventBus.getDefault().post(EBEvent.EVENT_FOLLOWCTRL_FAILED);
      }

      @Override
      public void OnLoadSucceed(HttpBaseResponse hrsp)
      {
        EventBus.getDefault().post(EBEvent.EVENT_FOLLOWCTRL_SUCCEED);
      }
    });
  }
  
  /**
   * Sends targetid with the fixed arguments 0 and null. On failure, the error text goes into the
   * content of EVENT_REPORT_FAILED.
   */
  public void reportUser(String targetid)
  {
    HttpMsgModule.getInstance().report(0, targetid, null, new HttpMsgModule.OnHttpLoad()
    {
      @Override
      public void onLoadFailed(String err)
      {
        EBEvent.EVENT_REPORT_FAILED.setContent(err);
        EventBus.getDefault().post(EBEvent.EVENT_REPORT_FAILED);
      }

      @Override
      public void OnLoadSucceed(HttpBaseResponse hrsp)
      {
        EventBus.getDefault().post(EBEvent.EVENT_REPORT_SUCCEED);
      }
    });
  }
}
