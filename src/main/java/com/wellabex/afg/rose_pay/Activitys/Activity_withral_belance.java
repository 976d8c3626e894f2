/*
 * Runs a two-step withdrawal from a wallet to a bank account. The user picks a wallet in a bottom
 * sheet, then enters an amount, an account number and a holder name. The register button sends an
 * inquiry POST, and the details it returns fill a confirmation dialog. Confirming re-checks the
 * fields and opens a PIN dialog, whose confirm button sends a second POST carrying the PIN and a
 * per-withdrawal idempotency key. The sheet, the validation and both requests share currency_code,
 * wallet_id and the three text fields as mutable state. Every server error is handled the same
 * way: read the message from the error body, show the error dialog, and log out on 401.
 */
package com.wellabex.afg.rose_pay.Activitys;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.wellabex.afg.rose_pay.Class.BaseActivity;
import com.wellabex.afg.rose_pay.Class.LoadingDialog;
import com.wellabex.afg.rose_pay.Class.MyApplication;
import com.wellabex.afg.rose_pay.Class.PersianNumberToWords;
import com.wellabex.afg.rose_pay.Class.SessionManager;
import com.wellabex.afg.rose_pay.Class.TopAlert;
import com.wellabex.afg.rose_pay.Class.Withdrawal_Dialog;
import com.wellabex.afg.rose_pay.R;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests and dialogs are created per click and kept only in local variables. The one exception
 * is the loading dialog, which both requests show and dismiss.
 */
public class Activity_withral_belance extends BaseActivity {

    /**
     * The row that opens the wallet bottom sheet, which is the only place that changes the
     * defaults set in onCreate.
     */
    ConstraintLayout lay_select_currency;
    /**
     * The selected wallet. currency_code and wallet_id are sent as currency_code and Withdrawal_id
     * in both requests. s_currency_name is appended to the PIN dialog's summary line.
     */
    String s_currency_name, currency_code, wallet_id;
    TextView tv_currency_name;
    EditText edtAmount, ed_iban_number, ed_name;
    TextView txtAmountPreview;
    AppCompatButton btn_reg;
    ImageView img_back;
    LoadingDialog loadingDialog;
    SessionManager sessionManager;
    TextView tv_withdrawal_ist;
    /**
     * Sent only with the registration request. A new key is made for each PIN dialog and after
     * each reply that rejects the request, so repeated taps and resends after a lost reply carry
     * the same key, while a new withdrawal or a retry after a rejection does not.
     */
    String idempotencyKey;
    TextView txtCurrency;
ImageView img_arrow_select;
    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        // Starts with the first wallet (IRR, id 1) selected, so a user who never opens the sheet
        // can still submit. This matches the item_toman branch of the sheet listener, except that
        // the label here is a literal rather than the string resource.
        currency_code = "IRR";
        s_currency_name = "حساب تومان ";
        wallet_id = "1";

lay_select_currency=findViewById(R.id.lay_select_currency);
tv_currency_name=findViewById(R.id.tv_currency_name);
txtCurrency = findViewById(R.id.txtCurrency);
edtAmount = findViewById(R.id.edtAmount);
ed_iban_number = findViewById(R.id.ed_iban_number);
ed_name = findViewById(R.id.ed_name);
txtAmountPreview = findViewById(R.id.txtAmountPreview);
tv_withdrawal_ist = findViewById(R.id.tv_withdrawal_ist);
btn_reg = findViewById(R.id.btn_reg);
        img_back = findViewById(R.id.img_back);
        sessionManager = new SessionManager(this);
        loadingDialog = new LoadingDialog();


        // Every edit re-runs updatePreview, which rebuilds txtAmountPreview from the whole field
        // content rather than from the changed characters.
        edtAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updatePreview();
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
lay_select_currency.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        // A fresh sheet is inflated on each tap, so its check marks and chip backgrounds start
        // from the layout defaults instead of reflecting the current selection.
        BottomSheetDialog dialog = new BottomSheetDialog(Activity_withral_belance.this);
        View sheetView = LayoutInflater.from(Activity_withral_belance.this)
                .inflate(R.layout.bottom_select_currency_dialog, null);
        dialog.setContentView(sheetView);
        dialog.show();

