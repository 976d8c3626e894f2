/*
 * Starts a password reset by email. The address is validated on each keystroke to enable or
 * disable Send, and Send posts the trimmed address as a form to the reset-password endpoint
 * through the shared Volley queue. A JSON reply with success true opens Verify_otp carrying the
 * entered email; otherwise the server message appears as an error banner. HTTP errors with a JSON
 * body show the server's message, with 401 and 403 given a title or prefix of their own, and
 * errors with no body show a connection failure. The back arrow and the go-to-login link both just
 * finish this activity.
 */
package com.wellabex.afg.rose_pay.Activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.wellabex.afg.rose_pay.Class.LoadingDialog;
import com.wellabex.afg.rose_pay.Class.MyApplication;
import com.wellabex.afg.rose_pay.Class.TopAlert;
import com.wellabex.afg.rose_pay.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Forget_password extends AppCompatActivity {

    ImageView img_back;
    MaterialButton btn_send;
    TextInputLayout ti_email;
    TextInputEditText ed_email;
    TextView tv_goto_login;
    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        img_back = findViewById(R.id.img_back);
        btn_send = findViewById(R.id.btnSend);
        ti_email = findViewById(R.id.ti_email);
        ed_email = findViewById(R.id.ed_email);
        tv_goto_login = findViewById(R.id.tv_goto_login_page);
        // The loading dialog is created once and reused, shown before each request and dismissed
        // first in both callbacks.
        loadingDialog = new LoadingDialog();

        // --- شنونده تغییر متن ایمیل ---
        ed_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // تنظیم قابلیت فعال بودن دکمه بر اساس معتبر بودن ایمیل
                btn_send.setEnabled(validateEmail());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        img_back.setOnClickListener(v -> finish());
        tv_goto_login.setOnClickListener(v -> finish());

        btn_send.setOnClickListener(v1 -> {
            // The address is checked again on tap because the button state changes only after a
            // text edit; if the check fails here, the else branch below shows an email error
            // banner.
            if (validateEmail()) {
                loadingDialog.show(getSupportFragmentManager(), "loading");
                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/rose_pay/v1/reset_password.php",
                        response -> {
                            loadingDialog.dismiss();
                            try {
                                JSONObject jsonResponse = new JSONObject(response);
                                // خواندن وضعیت و پیام
                                boolean success = jsonResponse.optBoolean("success", false);
                                String message = jsonResponse.optString("message", "خطای نامشخص");

                                if (success) {
                                    TopAlert.success(Forget_password.this, getString(R.string.sucess), message);
                                    // Verify_otp gets the address under the "email" extra. This
                                    // activity is not finished, so Back from the next screen
                                    // returns here.
                                    Intent intent = new Intent(Forget_password.this, Verify_otp.class);
                                    intent.putExtra("email",ed_email.getText().toString());
                                    startActivity(intent);

                                } else {
                                    TopAlert.error(Forget_password.this, getString(R.string.filed), message);
                                }
                            } catch (Exception e) {
                                TopAlert.error(Forget_password.this,e.toString(),"خطا در پردازش پاسخ سرور");
                                e.printStackTrace();
                            }
                        },
                        error -> {
                            loadingDialog.dismiss();
                            // مدیریت خطای شبکه / سرور
                            if (error.networkResponse != null && error.networkResponse.data != null) {
                                try {
                                    // استخراج JSON از بدنه خطا

                                    String errorBody = new String(error.networkResponse.data, "UTF-8");
                                    JSONObject obj = new JSONObject(errorBody);
                                    String serverMessage = obj.optString("message", getString(R.string.unknow_error));
                                    int statusCode = error.networkResponse.statusCode;

                                    // Unlike the PIN screen, a 401 here only shows a banner; no
                                    // session is touched and no navigation happens.
                                    if (statusCode == 401) {
                                        // 401: خطای احراز هویت
                                        TopAlert.error(Forget_password.this, getString(R.string.filed), serverMessage);

                                    } else if (statusCode == 403) {
                                        // 403: Forbidden (دسترسی ممنوع)
                                        TopAlert.error(Forget_password.this, "", "دسترسی ممنوع: " + serverMessage);

                                    } else {
                                        // سایر وضعیت‌ها: نمایش پیام سرور
                                        TopAlert.error(Forget_password.this, "", serverMessage);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    TopAlert.error(Forget_password.this, "", "خطا در پردازش پاسخ سرور");
                                }
                            } else {
                                // خطا در اتصال شبکه (بدون پاسخ)
                                TopAlert.error(Forget_password.this, "", getString(R.string.filed_to_connecting_server));
                            }
                            // Logging runs after every error branch, parsed or not.
                            error.printStackTrace();
                            Log.e("VolleyError", error.toString());
                        }) {
                    @Override
                    protected Map<String, String> getParams() {
                        // The trimmed address is the only form field, so an address with
                        // surrounding spaces is sent in the same form that passed validation.
                        Map<String, String> params = new HashMap<>();
                        params.put("email", ed_email.getText().toString().trim());
                        return params;
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/x-www-form-urlencoded; charset=UTF-8";
                    }
                };

                MyApplication.getInstance().getRequestQueue().add(stringRequest);
            } else {
                TopAlert.error(this, getString(R.string.filed), getString(R.string.email_addres_filed));
            }

        });
    }

    /**
     * متد برای بررسی معتبر بودن ایمیل.
     */
    private boolean validateEmail() {
        String email = ed_email.getText().toString().trim();
        // 1. بررسی خالی بودن فیلد
        if (email.isEmpty()) {
            ti_email.setError(getString(R.string.plase_enter_email));
            return false;
        }

        // 2. بررسی فرمت ایمیل (شامل @ و فرمت صحیح)
        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            ti_email.setError(getString(R.string.invaled_email_format));
            return false;
        }

        // 3. اگر معتبر بود، خطای قبلی را پاک کن
        ti_email.setError(null);
        return true;
    }
}
