/*
 * Shows purchasable charge packages from Bundel_Model as expandable cards and runs a purchase from
 * each one. Binding fills in the package name and the buy and sale prices with Persian digits,
 * styles the card and wires two taps. The arrow shows or hides the buy-price block, and the card
 * opens a PIN dialog. Submitting a PIN of four or more characters shows the loading dialog and
 * posts a form request through the app-wide Volley queue, carrying the session token, PIN,
 * idempotency key, package id and phone number. The reply drives the success or error dialogs and
 * top alerts, and a 401 reply logs the user out and restarts at the login screen.
 */
package com.wellabex.afg.rose_pay.Adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.media.MediaPlayer;
import android.text.InputType;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.wellabex.afg.rose_pay.Activitys.Login_Activity;
import com.wellabex.afg.rose_pay.Class.LoadingDialog;
import com.wellabex.afg.rose_pay.Class.MyApplication;
import com.wellabex.afg.rose_pay.Class.SessionManager;
import com.wellabex.afg.rose_pay.Class.TopAlert;
import com.wellabex.afg.rose_pay.Model.Bundel_Model;
import com.wellabex.afg.rose_pay.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The key, loading dialog, fragment manager and session fields belong to the adapter rather than
 * to a row. Every card shares them, so a request reads whichever key was set last.
 */
public class Iran_Charge_Adapter extends RecyclerView.Adapter<Iran_Charge_Adapter.MyviewHolder> {
    /**
     * Sent with every purchase as idempotency_key. It is reassigned each time a PIN dialog opens and
     * after each reply that rejects the purchase, so every purchase gets its own key while repeated
     * taps and resends of the same one share it.
     */
    String  idempotencyKey;
    /**
     * Created in onCreateViewHolder. It is shown before a purchase request is queued and dismissed
     * first thing in both reply callbacks.
     */
    LoadingDialog loadingDialog ;
    /**
     * Taken from the context in onCreateViewHolder, so the context must be an AppCompatActivity,
     * or that cast throws ClassCastException.
     */
    FragmentManager fm ;


    /**
     * Supplies the token sent with each purchase. It is logged out when a reply has status 401.
     */
    SessionManager sessionManager ;
    /**
     * Uses the same digit mapping as the customer list: each ASCII digit becomes its Persian
     * digit, and null or empty text comes back unchanged.
     */
    public String convertToPersianDigits(String text) {
        if (text == null || text.isEmpty()) return text;

        return text.replace("0", "۰")
                .replace("1", "۱")
                .replace("2", "۲")
                .replace("3", "۳")
                .replace("4", "۴")
                .replace("5", "۵")
                .replace("6", "۶")
                .replace("7", "۷")
                .replace("8", "۸")
                .replace("9", "۹");
    }

    private Context context;
    /**
     * Read by position in onBindViewHolder and counted by getItemCount. Held by reference, so it
     * must not be null.
     */
    private List<Bundel_Model> mData;

    public Iran_Charge_Adapter(Context context, List<Bundel_Model> mData) {
        this.context = context;
        this.mData = mData;
    }

