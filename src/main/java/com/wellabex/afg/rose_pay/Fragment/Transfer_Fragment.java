/*
 * Runs a two-step money transfer screen. The user enters a recipient number, either typed or
 * returned by a QR scan activity, picks a currency from a dialog, and enters an amount whose
 * spelled-out preview updates on every keystroke. Send validates the form and posts a customer
 * inquiry. On success, a confirm dialog shows the recipient's name, email and picture, and
 * confirming leads to a PIN dialog whose own confirm posts the actual transfer. Both requests read
 * the same form fields, currency_code and session token, and both error handlers parse a JSON
 * message from the error body and log the user out on 401.
 */
package com.wellabex.afg.rose_pay.Fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.wellabex.afg.rose_pay.Activitys.Login_Activity;
import com.wellabex.afg.rose_pay.Activitys.QrScanActivity;
import com.wellabex.afg.rose_pay.Class.LoadingDialog;
import com.wellabex.afg.rose_pay.Class.MyApplication;
import com.wellabex.afg.rose_pay.Class.PersianNumberToWords;
import com.wellabex.afg.rose_pay.Class.Select_Currency_Dialog;
import com.wellabex.afg.rose_pay.Class.SessionManager;
import com.wellabex.afg.rose_pay.Class.TopAlert;
import com.wellabex.afg.rose_pay.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the form state shared by the inquiry and transfer steps; the view fields are bound in
 * onViewCreated, so every listener and helper that touches them assumes the view already exists.
 */
public class Transfer_Fragment extends Fragment {

    /**
     * Endpoint for the recipient lookup step only; the transfer step in dialog_confirm posts to
     * its own inline address.
     */
    private static final String API_URL = "https://api.example/rose_pay/v1/customer_inquiry.php";
    /**
     * Shared by both requests: shown just before a request is built and dismissed as the first
     * step of each success or error callback.
     */
    LoadingDialog loadingDialog;
    SessionManager sessionManager;
    EditText ed_user_number;
    MaterialButton btn_send;
    TextView tv_currency_name;
    ImageView img_arrow_select;
    TextView txtCurrency;
    EditText edtAmount;
    TextView txtAmountPreview;
    EditText ed_description;
    /**
     * Set only by the currency picker callback and reset to null by clear_filed; valid_data
     * rejects null or empty, so neither request is built without a chosen code.
     */
    String currency_code;

    /**
     * Set together with currency_code and appended as a suffix to the amount preview and the
     * confirm and PIN dialog texts.
     */
    String s_currency_name;
    SoundPool soundPool;
    int soundId;
    /**
     * Turns true only when the beep sample finishes loading successfully, so a scan that returns
     * earlier simply skips the sound.
     */
    boolean isLoaded = false;
    /**
     * Request code that the scan click passes and onRequestPermissionsResult matches.
     */
    private static final int CAMERA_REQUEST = 100;
    ImageView im_scan_qr;

