/*
 * Lets a signed-in user replace their PIN. Save checks both fields locally, then posts them with
 * the session token as a form to the change-pincode endpoint through the app-wide Volley queue.
 * The loading dialog is shown before the request is queued and dismissed first in both callbacks,
 * so it closes on every outcome. A parsed reply is judged by its success flag and shown as a top
 * banner plus a matching dialog. HTTP errors with a JSON body are split by status, with 401 ending
 * the session and restarting at login; errors with no body get a connection-failure banner.
 */
package com.wellabex.afg.rose_pay.Activitys;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.button.MaterialButton;
import com.wellabex.afg.rose_pay.Class.BaseActivity;
import com.wellabex.afg.rose_pay.Class.LoadingDialog;
import com.wellabex.afg.rose_pay.Class.MyApplication;
import com.wellabex.afg.rose_pay.Class.SessionManager;
import com.wellabex.afg.rose_pay.Class.TopAlert;
import com.wellabex.afg.rose_pay.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Change_Pincode extends BaseActivity {

    EditText ed_oldpin, ed_newpin;
    MaterialButton btn_save;
    ImageView img_back;
    LoadingDialog loadingDialog;
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_pincode);
        ed_oldpin = findViewById(R.id.edtCurrentPin);
        ed_newpin = findViewById(R.id.ed_newpincode);
        btn_save = findViewById(R.id.btnSave);
        img_back = findViewById(R.id.img_back);
        // One LoadingDialog instance is created here and reused for every Save tap, shown under
        // the fragment tag "loading".
        loadingDialog = new LoadingDialog();
        sessionManager = new SessionManager(this);

        btn_save.setOnClickListener(v -> {
            // Nothing is sent when validation fails; validateInputs has already marked the field
            // and shown a banner.
            if (validateInputs()) {
                loadingDialog.show(getSupportFragmentManager(), "loading");

                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/rose_pay/v1/change_pincode.php", response -> {
                    loadingDialog.dismiss();
                    try {
                        JSONObject obj = new JSONObject(response);
                        // Missing keys fall back to defaults instead of throwing, so a reply of
                        // just {"success":true} still takes the success branch with the default
                        // message and code texts.
                        boolean success = obj.optBoolean("success", false);
                        String message = obj.optString("message", "خطای نامشخص");
                        String code = obj.optString("code", "خطای نامشخص");

                        if (success) {
                            TopAlert.success(this, getString(R.string.sucess), message);
                            // The success dialog's title is the server's code field, not a fixed
                            // string.
                            showSucessDialog(code, message);
                        } else {
                            TopAlert.error(this, getString(R.string.filed), message);
                            showErrorDialog(code, message);
                        }
                    } catch (Exception e) {
                        // A reply that is not valid JSON lands here, and the exception text
                        // becomes the banner title.
                        TopAlert.error(this,e.toString(),"خطا در پردازش پاسخ سرور");
                        e.printStackTrace();
                    }
                }, error -> {
                    loadingDialog.dismiss();

                    // --- مدیریت خطا (Volley Error Handling) ---
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        try {
                            // استخراج JSON از بدنه خطا با فرض UTF-8
                            String errorBody = new String(error.networkResponse.data, "UTF-8");
                            JSONObject obj = new JSONObject(errorBody);

                            // گرفتن message از فیلد "message"
                            String serverMessage = obj.optString("message", getString(R.string.unknow_error));

                            int statusCode = error.networkResponse.statusCode;

                            // On 401 the stored session is cleared, and NEW_TASK|CLEAR_TASK
                            // empties the back stack so Back cannot return here without a new
                            // login; finish() also closes this activity.
                            if (statusCode == 401) {
                                // 401: Unauthorized
                                sessionManager.logout();
                                TopAlert.error(this, getString(R.string.filed), serverMessage);
                                Intent i = new Intent(Change_Pincode.this, Login_Activity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                                finish(); // بستن اکتیویتی فعلی
                            } else if (statusCode == 403) {
                                // 403: Forbidden (دسترسی ممنوع)
                                TopAlert.error(this, "", serverMessage);
                                showErrorDialog(getString(R.string.filed), serverMessage);

                            } else {
                                // سایر وضعیت‌ها
                                TopAlert.error(this, "", serverMessage);
                            }

                        } catch (Exception e) {
                            // خطای پردازش JSON یا تبدیل رشته
                            e.printStackTrace();
                            TopAlert.error(this, "", "خطا در پردازش پاسخ سرور");
                        }
                    } else {
                        // خطای شبکه (Timeout، NoConnection و غیره)
                        TopAlert.error(this, "", getString(R.string.filed_to_connecting_server));
                    }

                    // Logging runs after every error branch, whether or not a body was parsed.
                    error.printStackTrace();
                    Log.e("VolleyError",error.toString());
                }) {
                    @Override
                    protected Map<String, String> getParams() {

                        // Volley calls this when it builds the POST body. Both PINs are trimmed
                        // the same way validateInputs trims them, so the checked values are the
                        // ones sent.
                        Map<String, String> params = new HashMap<>();
                        params.put("token", sessionManager.getToken());
                        params.put("old_pincode", ed_oldpin.getText().toString().trim());
                        params.put("new_pincode", ed_newpin.getText().toString().trim());
                        return params;
                    }

                    @Override
                    public String getBodyContentType() {
                        // The content type matches the form-encoded pairs returned by getParams.
                        return "application/x-www-form-urlencoded; charset=UTF-8";
                    }
                };

                MyApplication.getInstance().getRequestQueue().add(stringRequest);
            }
        });
        img_back.setOnClickListener(v -> {
            // overridePendingTransition follows finish() so the custom animations replace the
            // default closing transition.
            finish();
            overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
        });

    }

    /**
     * Checks run in a fixed order and stop at the first failure: old PIN empty, old PIN shorter
     * than 4, new PIN empty, new PIN shorter than 4. Each failure sets the field error and shows a
     * banner. Lengths are taken after trimming, so " 12 " counts as 2 and fails on the old field
     * while the new field is never looked at. Only a minimum length of 4 is checked.
     */
    private boolean validateInputs() {
        // --- اعتبارسنجی طول و خالی بودن ---
        String oldPin = ed_oldpin.getText() != null ? ed_oldpin.getText().toString().trim() : "";
        String newPin = ed_newpin.getText() != null ? ed_newpin.getText().toString().trim() : "";

// بررسی شرایط کلمه عبور فعلی
        if (oldPin.isEmpty()) {
            ed_oldpin.setError(getString(R.string.txt_enter_old_pincod));
            TopAlert.error(this, getString(R.string.filed), getString(R.string.txt_enter_old_pincod));
            return false;
        } else if (oldPin.length() < 4) {
            ed_oldpin.setError(getString(R.string.invalid_pincode_lenght));
            TopAlert.error(this, getString(R.string.filed), getString(R.string.invalid_pincode_lenght));
            return false;
        }

// بررسی شرایط کلمه عبور جدید
        else if (newPin.isEmpty()) {
            ed_newpin.setError(getString(R.string.enter_new_pincode));
            TopAlert.error(this, getString(R.string.filed), getString(R.string.enter_new_pincode));
            return false;
        } else if (newPin.length() < 4) {
            ed_newpin.setError(getString(R.string.invalid_pincode_lenght));
            TopAlert.error(this, getString(R.string.filed), getString(R.string.invalid_pincode_lenght));
            return false;
        }

        return true;
    }

    /**
     * Each call builds a new Dialog from error_dialog. The transparent window background lets the
     * layout's own shape show, and the window is stretched to full width. It is used for a failed
     * reply, with the server code as title, and for 403, with a fixed title.
     */
    public void showErrorDialog(String title, String message) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.error_dialog);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        TextView txtMessage = dialog.findViewById(R.id.txtMessage);
        AppCompatButton btnClose = dialog.findViewById(R.id.btnClose);

        txtTitle.setText(title);
        txtMessage.setText(message);

        btnClose.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    /**
     * Works the same as showErrorDialog but inflates sucess_dialog; it is shown only after a reply
     * with success true.
     */
    public void showSucessDialog(String title, String message) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.sucess_dialog);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        TextView txtMessage = dialog.findViewById(R.id.txtMessage);
        AppCompatButton btnClose = dialog.findViewById(R.id.btnClose);

        txtTitle.setText(title);
        txtMessage.setText(message);

        btnClose.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

}
