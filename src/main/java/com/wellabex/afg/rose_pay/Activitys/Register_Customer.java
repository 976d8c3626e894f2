/*
 * Registers a new customer account: the form collects contact, login, identity and document fields
 * plus two gallery images (a face photo and an ID document), checks them locally, and posts them
 * as one multipart request. Picking an image goes through pickImage and onActivityResult, which
 * scale the bitmap, keep it in a field and swap the upload placeholder for a preview. The register
 * button runs valid_data, then builds a request whose getParams and getByteData read the current
 * field values and bitmaps when Volley sends it. A successful reply opens the credentials dialog
 * and a success dialog whose close button resets the form through clear_filed. Failures show an
 * alert and an error dialog, and a 401 logs the session out and restarts at the login screen.
 */
package com.wellabex.afg.rose_pay.Activitys;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.AppCompatButton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.google.android.material.imageview.ShapeableImageView;
import com.wellabex.afg.rose_pay.Class.BaseActivity;
import com.wellabex.afg.rose_pay.Class.LoadingDialog;
import com.wellabex.afg.rose_pay.Class.MyApplication;
import com.wellabex.afg.rose_pay.Class.SessionManager;
import com.wellabex.afg.rose_pay.Class.TopAlert;
import com.wellabex.afg.rose_pay.Class.VolleyMultipartRequest;
import com.wellabex.afg.rose_pay.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * All form state lives in view and bitmap fields that onActivityResult fills and clear_filed
 * resets, so one instance can register several customers in a row without restarting.
 */
public class Register_Customer extends BaseActivity {

