/*
 * Sets up a singleton that prepares the IM client and then logs a user in to open a P2P chat
 * session. init stores the context, opens the "nimkit" preferences, starts the "im_service" thread
 * whose looper drives IMService, starts a background DNS lookup of the socket host, and builds the
 * Room database. getTokenLogin builds the request fields through getZdyRequestParams, and a worker
 * thread posts them with getLoginParams. The handler then parses the reply, keeps the returned
 * ids, saves visitorToken, and calls NmcLogin, which adds those ids to the same mParams map and
 * starts the session. init must run before getTokenLogin, because mContext, spn_gjj and editor_gjj
 * are only assigned there.
 */
package com.netease.nim.uikitKf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.room.Room;

import com.netease.nim.uikitKf.api.NimUIKit;
import com.netease.nim.uikitKf.common.ToastHelper;
import com.netease.nim.uikitKf.imSdk.IMService;
import com.netease.nim.uikitKf.instantMessage.MyImActivity;
import com.netease.nim.uikitKf.roomdao.BaseDatabase;
import com.netease.nim.uikitKf.roomdao.HisChatDao;
import com.netease.nim.uikitKf.roomdao.IMessageDao;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.mixpush.MixPushConfig;
import com.netease.nimlib.sdk.util.NIMUtil;
import com.yd.util.EncryptUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import okhttp.builder.PostFormBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds login state across threads: the worker thread writes loginJsonobject, and the handler
 * reads it and fills the identity fields.
 */
public class NimDemo {
    /**
     * Created lazily by getNimDemo and then shared by every caller.
     */
    private static NimDemo nimDemo;
    /**
     * Form fields for the login request; getTokenLogin replaces the map and NmcLogin later extends
     * that same map before handing it to NimUIKit.
     */
    private Map<String,Object> mParams;
    /**
     * Like the fields below, this is set only from the "data" object of a successful login reply,
     * and only when that key is present.
     */
    private String imAccId;
    private String userId;
    private String nickName;
    private String sex;
    private String nmcId;
    private String imToken;
    private String visitorToken;
    /**
     * Preferences file "nimkit" keeps visitorToken across launches so a login without user details
     * can reuse it.
     */
    public SharedPreferences spn_gjj;
    public SharedPreferences.Editor editor_gjj;
    PostFormBuilder pfb;
    private Context mContext;
    private String userName;
    private String enableVideo;
    public BaseDatabase baseDatabase;
    public IMessageDao iMessageDao;
    public HisChatDao hisChatDao;
    private HandlerThread imThread;
    /**
     * Last encryption result; getZdyRequestParams reads its "text" and "key" entries.
     */
    static Map<String,String> encrypted;
    public NimDemo() {

    }

    /**
     * Double-checked locking, so at most one instance is built even when the first calls race.
     */
    public static NimDemo getNimDemo() {
        if(nimDemo==null){
            synchronized (NimDemo.class){
                if(nimDemo==null){
                    nimDemo=new NimDemo();
                }
            }
        }

        return nimDemo;
    }

    public void init(Context mContext, String appKey) {
        SDKOptions sdkOptions = new SDKOptions();
        sdkOptions.appKey = appKey;
        MixPushConfig config = new MixPushConfig();
        config.hwAppId = "YOUR_HW_APP_ID";
        config.hwCertificateName = "TCPNIM_HW_PUSH";
        sdkOptions.mixPushConfig = config;
        this.mContext = mContext;
        spn_gjj = mContext.getSharedPreferences("nimkit",Context.MODE_PRIVATE);
        editor_gjj = spn_gjj.edit();
        NIMUtil.isMainProcess(mContext);
        // The thread must be started before getLooper, which waits for a running thread's looper
        // and gives no looper for a thread that was never started.
        imThread = new HandlerThread("im_service");
        imThread.start();
        IMService imService = IMService.getInstance();
        imService.setHost(NimUIKit.getWebSocketUrl());
        imService.setDeviceID("androidID");
        imService.setLooper(imThread.getLooper());
        IMService.getInstance().registerConnectivityChangeReceiver(mContext);
        refreshHost();
        // allowMainThreadQueries lets the DAOs below be called from the UI thread; the database
        // file is named "his_chat_message".
        baseDatabase= Room.databaseBuilder(mContext,BaseDatabase.class,"his_chat_message").allowMainThreadQueries().build();
        iMessageDao=baseDatabase.iMessageDao();
        hisChatDao =baseDatabase.HisCHatDao();

    }

