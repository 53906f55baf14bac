/*
 * Screen for changing the logged-in user's password. Submit checks the three fields in order and
 * shows a toast for the first problem. Only valid input reaches changePwd, which encrypts the
 * request, signs it, sends it to BaseApp's changePwd URL and handles the reply on the NetWork
 * callback.
 */
package com.melriza.tcpnim;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.melriza.tcpnim.encryption.AESUtil;
import com.melriza.tcpnim.encryption.RSAEncrypt;
import com.melriza.tcpnim.encryption.RSASignature;
import com.melriza.tcpnim.network.NetWork;
import com.melriza.tcpnim.progress.PromptDialog;
import com.melriza.tcpnim.util.StoreUtils;
import com.melriza.tcpnim.util.ToastUtils;

/**
 * 修改密码
 */
public class ChangePwdActivity extends Activity {

    private EditText et_old, et_new, et_confirm;
    private PromptDialog promptDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar takes the app's blue colour.
        getWindow().setStatusBarColor(getResources().getColor(R.color.color_blue_0090FF));
        setContentView(R.layout.activity_change_pwd);
        promptDialog = new PromptDialog(this);
        et_old = findViewById(R.id.et_old);
        et_new = findViewById(R.id.et_new);
        et_confirm = findViewById(R.id.et_confirm);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        // Input is trimmed, so a field of only spaces counts as empty, and spaces around a
        // password are never sent.
        findViewById(R.id.btn_submit).setOnClickListener(v -> {
            String oldPwd = et_old.getText().toString().trim();
            String newPwd = et_new.getText().toString().trim();
            String confirmPwd = et_confirm.getText().toString().trim();
            if ("".equals(oldPwd)) {
                ToastUtils.showLong(this, "请输入原密码");
            } else if ("".equals(newPwd)) {
                ToastUtils.showLong(this, "请输入新密码");
            } else if ("".equals(confirmPwd)) {
                ToastUtils.showLong(this, "请再次输入新密码");
            } else if (!newPwd.equals(confirmPwd)) {
                ToastUtils.showLong(this, "两次输入的新密码不一致");
            } else {
                changePwd(oldPwd, newPwd);
            }
        });
    }

    /**
     * The payload is AES-encrypted as data, and key carries that AES key wrapped with RSA; the
     * signature covers the serialised outer JSON.
     */
    private void changePwd(String oldPwd, String newPwd) {
        promptDialog.showLoading("请稍后...", 600000L);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userId", StoreUtils.getStringData("userId"));
        jsonObject.put("oldPassword", oldPwd);
        jsonObject.put("newPassword", newPwd);
        JSONObject httpParams = new JSONObject();
        // aesEncrypt must run before encryptPublic on the same thread, because encryptPublic wraps
        // the key that aesEncrypt left in its thread-local.
        httpParams.put("data", AESUtil.aesEncrypt(jsonObject.toString()));
        httpParams.put("key", RSAEncrypt.encryptPublic());
        // The text that is signed is the same serialisation that sendPost sends as the body.
        String signature = RSASignature.sign(httpParams.toString());
        NetWork.sendPost(httpParams.toString(), BaseApp.getInstance().changePwd, signature, new NetWork.NetCallBack() {
            @Override
            public void onNetFailure() {
                promptDialog.dismiss();
                ToastUtils.showLong(ChangePwdActivity.this, "请检查您的网络");
            }

            @Override
            public void onSuccess(String result) {
                promptDialog.dismiss();
                JSONObject json = JSONObject.parseObject(result);
                // code is compared as a string, so 200 sent either as a number or as text matches;
                // any other code shows the server's msg.
                if ("200".equals(json.getString("code"))) {
                    ToastUtils.showLong(ChangePwdActivity.this, "密码修改成功");
                    finish();
                } else {
                    ToastUtils.showLong(ChangePwdActivity.this, json.getString("msg"));
                }
            }

            @Override
            public void onError(String result) {
                promptDialog.dismiss();
                ToastUtils.showLong(ChangePwdActivity.this, "请求失败，请稍后再试！");
            }
        });
    }
}
