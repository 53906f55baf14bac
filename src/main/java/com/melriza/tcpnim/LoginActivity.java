/*
 * Collects an account and password, lets the user pick one of two states through the rl_zx and
 * rl_lx panels, and submits them as a login request. The fields are put into a JSON payload, which
 * is AES-encrypted and paired with an RSA-encrypted key. An RSA signature over that whole envelope
 * goes with the post to NimUIKit's login URL. On a "200" code the returned LoginBean is copied
 * into StoreUtils and NimUIKit, two broadcasts announce the login, and MainActivity replaces this
 * screen. customerState is the value shared between the panel toggle and the request.
 */
package com.melriza.tcpnim;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.melriza.tcpnim.bean.LoginBean;
import com.melriza.tcpnim.encryption.AESUtil;
import com.melriza.tcpnim.encryption.RSAEncrypt;
import com.melriza.tcpnim.encryption.RSASignature;
import com.melriza.tcpnim.network.NetWork;
import com.melriza.tcpnim.progress.PromptDialog;
import com.melriza.tcpnim.util.PhotoUtils;
import com.melriza.tcpnim.util.StoreUtils;
import com.melriza.tcpnim.util.ToastUtils;
import com.netease.nim.uikitKf.api.NimUIKit;
import com.netease.nim.uikitKf.support.permission.MPermission;

import java.lang.ref.WeakReference;

/**
 * 登录页面
 */
public class LoginActivity extends FragmentActivity implements View.OnClickListener{

    /**
     * Sent as "states" in the login payload; the click handler only ever sets it to "0" (rl_zx) or
     * "1" (rl_lx).
     */
    private String customerState = "0";
    private EditText et_acc,et_mm;
    private Button btn_dl;
    private RelativeLayout rl_zx,rl_lx;
    private TextView tv_zx,tv_lx;
    private ImageView iv_zx,iv_lx;
    private LoginBean loginBean;
    private PromptDialog promptDialog;
    /**
     * Rebuilt on every getTokenLogin call: jsonObject holds the plain fields, obj the encrypted
     * envelope that is signed and posted.
     */
    private JSONObject obj,jsonObject = null;