    //DNS预解析
    private void refreshHost() {
        // Runs the lookup off the main thread so that blocking DNS calls cannot stall the UI.
        AsyncTask<Void, Integer, Integer> task = new AsyncTask<Void, Integer, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                // Keeps only the text before the first colon as the host, e.g. "a.b:9000" gives
                // "a.b".
                String ip = NimUIKit.getWebSocketUrl().split(":")[0];
                // Up to 10 attempts, one second apart, ending at the first lookup that yields an
                // address; the returned 0 is not read.
                for (int i = 0; i < 10; i++) {
                    if (TextUtils.isEmpty(lookupHost(ip))) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            // An interrupt skips the rest of the wait and goes straight to the
                            // next attempt.
                            continue;
                        }
                    } else {
                        break;
                    }
                }
                return 0;
            }

            // Returns the resolved address text, or "" when resolution fails, which the loop
            // treats as a miss.
            private String lookupHost(String hostname) {
                InetAddress inetAddress;
                try {

                    inetAddress = InetAddress.getByName(hostname);
                    Log.i("beetle", "host name:" + inetAddress.getHostName() + " " + inetAddress.getHostAddress());
                    return inetAddress.getHostAddress();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    return "";
                }
            }
        };
        task.execute();
    }

    public JSONObject loginJsonobject=null;
    private com.alibaba.fastjson.JSONObject jsonObject=null;
    public void getTokenLogin(String userNmae,String idcard,String centerId,String userTel){
        jsonObject=new com.alibaba.fastjson.JSONObject();
        jsonObject.put("userName",userNmae);
        jsonObject.put("nickName",userNmae);
        jsonObject.put("userId",idcard);
        jsonObject.put("idcard",idcard);
        jsonObject.put("centerId",centerId);
        jsonObject.put("userTel",userTel);
        // Only when both name and idcard are non-empty is the user JSON encrypted and sent.
        // Otherwise (null or "") the request falls back to the stored visitorToken.
        if(!TextUtils.isEmpty(userNmae)&&!TextUtils.isEmpty(idcard)) {
            mParams = getZdyRequestParams(jsonObject.toString());
        }else {
            mParams = getZdyRequestParams("");
        }
        // The HTTP call runs on its own thread; what=0 tells the handler that loginJsonobject is
        // ready, and it is null on any failure.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loginJsonobject= getLoginParams(mParams, NimUIKit.getLoginUrl());
                Message message=new Message();
                message.what=0;
                handler.sendMessage(message);
            }
        }).start();

    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this singleton, so
     * handleMessage, the toasts and NmcLogin run there.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==0){
                try {
                    if(loginJsonobject!=null){
                        // 响应中含有令牌，不记录其内容
                        Log.i("TAG", "loginJsonobject received");
                        // A missing code or msg becomes "", so a reply without a code is treated
                        // as a failure and shows its msg.
                        String code=loginJsonobject.has("code")?loginJsonobject.getString("code"):"";
                        String message=loginJsonobject.has("msg")?loginJsonobject.getString("msg"):"";
                        if("200".equals(code)){
                            if(loginJsonobject.has("data")) {
                                JSONObject jsonObject = loginJsonobject.getJSONObject("data");
                                if (jsonObject.has("imAccId")) {
                                    imAccId = jsonObject.getString("imAccId");
                                }
                                if (jsonObject.has("imToken")) {
                                    imToken = jsonObject.getString("imToken");
                                }
                                if (jsonObject.has("nickName")) {
                                    nickName = jsonObject.getString("nickName");
                                }
                                if (jsonObject.has("userId")) {
                                    userId = jsonObject.getString("userId");
                                }
                                if (jsonObject.has("sex")) {
                                    sex = jsonObject.getString("sex");
                                }
                                if (jsonObject.has("nmcId")) {
                                    nmcId = jsonObject.getString("nmcId");
                                }
                                if (jsonObject.has("visitorToken")) {
                                    visitorToken = jsonObject.getString("visitorToken");
                                    // The literal text "null" is not stored, so an earlier saved
                                    // token stays in place.
                                    if (!"null".equals(visitorToken)) {
                                        editor_gjj.putString("visitorToken", visitorToken);
                                        // commit writes synchronously, so the token is saved
                                        // before NmcLogin starts the session.
                                        editor_gjj.commit();
                                    }
                                }
                                // Reached only with code "200" and a "data" object; a "200" reply
                                // without "data" does nothing.
                                NmcLogin("");
                            }
                        }else{
                            ToastHelper.showToast(mContext,message);
                        }
                    }else{
                        // Null means the request threw, or the server answered with something
                        // other than HTTP 200.
                        ToastHelper.showToast(mContext,"返回数据为空");
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Non-empty data is encrypted with the public key into userInfo and key; empty data sends the
     * stored visitorToken instead, or "" if none was saved. If encryption throws, userInfo and key
     * are left out, but platform and appId are still added.
     */
    public Map<String,Object> getZdyRequestParams(String data) {


        Map<String,Object> params = new HashMap<>();
        if(!"".equals(data)) {

            try {
                encrypted = EncryptUtil.encryptByPublicKey(data, NimUIKit.getPublicKey());
                params.put("userInfo",encrypted.get("text"));
                params.put("key", encrypted.get("key"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }
        }else {
            params.put("visitorToken",spn_gjj.getString("visitorToken",""));
        }
        params.put("platform", NimUIKit.getPlatform());
        params.put("appId", NimUIKit.getAppId());
        return params;
    }

    /*请求获取用户登录信息*/
    private JSONObject getLoginParams(Map<String,Object> params, String url) {
        OutputStream  outputStream=null;
        InputStream  inputStream=null;
        HttpURLConnection httpURLConnection=null;
        try  {
            StringBuilder sb=new StringBuilder();
            if(params!=null&&!params.isEmpty()){
                for(Map.Entry<String,Object> entry:params.entrySet()){
                    // Values are URL-encoded but keys are not, so {a=1, b=x y} becomes
                    // "a=1&b=x+y&" before the trim; HashMap iteration sets the field order.
                    sb.append(entry.getKey()).append("=").append(URLEncoder.encode(String.valueOf(entry.getValue()),"utf-8")).append('&');
                }
                // Removes the trailing '&' left by the loop.
                sb.deleteCharAt(sb.length()-1);
            }
            byte[] data=sb.toString().getBytes();
            httpURLConnection=(HttpURLConnection)new URL(url).openConnection();
            // 60*1000*10 = 600000 ms, a 10-minute connect timeout; the read timeout below is
            // 120000 ms, or 2 minutes.
            httpURLConnection.setConnectTimeout(60*1000*10);        //设置连接超时时间
            httpURLConnection.setReadTimeout(60*2*1000);                                 //设置从主机读取数据超时
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            // The length is taken from the encoded bytes, not the character count, so it matches
            // what is written.
            httpURLConnection.setRequestProperty("Content-Length",String.valueOf(data.length));
            httpURLConnection.setDoOutput(true);
            outputStream=httpURLConnection.getOutputStream();

            outputStream.write(data);
            outputStream.flush();
            StringBuffer sBuffer = new StringBuffer();

            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = httpURLConnection.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream,"utf-8"));
                String temp;
                while ((temp = br.readLine()) != null) {
                    sBuffer.append(temp);
                    // Line breaks are put back between lines; the JSON parser accepts them as
                    // whitespace.
                    sBuffer.append("\n");
                }
                br.close();
                // finally still runs after this return and closes both streams and the connection.
                return new JSONObject(sBuffer.toString());
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if(outputStream!=null) outputStream.close();
                if(inputStream!=null) inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(httpURLConnection!=null) httpURLConnection.disconnect();
        }
        return  null;
    }

    //模拟用户登录
    private void NmcLogin(String p2p) {
        // Adds the ids from the login reply to the request map, so the map passed on below holds
        // both the request fields and the session ids.
        mParams.put("userId", userId);
        mParams.put("nmcId", nmcId);
        // "from" is set to the same value as userId.
        mParams.put("from", userId);//跟userId一样
        mParams.put("imAccId", imAccId);
        // The handler passes "" here.
        mParams.put("p2ptype",p2p);
        mParams.put("imToken", imToken);
        NimUIKit.setSex(sex);
        NimUIKit.setPubMap(mParams);
        NimUIKit.startP2PSession(userId, mParams, mContext, nickName);
    }

}