    @NonNull
    @Override
    public MyviewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_package,parent,false);
        // These shared objects are rebuilt each time a holder is created. The newest ones replace
        // the earlier ones for every row, because the fields belong to the adapter.
        loadingDialog = new LoadingDialog();
        fm = ((AppCompatActivity) context).getSupportFragmentManager();
        sessionManager = new SessionManager(context);


        return new MyviewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyviewHolder holder, int position) {
        // id and phone_number are captured by the click listener below and sent as package_id and
        // number in the purchase request.
        String id = mData.get(position).getId();
        String package_name = mData.get(position).getPackage_name();
        String price_buy = mData.get(position).getPrice_buy();
        String price_sale = mData.get(position).getPrice_sale();
        String currency_name = mData.get(position).getCurrency_name();
        String package_icon = mData.get(position).getPackage_icon();
        String phone_number = mData.get(position).getPhone_number();

        holder.name.setText(convertToPersianDigits(package_name));
        // Each price is the amount, a space and the currency name, joined before the digit
        // conversion, so only the digits change; for example, "50 X" keeps " X".
        holder.tv_amount_bay.setText(convertToPersianDigits(price_buy+" "+currency_name));
        holder.tv_amunt_sale.setText(convertToPersianDigits(price_sale+" "+currency_name));

        Glide.with(context).load(package_icon).into(holder.image_icon);
        // Set shadow for card effect


        GradientDrawable shape = new GradientDrawable();
        // density is a float, so 2.75 gives 13 * px of about 36 px.
        float px = context.getResources().getDisplayMetrics().density;
        shape.setColor(Color.WHITE);
        // The radius and elevation are written in dp and multiplied by density, so the card looks
        // the same at any screen density.
        shape.setCornerRadius(13 * px);  // Card corner radius
        holder.parent_layout.setElevation(5 * px); // Card shadow (like 5dp)

        // The single empty state set matches every state, so the ripple is light gray in all of
        // them. With no mask, the ripple is clipped to the white rounded shape that serves as its
        // content.
        RippleDrawable rippleDrawable = new RippleDrawable(
                new ColorStateList(new int[][]{new int[]{}}, new int[]{0xFFE0E0E0}),
                shape,
                null);

        holder.parent_layout.setBackground(rippleDrawable);
        // Clickable, so the ripple responds to touch. The purchase listener set below is attached
        // to this same layout.
        holder.parent_layout.setClickable(true);


        holder.btn_expaned.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The toggle is based on the current visibility. VISIBLE collapses the block,
                // while GONE or INVISIBLE expands it, and the arrow icon is swapped to match.
                if(holder.lay_price_bay.getVisibility() == View.VISIBLE)
                {
                    // beginDelayedTransition has to run before the visibility change, so that the
                    // next layout pass is animated.
                    TransitionManager.beginDelayedTransition(holder.parent_layout, new AutoTransition());
                    holder.lay_price_bay.setVisibility(View.GONE);
                    holder.btn_expaned.setImageResource(R.drawable.ic_expand_arrow);
                }
                else
                {
                    TransitionManager.beginDelayedTransition(holder.parent_layout, new AutoTransition());
                    holder.lay_price_bay.setVisibility(View.VISIBLE);
                    holder.btn_expaned.setImageResource(R.drawable.baseline_expand_less_24);
                }



            }
        });






        // Each tap builds a new PIN dialog, with a new idempotency key. The request parameters read
        // this binding's id and phone_number.
        holder.parent_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idempotencyKey = UUID.randomUUID().toString();
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                View view1 = LayoutInflater.from(context).inflate(R.layout.pay_enter_pin, null);


                builder.setView(view1);
                AlertDialog dialog1 = builder.create();
                // Cancelable, so Back or a tap outside the dialog closes it without sending
                // anything.
                dialog1.setCancelable(true);
                dialog1.getWindow().setGravity(Gravity.CENTER);
                // The transparent window background lets the pay_enter_pin layout's own shape show
                // in place of the default dialog frame.
                dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                dialog1.show();
                LinearLayout submitButton = view1.findViewById(R.id.submitButton);
                ImageView eye = view1.findViewById(R.id.ivEye);
                EditText ed_pin = view1.findViewById(R.id.pinEditText);


                eye.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the exact TEXT|PASSWORD input type switches to visible. Any other
                        // type, including the visible one, goes back to TEXT|PASSWORD, so the PIN
                        // is hidden again.
                        if(ed_pin.getInputType()==
                                (InputType.TYPE_CLASS_TEXT|
                                        InputType.TYPE_TEXT_VARIATION_PASSWORD))
                        {
                            ed_pin.setInputType(InputType.TYPE_CLASS_TEXT|
                                    InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        }
                        else
                        {
                            ed_pin.setInputType(InputType.TYPE_CLASS_TEXT|
                                    InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }
                    }
                });

                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                            // Only the length is checked, not the content; for example, "12ab"
                            // passes, while "123" shows an error alert and sends nothing.
                            if(ed_pin.getText().toString().length() < 4) {
                                TopAlert.error((Activity) context, context.getString(R.string.filed),
                                        context.getString(R.string.enter_your_pincode));

                            }
                            else {

                                // Stays on screen while the request is in flight. Both the success
                                // and the error callbacks dismiss it before doing anything else.
                                loadingDialog.show(fm,"loading");
                                // Volley delivers both callbacks on the main thread, so the
                                // dialogs and alerts can be shown from them directly.
                                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/rose_pay/v1/purchase_charge_iran.php", new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        loadingDialog.dismiss();

                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            // A missing success key counts as false, and a missing
                                            // message falls back to a fixed text, so a body
                                            // without these keys is treated as a rejection.
                                            boolean success = jsonObject.optBoolean("success", false);
                                            String message = jsonObject.optString("message", "خطای نامشخص");
                                            if (success) {


                                                // Only success closes the PIN dialog. On a rejection
                                                // the dialog stays open with the entered PIN, and
                                                // the next submit sends the fresh key set just
                                                // below.
                                                dialog1.dismiss();
                                                // Success shows both the success dialog and a top
                                                // alert, each with the server's message.
                                                showSucessDialog(context.getString(R.string.sucess), message);
                                                TopAlert.success((Activity) context, context.getString(R.string.sucess), message);

                                            }

                                            else {
                                                idempotencyKey = UUID.randomUUID().toString();
                                                TopAlert.error((Activity) context, context.getString(R.string.filed), message);
                                                showErrorDialog(context.getString(R.string.filed), message);

                                            }

                                        } catch (JSONException e) {
                                            // A body that is not JSON only raises an alert. The
                                            // key is left unchanged, so submitting again resends
                                            // the same key.
                                            TopAlert.error((Activity) context, "", "خطا در پردازش پاسخ سرور");
                                            e.printStackTrace();
                                        }

                                    }

                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        loadingDialog.dismiss();


                                        // networkResponse is null when no HTTP reply arrived, for
                                        // example after a timeout or with no connection.
                                        NetworkResponse response = error.networkResponse;

                                        {
                                            try {
                                                // The key is renewed before the body is parsed, so
                                                // any HTTP error reply that has a body makes the
                                                // next submit a new purchase, even if the body then
                                                // fails to parse. Without a body, the key is kept
                                                // for a resend.
                                                if (response != null && response.data != null) {
                                                    idempotencyKey = UUID.randomUUID().toString();
                                                    String json = new String(response.data, "UTF-8");
                                                    JSONObject jsonObject = new JSONObject(json);
                                                    String message = jsonObject.optString("message", "خطای نامشخص");

                                                    // A 401 ends the session: logout, an alert with the
                                                    // server's message, then the login screen.
                                                    if (response.statusCode == 401) // Unauthorized: logout
                                                    {
                                                        sessionManager.logout();
                                                        TopAlert.error((Activity) context, context.getString(R.string.filed), message);

                                                        Intent intent = new Intent(context, Login_Activity.class);
                                                        // NEW_TASK together with CLEAR_TASK removes every
                                                        // activity from the task, so Back cannot return to
                                                        // this screen after logout.
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                        context.startActivity(intent);


                                                    } else if (response.statusCode == 403) // Forbidden: permission denied
                                                    {



                                                        // A 403 shows the same alert and error dialog as the
                                                        // general branch below.
                                                        TopAlert.error((Activity) context, "", message);
                                                        showErrorDialog(context.getString(R.string.filed), message);




                                                    } else {

                                                        TopAlert.error((Activity) context, "", message); // General error
                                                        showErrorDialog(context.getString(R.string.filed), message);
                                                    }

                                                } else {

                                                    // No reply body means only a connection-error alert.
                                                    // The key stays the same, so a retry resends it.
                                                    TopAlert.error((Activity) context, "", "خطا در اتصال با سرور");
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                TopAlert.error((Activity) context, "", "خطا در پردازش پاسخ سرور");
                                            } catch (UnsupportedEncodingException e) {
                                                // UTF-8 is a charset that Java always supports, so
                                                // this exception is not expected here.
                                                throw new RuntimeException(e);
                                            }
                                        }
                                        error.printStackTrace();


                                    }
                                }) {
                                    @Override
                                    protected Map<String, String> getParams() {
                                        Map<String, String> map = new HashMap<>();
                                        map.put("token", sessionManager.getToken());
                                        map.put("pincode", ed_pin.getText().toString());
                                        map.put("idempotency_key", idempotencyKey);
                                        map.put("package_id", id);
                                        map.put("number", phone_number);
                                        return map;
                                    }

                                    @Override
                                    public String getBodyContentType() {
                                        // Matches the form encoding that Volley's default getBody
                                        // uses for getParams, with UTF-8 as the charset.
                                        return "application/x-www-form-urlencoded; charset=UTF-8";
                                    }
                                };

                                // Sent through the single request queue that MyApplication
                                // provides.
                                MyApplication.getInstance().getRequestQueue().add(stringRequest);
                            }

                    }
                });



            }
        });



    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Static holder that caches the card's views. parent_layout (id d1) carries both the ripple
     * background and the purchase tap, and lay_price_bay is the block the arrow shows or hides.
     */
    public static class MyviewHolder extends RecyclerView.ViewHolder{

        TextView name , tv_amount_bay, tv_amunt_sale;
        CircleImageView image_icon;
        LinearLayout parent_layout, lay_price_bay;

        ImageView btn_expaned;
        public MyviewHolder(@NonNull View itemView) {
            super(itemView);

            image_icon = itemView.findViewById(R.id.img_operator);
            name = itemView.findViewById(R.id.tv_package_name);
            tv_amount_bay =itemView.findViewById(R.id.tv_price_buy);
            tv_amunt_sale = itemView.findViewById(R.id.tv_price_sale);
            parent_layout = itemView.findViewById(R.id.d1);
            lay_price_bay = itemView.findViewById(R.id.lay_price_bay);
            btn_expaned = itemView.findViewById(R.id.img_expend);

        }
    }
    /**
     * Plays the error sound, then shows a full-width dialog whose transparent window lets the
     * error_dialog layout's own background show. The Close button dismisses the dialog. A Dialog
     * needs a context it can attach a window to, such as the activity passed in here.
     */
    public void showErrorDialog(String title, String message) {
        playErrorSound();
        Dialog dialog = new Dialog(context);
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
     * Uses the same window setup as showErrorDialog, but with the success layout and no sound.
     */
    public void showSucessDialog(String title, String message) {

        Dialog dialog = new Dialog(context);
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

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Each call creates its own MediaPlayer and starts it. The completion listener releases the
     * player once playback ends, freeing its resources.
     */
    public void playErrorSound() {
        MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.sounds_error);
        mediaPlayer.start();

        mediaPlayer.setOnCompletionListener(mp -> {
            mp.release(); // بعد از پخش، حافظه خالی شود
        });
    }






}