        // المنت ها
        LinearLayout itemToman = sheetView.findViewById(R.id.item_toman);
        LinearLayout itemAfn = sheetView.findViewById(R.id.item_afn);
        LinearLayout itemArzi = sheetView.findViewById(R.id.item_arzi);

        ImageView check1 = sheetView.findViewById(R.id.check1);
        ImageView check2 = sheetView.findViewById(R.id.check2);
        ImageView check3 = sheetView.findViewById(R.id.check3);

        // One listener serves all three chips. It clears every check mark and background,
        // dismisses the sheet, then branches on the clicked view id. item_toman sets IRR and
        // wallet 1, item_afn sets AFN and wallet 2, and any other id (item_arzi) sets AFN and
        // wallet 3. So wallets 2 and 3 share a currency code and differ only in Withdrawal_id.
        View.OnClickListener listener = v1 -> {

            // حالت همه رو ریست کن
            check1.setVisibility(View.GONE);
            check2.setVisibility(View.GONE);
            check3.setVisibility(View.GONE);

            itemToman.setBackgroundResource(R.drawable.bg_chip_normal);
            itemAfn.setBackgroundResource(R.drawable.bg_chip_normal);
            itemArzi.setBackgroundResource(R.drawable.bg_chip_normal);
            dialog.dismiss();
            // حالت انتخاب شده
            if (v1.getId() == R.id.item_toman) {
                itemToman.setBackgroundResource(R.drawable.bg_currency_selector);
                check1.setVisibility(View.VISIBLE);
                currency_code = "IRR";
                s_currency_name=getString(R.string.accont_toman);
                wallet_id="1";
                tv_currency_name.setText(s_currency_name);
                txtCurrency.setText(getString(R.string.toman));

            } else if (v1.getId() == R.id.item_afn) {
                check2.setVisibility(View.VISIBLE);
                itemAfn.setBackgroundResource(R.drawable.bg_currency_selector);
                currency_code = "AFN";
                s_currency_name=getString(R.string.atoma_pay_account);
                wallet_id="2";
                tv_currency_name.setText(s_currency_name);
                txtCurrency.setText(getString(R.string.afghani));
            } else {
                check3.setVisibility(View.VISIBLE);
                itemArzi.setBackgroundResource(R.drawable.bg_currency_selector);
                currency_code = "AFN";
                s_currency_name=getString(R.string.hesab_pay_account);
                wallet_id="3";
                tv_currency_name.setText(s_currency_name);
                txtCurrency.setText(getString(R.string.afghani));
            }

        };

