/*
 * Gives the rest of the app one lazily created singleton for talking to the server and to file
 * storage, so callers pass plain arguments and a callback instead of building requests. Most
 * server methods read the account id and request token from UserModule at call time, fill loopj
 * RequestParams, and send them through HttpManager with an HttpJsonRspHandler built for a specific
 * response class. Fields go either one by one or as a single "params" value taken from a request
 * object. A result of 0 reaches the success callback, any other result forwards the server's
 * errmsg, and transport failures report NET_FAILED. Upload and delete methods go through the OSS
 * singleton instead, and their success callbacks carry no server response.
 */
package com.seldavo.qiba.module;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.DeleteCallback;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.seldavo.bean.ChatMsgEntity;
import com.seldavo.httpmsg.AddBusLineHReq;
import com.seldavo.httpmsg.BusPosHRsp;
import com.seldavo.httpmsg.FollowCtlHReq;
import com.seldavo.httpmsg.FollowHRsp;
import com.seldavo.httpmsg.FollowedLinesHRsp;
import com.seldavo.httpmsg.GetCommentInfoHRsp;
import com.seldavo.httpmsg.GetJoinedTopicsHRsp;
import com.seldavo.httpmsg.GetNearTribeListHRsp;
import com.seldavo.httpmsg.GetPubTopicsHRsp;
import com.seldavo.httpmsg.GetTopicInfoHRsp;
import com.seldavo.httpmsg.GetTopicsHRsp;
import com.seldavo.httpmsg.GetTribeUserListHRsp;
import com.seldavo.httpmsg.HttpBaseResponse;
import com.seldavo.httpmsg.HttpJsonRspHandler;
import com.seldavo.httpmsg.HttpManager;
import com.seldavo.httpmsg.HttpUtil;
import com.seldavo.httpmsg.ModifyUserInfoHReq;
import com.seldavo.httpmsg.NearUserListHRsp;
import com.seldavo.httpmsg.RadarCtlHReq;
import com.seldavo.httpmsg.RadarParamHReq;
import com.seldavo.httpmsg.RadarParamHRsp;
import com.seldavo.httpmsg.SmallUserInfosHRsp;
import com.seldavo.httpmsg.UpdateBtHReq;
import com.seldavo.httpmsg.UpdatePositionHReq;
import com.seldavo.httpmsg.UpdateWifiHReq;
import com.seldavo.httpmsg.UserInfoHReq;
import com.seldavo.httpmsg.UserInfoHRsp;
import com.seldavo.oss.OSS;
import com.seldavo.util.Logger;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

public class HttpMsgModule extends BaseModule{

    /**
     * The single instance. It is assigned only inside getInstance, under the class lock, and is
     * never cleared, not even by uninit.
     */
    private static HttpMsgModule sIns = null;
    private Logger mLogger = Logger.getLogger(HttpMsgModule.class);
    /**
     * Supplies the account id and token. The module reference is taken once in the constructor,
     * but getSelfAccountid and getReqToken are called again for every request, so this class never
     * caches their values.
     */
    private UserModule mUserModule = null;

    /**
     * Locks on the class object, so two threads arriving together cannot both see null and build
     * two instances. Every call takes the lock, even after the instance exists.
     */
    public static HttpMsgModule getInstance()
    {
        synchronized(HttpMsgModule.class)
        {
            if (null == sIns )
                sIns = new HttpMsgModule();
            return sIns;
        }
    }

    /**
     * Private, so getInstance is the only way to get an instance. UserModule.getInstance must
     * already be usable when the first getInstance call lands here.
     */
    private HttpMsgModule()
    {
        mLogger.i("construct HttpMsgModule...");
        mUserModule = UserModule.getInstance();
    }

    /**
     * Passes the context to BaseModule first and then only logs. This class keeps no
     * context-dependent state of its own.
     */
    @Override
    public void init(Context context)
    {
        super.init(context);
        mLogger.i("HttpMsgModule init...");
    }

    /**
     * Runs the BaseModule teardown and then logs. sIns and mUserModule stay set, so a later
     * getInstance returns this same object.
     */
    @Override
    public void uninit() {
        super.uninit();

        mLogger.i("HttpMsgModule uninit...");
    }

    /**
     * Result hook for uploadHead. It gets true only after storage reports success, and false when
     * the account id is missing or storage fails.
     */
    public interface OnUploadHead{
        public void onUploadHead(boolean res);
    }

    /**
     * Uploads a local image as the account's head picture, using a storage name that OSS derives
     * from the account id with a jpg extension. Nothing here sends the new name to the server.
     */
    public void uploadHead(String localpath, final OnUploadHead callback)
    {
        final String accountid = mUserModule.getSelfAccountid();
        // With a null or empty id there is nothing to build the storage name from. The callback
        // fires with false synchronously, before this method returns and before any upload starts,
        // so callers must handle a callback arriving inside this call.
        if (accountid == null || accountid.isEmpty()) {
            mLogger.e("upload head failed for accoutid is illeagle...");
            callback.onUploadHead(false);
            return;
        }

        String dstHeadName = OSS.getInstance().getDstHeadName(accountid, "jpg");
        mLogger.i("begin upload head [accountid: " + accountid + ", localpath:" + localpath + ", dstHeadName:" + dstHeadName);

        OSS.getInstance().uploadPhoto(localpath, dstHeadName, accountid, new SaveCallback() {
            @Override
            public void onSuccess(final String key) {
                mLogger.i("upload head succeed...");
                callback.onUploadHead(true);
            }
            @Override
            public void onFailure(final String key, OSSException e) {
                mLogger.e("upload head failed for:" + key);
                e.printStackTrace();
                if (e.getException() != null) {
                    e.getException().printStackTrace();
                }
                callback.onUploadHead(false);
            }
            // Progress updates are dropped for head uploads; only the final outcome reaches the
            // callback.
            @Override
            public void onProgress(final String key, final int byteCount, final int totalSize) {

            }
        });
    }

