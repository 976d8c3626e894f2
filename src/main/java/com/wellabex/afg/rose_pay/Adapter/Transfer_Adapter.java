/*
 * Shows a list of money transfers with the customer's name, amount, date and profile image. A row
 * slides in the first time its position is reached. Tapping a row opens an Order_Dialog with that
 * transfer's details through the activity's support fragment manager. shareReceipt and
 * getBitmapFromView can render a given layout to a PNG and send it through a share chooser.
 */
package com.wellabex.afg.rose_pay.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.wellabex.afg.rose_pay.Class.Order_Dialog;
import com.wellabex.afg.rose_pay.Class.Order_Status_Helper;
import com.wellabex.afg.rose_pay.Model.Transfer_Model;
import com.wellabex.afg.rose_pay.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class Transfer_Adapter extends RecyclerView.Adapter<Transfer_Adapter.MyviewHolder> {
    private Context context;
    private List<Transfer_Model> mdata;
    Order_Dialog orderDialog;
    FragmentManager fm;

    /**
     * Starts at -1 so that position 0 animates too. Only positions beyond the highest one bound so
     * far animate, so scrolling back up replays nothing.
     */
    private int lastPosition = -1;


    public Transfer_Adapter(Context context, List<Transfer_Model> list) {
        this.context = context;
        // Keeps the caller's list itself, not a copy, so the caller must notify the adapter after
        // changing it.
        this.mdata = list;

    }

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
        View view = LayoutInflater.from(context).inflate(R.layout.item_transfer, parent, false);
        // The adapter's context must be an AppCompatActivity, or this cast throws; the manager
        // obtained here is the one the click handler shows dialogs with.
        fm = ((AppCompatActivity) context).getSupportFragmentManager();
        orderDialog = new Order_Dialog();


        return new MyviewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyviewHolder holder, @SuppressLint("RecyclerView") int position) {


        if (position > lastPosition) {
            Animation slideInFromBottom = AnimationUtils.loadAnimation(holder.itemView.getContext(), R.anim.item_slide_in);
            holder.itemView.startAnimation(slideInFromBottom);
            lastPosition = position;
        }


        Transfer_Model model = mdata.get(position);
        model.getId();

        String type = model.getType();
        String amount = model.getAmount();
        model.getCurrency_code();
        String description = model.getDescription();
        String created_at = model.getCreated_at();
        String currency_name = model.getCurrency_name();
        String customer_name = model.getCustomer_name();
        String customer_profile = model.getCustomer_profile();
        String type_text = model.getType_text();

        holder.tv_name.setText(convertToPersianDigits(customer_name));
        // Amount and currency name are joined with a space before the digits are converted;
        // created_at on the next line is shown as received.
        holder.txtAmount.setText(convertToPersianDigits(amount + " " + currency_name));
        holder.tv_date.setText(created_at);

        Glide.with(context).load(customer_profile).into(holder.imgUser);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Order_Status_Helper.getStatus(type);

                // The title is the transfer_to string followed directly by the customer name; the
                // other values go to the dialog unchanged.
                Order_Dialog dialog = Order_Dialog.newInstance(
                        context.getString(R.string.transfer_to)  + customer_name,
                        customer_profile,
                        type_text,
                        amount,
                        currency_name,
                        created_at,
                        description
                );
                dialog.show(fm, "order_dialog");

            }
        });

    }

    /**
     * Writes the layout's image to receipt.png in the cache directory and shares it as image/png
     * through a FileProvider URI. setFlags replaces every flag with the read grant alone, and
     * exceptions are only printed.
     */
    public void shareReceipt(LinearLayout receiptLayout) {
        Bitmap bitmap = getBitmapFromView(receiptLayout);
        try {
            File file = new File(context.getCacheDir(), "receipt.png");
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            file.setReadable(true, false);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/png");
            Uri myuri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            shareIntent.putExtra(Intent.EXTRA_STREAM, myuri);
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(shareIntent, "اشتراک‌گذاری رسید"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws only what the view itself paints, so areas with no background stay transparent in the
     * PNG.
     */
    private Bitmap getBitmapFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    @Override
    public int getItemCount() {
        return mdata.size();
    }


    public static class MyviewHolder extends RecyclerView.ViewHolder {

        TextView txtAmount, tv_name, tv_date;
        CircleImageView imgUser;


        public MyviewHolder(@NonNull View itemView) {
            super(itemView);

            txtAmount = itemView.findViewById(R.id.tvAmount);
            tv_name = itemView.findViewById(R.id.tvName);
            tv_date = itemView.findViewById(R.id.tvDate);
            imgUser = itemView.findViewById(R.id.imgUser);
        }
    }
}
