/*
 * Shows a list of payment transactions and opens a receipt dialog for whichever row is tapped.
 * Rows are bound from mdata, the list currently on screen. originalList keeps the full set, so
 * filter can narrow mdata and then restore it, and updateData replaces both. The receipt dialog
 * fills its views from the tapped item and draws a Code 128 barcode of the reference id. Its share
 * button turns the receipt layout into a PNG through getBitmapFromView, then hands it to
 * shareReceipt.
 */
package com.wellabex.afg.rose_pay.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.wellabex.afg.rose_pay.Class.GregorianToJalaliConverter;
import com.wellabex.afg.rose_pay.Class.SessionManager;
import com.wellabex.afg.rose_pay.Class.TransactionStatus;
import com.wellabex.afg.rose_pay.Model.Trans_Model;
import com.wellabex.afg.rose_pay.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Transaction_Adapter extends RecyclerView.Adapter<Transaction_Adapter.MyviewHolder> {
    SessionManager sessionManager;
    private Context context;
    private List<Trans_Model> mdata;

    private List<Trans_Model> originalList;

    public Transaction_Adapter(Context context, List<Trans_Model> list) {
        this.context = context;
        // Both lists are separate copies of the argument, so clearing mdata in filter leaves
        // originalList intact, and later changes to the caller's list are not seen here.
        this.mdata = new ArrayList<>(list);
        this.originalList = new ArrayList<>(list);
    }
    /**
     * Replaces each ASCII digit with its Persian digit and leaves every other character as it is,
     * so "12/5" becomes "۱۲/۵". Null and empty input are returned unchanged.
     */
    public String convertToPersianDigits(String number) {
        if (number == null || number.isEmpty()) return number;
        return number.replace("0", "۰")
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

    @NonNull
    @Override
    public MyviewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Created here and read later in the receipt click handler for the customer name; a view
        // holder is always created before any bind, so it is set by the time a row can be tapped.
        sessionManager = new SessionManager(context);
        View view = LayoutInflater.from(context).inflate(R.layout.item_transaction, parent, false);
        return new MyviewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyviewHolder holder, @SuppressLint("RecyclerView") int position) {


        Trans_Model model = mdata.get(position);
        model.getId();

        String package_name = model.getPackage_name();
        String amount_buy = model.getAmount_buy();
        String amount_sale = model.getAmount_sale();
        String currency_name = model.getCurrency_name();
        String number = model.getNumber();
        String status = model.getStatus();
        String refernce_id = model.getRefernce_id();
        String reason=model.getReason();
        String package_icon = model.getPackage_icon();
        String created_at=model.getCreated_at();
        String txt_status = model.getTxt_status();


        holder.t_name.setText(convertToPersianDigits(package_name));
        holder.amount.setText(convertToPersianDigits(amount_buy));
        holder.tv_currency.setText(convertToPersianDigits(currency_name));
        // Converted once per bind; the result is only shown later, in the dialog's tv_jull_date.
        String date= GregorianToJalaliConverter.convertGregorianToJalali(created_at);

        // Glide first shows a quarter-size thumbnail of the icon, and dontAnimate skips the
        // fade-in when a recycled row gets a new image.
        Glide.with(holder.itemView).load(package_icon).thumbnail(0.25f).dontAnimate().into(holder.image_operator);


        // TransactionStatus maps the status code to a drawable resource; the same lookup is
        // repeated for the dialog's status image.
        int iconRes = TransactionStatus.getIconByCode(status);
        holder.transaction_status_icon.setImageResource(iconRes);




        // A new dialog is built on every tap, and it uses the strings this bind read from the
        // model, so it always shows the row's current item.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder dialog_receipt = new AlertDialog.Builder(context);
                LayoutInflater inflater = LayoutInflater.from(context);
                final View dialogview = inflater.inflate(R.layout.recipt, null);
                dialog_receipt.setView(dialogview);


                AlertDialog alert_receipt = dialog_receipt.create();
                alert_receipt.setCancelable(true);
                // getWindow is only usable after create; the transparent background lets the
                // receipt layout's own shape show through instead of the default dialog frame.
                alert_receipt.getWindow().setGravity(Gravity.CENTER);
                alert_receipt.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alert_receipt.show();

                ImageView imgStatus = dialogview.findViewById(R.id.img_status);

                TextView txtStatus = dialogview.findViewById(R.id.txtStatus);
                ShapeableImageView imgPackage = dialogview.findViewById(R.id.imgPackage);
                TextView tv_package_name = dialogview.findViewById(R.id.tv_package_name);
                TextView tv_number = dialogview.findViewById(R.id.tv_number);
                TextView tv_date = dialogview.findViewById(R.id.tv_date);
                TextView tv_customer_name = dialogview.findViewById(R.id.tv_customer_name);
                TextView tv_jull_date = dialogview.findViewById(R.id.tv_jull_date);
                TextView tv_reason = dialogview.findViewById(R.id.tv_reason);
                TextView tv_amount_sale =dialogview.findViewById(R.id.tv_amount_sale);
                ImageView img_barcode=dialogview.findViewById(R.id.barcode);
                TextView txtBarcode = dialogview.findViewById(R.id.txtBarcode);
                LinearLayout layout=dialogview.findViewById(R.id.lay_reason);
                LinearLayout receiptLayout = dialogview.findViewById(R.id.receiptLayout);
                FloatingActionButton fab = dialogview.findViewById(R.id.fab);






                txtStatus.setText(convertToPersianDigits(txt_status));
                tv_package_name.setText(convertToPersianDigits(package_name));
                tv_number.setText(convertToPersianDigits(number));
                tv_customer_name.setText(convertToPersianDigits(sessionManager.getNameUser()));
                tv_reason.setText(convertToPersianDigits(reason));
                // The label string, amount_sale and currency_name are joined with no separators,
                // and then every digit in the result is converted.
                tv_amount_sale.setText(convertToPersianDigits(context.getString(R.string.pament_amount)+amount_sale+currency_name));
                // The reference id is left in ASCII digits so that it matches the barcode drawn
                // from the same value.
                txtBarcode.setText(refernce_id);
                tv_jull_date.setText(convertToPersianDigits(date));

                imgStatus.setImageResource(TransactionStatus.getIconByCode(status));

                Glide.with(context).load(package_icon).into(imgPackage);

                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Capture is deferred by 300 ms after the tap; getBitmapFromView sizes its
                        // bitmap from the layout's width and height, so the layout must already be
                        // measured.
                        receiptLayout.postDelayed(() -> shareReceipt(receiptLayout), 300);
                    }
                });



                // Expects created_at in the form "yyyy-MM-dd HH:mm:ss". If parsing fails, the
                // stack trace is printed and tv_date keeps whatever text the layout gave it.
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    Date date = sdf.parse(created_at);

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);

                    int year = calendar.get(Calendar.YEAR);
                    // Calendar.MONTH is zero-based, hence the +1. Month and day are plain ints, so
                    // a day of 5 prints as "5", not "05".
                    int month = calendar.get(Calendar.MONTH) + 1;
                    int day = calendar.get(Calendar.DAY_OF_MONTH);

                    String finalDate = year + "/" + month + "/" + day;
                    tv_date.setText(finalDate);

                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Tapping the amount hides it for the rest of this dialog's life.
                tv_amount_sale.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tv_amount_sale.setVisibility(View.GONE);
                    }
                });

                // The whole reason row is hidden when there is no reason text, rather than showing
                // an empty label.
                if (reason == null || reason.isEmpty()) {
                    layout.setVisibility(View.GONE);
                }



                // Draws an 800 by 200 pixel Code 128 barcode of the reference id. Any encoding
                // exception is caught, which leaves the barcode image empty while the rest of the
                // dialog still works.
                try {
                    BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                    int width = 800;
                    int height = 200;
                    Bitmap bitmap = barcodeEncoder.encodeBitmap(refernce_id, com.google.zxing.BarcodeFormat.CODE_128, width, height);
                    img_barcode.setImageBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }




            }
        });


    }

    /**
     * Renders the view to a bitmap and writes it to receipt.png in the cache directory,
     * overwriting the previous receipt. It then shares a content URI for that file, obtained from
     * the FileProvider authority "<package>.provider", through a chooser. Every failure is caught
     * and only printed.
     */
    @SuppressLint("RestrictedApi")
    public void shareReceipt(View receiptLayout) {
        try {
            // Uses the view's own context, not the adapter field, for the cache directory, the
            // provider and starting the chooser.
            Context context = receiptLayout.getContext();
            Bitmap bitmap = getBitmapFromView(receiptLayout);

            File file = new File(context.getCacheDir(), "receipt.png");
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();

            Uri uri = FileProvider.getUriForFile(
                    context,
                    context.getPackageName() + ".provider",
                    file
            );

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


            // Attaching the URI as ClipData lets the read-permission grant carry over to the app
            // picked from the chooser, not just to the chooser itself.
            shareIntent.setClipData(android.content.ClipData.newRawUri("", uri));

            context.startActivity(Intent.createChooser(shareIntent, "اشتراک‌گذاری رسید"));

        } catch (Exception e) {
            e.printStackTrace();

        }
    }





    /**
     * Makes an ARGB bitmap the size of the view. The view must already be laid out, because
     * Bitmap.createBitmap rejects a width or height of zero.
     */
    private Bitmap getBitmapFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(
                view.getWidth(),
                view.getHeight(),
                Bitmap.Config.ARGB_8888
        );

        Canvas canvas = new Canvas(bitmap);

        Drawable drawable = view.getBackground();
        if (drawable != null) {
            drawable.draw(canvas);
        } else {
            // Without a background drawable the canvas is filled white, so transparent parts of
            // the receipt come out white in the PNG.
            canvas.drawColor(Color.WHITE); }

        view.draw(canvas);
        return bitmap;
    }





    @Override
    public int getItemCount() {
        return mdata.size();
    }



        /**
         * Matches case-insensitively on whether the trimmed query is a substring of each item's
         * number. For example, " 79 " becomes "79" and matches "0790123". A null or blank query
         * shows every item, and items with a null number never match a non-blank query.
         */
        public void filter(String text) {
            mdata.clear();

            if (text == null || text.trim().isEmpty()) {
                mdata.addAll(originalList);
            } else {
                text = text.toLowerCase().trim();
                for (Trans_Model item : originalList) {
                    if (item.getNumber() != null && item.getNumber().toLowerCase().contains(text)) {
                        mdata.add(item);
                    }
                }
            }

            notifyDataSetChanged();
        }


    /**
     * Looks up each row's views once so they can be reused on every rebind.
     */
    public static class MyviewHolder extends RecyclerView.ViewHolder {

        TextView t_name, amount, tv_currency;
        ImageView transaction_status_icon;
        ShapeableImageView image_operator;
        CardView cardView;




        public MyviewHolder(@NonNull View itemView) {
            super(itemView);
            cardView= itemView.findViewById(R.id.cardview);
            t_name = itemView.findViewById(R.id.tvTitle);
            amount = itemView.findViewById(R.id.tvAmount);
            tv_currency = itemView.findViewById(R.id.tvToman);
            transaction_status_icon = itemView.findViewById(R.id.flCheck);
            image_operator = itemView.findViewById(R.id.imgOperator);


        }
    }

    /**
     * Replaces the full list and the shown list together, which also drops any filter that was
     * active.
     */
    public void updateData(List<Trans_Model> newList) {
        originalList.clear();
        originalList.addAll(newList);

        mdata.clear();
        mdata.addAll(newList);

        notifyDataSetChanged();
    }
}
