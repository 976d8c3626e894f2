/*
 * Completes a password reset by sending the e-mail address received in the intent, the entered
 * code and a new password to the server. A three-minute countdown keeps the resend link disabled,
 * a successful resend restarts it, and onDestroy cancels it. valid_data must pass before verify
 * posts anything. A successful verify opens a dialog whose only button clears the task and opens
 * the login screen. Both requests share one loading dialog, which each response or error callback
 * dismisses.
 */
package com.wellabex.afg.rose_pay.Activitys;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.button.MaterialButton;
import com.mukeshsolanki.OtpView;
import com.wellabex.afg.rose_pay.Class.LoadingDialog;
import com.wellabex.afg.rose_pay.Class.MyApplication;
import com.wellabex.afg.rose_pay.Class.TopAlert;
import com.wellabex.afg.rose_pay.Class.Volley_Error_Helper;
import com.wellabex.afg.rose_pay.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Second step of the password reset: the e-mailed code plus the new password, sent with the
 * address that Forget_password passes as the "email" extra.
 */
public class Verify_otp extends AppCompatActivity {
    ImageView img_back;
    TextView txt_email, txt_timer, txt_resend;
    OtpView otpView;
    EditText edt_new_password, edt_confirm_password;
    MaterialButton btn_verify;
    LoadingDialog loadingDialog;
    /**
     * Only one timer lives at a time: startTimer cancels the previous one before replacing it, and
     * onDestroy cancels the last.
     */
    CountDownTimer countDownTimer;
    /**
     * Set once in onCreate, never null afterwards, and sent unchanged by both verify and resend.
     */
    String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_otp);
        img_back = findViewById(R.id.img_back);
        txt_email = findViewById(R.id.txt_email);
        txt_timer = findViewById(R.id.txt_timer);
        txt_resend = findViewById(R.id.txt_resend);
        otpView = findViewById(R.id.otp_view);
        edt_new_password = findViewById(R.id.edt_new_password);
        edt_confirm_password = findViewById(R.id.edt_confirm_password);
        btn_verify = findViewById(R.id.btn_verify);
        loadingDialog = new LoadingDialog();

        email = getIntent().getStringExtra("email");
        // A missing extra becomes an empty string, so trim and the later requests never see null;
        // the server then receives an empty address.
        email = email == null ? "" : email.trim();
        txt_email.setText(getString(R.string.text_cod_sent_to, email));

        img_back.setOnClickListener(v -> finish());

        // Nothing is sent unless every field check passes; valid_data already shows the reason
        // when it fails.
        btn_verify.setOnClickListener(v -> {
            if (valid_data()) verify();
        });

        txt_resend.setOnClickListener(v -> resend());
        // Started right away so the resend link begins disabled for three minutes.
        startTimer();
    }

    /**
     * The code can be sent again only after three minutes.
     */
    private void startTimer() {
        // Cancelling first stops an older countdown from later re-enabling the link or overwriting
        // the text while a new one runs.
        if (countDownTimer != null) countDownTimer.cancel();
        txt_resend.setEnabled(false);
        countDownTimer = new CountDownTimer(3 * 60 * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, shown as minutes and seconds: 125000 ms gives 125 s, printed
                // as 02:05.
                long s = millisUntilFinished / 1000;
                txt_timer.setText(String.format("%02d:%02d", s / 60, s % 60));
            }

            // Only when the full three minutes pass is the link enabled again.
            public void onFinish() {
                txt_timer.setText(getString(R.string.enter_code_timouted));
                txt_resend.setEnabled(true);
            }
        };
        countDownTimer.start();
    }

    /**
     * Checks run in order and stop at the first failure, which marks that field and shows an
     * alert; true means all three checks passed.
     */
    private boolean valid_data() {
        String password = edt_new_password.getText().toString();
        if (otpView.getText().toString().trim().length() < 6) {
            otpView.setError(getString(R.string.error_invalid_otp));
            TopAlert.error(this, getString(R.string.filed), getString(R.string.error_invalid_otp));
            return false;
        }
        // Length is measured after trimming, but the untrimmed text is what is compared and sent:
        // "  abcd " trims to four characters and is refused, while " abcde" passes and keeps its
        // space.
        if (password.trim().length() < 5) {
            edt_new_password.setError(getString(R.string.password_lenght_filed));
            TopAlert.error(this, getString(R.string.filed), getString(R.string.password_lenght_filed));
            return false;
        }
        // An exact comparison, so a difference in spaces or letter case counts as a mismatch.
        if (!password.equals(edt_confirm_password.getText().toString())) {
            edt_confirm_password.setError(getString(R.string.invalid_confirm_password));
            TopAlert.error(this, getString(R.string.filed), getString(R.string.invalid_confirm_password));
            return false;
        }
        return true;
    }

    /**
     * Posts the address, code and new password as a form; the loading dialog is shown first and
     * dismissed in both callbacks.
     */
    private void verify() {
        loadingDialog.show(getSupportFragmentManager(), "loading");
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/rose_pay/v1/reset_password_verify.php",
                response -> {
                    loadingDialog.dismiss();
                    try {
                        JSONObject json = new JSONObject(response);
                        // The message falls back to a fixed text when missing, and success
                        // defaults to false, so a reply without that flag counts as a failure.
                        String message = json.optString("message", "خطای نامشخص");
                        if (json.optBoolean("success", false)) {
                            showSucessDialog(message);
                        } else {
                            TopAlert.error(this, getString(R.string.filed), message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        TopAlert.error(this, "", "خطا در پردازش پاسخ سرور");
                    }
                }, error -> {
                    loadingDialog.dismiss();
                    Volley_Error_Helper.show(this, error);
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                // The code is trimmed here as in valid_data, while the password goes as typed.
                params.put("otp", otpView.getText().toString().trim());
                params.put("new_password", edt_new_password.getText().toString());
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        MyApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Asks the server to e-mail a new code, as Forget_password did.
     */
    private void resend() {
        loadingDialog.show(getSupportFragmentManager(), "loading");
        StringRequest request = new StringRequest(Request.Method.POST, "https://backend.example/rose_pay/v1/reset_password.php",
                response -> {
                    loadingDialog.dismiss();
                    try {
                        JSONObject json = new JSONObject(response);
                        String message = json.optString("message", "خطای نامشخص");
                        if (json.optBoolean("success", false)) {
                            TopAlert.success(this, getString(R.string.sucess), message);
                            // A new code means a new wait: the countdown restarts and disables the
                            // link. After a refused resend the link stays enabled so the user can
                            // try again.
                            startTimer();
                        } else {
                            TopAlert.error(this, getString(R.string.filed), message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        TopAlert.error(this, "", "خطا در پردازش پاسخ سرور");
                    }
                }, error -> {
                    loadingDialog.dismiss();
                    Volley_Error_Helper.show(this, error);
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        MyApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * The password is changed: the only way on is back to a fresh login screen.
     */
    private void showSucessDialog(String message) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_password_sucess);
        // Back presses and outside taps are ignored, so the button below is the only way out.
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        TextView txtMessage = dialog.findViewById(R.id.txtMessage);
        AppCompatButton btnContinue = dialog.findViewById(R.id.btnContinue);
        txtMessage.setText(message);
        btnContinue.setOnClickListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent(Verify_otp.this, Login_Activity.class);
            // Clearing the task removes this screen and every earlier one, so back from login
            // cannot return to the reset flow.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so no tick runs against the views of a destroyed screen.
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDestroy();
    }
}
