/*
 * Lets the user report a payment receipt: pick a currency, enter an amount and a tracking number,
 * attach a photo, and upload everything as one multipart POST. A gallery pick decodes and scales
 * the image into rbitmap and sets receiptImage. The amount field and the currency choice feed a
 * words preview built by PersianNumberToWords. valid_data gates the submit button, and the request
 * then reads the form fields and rbitmap. Server replies drive success or error dialogs and top
 * alerts; a 401 logs the user out to the login screen, and a success clears the form for the next
 * receipt.
 */
package com.wellabex.afg.rose_pay.Activitys;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.wellabex.afg.rose_pay.Class.BaseActivity;
import com.wellabex.afg.rose_pay.Class.LoadingDialog;
import com.wellabex.afg.rose_pay.Class.MyApplication;
import com.wellabex.afg.rose_pay.Class.PersianNumberToWords;
import com.wellabex.afg.rose_pay.Class.Select_Currency_Dialog;
import com.wellabex.afg.rose_pay.Class.SessionManager;
import com.wellabex.afg.rose_pay.Class.TopAlert;
import com.wellabex.afg.rose_pay.Class.VolleyMultipartRequest;
import com.wellabex.afg.rose_pay.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Activity_send_Receipt extends BaseActivity {
    MaterialButton btn_reg;
    /**
     * Scaled receipt image. It is set in onActivityResult, read by getByteData for the upload, and
     * cleared by clear_data.
     */
    Bitmap rbitmap;
    ShapeableImageView img_receipt;
    EditText ed_description,ed_tracking,edtAmount;
    TextView tv_currency_name,txtCurrency,txtAmountPreview;
    LoadingDialog loadingDialog;
    String receiptImage,s_currency_name;
    /**
     * Stays null until a currency is picked in the dialog, and valid_data refuses to submit while
     * it is null or empty. s_currency_name is the matching display name that updatePreview
     * appends.
     */
    String currency_code;
    ImageView img_back,img_arrow_select;
    LinearLayout layoutUpload;
    SessionManager sessionManager;

    /**
     * Request code that onActivityResult matches to recognise the result of the gallery pick.
     */
    int PICK_IMAGE_REQUEST = 1;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_receipt);

        img_back=findViewById(R.id.img_back);
        img_arrow_select=findViewById(R.id.img_arrow_select);
        sessionManager = new SessionManager(this);

        tv_currency_name=findViewById(R.id.tv_currency_name);
        txtCurrency=findViewById(R.id.txtCurrency);
        txtAmountPreview =findViewById(R.id.txtAmountPreview);
        ed_tracking=findViewById(R.id.ed_tracking_number);
        edtAmount =findViewById(R.id.edtAmount);
        layoutUpload=findViewById(R.id.layoutUpload);
        img_receipt=findViewById(R.id.img_receipt);
        ed_description=findViewById(R.id.edtDesc);
        btn_reg=findViewById(R.id.btnSubmit);
        currency_code=null;

        loadingDialog=new LoadingDialog();
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
            }
        });

        // The arrow and the currency label open the same dialog with an identical listener. A
        // choice sets both text views and the code sent to the server, then re-runs updatePreview
        // so an amount already typed gets the new currency name.
        img_arrow_select.setOnClickListener(v -> {
            Select_Currency_Dialog dialog = new Select_Currency_Dialog();

            dialog.setOnCurrencySelectListener(currency -> {
                txtCurrency.setText(currency.getName());
                tv_currency_name.setText(currency.getName());
                currency_code=currency.getCode();
                s_currency_name=currency.getName();
                updatePreview();

            });

            dialog.show(getSupportFragmentManager(), "currency_dialog");
        });


        tv_currency_name.setOnClickListener(v -> {
            Select_Currency_Dialog dialog = new Select_Currency_Dialog();

            dialog.setOnCurrencySelectListener(currency -> {
                txtCurrency.setText(currency.getName());
                tv_currency_name.setText(currency.getName());
                currency_code=currency.getCode();
                s_currency_name=currency.getName();
                updatePreview();

            });

            dialog.show(getSupportFragmentManager(), "currency_dialog");
        });
        // The preview is rebuilt on every text change, so it tracks the field while the user
        // types.
        edtAmount.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updatePreview();
            }
            @Override public void afterTextChanged(Editable s) {}
        });

        layoutUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFileChooser();

            }
        });

        img_receipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFileChooser();

            }
        });
        btn_reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Nothing is queued unless valid_data passes. The loading dialog shown here is
                // dismissed first in both the response and the error callback.
                if (valid_data()) {
                    loadingDialog.show(getSupportFragmentManager(), "loading");
                    VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(
                            Request.Method.POST,
                            "https://payments.example/api/v1/send_receipt.php",
                            response -> {
                                loadingDialog.dismiss();
                                try {
                                    // The body is read as UTF-8 JSON. A missing "success" counts
                                    // as failure, and a missing "message" falls back to the
                                    // default text. A body that is not JSON lands in the catch,
                                    // which shows only a processing-error alert and no dialog.
                                    String raw = new String(response.data, "UTF-8");
                                    JSONObject obj = new JSONObject(raw);
                                    boolean success = obj.optBoolean("success", false);
                                    String message = obj.optString("message", "خطای نامشخص");

                                    if (success) {
                                        showSucessDialog(getString(R.string.sucess),message);

                                        TopAlert.success(Activity_send_Receipt.this, getString(R.string.sucess), message);
                                        // Clearing after success also drops rbitmap and
                                        // receiptImage, so another submission needs a new photo.
                                        // The chosen currency stays selected.
                                        clear_data();
                                    } else {
                                        // اگر success false باشد
                                        TopAlert.error(Activity_send_Receipt.this, "خطا", message);
                                        showErrorDialog(getString(R.string.filed),message);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    TopAlert.error(Activity_send_Receipt.this, "", "خطا در پردازش پاسخ سرور");
                                }
                            },
                            error -> {
                                loadingDialog.dismiss();
                                // networkResponse is null when no HTTP reply arrived, for example
                                // on the 30-second timeout or with no connection. That case goes
                                // to the else branch with a connection-error alert.
                                NetworkResponse response = error.networkResponse;
                                try {
                                    if (response != null && response.data != null) {
                                        String data = new String(response.data, "UTF-8");
                                        JSONObject obj = new JSONObject(data);

                                        String message = obj.optString("message", "خطای نامشخص");

                                        // On 401 the session is logged out. NEW_TASK together with
                                        // CLEAR_TASK removes this activity and every activity
                                        // below it, so Back from the login screen cannot return to
                                        // the signed-in screens.
                                        if (response.statusCode == 401) {
                                            // خطای 401 - اعتبار سنجی ناموفق
                                            sessionManager.logout();
                                            TopAlert.error(Activity_send_Receipt.this, "", message);
                                            Intent intent = new Intent(Activity_send_Receipt.this, Login_Activity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                            finish();
                                        } else if (response.statusCode == 403) {
                                            // خطای 403 - دسترسی ممنوع
                                            showErrorDialog(getString(R.string.filed),message);
                                            TopAlert.error(Activity_send_Receipt.this, "", "دسترسی ممنوع: " + message);
                                        } else {
                                            TopAlert.error(Activity_send_Receipt.this, "", message);
                                            showErrorDialog(getString(R.string.filed),message);
                                        }
                                    } else {
                                        TopAlert.error(Activity_send_Receipt.this, "", "خطا در اتصال با سرور");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    TopAlert.error(Activity_send_Receipt.this, "", "خطا در پردازش پاسخ سرور");
                                }
                            }
                    ) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put("token",sessionManager.getToken());
                            params.put("currency_code", currency_code);
                            params.put("amount", edtAmount.getText().toString());
                            params.put("tracking_number", ed_tracking.getText().toString());
                            params.put("description", ed_description.getText().toString());
                            return params;
                        }

                        @Override
                        protected Map<String, DataPart> getByteData() {
                            Map<String, DataPart> params = new HashMap<>();
                            // The image is re-encoded from rbitmap at send time; the base64
                            // receiptImage is used only by valid_data as a "picture chosen" flag.
                            if (rbitmap != null ) {
                                params.put("image", new DataPart(
                                        "profile.jpg",
                                        getFileDataFromDrawable(rbitmap),
                                        "image/jpeg"
                                ));
                            }
                            return params;
                        }

                    };


                    // A 30-second timeout is set because a multipart body with an image can take
                    // longer than a short default. No retries, so a receipt the server took after
                    // the timeout is not sent twice.
                    multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                            30000, // 30 ثانیه
                            0,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                    ));

                    MyApplication.getInstance().getRequestQueue().add(multipartRequest);
                }
            }
        });
    }
    /**
     * An empty field clears the preview. parseInt accepts only an optional sign and digits within
     * int range, so "2,500", "12.5" or "3000000000" show the invalid-number text. For example,
     * "2500" with a currency chosen shows the words, a space and the currency name. With no
     * currency chosen, the words end in a trailing space.
     */
    private void updatePreview() {
        String numberStr = edtAmount.getText().toString().trim();

        if (numberStr.isEmpty()) {
            txtAmountPreview.setText("");
            return;
        }

        try {
            int number = Integer.parseInt(numberStr);

            String words = convertNumberToWords(number);

            txtAmountPreview.setText(words+" "+(s_currency_name == null ? "" : s_currency_name));

        } catch (Exception e) {
            txtAmountPreview.setText("عدد معتبر وارد کنید");
        }
    }
    private String convertNumberToWords(int number) {

        return PersianNumberToWords.convert(number);

    }
    /**
     * Scales the longer side to maxSize and keeps the aspect ratio. For example, 4000x3000 gives
     * ratio 1.333, so width becomes 1080 and height 810; 3000x4000 gives ratio 0.75, so height
     * becomes 1080 and width 810. A square image takes the else branch and becomes 1080x1080.
     * There is no size check, so images smaller than maxSize are scaled up.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float ratio = (float) width / (float) height;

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
     * Asks for an image from external media, wrapped in a chooser. The result comes back to
     * onActivityResult under PICK_IMAGE_REQUEST.
     */
    private void showFileChooser() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.choseimage)), PICK_IMAGE_REQUEST);
    }


    /**
     * A different request code, a cancelled pick or a missing URI is ignored, and the current
     * image stays. Failures raised inside the try are shown as a top alert carrying the exception
     * message.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();

            try {
                // openInputStream can throw FileNotFoundException, which is an IOException and is
                // handled by the same catch.
                InputStream stream = getContentResolver().openInputStream(uri);

                // decodeStream returns null when the data cannot be decoded; that is reported
                // through the IOException catch below.
                Bitmap original = BitmapFactory.decodeStream(stream);
                stream.close();
                if (original == null) throw new IOException(getString(R.string.flide_to_select_pic));
                 // Scaling before display and encoding bounds both the memory held by rbitmap and
                 // the size of the uploaded JPEG.
                 rbitmap = getResizedBitmap(original, 1080);
                 // Setting receiptImage marks a receipt as chosen for valid_data.
                 receiptImage = Base64.encodeToString(getFileDataFromDrawable(rbitmap), Base64.DEFAULT);
                // Swaps the upload placeholder for the preview. Tapping the preview opens the
                // chooser again, and a new pick overwrites rbitmap and receiptImage.
                layoutUpload.setVisibility(View.GONE);
                img_receipt.setVisibility(View.VISIBLE);
                img_receipt.setImageBitmap(rbitmap);


            } catch (IOException e) {
                e.printStackTrace();
                TopAlert.error(this,getString(R.string.filed),e.getMessage());
            }

        }
    }

    /**
     * Compresses to JPEG at quality 80. The same method produces the bytes for the base64 flag and
     * the upload bytes, both from rbitmap.
     */
    private byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Overriding finish makes every close from this screen, including the one after the 401
     * redirect, play the custom transition.
     */
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
    }

    /**
     * Checks run in order: currency, amount, tracking number, then image. The first failure shows
     * one alert and returns false. The amount must parse as an int greater than zero, so "0", "-5"
     * and "abc" are rejected. The trimmed tracking number needs at least 4 characters, so "123"
     * fails and "1234" passes. The description is optional.
     */
    private boolean valid_data()
    {
        String amount_String=edtAmount.getText().toString().trim();
        String tracking_number=ed_tracking.getText().toString().trim();
        if (currency_code==null||currency_code.isEmpty())
        {
            TopAlert.error(this,getString(R.string.filed),getString(R.string.plase_select_currnecy));
            tv_currency_name.setError(getString(R.string.plase_select_currnecy));
            return false;
        }
        if (amount_String.isEmpty())
        {
            TopAlert.error(this,getString(R.string.filed),getString(R.string.place_enter_amount));
            edtAmount.setError(getString(R.string.place_enter_amount));
            return false;
        }
        try {
            int amount = Integer.parseInt(amount_String);
            if (amount <= 0) {
                TopAlert.error(this, getString(R.string.filed), "مبلغ باید بزرگتر از صفر باشد");
                return false;
            }
        }catch (Exception e)
        {
            TopAlert.error(this, getString(R.string.filed), "مبلغ معتبر نیست");
            return false;
        }
        if (tracking_number.isEmpty()||tracking_number.length()<4)
        {
            TopAlert.error(this,getString(R.string.filed),getString(R.string.place_enter_tracking_number));
            ed_tracking.setError(getString(R.string.place_enter_tracking_number));
            return false;
        }
        if (receiptImage==null)
        {
            TopAlert.error(this,getString(R.string.filed),getString(R.string.place_select_receipt_pic));
            return false;
        }


        return true;
    }
    /**
     * Plays the error sound, then shows the error_dialog layout at full width. The window
     * background is made transparent so the layout's own background is what shows. The close
     * button only dismisses the dialog.
     */
    public void showErrorDialog(String title , String message) {
        playErrorSound();

        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.error_dialog);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        TextView txtMessage = dialog.findViewById(R.id.txtMessage);
        AppCompatButton btnClose = dialog.findViewById(R.id.btnClose);

        txtTitle.setText(title);
        txtMessage.setText(message);

        btnClose.setOnClickListener(view -> dialog.dismiss());

        dialog.show();
    }
    /**
     * Same setup as showErrorDialog but with the sucess_dialog layout and no sound.
     */
    public void showSucessDialog(String title , String message) {


        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.sucess_dialog);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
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
            }
        });

        dialog.show();
    }
    /**
     * Each call creates its own player and releases it when playback completes, so repeated errors
     * do not keep players alive.
     */
    public void playErrorSound() {
        MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.sounds_error);

        mediaPlayer.start();

        mediaPlayer.setOnCompletionListener(mp -> mp.release());
    }
    /**
     * Resets the text fields and both image fields and brings back the upload placeholder. The
     * currency fields are left as they are.
     */
    public void clear_data()
    {
        edtAmount.setText(null);
        ed_tracking.setText(null);
        ed_description.setText(null);
        receiptImage = null;
        layoutUpload.setVisibility(View.VISIBLE);
        img_receipt.setVisibility(View.GONE);
        img_receipt.setImageBitmap(null);
        rbitmap = null;
    }
}