    ActivityResultLauncher<Intent> pickImages;
    /**
     * Request codes passed to startActivityForResult. onActivityResult uses them to route the
     * picked image to the face slot (1) or the ID-card slot (2), and it ignores any other code.
     */
    int PICK_IMAGE_REQUEST_FACE = 1;
    int PICK_IMAGE_REQUEST_ID_CARD = 2;
    ImageView img_back;
    EditText ed_email, ed_phone,
            ed_username, ed_password, ed_pincode, ed_name, ed_addres, ed_doc_number;
    AppCompatButton btn_register;
    LoadingDialog loadingDialog;
    SessionManager sessionManager;
    ShapeableImageView img_face_pic, img_doc_pic;
    /**
     * Resized bitmaps, 1080 pixels on the longer side, that getByteData compresses to JPEG when
     * the request is sent.
     */
    Bitmap rbitmapFace, rbitmapdoc;
    /**
     * Base64 of the JPEG bytes, set together with the matching bitmap. Within this class they are
     * read only by the null checks in valid_data, so null means that image has not been picked
     * yet.
     */
    String st_face_image, st_doc_image;
    LinearLayout layoutUpload_face, layoutUpload_id_card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_customer);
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
        layoutUpload_face = findViewById(R.id.layoutUpload_face);
        layoutUpload_id_card = findViewById(R.id.layoutUpload_id_card);
        loadingDialog = new LoadingDialog();
        sessionManager = new SessionManager(this);

        // Both the placeholder layout and the preview image open the picker for the same slot, so
        // an image can still be replaced after the placeholder is hidden.
        layoutUpload_face.setOnClickListener(view -> pickImage(PICK_IMAGE_REQUEST_FACE));
        layoutUpload_id_card.setOnClickListener(view -> pickImage(PICK_IMAGE_REQUEST_ID_CARD));
        img_face_pic.setOnClickListener(view -> pickImage(PICK_IMAGE_REQUEST_FACE));
        img_doc_pic.setOnClickListener(view -> pickImage(PICK_IMAGE_REQUEST_ID_CARD));
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
            }
        });

        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation runs before the loading dialog is shown, so a rejected form never
                // leaves a spinner on screen.
                if (valid_data()) {
                    loadingDialog.show(getSupportFragmentManager(), "loading");
                    VolleyMultipartRequest request = new VolleyMultipartRequest(
                            Request.Method.POST,
                            "https://api.example/rose_pay/v1/register_customer.php",
                            response -> {
                                // The loading dialog is dismissed first in both callbacks, so it
                                // closes whatever the reply contains.
                                loadingDialog.dismiss();
                                try {
                                    // Volley hands back raw bytes. They are decoded as UTF-8 and
                                    // parsed as JSON, and a body that is not JSON throws into the
                                    // catch below, which shows only a generic alert.
                                    String responseBody = new String(response.data, "UTF-8");
                                    JSONObject obj = new JSONObject(responseBody);
                                    // A missing success key counts as failure, and a missing
                                    // message falls back to a fixed default text.
                                    boolean success = obj.optBoolean("success", false);
                                    String message = obj.optString("message", "خطای نامشخص");
                                    if (success) {
                                        // The credentials dialog is built first, while the form
                                        // still holds the entered values. The success dialog opens
                                        // over it, and its close button later clears the form,
                                        // which does not change text already copied into the
                                        // credentials dialog.
                                        show_user_info_dialog();
                                        showSucessDialog(getString(R.string.sucess), message);
                                        TopAlert.success(Register_Customer.this, getString(R.string.sucess), message);
                                    } else {

                                        showErrorDialog(getString(R.string.filed), message);
                                        TopAlert.error(Register_Customer.this, "خطا", message);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    TopAlert.error(Register_Customer.this, "", "خطا در پردازش پاسخ سرور");
                                }
                            },
                            error -> {
                                loadingDialog.dismiss();
                                // networkResponse is null when no HTTP reply arrived, for example
                                // on a timeout or a failed connection. That case falls to the
                                // connection-error alert in the else branch.
                                NetworkResponse response = error.networkResponse;
                                try {
                                    if (response != null && response.data != null) {
                                        byte[] errorData = response.data;
                                        String errorBody = new String(errorData, "UTF-8");
                                        JSONObject errJson = new JSONObject(errorBody);
                                        String errorText = errJson.optString("message", "خطای نامشخص");
                                        int statusCode = response.statusCode;

                                        // A 401 ends the session: the stored login is cleared and
                                        // the login screen starts in a new task with the back
                                        // stack cleared, so the user cannot navigate back here.
                                        // finish then closes this screen.
                                        if (statusCode == 401) {
                                            sessionManager.logout();
                                            TopAlert.error(Register_Customer.this, "", errorText);
                                            showErrorDialog(getString(R.string.filed), errorText);
                                            Intent intent = new Intent(Register_Customer.this,
                                                    Login_Activity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                                    Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                            finish();
                                        } else if (statusCode == 403) {
                                            showErrorDialog(getString(R.string.filed), errorText);
                                            TopAlert.error(Register_Customer.this, "", errorText);
                                        } else {
                                            TopAlert.error(Register_Customer.this, "", errorText);
                                            showErrorDialog(getString(R.string.filed), errorText);
                                        }
                                    } else {
                                        TopAlert.error(Register_Customer.this, "", "خطا در اتصال با سرور");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    TopAlert.error(Register_Customer.this, "", "خطا در پردازش پاسخ سرور");
                                }
                            }
                    ) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> map = new HashMap<>();
                            map.put("token", sessionManager.getToken());
                            map.put("email", ed_email.getText().toString());
                            map.put("username", ed_username.getText().toString());
                            map.put("phone", ed_phone.getText().toString());
                            map.put("password", ed_password.getText().toString());
                            map.put("pin_code", ed_pincode.getText().toString());
                            map.put("name", ed_name.getText().toString());
                            map.put("addres", ed_addres.getText().toString());
                            map.put("doc_number", ed_doc_number.getText().toString());
                            return map;
                        }

                        @Override
                        protected Map<String, DataPart> getByteData() {
                            Map<String, DataPart> map = new HashMap<>();
                            // فرض بر این است که rbitmap قبلاً توسط متد getResizedBitmap مقداردهی شده است.
                            if (rbitmapFace != null && rbitmapdoc != null) {
                                map.put("image_face", new DataPart("profile.jpg",
                                        getFileDataFromDrawable(rbitmapFace), "image/jpeg"));
                                map.put("image_docs", new DataPart("profile.jpg",
                                        getFileDataFromDrawable(rbitmapdoc), "image/jpeg"));

                            }
                            return map;
                        }
                    };

                    // تنظیم retry policy
                    // No retries: a registration the server took after the timeout is not sent again.
                    request.setRetryPolicy(new DefaultRetryPolicy(
                            30000,
                            0,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                    ));

                    // اضافه کردن در صف درخواست‌های Volley
                    MyApplication.getInstance().getRequestQueue().add(request);

                }
            }
        });
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, showing that check's
     * alert and returning false. It returns true only when every check passes. The phone must be
     * at least 10 characters and start with 0, so 0791234567 passes and 791234567 fails. Minimum
     * lengths are password 5, pin 4, name 3, address 4 and document number 4. Lengths count
     * untrimmed text, so spaces count. Both images must have been picked.
     */
    private boolean valid_data() {
        String email = ed_email.getText().toString().trim();
        if (ed_phone.getText().toString().length() < 10 ||
                !ed_phone.getText().toString().startsWith("0")) {
            TopAlert.error(this, getString(R.string.filed),
                    getString(R.string.plase_enter_phone_number));
            return false;
        } else {
            if (ed_username.getText().toString().isEmpty()
            ) {
                TopAlert.error(this, getString(R.string.filed),
                        getString(R.string.plase_enter_username));
                return false;
            } else {
                if (ed_password.getText().toString().isEmpty()
                        || ed_password.getText().toString().length() < 5) {
                    TopAlert.error(this, getString(R.string.filed),
                            getString(R.string.password_lenght_filed));
                    return false;
                } else {
                    if (ed_pincode.getText().toString().isEmpty()
                            || ed_pincode.getText().toString().length() < 4) {
                        TopAlert.error(this, getString(R.string.filed),
                                getString(R.string.pincode_lenght_filed));
                        return false;
                    } else {
                        if (ed_name.getText().toString().isEmpty()
                                || ed_name.getText().toString().length() < 3) {
                            TopAlert.error(this, getString(R.string.filed),
                                    getString(R.string.plase_enter_name));
                            return false;
                        } else {
                            if (ed_addres.getText().toString().isEmpty()
                                    || ed_addres.getText().toString().length() < 4) {
                                TopAlert.error(this, getString(R.string.filed),
                                        getString(R.string.plase_enter_addres));
                                return false;
                            } else {
                                if (ed_doc_number.getText().toString().isEmpty()
                                        || ed_doc_number.getText().toString().length() < 4) {
                                    TopAlert.error(this, getString(R.string.filed),
                                            getString(R.string.plase_enter_doc_number));
                                    return false;
                                } else {
                                    if (st_face_image == null) {
                                        TopAlert.error(this, getString(R.string.filed),
                                                getString(R.string.plase_select_user_image_face));
                                        return false;
                                    } else {
                                        if (st_doc_image == null) {
                                            TopAlert.error(this, getString(R.string.filed),
                                                    getString(R.string.plase_select_user_image_doc));
                                            return false;
                                        } else {
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Scales the image so its longer side becomes maxSize and its aspect ratio is kept, enlarging
     * smaller images too. A 4000x3000 image has ratio 1.333 and becomes 1080x810, while 3000x4000
     * has ratio 0.75 and becomes 810x1080. A square image takes the else branch and becomes
     * 1080x1080. The int cast truncates the shorter side.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();
        float ratio = (float) width / height;
        if (ratio > 1) {
            width = maxSize;
            height = (int) (width / ratio);
        } else {
            height = maxSize;
            width = (int) (height * ratio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }


    /**
     * Compresses the bitmap to JPEG at quality 80 in memory and returns the bytes. It runs once
     * when an image is picked and again for each upload, so the uploaded bytes come from a fresh
     * compression of the same bitmap.
     */
    private byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }


    /**
     * Sends ACTION_PICK on the external images collection, wrapped in a chooser. The request code
     * comes back in onActivityResult and tells which slot the result belongs to.
     */
    private void pickImage(int RequesrCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "انتخاب تصویر"), RequesrCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks, unknown request codes and results without a content Uri are ignored, so
        // the current selection stays unchanged.
        if ((requestCode == PICK_IMAGE_REQUEST_FACE || requestCode == PICK_IMAGE_REQUEST_ID_CARD) && resultCode == RESULT_OK && data != null
                && data.getData() != null) {
            Uri filePath = data.getData();

            try {
                // دریافت تصویر از ماژول گالری
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);

                // getBitmap loads the full-size image before it is resized. A failed read throws
                // IOException, which the catch below handles by showing its message.
                if (bitmap != null) {
                    // کاهش حجم تصویر قبل از ارسال به سرور
                    Bitmap resizedBitmap = getResizedBitmap(bitmap, 1080);
                    // Any accepted code other than the face code is treated as the ID card, so
                    // this branch splits the two accepted codes.
                    if (requestCode == PICK_IMAGE_REQUEST_FACE) {
                        rbitmapFace = resizedBitmap;
                        byte[] picByte = getFileDataFromDrawable(rbitmapFace);
                        st_face_image = Base64.encodeToString(picByte, Base64.DEFAULT);
                        img_face_pic.setImageBitmap(rbitmapFace);
                        // Hiding the placeholder reveals the preview, and clear_filed makes the
                        // placeholder visible again.
                        layoutUpload_face.setVisibility(View.GONE);
                    } else {
                        rbitmapdoc = resizedBitmap;
                        byte[] picByte = getFileDataFromDrawable(rbitmapdoc);
                        st_doc_image = Base64.encodeToString(picByte, Base64.DEFAULT);
                        img_doc_pic.setImageBitmap(rbitmapdoc);
                        layoutUpload_id_card.setVisibility(View.GONE);
                    }
                } else {
                    TopAlert.error(this, getString(R.string.filed),
                            getString(R.string.flide_to_select_pic));
                }
            } catch (IOException e) {
                e.printStackTrace();
                TopAlert.error(this, getString(R.string.filed), e.getMessage());
            }
        }
    }

    /**
     * Every finish, including the one from the back arrow and the one after a 401, plays the same
     * enter and exit animations.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
    }

    /**
     * Each call creates a new player and releases it when playback completes, so overlapping error
     * sounds do not share a player.
     */
    public void playErrorSound() {
        MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.sounds_error);
        mediaPlayer.start();
        mediaPlayer.setOnCompletionListener(mp -> mp.release());
    }

    /**
     * Plays the error sound, then shows a full-width dialog with a transparent window background,
     * so only the layout's own drawing shows. It closes through its close button or a normal
     * cancel.
     */
    public void showErrorDialog(String title, String message) {
        // پخش صدای خطا
        playErrorSound();

        // ساخت و تنظیم دیالوگ خطا
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.error_dialog);

        // تنظیم پس‌زمینه و اندازه دیالوگ
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // پیدا کردن ویوهای دیالوگ
        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        TextView txtMessage = dialog.findViewById(R.id.txtMessage);
        AppCompatButton btnClose = dialog.findViewById(R.id.btnClose);

        // تنظیم عنوان و پیام
        txtTitle.setText(title);
        txtMessage.setText(message);

        // تنظیم رویداد بستن دیالوگ
        btnClose.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    /**
     * Sets up the layout the same way as the error dialog but plays no sound. Closing it also
     * resets the form through clear_filed, which readies the screen for the next customer.
     */
    public void showSucessDialog(String title, String message) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.sucess_dialog);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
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
                clear_filed();

            }
        });
        dialog.show();
    }

    /**
     * Returns the screen to its state before any input. Both bitmaps and Base64 strings go to
     * null, so valid_data will again demand both images. Every text field is emptied, the previews
     * are cleared and the upload placeholders are shown.
     */
    public void clear_filed() {
        rbitmapdoc = null;
        rbitmapFace = null;
        st_face_image = null;
        st_doc_image = null;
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
        layoutUpload_face.setVisibility(View.VISIBLE);
        layoutUpload_id_card.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the entered name, username, password and pin in a dialog that the back key and outside
     * touches cannot close, so its two close buttons are the only way out. It reads the form
     * fields, so it must run before clear_filed.
     */
    public void show_user_info_dialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_user_register_sucess);
        dialog.setCancelable(false);
        TextView e_name = dialog.findViewById(R.id.tv_name);
        TextView e_username = dialog.findViewById(R.id.tv_username);
        TextView e_password = dialog.findViewById(R.id.tv_password);
        TextView e_ppincode = dialog.findViewById(R.id.tv_pincode);
        AppCompatButton btn_copy = dialog.findViewById(R.id.btnCopy);
        AppCompatButton btn_close2 = dialog.findViewById(R.id.btnClose2);
        ImageView btn_close = dialog.findViewById(R.id.btnClose);

        e_name.setText(ed_name.getText().toString());
        e_username.setText(ed_username.getText().toString());
        e_password.setText(ed_password.getText().toString());
        e_ppincode.setText(ed_pincode.getText().toString());
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        // The shareable message is assembled once, after the dialog is shown, from the same field
        // values, with each part followed by a blank line.
        StringBuilder builder = new StringBuilder();
        builder.append(getString(R.string.dear_customer_)).append(ed_name.getText().toString()).append("\n\n");
        builder.append(getString(R.string.register_user_sucessful)).append("\n\n");
        builder.append(getString(R.string.username__)).append(ed_username.getText().toString()).append("\n\n");
        builder.append(getString(R.string.hint_password_)).append(ed_password.getText().toString()).append("\n\n");
        builder.append(getString(R.string.txt_pincode_)).append(ed_pincode.getText().toString()).append("\n\n");
        builder.append(getString(R.string.plase_scure_the_info)).append("\n\n");
        builder.append(getString(R.string.thank_you_for_useing)).append("\n\n");
        btn_copy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Copy puts the text on the clipboard under the label user_info and confirms with
                // an alert. It then also opens a share chooser carrying the same text.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("user_info", builder.toString());
                clipboard.setPrimaryClip(clip);
                TopAlert.success(Register_Customer.this, getString(R.string.sucess), getString(R.string.cpeyed));
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, builder.toString());
                startActivity(Intent.createChooser(shareIntent, "ارسال از طریق"));
            }
        });
        btn_close2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
