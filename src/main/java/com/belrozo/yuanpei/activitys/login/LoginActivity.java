/*
 * Signs a member in, lets a visitor in without an account, and opens registration. login checks
 * the two fields, encrypts them and sends them. handleLogin decrypts the reply, stores the account
 * through UserInfoStore.saveLogin and calls enterMain. The visitor button skips the server and
 * saves a visitor record directly, so later screens tell visitors apart by the stored user type.
 * Both paths end in enterMain, which depends on posting the event before starting the main screen.
 */
package com.belrozo.yuanpei.activitys.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrozo.yuanpei.R;
import com.belrozo.yuanpei.activitys.main.MainActivity;
import com.belrozo.yuanpei.activitys.regist.RegistActivity;
import com.belrozo.yuanpei.base.BaseActivity;
import com.belrozo.yuanpei.util.ToastUtils;
import com.belrozo.yuanpei.util.crypto.CryptoUtil;
import com.belrozo.yuanpei.util.dialog.LoadingDialog;
import com.belrozo.yuanpei.util.event.AppEventBus;
import com.belrozo.yuanpei.util.http.ApiCallback;
import com.belrozo.yuanpei.util.http.ApiClient;
import com.belrozo.yuanpei.util.store.UserInfoStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Member login, visitor entry and the way to registration.
 */
public class LoginActivity extends BaseActivity {

    private EditText userEdit, passEdit;
    private TextView loginButton, visitorButton, registButton;

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void initView() {
        inflateContent(R.layout.activity_login);
        setTitleVisible(true);
        setTitleText(getStringRes(R.string.login_title));

        userEdit = findViewById(R.id.et_user);
        passEdit = findViewById(R.id.et_pass);
        loginButton = findViewById(R.id.tv_login);
        visitorButton = findViewById(R.id.tv_youke);
        registButton = findViewById(R.id.tv_regist);
    }

    @Override
    public void initListener() {
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        visitorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String youke = getStringRes(R.string.common_youke);
                // saveLogin takes name, password, type, token, id and store code, in the same
                // order as in handleLogin. A visitor gets the visitor string as both name and type
                // and empty values for the rest, and that type is what SerachActivity compares
                // against.
                UserInfoStore.getInstance(getApplicationContext()).saveLogin(youke, "", youke, "", "", "");
                enterMain();
            }
        });
        registButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegistActivity.class));
            }
        });
    }

    private void login() {
        // Both fields are trimmed, so input made only of spaces counts as empty and is stopped
        // before any request is sent.
        final String userName = userEdit.getText().toString().trim();
        final String password = passEdit.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            ToastUtils.show(getStringRes(R.string.login_user_null));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(getStringRes(R.string.login_pass_null));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("passName", userName);
        params.put("passPass", password);
        String data = "";
        try {
            // If encryption throws, the stack trace is printed and the request is still sent with
            // data left empty.
            data = CryptoUtil.getInstance().encrypt(new JSONObject(params).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        LoadingDialog.show(this, getStringRes(R.string.login_loading));
        // The dialog is dismissed in both callbacks. A network failure only shows the message and
        // leaves the fields as the user typed them.
        ApiClient.login(data, new ApiCallback() {
            @Override
            public void onSuccess(String result) {
                LoadingDialog.dismiss();
                handleLogin(result, userName, password);
            }

            @Override
            public void onFailure(String message) {
                LoadingDialog.dismiss();
                ToastUtils.show(message);
            }
        });
    }

    // reply: encrypted [{"message":"ok", UserName, UserType, Token, UserId, StoreCode}] or [{"message":reason}]
    private void handleLogin(String result, String userName, String password) {
        JSONObject reply;
        try {
            // Only the first element of the decrypted array is read. A decryption error, a JSON
            // error or an empty array all end in the generic failure toast.
            reply = new JSONArray(CryptoUtil.getInstance().decrypt(result)).getJSONObject(0);
        } catch (Exception e) {
            ToastUtils.show(getStringRes(R.string.login_fail));
            return;
        }
        String message = reply.optString("message");
        // Any message other than exactly ok is shown as it came; when the message is missing or
        // empty, the generic failure text is shown instead.
        if (!"ok".equals(message)) {
            ToastUtils.show(TextUtils.isEmpty(message) ? getStringRes(R.string.login_fail) : message);
            return;
        }
        // The name comes from the reply and falls back to the typed name. The password is the
        // typed one, because the reply carries none. optString stores a missing type, token, id or
        // store code as an empty string.
        UserInfoStore.getInstance(getApplicationContext()).saveLogin(reply.optString("UserName", userName),
                password, reply.optString("UserType"), reply.optString("Token"),
                reply.optString("UserId"), reply.optString("StoreCode"));
        enterMain();
    }

    /**
     * Event 2 closes every screen, this one and a visitor's main screen among them. It goes first:
     * MainActivity is singleTask, so started first it would reuse a visitor's main screen that event 2
     * then finishes; this way a new main screen opens with the member's data.
     */
    private void enterMain() {
        AppEventBus.getInstance().post(2);
        startActivity(new Intent(this, MainActivity.class));
    }
}