    /**
     * Callback set for chat media uploads. It receives progress as a whole percentage of bytes
     * sent, a null response on success, and a user-facing message on failure.
     */
    public interface OnChatUpload{
        public void OnUploadProgress(int progress);
        public void OnUploadSucceed(HttpBaseResponse rsp);
        public void onUploadFailed(String err);
    }

    /**
     * Picks the storage name by media type: images get a jpg name and audio an amr name, both
     * derived from the caller's account id. The type is also passed on to uploadChatFile
     * unchanged.
     */
    public void uploadChatMedia(String localPath, int type, final OnChatUpload callback)
    {
        final String accountid = mUserModule.getSelfAccountid();

        // type 3: image, type 2: audio
        String dstFileName = "";
        if (type == ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_IMAGE) {
            dstFileName = OSS.getInstance().getDstChatImageName(accountid, "jpg");
        }
        else if (type == ChatMsgEntity.ChatMsgType.CHATMSG_TYPE_AUDIO) {
            dstFileName = OSS.getInstance().getDstChatAudioName(accountid, "amr");
        }

        OSS.getInstance().uploadChatFile(localPath, dstFileName, accountid, type, new SaveCallback() {
            @Override
            public void onSuccess(final String key) {
                // Storage success carries no server response, so OnUploadSucceed receives null and
                // callers must not read fields from it.
                callback.OnUploadSucceed(null);
            }
            @Override
            public void onFailure(final String key, OSSException e) {
                e.printStackTrace();
                if (e.getException() != null) {
                    e.getException().printStackTrace();
                }
                // Same literal text as NET_FAILED, written inline.
                callback.onUploadFailed("网络开小差啦...");
            }
            @Override
            public void onProgress(final String key, final int byteCount, final int totalSize) {
                // The zero check avoids dividing by a zero totalSize, and progress then stays 0.
                // Multiplying by 1.0 forces double arithmetic: 512 of 2048 bytes gives 0.25 × 100
                // = 25, while integer division would give 0 until the last byte.
                int progress = 0;
                if (totalSize != 0) {
                    progress = (int) (byteCount * 1.0 / totalSize * 100);
                }
                callback.OnUploadProgress(progress);
            }
        });
    }

    /**
     * Shared result hook for every server call and for the photo, topic-image and delete storage
     * calls. OnLoadSucceed gets the response when the result is 0, or null for storage calls.
     * onLoadFailed gets the server's errmsg or NET_FAILED.
     */
    public interface OnHttpLoad{
        public void OnLoadSucceed(HttpBaseResponse rsp);

        public void onLoadFailed(String err);
    }

    /**
     * User-facing text sent for every transport-level or storage failure, whatever the status
     * code. Server-side rejections use the server's own errmsg instead.
     */
    private static final String NET_FAILED = "网络开小差啦...";

    /**
     * GET for a page of nearby users starting at pos. gender and lastappeartime are turned into
     * decimal strings first, while pos and wantcount go into RequestParams as numbers.
     */
    public void loadNearPeople(long pos, int wantcount, int gender, int lastappeartime, final OnHttpLoad callback)
    {
        String url = HttpUtil.getNearUserList();
        RequestParams params = new RequestParams();
        params.put("accountid", mUserModule.getSelfAccountid());
        params.put("token", mUserModule.getReqToken());
        params.put("pos", pos);
        params.put("wantcount", wantcount);
        params.put("gender", String.valueOf(gender));
        params.put("lastappeartime", String.valueOf(lastappeartime));
        // The anonymous handler captures callback, which both branches call without a null check,
        // so callers must pass a non-null callback.
        HttpManager.asyncGet(url, null, params, new HttpJsonRspHandler(NearUserListHRsp.class){
            @Override
            public void onSuccess(HttpBaseResponse response) {
                // 0 is the only success code here. Any other code counts as a server-side
                // rejection, and its errmsg is forwarded as is.
                if (response.getResult() == 0)
                {
                    callback.OnLoadSucceed(response);
                }
                else
                {
                    String err = response.getErrmsg();
                    callback.onLoadFailed(err);
                }
                // The caller's callback runs before the base handler's onSuccess, so whatever the
                // base class does happens after the caller has been notified.
                super.onSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, String statusDescrpt) {
                // statusCode and statusDescrpt never reach the caller, only the base handler.
                // Every transport failure looks the same to the caller.
                callback.onLoadFailed(NET_FAILED);
                super.onFailure(statusCode, statusDescrpt);
            }
        });
    }

