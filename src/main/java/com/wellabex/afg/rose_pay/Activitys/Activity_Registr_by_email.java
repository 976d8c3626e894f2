/*
 * A two-step sign-up screen: the user fills in contact, login, identity and address fields and
 * picks a face photo and an ID-document photo, and valid_data gates both steps. Step one posts
 * only the email, phone, username and document number as a form; if the JSON reply reports
 * success, a non-cancelable OTP dialog opens with a three-minute resend countdown. Verifying sends
 * every field plus the OTP and both photos as a multipart request, and a successful reply closes
 * the dialog, shows a success dialog and clears the form. Picked photos are downscaled to at most
 * 1080 px on the longer side and kept both as bitmaps and as Base64 strings.
 */
package com.wellabex.afg.rose_pay.Activitys;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.AppCompatButton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.mukeshsolanki.OtpView;
import com.wellabex.afg.rose_pay.Class.BaseActivity;
import com.wellabex.afg.rose_pay.Class.LoadingDialog;
import com.wellabex.afg.rose_pay.Class.MyApplication;
import com.wellabex.afg.rose_pay.Class.TopAlert;
import com.wellabex.afg.rose_pay.Class.VolleyMultipartRequest;
import com.wellabex.afg.rose_pay.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * All form state lives in view fields and the image fields below; the two network steps and the
 * OTP dialog read from them rather than from copies.
 */
public class Activity_Registr_by_email extends BaseActivity {

    /**
     * Both requests' getParams read these fields when Volley builds the body, so they send
     * whatever the views hold at that moment.
     */
    EditText ed_email, ed_phone, ed_username, ed_password, ed_pincode, ed_name, ed_addres, ed_doc_number;
    AppCompatButton btn_register;
    ImageView img_back, img_face_pic, img_doc_pic;

    /**
     * The request codes tell onActivityResult which of the two ImageViews a picked image belongs
     * to.
     */
    int PICK_IMAGE_REQUEST_FACE = 1;
    int PICK_IMAGE_REQUEST_ID_CARD = 2;
    /**
     * One dialog instance covers both steps; every show in the click handlers is matched by a
     * dismiss at the top of each response and error listener.
     */
    LoadingDialog loadingDialog;
    String st_face_image, st_doc_image; // Base64 strings
    /**
     * These downscaled bitmaps are what step two compresses and uploads; the Base64 strings above
     * are, in this file, read only by valid_data as a sign that a photo was picked.
     */
    Bitmap rbitmapFace, rbitmapdoc;