    private static final int BASIC_PERMISSION_REQUEST_CODE = 100;
    /**
     * Runtime permissions passed to MPermission by requestBasicPermission under
     * BASIC_PERMISSION_REQUEST_CODE.
     */
    private static final String[] BASIC_PERMISSIONS = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // findView must run before initParams, because initParams attaches click listeners to the
        // views findView looks up and would otherwise hit null fields.
        findView();
        initParams();
        promptDialog = new PromptDialog(this);
    }

    private void findView() {

        PhotoUtils.translucentStatusBar(new WeakReference<Activity>(this), true);

        et_acc = (EditText) findViewById(R.id.et_acc);
        et_mm = (EditText) findViewById(R.id.et_mm);
        btn_dl = (Button) findViewById(R.id.btn_dl);
        rl_zx = (RelativeLayout) findViewById(R.id.rl_zx);
        rl_lx = (RelativeLayout) findViewById(R.id.rl_lx);
        tv_zx = (TextView) findViewById(R.id.tv_zx);
        tv_lx = (TextView) findViewById(R.id.tv_lx);
        iv_zx = (ImageView) findViewById(R.id.iv_zx);
        iv_lx = (ImageView) findViewById(R.id.iv_lx);
    }

    private void initParams() {
        btn_dl.setOnClickListener(this);
        rl_zx.setOnClickListener(this);
        rl_lx.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_dl:
                // Both inputs are trimmed before the empty check, so whitespace-only input counts
                // as empty; the account is checked before the password, and the trimmed values are
                // what get sent.
                if ("".equals(et_acc.getText().toString().trim())) {
                    ToastUtils.showLong(this,"请输入账号");
                }else if ("".equals(et_mm.getText().toString().trim())) {
                    ToastUtils.showLong(this,"请输入密码");
                }else {
                    // The loading dialog stays up until one of the getTokenLogin callbacks
                    // dismisses it.
                    promptDialog.showLoading("请稍后...",600000);
                    getTokenLogin(et_acc.getText().toString().trim(),et_mm.getText().toString().trim(),customerState);
                }
                break;
            case R.id.rl_lx:
                // A tap on the panel that is already selected does nothing; otherwise rl_lx is
                // styled as selected (normal background, color_333333 text, icon_xz) and rl_zx as
                // unselected before the state becomes "1".
                if (!customerState.equals("1")) {
                    rl_lx.setBackground(getResources().getDrawable(R.drawable.shape_bg_state_normal));
                    tv_lx.setTextColor(getResources().getColor(R.color.color_333333));
                    iv_lx.setBackground(getResources().getDrawable(R.mipmap.icon_xz));
                    rl_zx.setBackground(getResources().getDrawable(R.drawable.shape_bg_state_unchecked));
                    tv_zx.setTextColor(getResources().getColor(R.color.color_999999));
                    iv_zx.setBackground(getResources().getDrawable(R.mipmap.icon_wxz));
                    customerState = "1";
                }
                break;
            case R.id.rl_zx:
                // Mirror of the rl_lx branch: rl_zx becomes the selected panel and the state
                // returns to "0".
                if (!customerState.equals("0")) {
                    rl_zx.setBackground(getResources().getDrawable(R.drawable.shape_bg_state_normal));
                    tv_zx.setTextColor(getResources().getColor(R.color.color_333333));
                    iv_zx.setBackground(getResources().getDrawable(R.mipmap.icon_xz));
                    rl_lx.setBackground(getResources().getDrawable(R.drawable.shape_bg_state_unchecked));
                    tv_lx.setTextColor(getResources().getColor(R.color.color_999999));
                    iv_lx.setBackground(getResources().getDrawable(R.mipmap.icon_wxz));
                    customerState = "0";
                }
                break;
        }
    }

    private void requestBasicPermission() {
        MPermission.printMPermissionResult(true, this, BASIC_PERMISSIONS);
        MPermission.with(this).setRequestCode(BASIC_PERMISSION_REQUEST_CODE).permissions(BASIC_PERMISSIONS).request();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Steps run in a fixed order: the plain fields, with platName fixed to "android" and the
     * device token read from StoreUtils, are serialized and AES-encrypted into "data", then the
     * RSA value goes into "key", and only then is obj signed. The signed string is the same
     * obj.toString() that is posted, so obj must not change after sign is called.
     */
    public void getTokenLogin(String account,String password,String state){
        obj = new JSONObject();
        jsonObject = new JSONObject();
        jsonObject.put("userName",account);
        jsonObject.put("password",password);
        jsonObject.put("platName","android");
        jsonObject.put("states",state);
        jsonObject.put("mobile_token",StoreUtils.getStringData("deviceToken"));
        obj.put("data",AESUtil.aesEncrypt(jsonObject.toString()));
        obj.put("key",RSAEncrypt.encryptPublic());
        String sign = RSASignature.sign(obj.toString());
        NetWork.sendPost(obj.toString(), NimUIKit.getLoginUrl(), sign,new NetWork.NetCallBack() {
            @Override
            public void onNetFailure() {
                // Transport failure: the dialog is closed and a check-your-network toast is shown.
                promptDialog.dismiss();
                ToastUtils.showLong(LoginActivity.this,"请检查您的网络");
            }
            @Override
            public void onSuccess(String result) {
                JsonParser parser = new JsonParser();
                JsonObject json = parser.parse(result).getAsJsonObject();
                if(json==null) return;
                // Missing "code" or "msg" fields default to empty strings, so a body without
                // "code" falls into the else branch and shows msg, which may then be empty.
                String code = json.has("code") ? json.get("code").getAsString()
                        : "";
                String msg = json.has("msg") ? json.get("msg").getAsString()
                        : "";
                // Success is decided by string comparison; getAsString turns a numeric 200 into
                // "200" too, so either JSON form matches.
                if("200".equals(code)){
                    promptDialog.dismiss();
                    Gson gson = new Gson();
                    // The "data" object is mapped onto LoginBean and its values are stored in
                    // StoreUtils; MainActivity later reads "imToken" from there to start
                    // IMService.
                    loginBean = gson.fromJson(json.get("data").getAsJsonObject(), new TypeToken<LoginBean>() {}.getType());
                    StoreUtils.setStringData("nickName",loginBean.getNickName());
                    StoreUtils.setStringData("userName",loginBean.getOrg_user_name());
                    StoreUtils.setStringData("token",loginBean.getToken());
                    StoreUtils.setStringData("imAccid",loginBean.getImAccId());
                    StoreUtils.setStringData("imToken",loginBean.getImToken());
                    StoreUtils.setStringData("userId",loginBean.getUserId());
                    StoreUtils.setStringData("nmcId",loginBean.getNmcId());
                    StoreUtils.setStringData("onlineState",loginBean.getOrg_user_service_state());
                    StoreUtils.setStringData("cutsid",loginBean.getKbsCutsid());

                    // The role string only needs to contain the character 2 anywhere: "1,2" stores
                    // "true", "1" stores "false".
                    if(loginBean.getOrg_user_role().contains("2")){
                        StoreUtils.setStringData("isManager","true");
                    }else{
                        StoreUtils.setStringData("isManager","false");
                    }
                    // Joins the group names with 、, e.g. groups A, B, C give "A、B、C"; an empty
                    // list stores an empty string.
                    String ks = "";
                    for(int i=0;i<loginBean.getGroupNameArray().size();i++){
                        if(i==0){
                            ks = ks + loginBean.getGroupNameArray().get(i).getGroup_name();
                        }else{
                            ks = ks + "、" + loginBean.getGroupNameArray().get(i).getGroup_name();
                        }
                    }
                    StoreUtils.setStringData("ks",ks);
                    StoreUtils.setBooleanData("loginState",true);
                    NimUIKit.setAccount(loginBean.getImAccId());
                    NimUIKit.setFromUserId(loginBean.getUserId());
                    NimUIKit.setNmcId(loginBean.getNmcId());
                    NimUIKit.setToken(loginBean.getToken());
                    NimUIKit.setImToken(loginBean.getImToken());
                    NimUIKit.setCustomerNickName(loginBean.getNickName());
                    // "loginState" with extra login="true" is what MainActivity's
                    // LoginStateReceiver reacts to, and only while such a receiver is registered.
                    // The MainActivity started below also starts IMService in its onCreate from
                    // the token just stored.
                    Intent intent = new Intent("onlineState.broadcast");
                    sendBroadcast(intent);
                    Intent loginStateIntent = new Intent("loginState");
                    loginStateIntent.putExtra("login","true");
                    sendBroadcast(loginStateIntent);
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    // Finishing removes the login screen, so back from MainActivity does not
                    // return to it.
                    LoginActivity.this.finish();
                }else{
                    promptDialog.dismiss();
                    // Non-200 codes show the server's msg as the toast.
                    ToastUtils.showLong(LoginActivity.this,msg);
                }
            }

            @Override
            public void onError(String result) {
                promptDialog.dismiss();
                // Error bodies are tried as JSON for a "msg" field. A parse failure, or a body
                // without "msg", falls back to the generic request-failed toast.
                JsonParser parser = new JsonParser();
                JsonObject json = null;
                try {
                    json = parser.parse(result).getAsJsonObject();
                } catch (RuntimeException e) {
                    // an empty or non-JSON body, such as a server's error page
                }
                if (json != null && json.has("msg")){
                    String msg = json.get("msg").getAsString();
                    ToastUtils.showLong(LoginActivity.this, msg);
                }else {
                    ToastUtils.showLong(LoginActivity.this, "请求失败，请稍后再试！");
                }
            }
        });
    }

    //退出
    private long exitTime = 0;
    /**
     * Double-press exit. A back press more than 2000 ms after the last recorded one only shows a
     * toast and records the time. Because exitTime starts at 0, the first press always takes this
     * branch. A press within 2000 ms finishes every activity through BaseApp and then this one,
     * e.g. presses at t and t+1500 ms exit, while t and t+2500 ms only toast again. Returning true
     * keeps the default back handling from finishing the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                BaseApp.getInstance().finishAllActivity();
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