    /**
     * Lists the lines followed by targetid, which is sent separately from the caller's own
     * accountid and may name a different account.
     */
    public void loadFollowedLines(String targetid, final OnHttpLoad callback)
    {
        String url = HttpUtil.getFollowedLines();
        RequestParams params = new RequestParams();
        params.put("accountid", mUserModule.getSelfAccountid());
        params.put("token", mUserModule.getReqToken());
        params.put("targetid", targetid);
        HttpManager.asyncGet(url, null, params, new HttpJsonRspHandler(FollowedLinesHRsp.class){
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 0)
                {
                    callback.OnLoadSucceed(response);
                }
                else
                {
                    String err = response.getErrmsg();
                    callback.onLoadFailed(err);
                }
                super.onSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, String statusDescrpt) {
                callback.onLoadFailed(NET_FAILED);
                super.onFailure(statusCode, statusDescrpt);
            }
        });
    }

    /**
     * Builds an AddBusLineHReq stamped with the current account id and token. The five line values
     * are packed by setParams, and that packed result later travels as the single params field.
     */
    protected AddBusLineHReq getAddBusLineHReq(String cityid, String linename, String stationname, String direction, int opt)
    {
        AddBusLineHReq req = new AddBusLineHReq();
        req.setAccountid(mUserModule.getSelfAccountid());
        String encryptPwd = mUserModule.getReqToken();
        req.setToken(encryptPwd);
        req.setParams(cityid, linename, stationname, direction, opt);

        return req;
    }

    /**
     * Posts a change to a followed line. accountid and token are read back from the request
     * object, so they match what getAddBusLineHReq stamped. opt goes into setParams unchanged.
     */
    public void modifyFollowedLine(String cityid, String linename, String stationname, String direction, int opt, final OnHttpLoad callback)
    {
        AddBusLineHReq req = getAddBusLineHReq(cityid, linename, stationname, direction, opt);
        String url = HttpUtil.getModifyFollowLine();
        RequestParams params = new RequestParams();
        params.put("accountid", req.getAccountid());
        params.put("token", req.getToken());
        params.put("params", req.getParams());

        // Built with the base response class rather than a specific subtype, unlike the
        // list-loading GETs.
        HttpManager.asyncPost(url, params, new HttpJsonRspHandler(HttpBaseResponse.class){

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 0)
                {
                    callback.OnLoadSucceed(response);
                }
                else
                {
                    callback.onLoadFailed(response.getErrmsg());
                }
                super.onSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, String statusDescrpt) {
                callback.onLoadFailed(NET_FAILED);
                super.onFailure(statusCode, statusDescrpt);
            }
        });
    }

    /**
     * GET for bus positions on one line, station and direction. All four values are sent as given,
     * with no null or empty checks here.
     */
    public void searchBus(String cityid, String linename, String stationname, String direction, final OnHttpLoad callback)
    {
        String url = HttpUtil.getBusPos();

        RequestParams params = new RequestParams();
        params.put("accountid", mUserModule.getSelfAccountid());
        params.put("token", mUserModule.getReqToken());
        params.put("cityid", cityid);
        params.put("linename", linename);
        params.put("stationname", stationname);
        params.put("direction", direction);

        HttpManager.asyncGet(url, null, params, new HttpJsonRspHandler(BusPosHRsp.class){
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 0)
                {
                    callback.OnLoadSucceed(response);
                }
                else
                {
                    String err = response.getErrmsg();
                    callback.onLoadFailed(err);
                }
                super.onSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, String statusDescrpt) {
                callback.onLoadFailed(NET_FAILED);
                super.onFailure(statusCode, statusDescrpt);
            }
        });
    }

    /**
     * Pages topics of the given type from pos, as a GET whose handler is built with GetTopicsHRsp.
     */
    public void loadTopics(String type, int pos, final OnHttpLoad callback)
    {
        String url = HttpUtil.getGetTopicListUrl();

        RequestParams params = new RequestParams();
        params.put("accountid", mUserModule.getSelfAccountid());
        params.put("token", mUserModule.getReqToken());
        params.put("type", type);
        params.put("pos", pos);

        HttpManager.asyncGet(url, null, params, new HttpJsonRspHandler(GetTopicsHRsp.class){
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 0)
                {
                    callback.OnLoadSucceed(response);
                }
                else
                {
                    String err = response.getErrmsg();
                    callback.onLoadFailed(err);
                }
                super.onSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, String statusDescrpt) {
                callback.onLoadFailed(NET_FAILED);
                super.onFailure(statusCode, statusDescrpt);
            }
        });
    }

    /**
     * Protected GET that asks about several accounts in one request. accountids is a single string
     * sent under one key, so its format is up to the caller.
     */
    protected void loadSmallUserInfos(String accountids, final OnHttpLoad callback)
    {
        String url = HttpUtil.getSmallUserInfosUrl();

        RequestParams params = new RequestParams();
        params.put("accountid", mUserModule.getSelfAccountid());
        params.put("token", mUserModule.getReqToken());
        params.put("accountids", accountids);

        HttpManager.asyncGet(url, null, params, new HttpJsonRspHandler(SmallUserInfosHRsp.class){

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 0)
                {
                    callback.OnLoadSucceed(response);
                }
                else
                {
                    String err = response.getErrmsg();
                    callback.onLoadFailed(err);
                }
                super.onSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, String statusDescrpt) {
                callback.onLoadFailed(NET_FAILED);
                super.onFailure(statusCode, statusDescrpt);
            }
        });
    }

    /**
     * One POST carries type, comment and dstfloorid together for topicid. All four values are
     * always sent, whatever the type.
     */
    public void topicCommentLike(String type, String comment, String dstfloorid, String topicid, final OnHttpLoad callback)
    {
        String url = HttpUtil.getCommentLikeUrl();

        RequestParams params = new RequestParams();
        params.put("accountid", mUserModule.getSelfAccountid());
        params.put("token", mUserModule.getReqToken());
        params.put("topicid", topicid);
        params.put("type", type);
        params.put("comment", comment);
        params.put("dstfloorid", dstfloorid);

        HttpManager.asyncPost(url, params, new HttpJsonRspHandler(HttpBaseResponse.class){

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 0)
                {
                    callback.OnLoadSucceed(response);
                }
                else
                {
                    String err = response.getErrmsg();
                    callback.onLoadFailed(err);
                }
                super.onSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, String statusDescrpt) {
                callback.onLoadFailed(NET_FAILED);
                super.onFailure(statusCode, statusDescrpt);
            }
        });
    }

    /**
     * Uploads a local image under a photo-wall name that OSS derives from the account id with a
     * jpg extension. Success passes null to OnLoadSucceed, since storage returns no server
     * response.
     */
    public void addPhotoWall(String localpath, final OnHttpLoad callback)
    {
        final String accountid = mUserModule.getSelfAccountid();
        String dstPhotoWallName = OSS.getInstance().getDstPhotoWallName(accountid, "jpg");
        mLogger.i("begin upload photowall [accountid: " + accountid + ", localpath:" + localpath + ", dstPhotoWallName:" + dstPhotoWallName);

        OSS.getInstance().uploadPhoto(localpath, dstPhotoWallName, accountid, new SaveCallback() {
            @Override
            public void onSuccess(final String key) {
                callback.OnLoadSucceed(null);
            }
            @Override
            public void onFailure(final String key, OSSException e) {
                e.printStackTrace();
                if (e.getException() != null) {
                    e.getException().printStackTrace();
                }
                // Storage failures report the same NET_FAILED text as HTTP failures, so the
                // callback cannot tell the two apart.
                callback.onLoadFailed(NET_FAILED);
            }
            @Override
            public void onProgress(final String key, final int byteCount, final int totalSize) {

            }
        });
    }

    /**
     * Deletes the stored object at path directly through OSS. No account id or token is attached
     * by this method.
     */
    public void deletePhoto(String path, final OnHttpLoad callback)
    {
        OSS.getInstance().deletePhoto(path, new DeleteCallback() {
            @Override
            public void onSuccess(String key) {
                callback.OnLoadSucceed(null);
            }

            @Override
            public void onFailure(String key, OSSException e) {
                e.printStackTrace();
                if (e.getException() != null) {
                    e.getException().printStackTrace();
                }
                callback.onLoadFailed(NET_FAILED);
            }
        });
    }

    /**
     * The caller supplies a fully built UpdateWifiHReq, so the accountid and token sent are
     * whatever the caller stamped. They are not read from UserModule here.
     */
    public void reportWifi(UpdateWifiHReq req, final OnHttpLoad callback)
    {
        String url = HttpUtil.getUpdateWifiUrl();
        RequestParams params = new RequestParams();
        params.put("accountid", req.getAccountid());
        params.put("token", req.getToken());
        params.put("params", req.getParams());

        HttpManager.asyncPost(url, params, new HttpJsonRspHandler(HttpBaseResponse.class){

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 0)
                {
                    callback.OnLoadSucceed(response);
                }
                else
                {
                    callback.onLoadFailed(response.getErrmsg());
                }
                super.onSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, String statusDescrpt) {
                callback.onLoadFailed(NET_FAILED);
                super.onFailure(statusCode, statusDescrpt);
            }
        });
    }

    /**
     * Protected counterpart of reportWifi for Bluetooth data: the same POST shape with accountid,
     * token and one params value taken from the caller's request.
     */
    protected void reportBluetooth(UpdateBtHReq req, final OnHttpLoad callback) {
        String url = HttpUtil.getUpdateBtUrl();
        RequestParams params = new RequestParams();
        params.put("accountid", req.getAccountid());
        params.put("token", req.getToken());
        params.put("params", req.getParams());

        HttpManager.asyncPost(url, params, new HttpJsonRspHandler(HttpBaseResponse.class) {

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 0) {
                    callback.OnLoadSucceed(response);
                } else {
                    callback.onLoadFailed(response.getErrmsg());
                }
                super.onSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, String statusDescrpt) {
                callback.onLoadFailed(NET_FAILED);
                super.onFailure(statusCode, statusDescrpt);
            }
        });
    }

    /**
     * GET that carries only accountid and token, with the handler built for the base response
     * class.
     */
    public void getBottle(final OnHttpLoad callback)
    {
        String url = HttpUtil.getBottleUrl();
        RequestParams params = new RequestParams();
        params.put("accountid", mUserModule.getSelfAccountid());
        params.put("token", mUserModule.getReqToken());

        HttpManager.asyncGet(url, null, params, new HttpJsonRspHandler(HttpBaseResponse.class){

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 0)
                {
                    callback.OnLoadSucceed(response);
                }
                else
                {
                    callback.onLoadFailed(response.getErrmsg());
                }
                super.onSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, String statusDescrpt) {
                callback.onLoadFailed(NET_FAILED);
                super.onFailure(statusCode, statusDescrpt);
            }
        });
    }

    /**
     * Posts the caller's UpdatePositionHReq. Like reportWifi, it takes its credentials from req
     * rather than from UserModule.
     */
    public void reportPostion(UpdatePositionHReq req, final OnHttpLoad callback)
    {
        String url = HttpUtil.getUpdateCoordUrl();
        RequestParams params = new RequestParams();
        params.put("accountid", req.getAccountid());
        params.put("token", req.getToken());
        params.put("params", req.getParams());

        HttpManager.asyncPost(url, params, new HttpJsonRspHandler(HttpBaseResponse.class){

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 0)
                {
                    callback.OnLoadSucceed(response);
                }
                else
                {
                    callback.onLoadFailed(response.getErrmsg());
                }
                super.onSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, String statusDescrpt) {
                callback.onLoadFailed(NET_FAILED);
                super.onFailure(statusCode, statusDescrpt);
            }
        });
    }

    /**
     * Pages contacts of the given type from pos; the handler is built with FollowHRsp.
     */
    public void loadContacts(String type, int pos, final OnHttpLoad callback)
    {
        String url = HttpUtil.getContactsUrl();
        RequestParams params = new RequestParams();
        params.put("accountid", mUserModule.getSelfAccountid());
        params.put("token", mUserModule.getReqToken());
        params.put("type", type);
        params.put("pos", pos);

        HttpManager.asyncGet(url, null, params, new HttpJsonRspHandler(FollowHRsp.class){

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 0)
                {
                    callback.OnLoadSucceed(response);
                }
                else
                {
                    String err = response.getErrmsg();
                    callback.onLoadFailed(err);
                }
                super.onSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, String statusDescrpt) {
                callback.onLoadFailed(NET_FAILED);
                super.onFailure(statusCode, statusDescrpt);
            }
        });
    }

    /**
     * opt is sent under the key "type" rather than "opt". It passes through as a number without
     * any range check here.
     */
    public void modifyBlack(String targetid, int opt, final OnHttpLoad callback)
    {
        String url = HttpUtil.getBlackUrl();
        RequestParams params = new RequestParams();
        params.put("accountid", mUserModule.getSelfAccountid());
        params.put("token", mUserModule.getReqToken());
        params.put("targetid", targetid);
        params.put("type", opt);

        HttpManager.asyncPost(url, params, new HttpJsonRspHandler(HttpBaseResponse.class){

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 0)
                {
                    callback.OnLoadSucceed(response);
                }
                else
                {
                    String err = response.getErrmsg();
                    callback.onLoadFailed(err);
                }
                super.onSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, String statusDescrpt) {
                callback.onLoadFailed(NET_FAILED);
                super.onFailure(statusCode, statusDescrpt);
            }
        });
    }

    /**
     * Pages the topics that targetid has joined, starting at pos.
     */
    public void loadJoinedTopics(String targetid, int pos, final OnHttpLoad callback)
    {
        String url = HttpUtil.getJoinedTopicUrl();
        RequestParams params = new RequestParams();
        params.put("accountid", mUserModule.getSelfAccountid());
        params.put("token", mUserModule.getReqToken());
        params.put("targetid", targetid);
        params.put("pos", pos);

        HttpManager.asyncGet(url, null, params, new HttpJsonRspHandler(GetJoinedTopicsHRsp.class){

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 0)
                {
                    callback.OnLoadSucceed(response);
                }
                else
                {
                    String err = response.getErrmsg();
                    callback.onLoadFailed(err);
                }
                super.onSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, String statusDescrpt) {
                callback.onLoadFailed(NET_FAILED);
                super.onFailure(statusCode, statusDescrpt);
            }
        });
    }

    /**
     * Looks up one topic by numeric id. topicid goes into RequestParams as a long, while
     * deleteTopic converts it to a string first.
     */
    public void loadTopicInfo(long topicid, final OnHttpLoad callback)
    {
        String url = HttpUtil.getTopicInfoUrl();
        RequestParams params = new RequestParams();
        params.put("accountid", mUserModule.getSelfAccountid());
        params.put("token", mUserModule.getReqToken());
        params.put("topicid", topicid);

        HttpManager.asyncGet(url, null, params, new HttpJsonRspHandler(GetTopicInfoHRsp.class){

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 0)
                {
                    callback.OnLoadSucceed(response);
                }
                else
                {
                    String err = response.getErrmsg();
                    callback.onLoadFailed(err);
                }
                super.onSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, String statusDescrpt) {
                callback.onLoadFailed(NET_FAILED);
                super.onFailure(statusCode, statusDescrpt);
            }
        });
    }

    /**
     * Stamps a FollowCtlHReq with the current credentials and hands targetid and bAdd to setParams
     * unchanged.
     */
    protected FollowCtlHReq getFollowHReq(String targetid, boolean bAdd)
    {
        FollowCtlHReq req = new FollowCtlHReq();
        req.setAccountid(mUserModule.getSelfAccountid());
        req.setToken(mUserModule.getReqToken());

        req.setParams(targetid, bAdd);

        return req;
    }

    /**
     * Posts a follow change. accountid and token are read back from the request built by
     * getFollowHReq, so they always match the values stamped there.
     */
    public void followCtrl(String targetid, boolean bAdd, final OnHttpLoad callback)
    {
        String url = HttpUtil.getFollowCtlUrl();
        FollowCtlHReq req = getFollowHReq(targetid, bAdd);
        RequestParams params = new RequestParams();
        params.put("accountid", req.getAccountid());
        params.put("token", req.getToken());
        params.put("params", req.getParams());

        HttpManager.asyncPost(url, params, new HttpJsonRspHandler(HttpBaseResponse.class){

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 0)
                {
                    callback.OnLoadSucceed(response);
                }
                else
                {
                    String err = response.getErrmsg();
                    callback.onLoadFailed(err);
                }
                super.onSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, String statusDescrpt) {
                callback.onLoadFailed(NET_FAILED);
                super.onFailure(statusCode, statusDescrpt);
            }
        });
    }

    /**
     * POST of a report. type is sent as a number, and id1 is always included whatever the type.
     */
    public void report(int type, String id1, String id2, final OnHttpLoad callback)
    {
        String url = HttpUtil.getReportUrl();
        RequestParams params = new RequestParams();
        params.put("accountid", mUserModule.getSelfAccountid());
        params.put("token", mUserModule.getReqToken());
        params.put("type", type);
        params.put("id1", id1);
        // type 0 is reported with id1 only
        if (type != 0)
        {
            params.put("id2", id2);
        }

        HttpManager.asyncPost(url, params, new HttpJsonRspHandler(HttpBaseResponse.class){

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 0)
                {
                    callback.OnLoadSucceed(response);
                }
                else
                {
                    String err = response.getErrmsg();
                    callback.onLoadFailed(err);
                }
                super.onSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, String statusDescrpt) {
                callback.onLoadFailed(NET_FAILED);
                super.onFailure(statusCode, statusDescrpt);
            }
        });
    }

    /**
     * Pages users on the same city, line and direction. It reuses NearUserListHRsp, so the results
     * share the response class of loadNearPeople.
     */
    public void loadSameLineUsers(int pos, int wantcount, String cityid, String linename, String direction, final OnHttpLoad callback)
    {
        String url = HttpUtil.getSameLineUsers();
        RequestParams params = new RequestParams();
        params.put("accountid", mUserModule.getSelfAccountid());
        params.put("token", mUserModule.getReqToken());
        params.put("cityid", cityid);
        params.put("linename", linename);
        params.put("direction", direction);
        params.put("pos", pos);
        params.put("wantcount", wantcount);

        HttpManager.asyncGet(url, null, params, new HttpJsonRspHandler(NearUserListHRsp.class){
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 0)
                {
                    callback.OnLoadSucceed(response);
                }
                else
                {
                    String err = response.getErrmsg();
                    callback.onLoadFailed(err);
                }
                super.onSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, String statusDescrpt) {
                callback.onLoadFailed(NET_FAILED);
                super.onFailure(statusCode, statusDescrpt);
            }
        });
    }

    /**
     * Pages comments for topicid from pos. targetid, topicid and pos all go in the query of one
     * GET.
     */
    public void loadComments(int pos, String targetid, long topicid, final OnHttpLoad callback)
    {
        String url = HttpUtil.getCommentInfoUrl();
        RequestParams params = new RequestParams();
        params.put("accountid", mUserModule.getSelfAccountid());
        params.put("token", mUserModule.getReqToken());
        params.put("targetid", targetid);
        params.put("topicid", topicid);
        params.put("pos", pos);

        HttpManager.asyncGet(url, null, params, new HttpJsonRspHandler(GetCommentInfoHRsp.class){

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 0)
                {
                    callback.OnLoadSucceed(response);
                }
                else
                {
                    String err = response.getErrmsg();
                    callback.onLoadFailed(err);
                }
                super.onSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, String statusDescrpt) {
                callback.onLoadFailed(NET_FAILED);
                super.onFailure(statusCode, statusDescrpt);
            }
        });
    }

    /**
     * Deletion goes out as a GET, not a POST. topicid is converted to a decimal string first, so
     * 42 is sent as "42".
     */
    public void deleteTopic(long topicid, final OnHttpLoad callback)
    {
        String url = HttpUtil.getDeleteTopicUrl();
        RequestParams params = new RequestParams();
        params.put("accountid", mUserModule.getSelfAccountid());
        params.put("token", mUserModule.getReqToken());
        params.put("topicid", String.valueOf(topicid));

        HttpManager.asyncGet(url, null, params, new HttpJsonRspHandler(HttpBaseResponse.class){

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 0)
                {
                    callback.OnLoadSucceed(response);
                }
                else
                {
                    String err = response.getErrmsg();
                    callback.onLoadFailed(err);
                }
                super.onSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, String statusDescrpt) {
                callback.onLoadFailed(NET_FAILED);
                super.onFailure(statusCode, statusDescrpt);
            }
        });
    }

    /**
     * Pages the topics created by targetid; the handler is built with GetPubTopicsHRsp.
     */
    public void getCreatedTopics(String targetid, int pos, final OnHttpLoad callback)
    {
        String url = HttpUtil.getGetCreateTopicsUrl();
        RequestParams params = new RequestParams();
        params.put("accountid", mUserModule.getSelfAccountid());
        params.put("token", mUserModule.getReqToken());
        params.put("targetid", targetid);
        params.put("pos", pos);

        HttpManager.asyncGet(url, null, params, new HttpJsonRspHandler(GetPubTopicsHRsp.class){

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 0)
                {
                    callback.OnLoadSucceed(response);
                }
                else
                {
                    String err = response.getErrmsg();
                    callback.onLoadFailed(err);
                }
                super.onSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, String statusDescrpt) {
                callback.onLoadFailed(NET_FAILED);
                super.onFailure(statusCode, statusDescrpt);
            }
        });
    }

    /**
     * Uploads a local image under a topic-image name derived from the account id. Progress is
     * ignored, and success passes null to OnLoadSucceed.
     */
    public void uploadTopicImage(String localpath, final OnHttpLoad callback)
    {
        final String accountid = mUserModule.getSelfAccountid();
        String dstTopicImageName = OSS.getInstance().getDstTopicImageName(accountid, "jpg");
        OSS.getInstance().uploadPhoto(localpath, dstTopicImageName, accountid, new SaveCallback() {
            @Override
            public void onProgress(String key, int byteCount, int totalSize) {

            }

            @Override
            public void onSuccess(String key) {
                callback.OnLoadSucceed(null);
            }

            @Override
            public void onFailure(String key, OSSException e) {
                e.printStackTrace();
                if (e.getException() != null) {
                    e.getException().printStackTrace();
                }
                callback.onLoadFailed(NET_FAILED);
            }
        });
    }

    /**
     * Creates a topic by POST. All five string fields are sent unchanged, and none of them is
     * checked for null or empty.
     */
    public void publishTopic(String bgurl, String content, String fontcolor, String type, String mediaurl, final OnHttpLoad callback)
    {
        String url = HttpUtil.getCreateTopicUrl();
        RequestParams params = new RequestParams();
        params.put("accountid", mUserModule.getSelfAccountid());
        params.put("token", mUserModule.getReqToken());
        params.put("bgurl", bgurl);
        params.put("content", content);
        params.put("fontcolor", fontcolor);
        params.put("type", type);
        params.put("mediaurl", mediaurl);

        HttpManager.asyncPost(url, params, new HttpJsonRspHandler(HttpBaseResponse.class){

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 0)
                {
                    callback.OnLoadSucceed(response);
                }
                else
                {
                    callback.onLoadFailed(response.getErrmsg());
                }
                super.onSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, String statusDescrpt) {
                callback.onLoadFailed(NET_FAILED);
                super.onFailure(statusCode, statusDescrpt);
            }
        });
    }

    /**
     * Maps on to 1 and off to 0 as the first value given to setParams, and passes address either
     * way. The request's packed params then become the single params field of the POST.
     */
    public void sendRadarCtl(boolean on, String address, final OnHttpLoad callback)
    {
        mLogger.i("send radar ctl:"+on);

        RadarCtlHReq req = new RadarCtlHReq();
        req.setAccountid(mUserModule.getSelfAccountid());
        req.setToken(mUserModule.getReqToken());
        if (on)
        {
            req.setParams(1, address);
        }
        else
        {
            req.setParams(0, address);
        }

        String url = HttpUtil.getRadarCtlUrl();
        RequestParams params = new RequestParams();
        params.put("accountid", req.getAccountid());
        params.put("token", req.getToken());
        params.put("params", req.getParams());
        HttpManager.asyncPost(url, params, new HttpJsonRspHandler(HttpBaseResponse.class){

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 0)
                {
                    callback.OnLoadSucceed(response);
                }
                else
                {
                    String err = response.getErrmsg();
                    callback.onLoadFailed(err);
                }
                super.onSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, String statusDescrpt) {
                callback.onLoadFailed(NET_FAILED);
                super.onFailure(statusCode, statusDescrpt);
            }
        });
    }

    /**
     * Builds a UserInfoHReq for targetid and type but sends it as a GET, with the packed params in
     * the query. Every other request-object method in this class uses POST.
     */
    public void loadUserInfo(String targetid, String type, final OnHttpLoad callback)
    {
        String url = HttpUtil.getUserInfoUrl();
        UserInfoHReq req = new UserInfoHReq();
        req.setAccountid(mUserModule.getSelfAccountid());
        req.setToken(mUserModule.getReqToken());
        req.setParams(targetid, type);

        RequestParams params = new RequestParams();
        params.put("accountid", req.getAccountid());
        params.put("token", req.getToken());
        params.put("params", req.getParams());
        HttpManager.asyncGet(url, null, params, new HttpJsonRspHandler(UserInfoHRsp.class){

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 0)
                {
                    callback.OnLoadSucceed(response);
                }
                else
                {
                    String err = response.getErrmsg();
                    callback.onLoadFailed(err);
                }
                super.onSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, String statusDescrpt) {
                callback.onLoadFailed(NET_FAILED);
                super.onFailure(statusCode, statusDescrpt);
            }
        });
    }

    /**
     * Hands the whole key-value map to setParams, so which fields change depends entirely on the
     * keys the caller put in info. An empty map is still sent.
     */
    public void modifyUserInfo(HashMap<String, String> info, final OnHttpLoad callback)
    {
        ModifyUserInfoHReq req = new ModifyUserInfoHReq();
        req.setAccountid(mUserModule.getSelfAccountid());
        req.setToken(mUserModule.getReqToken());
        req.setParams(info);

        String url = HttpUtil.modifyUserInfoUrl();
        RequestParams params = new RequestParams();
        params.put("accountid", req.getAccountid());
        params.put("token", req.getToken());
        params.put("params", req.getParams());
        HttpManager.asyncPost(url, params, new HttpJsonRspHandler(HttpBaseResponse.class){

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 0)
                {
                    callback.OnLoadSucceed(response);
                }
                else
                {
                    String err = response.getErrmsg();
                    callback.onLoadFailed(err);
                }
                super.onSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, String statusDescrpt) {
                callback.onLoadFailed(NET_FAILED);
                super.onFailure(statusCode, statusDescrpt);
            }
        });
    }

    /**
     * GET of the radar settings that carries only credentials; the handler is built with
     * RadarParamHRsp.
     */
    public void loadRadarParam(final OnHttpLoad callback)
    {
        String url = HttpUtil.getRadarParamUrl();
        RequestParams params = new RequestParams();
        params.put("accountid", mUserModule.getSelfAccountid());
        params.put("token", mUserModule.getReqToken());
        HttpManager.asyncGet(url, null, params, new HttpJsonRspHandler(RadarParamHRsp.class){
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 0)
                {
                    callback.OnLoadSucceed(response);
                }
                else
                {
                    String err = response.getErrmsg();
                    callback.onLoadFailed(err);
                }
                super.onSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, String statusDescrpt) {
                callback.onLoadFailed(NET_FAILED);
                super.onFailure(statusCode, statusDescrpt);
            }
        });
    }

    /**
     * Packs two welcome texts and gender into one params value and posts it. gender reaches
     * setParams as an int, while loadNearPeople sends gender as a string.
     */
    public void setRadarParam(String welcomewords1, String welcomewords2, int gender, final OnHttpLoad callback) {

        RadarParamHReq req = new RadarParamHReq();
        req.setAccountid(mUserModule.getSelfAccountid());
        req.setToken(mUserModule.getReqToken());
        req.setParams(welcomewords1, welcomewords2, gender);
        String url = HttpUtil.setRadarParamUrl();
        RequestParams params = new RequestParams();
        params.put("accountid", req.getAccountid());
        params.put("token", req.getToken());
        params.put("params", req.getParams());
        HttpManager.asyncPost(url, params, new HttpJsonRspHandler(HttpBaseResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 0) {
                    callback.OnLoadSucceed(response);
                } else {
                    String err = response.getErrmsg();
                    callback.onLoadFailed(err);
                }
                super.onSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, String statusDescrpt) {
                callback.onLoadFailed(NET_FAILED);
                super.onFailure(statusCode, statusDescrpt);
            }
        });
    }

    /**
     * Pages nearby tribes from pos, wantcount at a time. No coordinates are sent in this request.
     */
    public void loadNearTribeList(int pos, int wantcount, final OnHttpLoad callback)
    {
        String url = HttpUtil.getNearTribeListUrl();

        RequestParams params = new RequestParams();
        params.put("accountid", mUserModule.getSelfAccountid());
        params.put("token", mUserModule.getReqToken());
        params.put("pos", pos);
        params.put("wantcount", wantcount);

        HttpManager.asyncGet(url, null, params, new HttpJsonRspHandler(GetNearTribeListHRsp.class){
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 0)
                {
                    callback.OnLoadSucceed(response);
                }
                else
                {
                    String err = response.getErrmsg();
                    callback.onLoadFailed(err);
                }
                super.onSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, String statusDescrpt) {
                callback.onLoadFailed(NET_FAILED);
                super.onFailure(statusCode, statusDescrpt);
            }
        });
    }

    /**
     * Pages the members of tribeid, using the same pos and wantcount paging as loadNearTribeList.
     */
    public void loadTribeUserList(String tribeid, int pos, int wantcount, final OnHttpLoad callback)
    {
        String url = HttpUtil.getTribeUserListUrl();

        RequestParams params = new RequestParams();
        params.put("accountid", mUserModule.getSelfAccountid());
        params.put("token", mUserModule.getReqToken());
        params.put("tribeid", tribeid);
        params.put("pos", pos);
        params.put("wantcount", wantcount);

        HttpManager.asyncGet(url, null, params, new HttpJsonRspHandler(GetTribeUserListHRsp.class){
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 0)
                {
                    callback.OnLoadSucceed(response);
                }
                else
                {
                    String err = response.getErrmsg();
                    callback.onLoadFailed(err);
                }
                super.onSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, String statusDescrpt) {
                callback.onLoadFailed(NET_FAILED);
                super.onFailure(statusCode, statusDescrpt);
            }
        });
    }
}