        itemToman.setOnClickListener(listener);
        itemAfn.setOnClickListener(listener);
        itemArzi.setOnClickListener(listener);
    }
});

        // ✔ کلیک دکمه
        btn_reg.setOnClickListener(v -> {
            // Nothing is sent unless valid_data passes; it has already shown its own alert for the
            // first failing check.
            if (valid_data()) {
                loadingDialog.show(getSupportFragmentManager(), "loading");
                // The inquiry request: its success response supplies every value shown in the
                // confirmation dialog, and no withdrawal is registered at this step.
                StringRequest request = new StringRequest(Request.Method.POST,
                        "https://api.example/rose_pay/v1/Withdrawal_inquiry.php",
                        response -> {
                            loadingDialog.dismiss();
                            try {
                                JSONObject object = new JSONObject(response);
                                // A body that parses as JSON but lacks success counts as a
                                // failure, and the fallback message is used when message is absent
                                // too.
                                boolean ok = object.optBoolean("success", false);
                                String message = object.optString("message", "خطای نامشخص");
                                // حالت موفقیت
                                if (ok) {
                                    // getJSONObject and getString throw if data or any of the
                                    // seven keys is missing, which lands in the catch below and
                                    // shows only the parse-error alert. The keys reqired_amount
                                    // and commisson_amount must keep these exact spellings to
                                    // match the response.
                                    JSONObject data = object.getJSONObject("data");
                                    String account_type=data.getString("account_type");
                                    String total_amount=data.getString("total_amount");
                                    String reqired_amount=data.getString("reqired_amount");
                                    String currency_name=data.getString("currency_name");
                                    String commisson_amount=data.getString("commisson_amount");
                                    String iban_number=data.getString("iban_number");
                                    String holder_name=data.getString("holder_name");
                                    dialog_confirm(account_type,total_amount,reqired_amount,currency_name,commisson_amount,iban_number,holder_name);
                                } else {
                                    // A server-reported failure shows both the top alert and the
                                    // modal error dialog with its sound.
                                    TopAlert.error(this, getString(R.string.filed), message);
                                     showErrorDialog(getString(R.string.filed),message);
                                }
                            } catch (JSONException e) {
                                // A body that is not valid JSON gets only the top alert, with no
                                // modal dialog or sound.
                                TopAlert.error(this, "", "خطا در پردازش پاسخ سرور");
                                e.printStackTrace();
                            }
                        },
                        error -> {
                            loadingDialog.dismiss();

                            // Volley leaves networkResponse null when no HTTP response arrived,
                            // such as on a timeout or no connection, and that case falls to the
                            // connection-error alert. Otherwise the error body is expected to be
                            // JSON with a message.
                            NetworkResponse response = error.networkResponse;
                            if (response != null && response.data != null) {

                                try {
                                    String body = new String(response.data, "UTF-8");
                                    JSONObject json = new JSONObject(body);

                                    // 🔥 پیام اصلی خطا از سرور
                                    String message = json.optString("message", "خطای نامشخص");
                                    // The modal error dialog is shown for every status before the
                                    // switch, so each case below only adds a top alert or
                                    // navigation.
                                    showErrorDialog(getString(R.string.filed),message);
                                    switch (response.statusCode) {

                                        // On 401, clears the session and starts the login screen
                                        // with NEW_TASK and CLEAR_TASK so the existing task is
                                        // emptied, then finishes this activity so Back cannot
                                        // return here.
                                        case 401:
                                            // ❌ توکن نامعتبر / منقضی

                                            sessionManager.logout();
                                            TopAlert.error(this, getString(R.string.filed), message);
                                            // برگرداندن به صفحه لاگین

                                            Intent i = new Intent(this, Login_Activity.class);
                                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(i);
                                            finish();
                                            break;

                                        case 403:
                                            // ❌ دسترسی ممنوع

                                            TopAlert.error(this, "", "دسترسی ممنوع: " + message);
                                            break;

                                        default:
                                            TopAlert.error(this, "", message);
                                            break;
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    TopAlert.error(this, "", "خطا در پردازش پاسخ سرور");
                                } catch (UnsupportedEncodingException e) {
                                    // UTF-8 is always supported by Java, so this branch is not
                                    // expected to run; the checked exception is only rethrown
                                    // unchecked.
                                    throw new RuntimeException(e);
                                }
                            } else {
                                TopAlert.error(this, "", "خطا در اتصال با سرور");
                            }

                            // Logged for every Volley error, after whichever alert or navigation
                            // the branches above produced.
                            error.printStackTrace();
                        }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        // Volley calls getParams when it builds the request body, so these are the
                        // field contents at send time. The currency and wallet are whatever the
                        // last sheet selection left.
                        params.put("token", sessionManager.getToken());
                        params.put("currency_code", currency_code);
                        params.put("iban_number", ed_iban_number.getText().toString());
                        params.put("account_name", ed_name.getText().toString());
                        params.put("amount", edtAmount.getText().toString());
                        // Wallets 2 and 3 both send AFN, so this value is the only parameter that
                        // tells them apart.
                        params.put("Withdrawal_id", wallet_id);
                        return params;
                    }

                    @Override
                    public String getBodyContentType() {
                        // Declares the form-encoded body that Volley builds from the getParams
                        // map.
                        return "application/x-www-form-urlencoded; charset=UTF-8";
                    }
                };
                // Queued on the app-wide request queue. Volley delivers both callbacks on the main
                // thread, which is why they touch views and dialogs directly.
                MyApplication.getInstance().getRequestQueue().add(request);
            }
        });

                       img_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The custom transition is applied after finish so it animates this screen
                        // closing.
                        finish();
                        overridePendingTransition(R.anim.activity_enter,R.anim.activity_exit);
                    }
                });
                       tv_withdrawal_ist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Withdrawal_Dialog dialog = new Withdrawal_Dialog();
                        dialog.show(getSupportFragmentManager(), "withdral_list");
                    }
                });

    }

    /**
     * Rebuilds the preview from the trimmed field. Empty text clears it. Digits that fit an int
     * are converted by PersianNumberToWords with a trailing space. Anything else shows the
     * invalid-number text. For example, "2500" converts, while "3000000000" exceeds 2147483647 and
     * "12a" is not a number, so both reach the catch.
     */
    private void updatePreview() {
        String text = edtAmount.getText().toString().trim();

        if (text.isEmpty()) {
            txtAmountPreview.setText("");
            return;
        }

        try {
            int number = Integer.parseInt(text);

            String words = convertNumberToWords(number);
            txtAmountPreview.setText(words + " ");

        } catch (Exception e) {
            txtAmountPreview.setText("عدد معتبر وارد کنید");
        }
    }

    /**
     * A single wrapper, so the live preview and the confirmation dialog convert amounts the same
     * way.
     */
    private String convertNumberToWords(int number) {
        return PersianNumberToWords.convert(number);
    }

    /**
     * Checks run in order and stop at the first failure, each showing a top alert and returning
     * false. Only the currency and empty-amount checks also set an inline error on a view. It runs
     * before the inquiry and again before the PIN dialog.
     */
    private boolean valid_data() {

        String S_amount = edtAmount.getText().toString().trim();
        String iban_number = ed_iban_number.getText().toString().trim();
        String s_name = ed_name.getText().toString().trim();

        // 1️⃣ بررسی ارز
        if (currency_code == null || currency_code.isEmpty()) {
            TopAlert.error(this, getString(R.string.filed), getString(R.string.plase_select_currnecy));
            tv_currency_name.setError(getString(R.string.plase_select_currnecy));
            return false;
        }

        // 2️⃣ بررسی مبلغ
        if (S_amount.isEmpty()) {
            TopAlert.error(this, getString(R.string.filed), getString(R.string.place_enter_amount));
            edtAmount.setError(getString(R.string.place_enter_amount));
            return false;
        }

        try {
            // The amount must parse as an int and be positive. "0" or "-5" fail the range check.
            // "10.5", "1,000" or anything above 2147483647 fail parsing and get the generic
            // invalid-amount alert.
            int amount = Integer.parseInt(S_amount);

            if (amount <= 0) {
                TopAlert.error(this, getString(R.string.filed), "مبلغ باید بزرگتر از صفر باشد");
                return false;
            }

        } catch (Exception e) {
            TopAlert.error(this, getString(R.string.filed), "مبلغ معتبر نیست");
            return false;
        }

        // 3️⃣ بررسی شماره شبا
        if (iban_number.isEmpty() || iban_number.length() < 10) {
            TopAlert.error(this, getString(R.string.filed),
                    getString(R.string.place_enter_iban_number));
            return false;
        }

        // 4️⃣ بررسی نام
        if (s_name.isEmpty() || s_name.length() < 3) {
            TopAlert.error(this, getString(R.string.filed),
                    getString(R.string.place_enter_account_holder));
            return false;
        }

        return true;
    }


    /**
     * Plays the error sound, then shows a full-width dialog on a transparent window background so
     * the layout's own shape is what appears. Close only dismisses it.
     */
    public void showErrorDialog(String title, String message) {
        playErrorSound();
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.error_dialog);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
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
     * Creates a new player on each call and releases it in its completion listener, so repeated
     * errors do not keep players alive after playback ends.
     */
    public void playErrorSound() {
        MediaPlayer mediaPlayer;
        mediaPlayer = MediaPlayer.create(this, R.raw.sounds_error);
        mediaPlayer.start();

        // آزاد کردن  بعد از پخش کامل
        mediaPlayer.setOnCompletionListener(mp -> mp.release());
    }

    /**
     * Uses the same window setup as showErrorDialog but without a sound. It is shown only after
     * the registration request reports success.
     */
    public void showSucessDialog(String title, String message) {


        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.sucess_dialog);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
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
     * Fills the confirmation dialog from the inquiry response. The amount shown is the response's
     * reqired_amount, and it and the commission get currency_name appended, so "1500" becomes
     * "1500 " plus that name. These values are for display only: the registration request reads
     * the activity's own fields again, not these arguments.
     */
    private void dialog_confirm(String account_type, String total_amount, String amount, String currency_name, String comission_amount, String iban_number, String holder_name) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_confirm_withdraw);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        dialog.show();

        TextView txtAccountType = dialog.findViewById(R.id.tv_account_type);
        TextView txtCurrencyName = dialog.findViewById(R.id.tv_currency_name);
        TextView txtAmount = dialog.findViewById(R.id.tv_amount);
        TextView txtComission = dialog.findViewById(R.id.tv_commission);
        TextView txtHolder = dialog.findViewById(R.id.tv_holder_name);
        TextView txtIban = dialog.findViewById(R.id.tv_iban_number);
        TextView txtAmountWord = dialog.findViewById(R.id.tv_amount_to_word);

        AppCompatButton btnCancel = dialog.findViewById(R.id.btn_cancel);
        AppCompatButton btnConfirm = dialog.findViewById(R.id.btn_confirm);

        // مقداردهی

        txtAccountType.setText(account_type);
        txtCurrencyName.setText(currency_name);


        txtAmount.setText(amount + " " + currency_name);
        txtComission.setText(comission_amount + " " + currency_name);
        txtHolder.setText(holder_name);
        txtIban.setText(iban_number);
        // تبدیل عدد به حروف
        if (!amount.isEmpty()) {
            try {
                int number = Integer.parseInt(amount);
                String words = convertNumberToWords(number);
                txtAmountWord.setText(words + " ");

            } catch (Exception e) {
                txtAmountWord.setText("عدد معتبر وارد کنید");
            }
        } else {
            txtAmountWord.setText("");
        }

        // دکمه لغو
        btnCancel.setOnClickListener(v -> dialog.dismiss());

        // دکمه تایید
        btnConfirm.setOnClickListener(v -> {

            // Re-runs valid_data on the current fields before asking for the PIN. If it fails, the
            // confirmation dialog stays open.
            if (valid_data()) {
                dialog.dismiss();
                idempotencyKey = UUID.randomUUID().toString();
                Dialog dialog_pin = new Dialog(Activity_withral_belance.this);
                dialog_pin.setContentView(R.layout.pin_code_order_dialog);
                // Back and outside touches do nothing, so the dialog closes only through its
                // cancel button or a successful registration.
                dialog_pin.setCancelable(false);
                TextView txtPackageName = dialog_pin.findViewById(R.id.txtPackageName);
                EditText edtPin = dialog_pin.findViewById(R.id.edtPin);
                AppCompatButton btnPinConfirm = dialog_pin.findViewById(R.id.btnConfirm);
                AppCompatButton btnPinCancel = dialog_pin.findViewById(R.id.btnCancel);
                dialog_pin.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog_pin.getWindow().setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                // The summary line joins the transfer string, the raw amount field and the wallet
                // label with no separators added.
                txtPackageName.setText(getString(R.string.transfer_belance) + edtAmount.getText().toString() + s_currency_name);
                dialog_pin.show();
                btnPinCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_pin.dismiss();
                    }
                });

                btnPinConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap queues a new registration request, and all of them carry the
                        // same idempotency key until a reply rejects one.
                        loadingDialog.show(getSupportFragmentManager(), "loading");
                        StringRequest request = new StringRequest(Request.Method.POST,
                                "https://api.example/rose_pay/v1/reg_withdrawal.php",
                                response -> {
                                    loadingDialog.dismiss();
                                    try {
                                        JSONObject object = new JSONObject(response);
                                        boolean ok = object.optBoolean("success", false);
                                        String message = object.optString("message", "خطای نامشخص");
                                        // حالت موفقیت
                                        if (ok) {
                                            // Only success closes the PIN dialog. On a failure it
                                            // stays open with the entered PIN, so the user can
                                            // retry.
                                            dialog_pin.dismiss();
                                            showSucessDialog(getString(R.string.sucess), message);
                                        } else {
                                            idempotencyKey = UUID.randomUUID().toString();
                                            TopAlert.error(Activity_withral_belance.this, getString(R.string.filed), message);
                                            showErrorDialog(getString(R.string.filed), message);
                                        }
                                    } catch (JSONException e) {
                                        TopAlert.error(Activity_withral_belance.this, "", "خطا در پردازش پاسخ سرور");
                                        e.printStackTrace();
                                    }
                                },
                                error -> {
                                    loadingDialog.dismiss();

                                    NetworkResponse response = error.networkResponse;
                                    try {
                                        if (response != null && response.data != null) {
                                            idempotencyKey = UUID.randomUUID().toString();
                                            String body = new String(response.data, "UTF-8");
                                            JSONObject json = new JSONObject(body);

                                            String message = json.optString("message", "خطای نامشخص");
                                            showErrorDialog(getString(R.string.filed), message);
                                            switch (response.statusCode) {
                                                // On 401, clears the session and starts login with
                                                // NEW_TASK and CLEAR_TASK, which empties the
                                                // existing task.
                                                case 401:
                                                    sessionManager.logout();
                                                    TopAlert.error(Activity_withral_belance.this, getString(R.string.filed), message);
                                                    // انتقال به لاگین
                                                    Intent i = new Intent(Activity_withral_belance.this, Login_Activity.class);
                                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    startActivity(i);
                                                    break;
                                                case 403:
                                                    TopAlert.error(Activity_withral_belance.this, "", message);
                                                    break;
                                                default:
                                                    TopAlert.error(Activity_withral_belance.this, "", message);

                                                    break;
                                            }
                                        } else {
                                            TopAlert.error(Activity_withral_belance.this, "", "خطا در اتصال با سرور");
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        TopAlert.error(Activity_withral_belance.this, "", "خطا در پردازش پاسخ سرور");
                                    } catch (UnsupportedEncodingException e) {
                                        throw new RuntimeException(e);
                                    }
                                    error.printStackTrace();
                                }) {
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<>();
                                // Sends the same five fields as the inquiry, read again at send
                                // time, plus the PIN exactly as typed and the screen's idempotency
                                // key. The PIN gets no local length or format check before
                                // sending.
                                params.put("token", sessionManager.getToken());
                                params.put("currency_code", currency_code);
                                params.put("iban_number", ed_iban_number.getText().toString());
                                params.put("account_name", ed_name.getText().toString());
                                params.put("amount", edtAmount.getText().toString());
                                params.put("Withdrawal_id", wallet_id);
                                params.put("pincode", edtPin.getText().toString());
                                // Reusing this key means a resend from the same PIN dialog is sent
                                // as the same logical registration as the first attempt.
                                params.put("idempotency_key", idempotencyKey);
                                return params;
                            }

                            @Override
                            public String getBodyContentType() {
                                return "application/x-www-form-urlencoded; charset=UTF-8";
                            }
                        };
                        MyApplication.getInstance().getRequestQueue().add(request);

                    }
                });

            }

        });
    }
}