    /**
     * Registered as a field initializer, so registration happens while the fragment is being
     * constructed, before it is started, as the Activity Result API requires.
     */
    private final ActivityResultLauncher<Intent> qrLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> {

                        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {

                            String scannedNumber = result.getData().getStringExtra("result");

                            // Overwrites whatever was typed; the scanned value is not checked
                            // here, and its length is only checked by valid_data at send time.
                            ed_user_number.setText(scannedNumber);

                            // Beep once a code has been scanned
                            if (isLoaded) {
                                // Plays at full left and right volume, priority 0, no loop, normal
                                // rate.
                                soundPool.play(soundId, 1f, 1f, 0, 0, 1f);
                            }
                        }
                    });
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.transfer_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        ed_user_number = view.findViewById(R.id.ed_user_number);
         tv_currency_name = view.findViewById(R.id.tv_currency_name);
        img_arrow_select = view.findViewById(R.id.img_arrow_select);
        edtAmount = view.findViewById(R.id.edtAmount);
        ed_description = view.findViewById(R.id.edtDesc);
        txtCurrency = view.findViewById(R.id.txtCurrency);
        txtAmountPreview = view.findViewById(R.id.txtAmountPreview);
        btn_send = view.findViewById(R.id.btnSubmit);
        im_scan_qr = view.findViewById(R.id.imgQR);

        // The arrow and the currency label open the same picker; the callback updates both labels,
        // the code and the name, then refreshes the preview so its suffix matches the new
        // currency.
        img_arrow_select.setOnClickListener(v -> {

            Select_Currency_Dialog dialog = new Select_Currency_Dialog();

            dialog.setOnCurrencySelectListener(currency -> {
                txtCurrency.setText(currency.getName());
                tv_currency_name.setText(currency.getName());
                currency_code=currency.getCode();
                s_currency_name = currency.getName();
                updatePreview();
            });

            // The child fragment manager ties the picker to this fragment's lifecycle.
            dialog.show(getChildFragmentManager(), "currency_dialog");
        });

        tv_currency_name.setOnClickListener(v -> {

            Select_Currency_Dialog dialog = new Select_Currency_Dialog();

            dialog.setOnCurrencySelectListener(currency -> {
                txtCurrency.setText(currency.getName());
                tv_currency_name.setText(currency.getName());
                currency_code=currency.getCode();
                s_currency_name = currency.getName();
                updatePreview();
            });

            dialog.show(getChildFragmentManager(), "currency_dialog");
        });

        // Only onTextChanged does work, so the preview is rebuilt after every edit, including the
        // clearing done by clear_filed.
        edtAmount.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s,int start,int count,int after){}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                updatePreview();
            }
            @Override public void afterTextChanged(Editable s) {}
        });

        // With at most one stream, only one beep plays at a time.
        soundPool = new SoundPool.Builder()
                .setMaxStreams(1)
                .build();

        // Loading is asynchronous: the id returns at once but only becomes playable after the
        // load-complete listener below fires.
        soundId = soundPool.load(requireContext(), R.raw.beep, 1);

        soundPool.setOnLoadCompleteListener((pool, sampleId, status) -> {
            // A status of 0 means the sample loaded; any other status leaves isLoaded false and
            // scans stay silent.
            if (status == 0) {
                isLoaded = true;
            }
        });
        im_scan_qr.setOnClickListener(v -> {
            // The scanner starts directly only when camera permission is already held; otherwise
            // permission is requested and a grant leads to onRequestPermissionsResult, which
            // launches the same scanner.
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {

                Intent intent = new Intent(requireContext(), QrScanActivity.class);
                qrLauncher.launch(intent);

            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
            }
        });
         // Supplies the token for both requests and the logout used on 401.
         sessionManager = new SessionManager(getContext());
          loadingDialog = new LoadingDialog();

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Validation runs before the loading dialog appears, so invalid input never shows
                // the spinner or sends anything.
                if (valid_data()){
                    loadingDialog.show(getChildFragmentManager(), "loading");

                    // The inquiry sends only the token, currency and recipient number; the amount
                    // and description go only with the transfer request.
                    StringRequest request = new StringRequest(Request.Method.POST, API_URL,

                            response -> {

                                // A reply that arrives after the fragment left its activity is
                                // dropped: its dialogs, alerts and strings all need the activity.
                                if (!isAdded()) return;
                                loadingDialog.dismiss();

                                try {

                                    JSONObject json = new JSONObject(response);

                                    // A missing success key counts as failure, and a missing
                                    // message falls back to a fixed default text.
                                    boolean success = json.optBoolean("success", false);
                                    String message = json.optString("message", "\u062e\u0637\u0627\u06cc \u0646\u0627\u0645\u0634\u062e\u0635");

                                    if (success) {

                                        // getJSONObject and getString throw JSONException if data
                                        // or any of the three keys is missing, which lands in the
                                        // catch below instead of opening the confirm dialog.
                                        JSONObject data = json.getJSONObject("data");

                                        String customerName = data.getString("customer_name");
                                        String email = data.getString("email");
                                        String profile = data.getString("profile");

                                        // Nothing is transferred yet; this only opens the confirm
                                        // dialog with the recipient the server resolved.
                                        dialog_confirm(customerName,email,profile);
                                    } else {

                                        // A failed inquiry shows both a top alert and the modal
                                        // error dialog, which also plays the error sound.
                                        TopAlert.error(requireActivity(),getString(R.string.filed),message);

                                        showErrorDialog(getString(R.string.filed), message);

                                    }

                                } catch (JSONException e) {
                                    if (isAdded()) {
                                        TopAlert.error(requireActivity(), "", "\u062e\u0637\u0627 \u062f\u0631 \u067e\u0631\u062f\u0627\u0632\u0634 \u067e\u0627\u0633\u062e \u0633\u0631\u0648\u0631");
                                    }
                                    e.printStackTrace();
                                }

                            },

                            error -> {

                                if (!isAdded()) return;
                                loadingDialog.dismiss();
                                // networkResponse is null when no HTTP response came back, which
                                // routes to the generic connection error branch.
                                NetworkResponse response = error.networkResponse;

                                try {

                                    if (response != null && response.data != null) {

                                        // The error body is decoded as UTF-8 and must be JSON; a
                                        // non-JSON body goes to the JSONException catch.
                                        String errorResponse = new String(response.data, "UTF-8");

                                        JSONObject jsonError = new JSONObject(errorResponse);

                                        String message = jsonError.optString("message", "\u062e\u0637\u0627\u06cc \u0646\u0627\u0645\u0634\u062e\u0635");

                                        // The error dialog is shown for every status that has a
                                        // body, before the status-specific handling below.
                                        showErrorDialog(getString(R.string.filed),message);

                                        int statusCode = response.statusCode;

                                        if (isAdded()) {


                                            // On 401 the session is cleared, login starts with
                                            // CLEAR_TASK and NEW_TASK so the existing back stack
                                            // is dropped, and then the host activity is finished.
                                            if (statusCode == 401) {

                                                sessionManager.logout();

                                                TopAlert.error(requireActivity(),getString(R.string.filed), message);

                                                startActivity(new Intent(requireActivity(), Login_Activity.class)
                                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));

                                                if (isAdded())
                                                    requireActivity().finish();

                                            } else if (statusCode == 403) {

                                                // 403 adds a fixed prefix to the server message in
                                                // the top alert.
                                                TopAlert.error(requireActivity(), "", "\u062f\u0633\u062a\u0631\u0633\u06cc \u0645\u0645\u0646\u0648\u0639: " + message);

                                            } else {

                                                TopAlert.error(requireActivity(), "", message);

                                            }

                                        }

                                    } else {

                                        if (isAdded()) {

                                            TopAlert.error(requireActivity(), "", "\u062e\u0637\u0627 \u062f\u0631 \u0627\u062a\u0635\u0627\u0644 \u0628\u0627 \u0633\u0631\u0648\u0631");

                                        }

                                    }

                                } catch (JSONException e) {

                                    e.printStackTrace();

                                    if (isAdded()) {

                                        TopAlert.error(requireActivity(), "", "\u062e\u0637\u0627 \u062f\u0631 \u067e\u0631\u062f\u0627\u0632\u0634 \u067e\u0627\u0633\u062e \u0633\u0631\u0648\u0631");

                                    }

                                } catch (
                                        UnsupportedEncodingException e) {
                                    throw new RuntimeException(e);
                                }

                                // The stack trace is printed on every error path, after the
                                // user-facing handling.
                                error.printStackTrace();

                            }) {

                        // Volley calls getParams when it builds the body, so field values are read
                        // when the request is sent, not when the button was tapped.
                        @Override
                        protected Map<String, String> getParams() {

                            Map<String, String> params = new HashMap<>();
                            params.put("token", sessionManager.getToken());
                            params.put("currency_code", currency_code);
                            params.put("user_number", ed_user_number.getText().toString());

                            return params;
                        }

                        @Override
                        public String getBodyContentType() {
                            // Form encoding matches how Volley serializes the getParams map into
                            // the body.
                            return "application/x-www-form-urlencoded; charset=UTF-8";
                        }

                    };

                    // Uses the request queue held by the application instance, so requests are not
                    // tied to this fragment's lifecycle.
                    MyApplication.getInstance().getRequestQueue().add(request);


                }
            }
        });


    }

    /**
     * Empty input clears the preview; otherwise the text is parsed as an int, spelled out, and
     * followed by a space and the currency name. For example, 250 becomes the words for 250 plus
     * the chosen name. 3000000000 is above Integer.MAX_VALUE (2147483647), so parsing throws and a
     * fixed message is shown instead.
     */
    private void updatePreview() {

        String text = edtAmount.getText().toString().trim();

        if (text.isEmpty()) {
            txtAmountPreview.setText("");
            return;
        }

        try {

            // parseInt accepts a leading sign, so "-5" still gets a preview here; only valid_data
            // rejects non-positive amounts.
            int number = Integer.parseInt(text);

            String words = convertNumberToWords(number);

            txtAmountPreview.setText(words+" "+(s_currency_name == null ? "" : s_currency_name));

        } catch (Exception e) {

            txtAmountPreview.setText("\u0639\u062f\u062f \u0645\u0639\u062a\u0628\u0631 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f");

        }

    }
    private String convertNumberToWords(int n) {
        return PersianNumberToWords.convert(n);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which shows its own top alert:
     * recipient at least 5 characters after trim, a chosen currency, a non-empty amount, and an
     * amount that parses to a positive int. For example, "1234" fails the length check, "0" fails
     * the positive check, and "12.5" fails parsing.
     */
    private boolean valid_data() {

       String amount_str=  edtAmount.getText().toString().trim();
        String user_number_str= ed_user_number.getText().toString().trim();

        if (user_number_str.isEmpty() || user_number_str.length() < 5) {

            TopAlert.error((Activity) getContext(),getString(R.string.filed),getString(R.string.place_enter_user_number));

            return false;
        }


        if (currency_code==null || currency_code.isEmpty()){
            TopAlert.error((Activity) getContext(),getString(R.string.filed),getString(R.string.plase_select_currnecy));

            return false;
        }

        if (amount_str.isEmpty()){
            TopAlert.error((Activity) getContext(),getString(R.string.filed),getString(R.string.place_enter_amount));
            // Only the empty-amount case also marks the field itself with an error.
            edtAmount.setError(getString(R.string.place_enter_amount));
            return false;
        }

        try {

            int amount = Integer.parseInt(amount_str);

            if (amount <= 0) {
                TopAlert.error((Activity) getContext(), getString(R.string.filed), "\u0645\u0628\u0644\u063a \u0628\u0627\u06cc\u062f \u0628\u0632\u0631\u06af\u062a\u0631 \u0627\u0632 \u0635\u0641\u0631 \u0628\u0627\u0634\u062f");
                return false;
            }

        } catch (Exception e) {

            TopAlert.error((Activity) getContext(), getString(R.string.filed), "\u0645\u0628\u0644\u063a \u0645\u0639\u062a\u0628\u0631 \u0646\u06cc\u0633\u062a");
            return false;

        }

        return true;
    }

    /**
     * Clears the inputs and currency_code but leaves the currency labels and s_currency_name as
     * they were, so the next send fails validation until a currency is picked again.
     */
    private void clear_filed(){
        edtAmount.setText(null);
        ed_user_number.setText(null);
        currency_code=null;
        edtAmount.setText(null);
        ed_description.setText(null);
    }

    /**
     * Plays the error sound first, then builds a new dialog on each call; the window null check
     * covers a dialog without a window.
     */
    public void showErrorDialog(String title, String message) {
        playErrorSound();
        Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.error_dialog);

        if (dialog.getWindow() != null) {
            // A transparent window background lets the layout's own shaped background show; the
            // width is set to fill the screen.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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
    public void playErrorSound() {
        // A new player is created on each call and released by its completion listener, so
        // repeated errors do not keep players alive.
        MediaPlayer mp = MediaPlayer.create(getContext(), R.raw.sounds_error);

        mp.start(); // play the sound
        mp.setOnCompletionListener(MediaPlayer::release); // free the player when done
    }
    /**
     * Uses the same window setup as the error dialog but with the success layout and no sound.
     */
    public void showSucessDialog(String title, String message) {

        Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.sucess_dialog);

        if (dialog.getWindow() != null) {

            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT)
            );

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

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the camera request code is handled; a grant launches the scanner exactly like the
        // click path, and a denial shows a long toast.
        switch (requestCode) {
            case CAMERA_REQUEST:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission granted: open the QR scanner
                    Intent intent = new Intent(requireContext(), QrScanActivity.class);
                    qrLauncher.launch(intent);

                } else {

                    // Permission denied
                    Toast.makeText(
                            getContext(),
                            "\u062f\u0633\u062a\u0631\u0633\u06cc \u062f\u0648\u0631\u0628\u06cc\u0646 \u062f\u0627\u062f\u0647 \u0646\u0634\u062f",
                            Toast.LENGTH_LONG
                    ).show();
                }
                break;
        }
    }
    /**
     * Shows the recipient returned by the inquiry together with the amount; confirming
     * re-validates the form and opens a PIN dialog, and that dialog's confirm sends the transfer
     * with all form fields plus the PIN.
     */
    private  void dialog_confirm(String name,String email,String profile){

        Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_transfer_confirm);

        // Transparent background
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Window width MATCH_PARENT
        dialog.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );


        // The dialog is shown before its views are looked up; setContentView has already created
        // them, so this order does not matter for findViewById.
        dialog.show();


        TextView tv_name = dialog.findViewById(R.id.tv_name);
        TextView tv_email = dialog.findViewById(R.id.tv_email);
        TextView tv_amount = dialog.findViewById(R.id.tv_amount);
        CircleImageView img_profile = dialog.findViewById(R.id.img_profile);
        MaterialButton btn_confirm = dialog.findViewById(R.id.btnConfirm);
        MaterialButton btn_cancel = dialog.findViewById(R.id.btnCancel);

        // The picture is loaded only while the fragment is attached and the layout actually has
        // the image view.
        if (isAdded() && img_profile != null) {

            Glide.with(getContext())
                    .load(profile)
                    .into(img_profile);
        }


        tv_name.setText(name);
        tv_email.setText(email);
        // The amount text is taken from the field as the user typed it, not from the parsed value.
        tv_amount.setText(getString(R.string.transfer_amount) + edtAmount.getText().toString() + s_currency_name);


        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Validation runs again before the PIN step; if it fails, the confirm dialog stays
                // open and nothing is sent.
                if (valid_data()){

                dialog.dismiss();

                Dialog dialog_pin = new Dialog(getContext());
                dialog_pin.setContentView(R.layout.pin_code_order_dialog);
                // Not cancelable, so back presses and outside taps do not close it; only its
                // buttons and a successful transfer do.
                dialog_pin.setCancelable(false);

                // Bind views
                TextView txtPackageName = dialog_pin.findViewById(R.id.txtPackageName);
                EditText edtPin = dialog_pin.findViewById(R.id.edtPin);
                AppCompatButton btnConfirm = dialog_pin.findViewById(R.id.btnConfirm);
                AppCompatButton btnCancel = dialog_pin.findViewById(R.id.btnCancel);

                dialog_pin.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog_pin.getWindow().setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );

                // Fill in the transfer details
                txtPackageName.setText(getString(R.string.transfer_belance)+edtAmount.getText().toString() + s_currency_name);

                dialog_pin.show();

                btnCancel.setOnClickListener(v -> dialog_pin.dismiss());

                // Each tap builds and queues a new transfer request using the PIN currently in
                // edtPin.
                btnConfirm.setOnClickListener(v -> {

                    loadingDialog.show(getChildFragmentManager(), "loading");

                    StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/rose_pay/v1/transfer_belance.php",

                            response -> {

                                // A reply that arrives after the fragment left its activity is
                                // dropped: its dialogs, alerts and strings all need the activity.
                                if (!isAdded()) return;
                                loadingDialog.dismiss();

                                try {

                                    JSONObject json = new JSONObject(response);

                                    boolean success = json.optBoolean("success", false);
                                    String message = json.optString("message", "\u062e\u0637\u0627\u06cc \u0646\u0627\u0645\u0634\u062e\u0635");

                                    if (success) {

                                        // On success the PIN dialog closes, the success dialog
                                        // shows the server message and the form is cleared; on
                                        // failure the PIN dialog stays open so the PIN can be
                                        // entered again.
                                        dialog_pin.dismiss();

                                       showSucessDialog(getString(R.string.sucess), message);
                                        clear_filed();
                                    } else {

                                        TopAlert.error(requireActivity(),getString(R.string.filed),message);

                                        showErrorDialog(getString(R.string.filed), message);

                                    }

                                } catch (JSONException e) {
                                    if (isAdded()) {
                                        TopAlert.error(requireActivity(), "", "\u062e\u0637\u0627 \u062f\u0631 \u067e\u0631\u062f\u0627\u0632\u0634 \u067e\u0627\u0633\u062e \u0633\u0631\u0648\u0631");
                                    }
                                    e.printStackTrace();
                                }

                            },

                            error -> {

                                if (!isAdded()) return;
                                loadingDialog.dismiss();
                                NetworkResponse response = error.networkResponse;

                                try {

                                    if (response != null && response.data != null) {

                                        String errorResponse = new String(response.data, "UTF-8");

                                        JSONObject jsonError = new JSONObject(errorResponse);

                                        String message = jsonError.optString("message", "\u062e\u0637\u0627\u06cc \u0646\u0627\u0645\u0634\u062e\u0635");

                                        // As in the inquiry, the error dialog appears for every
                                        // status that has a body, before the status checks.
                                        showErrorDialog(getString(R.string.filed),message);

                                        int statusCode = response.statusCode;

                                        if (isAdded()) {


                                            if (statusCode == 401) {

                                                sessionManager.logout();

                                                TopAlert.error(requireActivity(),getString(R.string.filed), message);

                                                startActivity(new Intent(requireActivity(), Login_Activity.class)
                                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));

                                                if (isAdded())
                                                    requireActivity().finish();

                                            } else if (statusCode == 403) {

                                                // Unlike the inquiry handler, 403 here shows the
                                                // server message without a prefix.
                                                TopAlert.error(requireActivity(), "", message);

                                            } else {

                                                TopAlert.error(requireActivity(), "", message);

                                            }

                                        }

                                    } else {

                                        if (isAdded()) {

                                            TopAlert.error(requireActivity(), "", "\u062e\u0637\u0627 \u062f\u0631 \u0627\u062a\u0635\u0627\u0644 \u0628\u0627 \u0633\u0631\u0648\u0631");

                                        }

                                    }

                                } catch (JSONException e) {

                                    e.printStackTrace();

                                    if (isAdded()) {

                                        TopAlert.error(requireActivity(), "", "\u062e\u0637\u0627 \u062f\u0631 \u067e\u0631\u062f\u0627\u0632\u0634 \u067e\u0627\u0633\u062e \u0633\u0631\u0648\u0631");

                                    }

                                } catch (
                                        UnsupportedEncodingException e) {
                                    throw new RuntimeException(e);
                                }

                                error.printStackTrace();

                            }) {

                        // Adds amount, description and PIN to the inquiry fields; edtPin is
                        // captured from the enclosing PIN dialog and read at send time.
                        @Override
                        protected Map<String, String> getParams() {

                            Map<String, String> params = new HashMap<>();
                            params.put("token", sessionManager.getToken());
                            params.put("currency_code", currency_code);
                            params.put("user_number", ed_user_number.getText().toString());
                            // The raw field text is sent, which valid_data confirmed parses to a
                            // positive int before the PIN dialog opened.
                            params.put("amount", edtAmount.getText().toString());
                            params.put("description", ed_description.getText().toString());
                            params.put("pincode", edtPin.getText().toString());

                            return params;
                        }

                        @Override
                        public String getBodyContentType() {
                            return "application/x-www-form-urlencoded; charset=UTF-8";
                        }

                    };

                    MyApplication.getInstance().getRequestQueue().add(request);
                });

            }

                }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The sound pool is made with the view in onViewCreated, so it goes with it.
        soundPool.release();
    }
}
