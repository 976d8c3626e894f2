/*
 * Binds a list of Order_Model entries to item_order rows in a RecyclerView. Each row shows the
 * amount, the Jalali date and the type text with Persian digits, colored by the type code.
 * onCreateViewHolder takes the support FragmentManager from the context, and the row click handler
 * set in onBindViewHolder uses it to show an Order_Dialog built from that row's values.
 * shareReceipt renders a given layout into a PNG in the cache directory and hands it to the system
 * share chooser through a FileProvider URI. Setfilterlist swaps the backing list and redraws every
 * row.
 */
package com.wellabex.afg.rose_pay.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

import com.wellabex.afg.rose_pay.Class.GregorianToJalaliConverter;
import com.wellabex.afg.rose_pay.Class.OrderType;
import com.wellabex.afg.rose_pay.Class.Order_Dialog;
import com.wellabex.afg.rose_pay.Class.Order_Status_Helper;
import com.wellabex.afg.rose_pay.Class.TopAlert;
import com.wellabex.afg.rose_pay.Class.TransactionUiHelper;
import com.wellabex.afg.rose_pay.Model.Order_Model;
import com.wellabex.afg.rose_pay.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class Order_Adapter extends RecyclerView.Adapter<Order_Adapter.MyviewHolder>{
    /**
     * Set in onCreateViewHolder, so it is non-null only after the first row has been created. The
     * row click handlers read it.
     */
    FragmentManager fm;
    Order_Dialog orderDialog;
    /**
     * Highest position that has played the slide-in animation. It starts at -1 so position 0
     * animates on its first bind, and Setfilterlist does not reset it.
     */
    private int lastPosition = -1;

    private Context context;
    private List<Order_Model> mdata;

    public Order_Adapter(Context context, List<Order_Model> mdata) {
        this.context = context;
        this.mdata = mdata;
    }

    /**
     * Replaces each ASCII digit 0–9 with its Persian form and leaves every other character
     * untouched, so "12.5 AFN" becomes "۱۲.۵ AFN". Null or empty input is returned unchanged.
     */
    public String  convertToPersianDigits(String input) {
        if (input == null || input.isEmpty()) return input;
        return input
                .replace("0", "۰")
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
        View view = LayoutInflater.from(context).inflate(R.layout.item_order,parent,false);
        // The cast requires the adapter's context to be an AppCompatActivity; any other Context
        // throws ClassCastException here.
        fm = ((AppCompatActivity)context).getSupportFragmentManager();
        orderDialog = new Order_Dialog();
        return new MyviewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyviewHolder holder, int position) {
        // Only rows at a position past the furthest one already seen animate. After reaching row
        // 9, scrolling back up to rows 0–4 plays nothing.
        if (position > lastPosition) {
            Animation anim = AnimationUtils.loadAnimation(holder.itemView.getContext(), R.anim.item_slide_in);
            holder.itemView.startAnimation(anim);
            lastPosition = position;
        }
        Order_Model currnet = mdata.get(position);
        String order_id = currnet.getId();
        String title = currnet.getTitle();
        String type = currnet.getType();
        String amount = currnet.getAmount();
        String currency_code = currnet.getCurrency_code();
        String befor_belance = currnet.getBefor_belance();
        String Description = currnet.getDescription();
        String Refernce_id = currnet.getRefernce_id();
        String created_at = currnet.getCreated_at();
        String currency_name = currnet.getCurrency_name();
        String type_text = currnet.getType_text();
        // The converted string is shown in the date field and passed again to the dialog on click.
        String jalali = GregorianToJalaliConverter.convertGregorianToJalali(created_at);

        holder.txtAmount.setText(convertToPersianDigits(amount+" "+currency_name));
        holder.txtDate.setText(convertToPersianDigits(jalali));
        holder.txtStatus.setText(convertToPersianDigits(type_text));
        holder.txtcurrency.setText(convertToPersianDigits(currency_name));

        OrderType orderType = OrderType.fromCode(type);

        holder.txtAmount.setText(TransactionUiHelper.formatAmount(amount,type));

        // The amount and the status text share one color, chosen from the type code.
        holder.txtAmount.setTextColor(TransactionUiHelper.getAmountColor(type));
        holder.txtStatus.setTextColor(TransactionUiHelper.getAmountColor(type));


        // The listener captures this row's values at bind time. The dialog's icon comes from
        // Order_Status_Helper for the same type code.
        holder.itemView.setOnClickListener(view -> {
              Order_Status_Helper.OrderStatusMeta meta = Order_Status_Helper.getStatus(type);
            Order_Dialog.newInstance(type_text,meta.icon,title, amount, currency_name, jalali, Description)
                    .show(fm, "order_dialog");
        });
    }

    /**
     * The bitmap is taken before the try, so a failure while drawing the view is not caught by the
     * handler below.
     */
    public void shareReceipt(LinearLayout view) {

        Bitmap bitmap = getBitmapFromView(view);
        try {
            // The file name is fixed, so each share overwrites the previous receipt image in the
            // cache directory.
            File file = new File(context.getCacheDir(), "receipt.png");
            try (FileOutputStream fos = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            }
            file.setReadable(true, false);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/png");
            // getUriForFile needs a FileProvider registered under the package name plus
            // ".provider" whose paths cover the cache directory. If none matches, it throws and
            // the catch shows the error alert.
            shareIntent.putExtra(Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(context,
                            context.getPackageName() + ".provider",
                            file));
            // Lets the app picked in the chooser read the content URI without holding any storage
            // permission.
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(shareIntent, "اشتراک‌گذاری رسید"));

        } catch (Exception e) {
            e.printStackTrace();
            // The cast requires the context to be an Activity for the alert to show.
            TopAlert.error((Activity) context, "خطا", "اشتراک گذاری انجام نشد\n" + e.getMessage());
        }
    }

    /**
     * Draws the view at its current laid-out size. A view that has not been measured has zero
     * width or height, and Bitmap.createBitmap rejects that with IllegalArgumentException.
     */
    private Bitmap getBitmapFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }
    @Override
    public int getItemCount() {
        return mdata.size();
    }

    public static class MyviewHolder extends RecyclerView.ViewHolder{

        TextView txtAmount,txtDate,txtStatus,txtcurrency;
        public  MyviewHolder(View itemView){
            super(itemView);
            txtAmount=itemView.findViewById(R.id.txtAmount);
            txtDate=itemView.findViewById(R.id.txtTime);
            txtStatus=itemView.findViewById(R.id.txtType);
            txtcurrency=itemView.findViewById(R.id.txtcurrency);
        }
    }
    /**
     * Keeps the given list by reference rather than copying it, so later changes to filterlist
     * show after the next notify.
     */
    public void Setfilterlist(List<Order_Model> filterlist){
        mdata=filterlist;
        notifyDataSetChanged();
    }
}
