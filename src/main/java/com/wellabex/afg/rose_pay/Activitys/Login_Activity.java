/*
 * Signs the user in, skipping straight to HomeActivity when a session already exists. Otherwise
 * the login button is enabled only while both trimmed fields are non-empty, and a click posts the
 * credentials with device details to the login endpoint through the shared Volley queue. A
 * successful JSON reply stores the access token and username in SessionManager before opening
 * HomeActivity. Failures are shown through TopAlert, using the server's message field when one can
 * be parsed. Support, registration, password reset and privacy links are wired up as plain
 * navigation.
 */
package com.wellabex.afg.rose_pay.Activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.onesignal.OneSignal;
import com.wellabex.afg.rose_pay.Adapter.SupportAdapter;
import com.wellabex.afg.rose_pay.Class.LoadingDialog;
import com.wellabex.afg.rose_pay.Class.MyApplication;
import com.wellabex.afg.rose_pay.Class.SessionManager;
import com.wellabex.afg.rose_pay.Class.SupportBottomSheet;
import com.wellabex.afg.rose_pay.Class.TopAlert;
import com.wellabex.afg.rose_pay.Model.Support_Model;
import com.wellabex.afg.rose_pay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Login_Activity extends AppCompatActivity {
    TextInputLayout tilusername, tilPassword;
    TextInputEditText ed_user_name, ed_password;
    MaterialButton btn_login;
    SessionManager sessionManager;
    LoadingDialog loadingDialog;

    TextView tv_forget_passwrd, txtPrivacy;

    CardView btn_register_by_email;

    LinearLayout btn_support;

    List<Support_Model> list = new ArrayList<>();
    SupportAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);


        sessionManager = new SessionManager(this);

        // چک کردن لاگین شدن کاربر
        if (sessionManager.isLoggedIn()) {
            Intent intent = new Intent(this, HomeActivity.class);
            // Clearing the task removes the login screen from the back stack, so Back from the
            // home screen does not return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }

        tilusername = findViewById(R.id.layoutUsername);
        tilPassword = findViewById(R.id.layoutPassword);
        ed_user_name = findViewById(R.id.edtUsername);
        ed_password = findViewById(R.id.edtPassword);
        btn_login = findViewById(R.id.btnLogin);
        tv_forget_passwrd = findViewById(R.id.txtForgot);
        btn_support = findViewById(R.id.layoutSupport);
        txtPrivacy = findViewById(R.id.txtPrivacy);
        btn_register_by_email = findViewById(R.id.btnGoogleSignup);

        // The button starts disabled and half transparent. checkFields is the only code that
        // enables it, on the first text change that leaves both fields filled.
        btn_login.setEnabled(false);
        btn_login.setAlpha(0.5f);
        btn_login.setBackgroundResource(R.drawable.bg_button_disabled);

        loadingDialog = new LoadingDialog();

        btn_support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new support sheet is created on each click and is given the support endpoint
                // URL.
                SupportBottomSheet bottomSheet = new SupportBottomSheet("http://api.example/rose_pay/v1/support.php");
                bottomSheet.show(getSupportFragmentManager(), "support_sheet");
            }
        });


        btn_register_by_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Login_Activity.this,Activity_Registr_by_email.class));
                overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);

            }
        });

        tv_forget_passwrd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Login_Activity.this,Forget_password.class));
            }
        });


        txtPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);

                // Opens the privacy policy in whatever app handles ACTION_VIEW for http links.
                intent.setData(Uri.parse("http://api.example/rose_pay/v1/privacy-policy.php"));

                startActivity(intent);
            }
        });

        // One watcher is shared by both fields, so editing either field re-evaluates both.
        TextWatcher loginFieldsWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkFields();
            }

            @Override
            public void afterTextChanged(Editable s) { }
        };

        ed_user_name.addTextChangedListener(loginFieldsWatcher);
        ed_password.addTextChangedListener(loginFieldsWatcher);


        btn_login.setOnClickListener(v -> {
            // Shown before the request is queued, and dismissed first thing in both the success
            // and error callbacks.
            loadingDialog.show(getSupportFragmentManager(), "loading");

            String url = "https://api.example/rose_pay/v1/login.php";

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    response -> {
                        loadingDialog.dismiss();
                        try {
                            JSONObject json = new JSONObject(response);
                            // optBoolean and optString fall back to false and a generic error text
                            // when the keys are missing, so a reply without "success" counts as a
                            // failure.
                            boolean success = json.optBoolean("success", false);
                            String message = json.optString("message", "خطای نامشخص");

                            if (success) {
                                // getJSONObject and getString throw when data, access_token or
                                // refresh_token is missing. That lands in the catch below and
                                // shows the parse-error alert even when success was true. The
                                // refresh token value itself is not kept.
                                JSONObject data = json.getJSONObject("data");
                                String accessToken = data.getString("access_token");
                                data.getString("refresh_token");

                                sessionManager.saveToken(accessToken);
                                // Saved trimmed, as the username sent in getParams is.
                                sessionManager.saveUserName(ed_user_name.getText().toString().trim());

                                TopAlert.success(this, getString(R.string.sucess), message);
                                startActivity(new Intent(this, HomeActivity.class));
                                finish();
                            } else {
                                TopAlert.error(this, getString(R.string.filed), message);
                            }

                        } catch (Exception e) {
                            // Any JSON or parse failure in the success path ends here with a
                            // generic server-response error.
                            TopAlert.error(this, "", "خطا در پردازش پاسخ سرور");
                            e.printStackTrace();
                        }
                    },
                    error -> {
                        loadingDialog.dismiss();
                        // A network response with a body means the server answered with an error
                        // status, so the body is parsed as JSON to get the message.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            try {
                                String body = new String(error.networkResponse.data, "UTF-8");
                                JSONObject json = new JSONObject(body);
                                String message = json.optString("message", "خطای نامشخص");
                                int statusCode = error.networkResponse.statusCode;

                                // 401 shows the message under the failure title, 403 prefixes it
                                // with an access-denied text, and any other code shows it bare.
                                // For example, a 500 with {"message":"x"} shows just "x".
                                if (statusCode == 401) {
                                    TopAlert.error(this, getString(R.string.filed), message);
                                } else if (statusCode == 403) {
                                    TopAlert.error(this, "", "دسترسی ممنوع: " + message);
                                } else {
                                    TopAlert.error(this, "", message);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                TopAlert.error(this, "", "خطا در پردازش پاسخ سرور");
                            }
                        } else {
                            // No response body, as with a timeout or no connectivity, gets a
                            // generic connection-error alert.
                            TopAlert.error(this, "", "خطا در اتصال با سرور");
                        }
                        error.printStackTrace();
                        Log.e("VolleyError", error.toString());
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // Username and password are trimmed here, matching the trimmed check in
                    // checkFields that enables the button.
                    params.put("username", ed_user_name.getText().toString().trim());
                    params.put("password", ed_password.getText().toString().trim());
                    // device_id is a readable description built from manufacturer, model and
                    // Android release, e.g. "Samsung SM-A505F (Android 11)".
                    params.put("device_id", Build.MANUFACTURER + " " + Build.MODEL + " (Android " + Build.VERSION.RELEASE + ")");
                    // device_token is the OneSignal push subscription id for this install.
                    params.put("device_token", OneSignal.getUser().getPushSubscription().getId());
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }
            };

            // The request goes onto the app-wide queue held by MyApplication, not a queue owned by
            // this activity.
            MyApplication.getInstance().getRequestQueue().add(stringRequest);
        });
    }


    /**
     * Enables the login button when both trimmed fields hold text and disables it otherwise,
     * animating the change. For example, a password made only of spaces counts as empty.
     */
    private void checkFields() {
        String user = ed_user_name.getText().toString().trim();
        String pass = ed_password.getText().toString().trim();

        if (!user.isEmpty() && !pass.isEmpty()) {
            // فعال کردن دکمه
            btn_login.setEnabled(true);
            btn_login.setBackgroundResource(R.drawable.bg_button_enabled);

            // A short pop: the button scales up to 1.05 over 150 ms while fading to full opacity,
            // then scales back to 1.0 over 100 ms in the end action.
            btn_login.animate()
                    .alpha(1f)
                    .scaleX(1.05f)
                    .scaleY(1.05f)
                    .setDuration(150)
                    .withEndAction(() ->
                            btn_login.animate()
                                    .scaleX(1f)
                                    .scaleY(1f)
                                    .setDuration(100)
                                    .start())
                    .start();


        } else {
            // غیرفعال کردن دکمه
            btn_login.setEnabled(false);
            btn_login.setBackgroundResource(R.drawable.bg_button_disabled);

            // Disabling only fades the button back to 0.5; scale stays as the enable animation's
            // end action left it.
            btn_login.animate()
                    .alpha(0.5f)
                    .setDuration(150)
                    .start();
        }
    }





}