    ActivityResultLauncher<Intent> pickImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_by_email);
        img_back = findViewById(R.id.img_back);
        ed_email = findViewById(R.id.ed_email);
        ed_phone = findViewById(R.id.ed_phone);
        ed_username = findViewById(R.id.ed_username);
        ed_password = findViewById(R.id.ed_password);
        ed_pincode = findViewById(R.id.ed_pincode);
        ed_name = findViewById(R.id.ed_name);
        ed_addres = findViewById(R.id.ed_addres);
        ed_doc_number = findViewById(R.id.ed_doc_number);
        btn_register = findViewById(R.id.btnSubmit);

        img_face_pic = findViewById(R.id.image_face);
        img_doc_pic = findViewById(R.id.id_card);

        loadingDialog = new LoadingDialog();

        // Both photo slots share pickImage, and only the request code routes the result.
        img_face_pic.setOnClickListener(v -> pickImage(PICK_IMAGE_REQUEST_FACE));
        img_doc_pic.setOnClickListener(v -> pickImage(PICK_IMAGE_REQUEST_ID_CARD));

        img_back.setOnClickListener(view -> {
            finish();
            overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
        });

        // Runs step one; the OTP dialog's resend link calls performClick on this button, so a
        // resend goes through validation again.
        btn_register.setOnClickListener(v -> {
            if (valid_data()) {
                loadingDialog.show(getSupportFragmentManager(), "loading");

                // The reply is parsed as JSON; a missing success key counts as false and a missing
                // message falls back to the literal text.
                StringRequest request = new StringRequest(Request.Method.POST, "https://server.example/rose_pay/v1/register_controller.php", response -> {
                    loadingDialog.dismiss();
                    try {
                        JSONObject json = new JSONObject(response);

                        boolean success = json.optBoolean("success", false);
                        String message = json.optString("message", "خطای نامشخص");

                        // A fresh OTP dialog, timer and set of listeners are built on every
                        // successful step one.
                        if (success) {
                            TopAlert.success(this, getString(R.string.sucess), message);

                            // --- نمایش دیالوگ OTP ---
                            Dialog dialog = new Dialog(Activity_Registr_by_email.this);
                            dialog.setContentView(R.layout.dialog_otp);
                            // With cancelable off, back presses and outside taps do nothing; the
                            // close icon, a successful verify or the resend link are the ways out.
                            dialog.setCancelable(false);

                            ImageView btnClose = dialog.findViewById(R.id.btnClose);
                            OtpView otpView = dialog.findViewById(R.id.otp_view);
                            Button btnVerify = dialog.findViewById(R.id.btnVerify);
                            TextView txtResend = dialog.findViewById(R.id.txtResend);

                            // A transparent window background lets the layout's own shape show,
                            // and MATCH_PARENT stretches the dialog to the screen width.
                            if (dialog.getWindow() != null) {
                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            }

                            btnClose.setOnClickListener(view -> dialog.dismiss());

                            btnVerify.setOnClickListener(view -> {
                                // Counts characters after trimming, so "12345" is rejected here
                                // without any network call while "123456" proceeds.
                                if (otpView.getText().toString().trim().length() < 6) {
                                    TopAlert.error(this, getString(R.string.filed), getString(R.string.error_invalid_otp));
                                    otpView.setError(getString(R.string.error_invalid_otp));
                                    return;
                                }

                                loadingDialog.show(getSupportFragmentManager(), "loading");

                                // Step two: every text field plus the OTP as form parts, and both
                                // photos as file parts.
                                VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(
                                        Request.Method.POST, "https://server.example/rose_pay/v1/register_by_email.php",
                                        response1 -> {
                                            loadingDialog.dismiss();
                                            try {
                                                // A multipart request hands back the raw
                                                // NetworkResponse, so the bytes are decoded as UTF-8
                                                // before JSON parsing.
                                                String jsonResponse = new String(response1.data, "UTF-8");
                                                JSONObject json1 = new JSONObject(jsonResponse);

                                                boolean success1 = json1.optBoolean("success", false);
                                                String msg = json1.optString("message", "خطای نامشخص");

                                                // Dismissing the OTP dialog also cancels its
                                                // countdown through the dismiss listener set below,
                                                // and clear_filed resets the form for a new sign-up.
                                                if (success1) {
                                                    dialog.dismiss();
                                                    showSucessDialog(getString(R.string.sucess), msg);
                                                    TopAlert.success(this, "موفق", msg);
                                                    clear_filed();
                                                } else {
                                                    TopAlert.error(this, "خطا", msg);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                TopAlert.error(this, "", "خطا در پردازش پاسخ سرور");
                                            }
                                        },
                                        error -> {
                                            loadingDialog.dismiss();
                                            // networkResponse is set when the server answered with
                                            // an error status and is null when no reply arrived,
                                            // such as on a timeout or a lost connection.
                                            NetworkResponse networkResponse = error.networkResponse;
                                            try {
                                                if (networkResponse != null && networkResponse.data != null) {
                                                    String responseBody = new String(networkResponse.data, "UTF-8");
                                                    JSONObject json1 = new JSONObject(responseBody);
                                                    String message1 = json1.optString("message", "خطای نامشخص");
                                                    int statusCode = networkResponse.statusCode;
                                                    // Only a 403 gets a prefix; 401 and every other
                                                    // status show the server's message unchanged, and a
                                                    // body that isn't JSON ends in the catch below.
                                                    if (statusCode == 401) {
                                                        TopAlert.error(this, "", message1);
                                                    } else if (statusCode == 403) {
                                                        TopAlert.error(this, "", "دسترسی ممنوع: " + message1);
                                                    } else {
                                                        TopAlert.error(this, "", message1);
                                                    }
                                                } else {
                                                    TopAlert.error(this, "", "خطا در اتصال با سرور");
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                TopAlert.error(this, "", "خطا در پردازش پاسخ سرور");
                                            }
                                        }) {

                                    @Override
                                    protected Map<String, String> getParams() {
                                        Map<String, String> params = new HashMap<>();
                                        params.put("email", ed_email.getText().toString());
                                        params.put("username", ed_username.getText().toString());
                                        params.put("phone", ed_phone.getText().toString());
                                        params.put("password", ed_password.getText().toString());
                                        params.put("pin_code", ed_pincode.getText().toString());
                                        params.put("name", ed_name.getText().toString());
                                        params.put("addres", ed_addres.getText().toString());
                                        params.put("doc_number", ed_doc_number.getText().toString());
                                        // The OTP is sent as typed, without the trim used for the
                                        // length check.
                                        params.put("otp", otpView.getText().toString()); // ✅ ارسال OTP
                                        return params;
                                    }

                                    @Override
                                    protected Map<String, DataPart> getByteData() {
                                        Map<String, DataPart> params = new HashMap<>();
                                        // The file parts are attached only when both bitmaps are
                                        // set; otherwise the request carries text parts alone.
                                        // Both parts share one file name, so the server can tell
                                        // them apart only by the keys image_face and image_docs.
                                        if (rbitmapFace != null && rbitmapdoc != null) {
                                            params.put("image_face", new DataPart("profile.jpg",
                                                    getFileDataFromDrawable(rbitmapFace), "image/jpeg"));
                                            params.put("image_docs", new DataPart("profile.jpg",
                                                    getFileDataFromDrawable(rbitmapdoc), "image/jpeg"));
                                        }
                                        return params;
                                    }
                                };

                                // A 30000 ms initial timeout gives the multipart upload of two
                                // JPEGs more time than Volley's default allows. No retries, so a
                                // sign-up the server took after the timeout is not sent again.
                                multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                                        30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                                // Requests go on the application-wide queue, and Volley delivers
                                // their listeners on the main thread, so they can touch views
                                // directly.
                                MyApplication.getInstance().getRequestQueue().add(multipartRequest);
                            });

                            // --- تایمر ارسال مجدد ---
                            CountDownTimer countDownTimer = new CountDownTimer(3 * 60 * 1000, 1000) {
                                public void onTick(long millisUntilFinished) {
                                    txtResend.setText( getString(R.string.resent_otp)+" (" + (millisUntilFinished / 1000) + ")");
                                    // The link stays disabled for the whole countdown, so its
                                    // click listener cannot fire until onFinish enables it.
                                    txtResend.setEnabled(false);
                                }

                                public void onFinish() {
                                    txtResend.setText(getString(R.string.resent_otp));
                                    txtResend.setEnabled(true);
                                }
                            };
                            countDownTimer.start();
                            // However the dialog closes, its timer stops with it.
                            dialog.setOnDismissListener(d -> countDownTimer.cancel());
                            // Resending asks for the first step again, which e-mails a new code.
                            txtResend.setOnClickListener(r -> { dialog.dismiss(); btn_register.performClick(); });

                            dialog.show();

                        } else {
                            // A failed step one plays the error sound, opens the error dialog and
                            // also shows a top alert.
                            showErrorDialog(getString(R.string.filed), message);
                            TopAlert.error(this, getString(R.string.filed), message);
                        }

                    } catch (Exception e) {
                        // Reached when the step-one body is not valid JSON; the exception text
                        // becomes the alert title.
                        TopAlert.error(this, e.toString(), "خطا در پردازش پاسخ سرور");
                        e.printStackTrace();
                    }
                }, error -> {
                    loadingDialog.dismiss();
                    NetworkResponse networkResponse = error.networkResponse;
                    // With an error status and a body, the server's message is shown in both a
                    // dialog and an alert, and here the fallback text comes from resources.
                    if (networkResponse != null && networkResponse.data != null) {
                        try {
                            String responseBody = new String(networkResponse.data, "UTF-8");
                            JSONObject json = new JSONObject(responseBody);
                            String message = json.optString("message", getString(R.string.unknow_error));
                            showErrorDialog(getString(R.string.filed), message);

                            int statusCode = networkResponse.statusCode;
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
                        // No reply at all, such as no connection or a timeout, gives only the
                        // connection-failure alert.
                        TopAlert.error(this, "", getString(R.string.filed_to_connecting_server));
                    }
                    // Every step-one error is logged, whichever branch above handled it.
                    error.printStackTrace();
                    Log.e("VolleyError", error.toString());
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        // Step one sends only these four fields; password, PIN, name, address and
                        // the photos are held back until the OTP is verified.
                        Map<String, String> params = new HashMap<>();
                        params.put("email", ed_email.getText().toString());
                        params.put("phone", ed_phone.getText().toString());
                        params.put("username", ed_username.getText().toString());
                        params.put("doc_number", ed_doc_number.getText().toString());
                        return params;
                    }

                    @Override
                    public String getBodyContentType() {
                        // Declares the body as URL-encoded form data in UTF-8, matching how
                        // getParams is encoded.
                        return "application/x-www-form-urlencoded; charset=UTF-8";
                    }
                };
                MyApplication.getInstance().getRequestQueue().add(request);
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one alert shows at a
     * time. Only the email is trimmed and only it gets an inline setError; the other lengths count
     * spaces as typed.
     */
    private boolean valid_data() {
        String email = ed_email.getText().toString().trim();

        if (email.isEmpty()) {
            TopAlert.error(this, getString(R.string.filed), getString(R.string.plase_enter_email));
            ed_email.setError(getString(R.string.plase_enter_email));
            return false;
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            TopAlert.error(this, getString(R.string.filed), getString(R.string.invaled_email_format));
            ed_email.setError(getString(R.string.invaled_email_format));
            return false;
        }

        // Needs at least 10 characters and a leading "0": "0912345678" passes, while "9123456789"
        // and "091234567" fail. Digits are not checked.
        if (ed_phone.getText().toString().length() < 10 || !ed_phone.getText().toString().startsWith("0")) {
            TopAlert.error(this, getString(R.string.filed), getString(R.string.plase_enter_phone_number));
            return false;
        }

        else if (ed_username.getText().toString().isEmpty()) {
            TopAlert.error(this, getString(R.string.filed), getString(R.string.plase_enter_username));
            return false;
        }

        else if (ed_password.getText().toString().isEmpty() || ed_password.getText().toString().length() < 5) {
            TopAlert.error(this, getString(R.string.filed), getString(R.string.password_lenght_filed));
            return false;
        }

        else if (ed_pincode.getText().toString().isEmpty() || ed_pincode.getText().toString().length() < 4) {
            TopAlert.error(this, getString(R.string.filed), getString(R.string.pincode_lenght_filed));
            return false;
        }

        else if (ed_name.getText().toString().isEmpty() || ed_name.getText().toString().length() < 3) {
            TopAlert.error(this, getString(R.string.filed), getString(R.string.plase_enter_name));
            return false;
        }

        else if (ed_addres.getText().toString().isEmpty() || ed_addres.getText().toString().length() < 4) {
            TopAlert.error(this, getString(R.string.filed), getString(R.string.plase_enter_addres));
            return false;
        }

        else if (ed_doc_number.getText().toString().isEmpty() || ed_doc_number.getText().toString().length() < 4) {
            TopAlert.error(this, getString(R.string.filed), getString(R.string.plase_enter_doc_number));
            return false;
        }
        else if (st_face_image == null) {
            TopAlert.error(this, getString(R.string.filed), getString(R.string.plase_select_image_face));
            return false;
        }

        else if (st_doc_image == null) {
            TopAlert.error(this, getString(R.string.filed), getString(R.string.plase_select_image_doc));
            return false;
        }

        return true;
    }

    /**
     * Scales so the longer side becomes maxSize, keeping the aspect ratio. 4000x3000 gives ratio
     * 1.333 and 1080x810; 3000x4000 gives 0.75 and 810x1080; a square takes the else branch and
     * becomes 1080x1080. Smaller images are enlarged the same way.
     */
    public Bitmap getResizedBitmap(Bitmap bitmap, int maxSize) {
        int width, height;
        float ratio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
        if (ratio > 1) {
            width = maxSize;
            height = (int) (maxSize / ratio);
        } else {
            height = maxSize;
            width = (int) (maxSize * ratio);
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * JPEG at quality 80; it runs once at pick time for the Base64 string and again for each
     * upload part in step two.
     */
    private byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
        return outputStream.toByteArray();
    }

    /**
     * Opens the gallery picker inside a chooser; the request code comes back unchanged in
     * onActivityResult.
     */
    private void pickImage(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "انتخاب تصویر"), requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick, an unknown code or an empty result is ignored silently and keeps any
        // earlier photo.
        if ((requestCode == PICK_IMAGE_REQUEST_FACE || requestCode == PICK_IMAGE_REQUEST_ID_CARD) && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri filePath = data.getData();
            Bitmap bitmap = null;

            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                if (bitmap == null) {
                    TopAlert.error(this, getString(R.string.filed), getString(R.string.flide_to_select_pic));
                } else {
                    // Resizing before storing means the previews, the Base64 strings and the
                    // uploads all use the 1080-px version.
                    bitmap = getResizedBitmap(bitmap, 1080);

                    // Any other accepted code here is the ID-card request, so it fills the
                    // document slot; picking again overwrites the earlier bitmap and string.
                    if (requestCode == PICK_IMAGE_REQUEST_FACE) {
                        rbitmapFace = bitmap;
                        st_face_image = Base64.encodeToString(
                                getFileDataFromDrawable(rbitmapFace), Base64.DEFAULT);
                        img_face_pic.setImageBitmap(rbitmapFace);
                    } else {
                        rbitmapdoc = bitmap;
                        st_doc_image = Base64.encodeToString(
                                getFileDataFromDrawable(rbitmapdoc), Base64.DEFAULT);
                        img_doc_pic.setImageBitmap(rbitmapdoc);
                    }
                }
            } catch (IOException e) {
                // An IOException from reading the chosen URI shows its message in the alert and
                // leaves the slot unchanged.
                e.printStackTrace();
                TopAlert.error(this, getString(R.string.filed), e.getMessage());
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
    }

    /**
     * A new player is created on each call and releases itself after playback, so repeated errors
     * don't share one instance.
     */
    public void playErrorSound() {
        MediaPlayer  mediaPlayer = MediaPlayer.create(this, R.raw.sounds_error);
        mediaPlayer.start();
        mediaPlayer.setOnCompletionListener(mp -> {
            mp.release(); // بعد از پخش، resource آزاد می‌شود
            // اگر خواستی دوباره استفاده کنی باید دوباره instance بسازی
        });
    }

    /**
     * The error sound starts before the dialog is built, and the dialog uses the same transparent,
     * full-width window setup as the OTP dialog.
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
     * Same window setup and close behavior as showErrorDialog, with a different layout and no
     * sound.
     */
    public void  showSucessDialog(String title, String message) {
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
     * Clearing the Base64 strings makes valid_data demand new photos before another sign-up; the
     * form fields and previews are emptied as well.
     */
    public void clear_filed() {
        rbitmapdoc = null;
        rbitmapFace = null;
        st_doc_image = null;
        st_face_image = null;

        ed_email.setText(null);
        ed_phone.setText(null);
        ed_username.setText(null);
        ed_password.setText(null);
        ed_pincode.setText(null);
        ed_name.setText(null);
        ed_addres.setText(null);
        ed_doc_number.setText(null);
        img_doc_pic.setImageBitmap(null);
        img_face_pic.setImageBitmap(null);
    }



}
