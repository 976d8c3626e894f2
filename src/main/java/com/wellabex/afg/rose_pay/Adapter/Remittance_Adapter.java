/*
 * Shows remittance records as expandable cards in a RecyclerView, with counters, amounts, names
 * and dates in Persian digits and a border color chosen from the status. For each row,
 * onBindViewHolder also assembles a multi-line text summary from string resources. The copy button
 * puts that summary on the clipboard and then offers it through a text share chooser. A second
 * button toggles a detail section with an animated layout transition, and a third renders the
 * card's parent layout into a PNG and shares it through a FileProvider URI. Setfilterlist swaps in
 * a filtered list and redraws all rows.
 */
package com.wellabex.afg.rose_pay.Adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.wellabex.afg.rose_pay.Class.GregorianToJalaliConverter;
import com.wellabex.afg.rose_pay.Class.Price_Formater;
import com.wellabex.afg.rose_pay.Class.TopAlert;
import com.wellabex.afg.rose_pay.Model.Remittance_Model;
import com.wellabex.afg.rose_pay.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class Remittance_Adapter extends RecyclerView.Adapter<Remittance_Adapter.MyviewHolder> {

    private Context context;
    private List<Remittance_Model> mdata;

    public Remittance_Adapter(Context context, List<Remittance_Model> mdata) {
        this.context = context;
        this.mdata = mdata;
    }

    /**
     * Maps each ASCII digit to its Persian digit and keeps every other character, so "No. 25"
     * becomes "No. ۲۵". Null or empty input comes back unchanged.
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
        View view = LayoutInflater.from(context).inflate(R.layout.item_remittance,parent,false);
        return new MyviewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyviewHolder holder, int position) {

        Remittance_Model currnet = mdata.get(position);
        String remittance_id = currnet.getId();
        String sender_name = currnet.getSender_name();
        String reciver_name = currnet.getReciver_name();
        String amount = currnet.getAmount();
        String currency_name = currnet.getCurrency_name();
        String currency_code = currnet.getCurrency_code();
        String amount_afn = currnet.getAmount_afn();
        String remittance_number = currnet.getRemittance_number();
        String status = currnet.getStatus();
        String description = currnet.getDescription();
        String addres = currnet.getAddres();
        String status_text = currnet.getStatus_text();
        String created_at = currnet.getCreated_at();
        // The Jalali string feeds both the summary text and tv_date. tv_date_2 gets the raw
        // created_at instead.
        String jalali = GregorianToJalaliConverter.convertGregorianToJalali(created_at);


        // Built fresh on each bind and captured by the copy listener, so the copied text matches
        // the values bound to this row.
        StringBuilder remittance = new StringBuilder();
        remittance.append(context.getString(R.string.remittance_title)).append("\n\n");
        remittance.append(context.getString(R.string.remittance_date, jalali)).append("\n");


        // Card border for lay_top_status: a 12-pixel corner radius and, for the three listed
        // statuses, a 2-pixel stroke in the status color.
        GradientDrawable shapeDrawable = new GradientDrawable();
        shapeDrawable.setCornerRadius(12f);

        String status_label = "";
        // Status codes match by exact string. Any other code gets the processing label and a
        // drawable with no stroke, so only the rounded shape applies. A null status throws
        // NullPointerException, as with any switch on a String.
        switch (status) {
            case "pending":
                status_label = context.getString(R.string.status_pending);
                 shapeDrawable.setStroke(2, ContextCompat.getColor(context, R.color.status_pending));
                 break;
            case "sucess":
                status_label = context.getString(R.string.status_done);
                shapeDrawable.setStroke(2, ContextCompat.getColor(context, R.color.status_success));

                break;
            case "rejected":
                status_label = context.getString(R.string.status_rejected);
                shapeDrawable.setStroke(2, ContextCompat.getColor(context, R.color.status_canceled));

                break;

            default:
                status_label = context.getString(R.string.status_processing);
                break;
        }
        holder.lay_top_status.setBackground(shapeDrawable);


        // The summary runs in this order: title, date, status, number, sender, receiver, AFN
        // amount, amount in the remittance currency, address, description and closing note.
        remittance.append(context.getString(R.string.remittance_status_sticker)).append(status_label).append("\n");
        remittance.append(context.getString(R.string.remittance_number, remittance_number)).append("\n");
        remittance.append(context.getString(R.string.remittance_sender, sender_name)).append("\n");
        remittance.append(context.getString(R.string.remittance_receiver, reciver_name)).append("\n");
        remittance.append(context.getString(R.string.remittance_amount_afn, Price_Formater.format(amount_afn))).append("\n");
        // Unlike the other lines, this one is built by concatenation: the resource text, the
        // currency name, then the formatted amount.
        remittance.append(context.getString(R.string.remittance_amount_irr)+" "+currency_name+"  : "+Price_Formater.format(amount)).append("\n");
        remittance.append(context.getString(R.string.remittance_address, addres)).append("\n\n");
        remittance.append(context.getString(R.string.remittance_description, description)).append("\n");
        remittance.append(context.getString(R.string.remittance_note));

        // One-based counter in Persian digits, so the first row (position 0) shows "۱".
        holder.tv_item_count.setText(convertToPersianDigits(String.valueOf(position + 1)));
        // The top number keeps its original digits, while tv_remittance_number_2 shows the same
        // value converted.
        holder.tv_remittance_number.setText(remittance_number);
        holder.tv_amount_afn.setText(convertToPersianDigits(Price_Formater.format(amount_afn)));
        holder.tv_sendr.setText(convertToPersianDigits(sender_name));
        holder.tv_reciver.setText(convertToPersianDigits(reciver_name));
        holder.tv_date.setText(convertToPersianDigits(jalali));
        holder.tv_agencies_addres.setText(convertToPersianDigits(addres));
        holder.tv_amount.setText(convertToPersianDigits(Price_Formater.format(amount)));
        holder.tv_currency_name.setText(convertToPersianDigits(context.getString(R.string.amount_to)+currency_name));
        holder.tv_status.setText(convertToPersianDigits(status_text));
        holder.tv_remittance_number_2.setText(convertToPersianDigits(remittance_number));
        holder.tv_description.setText(convertToPersianDigits(description));
        holder.tv_date_2.setText(created_at);


        // Copies the summary first and confirms with an alert, which needs an Activity context. It
        // then opens a plain-text share chooser with the same text.
        holder.image_cpey_text.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("remittance", remittance.toString());
                clipboard.setPrimaryClip(clip);
                 TopAlert.success((Activity) context, context.getString(R.string.sucess), context.getString(R.string.cpeyed));

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, remittance.toString());
                context.startActivity(Intent.createChooser(intent, "ارسال از طریق"));
            }
        });

         holder.image_visible_more.setOnClickListener(view -> {
             AutoTransition transition = new AutoTransition();
             transition.setDuration(300);
             transition.setInterpolator(new AccelerateDecelerateInterpolator());
             // Must run before the visibility change so the transition records the old layout and
             // animates the card's resize.
             TransitionManager.beginDelayedTransition(holder.parent_layout, transition);

             // The arrow rotates to 180 degrees when the details open and back to 0 when they
             // close, over the same 300 ms as the layout transition.
             if (holder.lay_more.getVisibility() == View.VISIBLE) {
                 holder.lay_more.setVisibility(View.GONE);
                 holder.image_visible_more.animate().rotation(0).setDuration(300).start();
             } else {
                 holder.lay_more.setVisibility(View.VISIBLE);
                 holder.image_visible_more.animate().rotation(180).setDuration(300).start();
             }
         });
    holder.image_share.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // getBitmapFromView runs outside shareReceipt's own try, so exceptions from
                // drawing the card are caught here instead.
                shareReceipt(holder.parent_layout);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    });

}


    /**
     * Renders the given layout into receipt.png in the cache directory, replacing any earlier
     * file. It then sends the file with ACTION_SEND through a content URI from the FileProvider
     * registered under the package name plus ".provider".
     */
    public void shareReceipt(LinearLayout view) {

        Bitmap bitmap = getBitmapFromView(view);
        try {
            File file = new File(context.getCacheDir(), "receipt.png");
            try (FileOutputStream fos = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            }
            file.setReadable(true, false);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/png");
            shareIntent.putExtra(Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(context,
                            context.getPackageName() + ".provider",
                            file));
            // Grants the chosen app read access to the content URI.
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(shareIntent, "اشتراک‌گذاری رسید"));

        } catch (Exception e) {
            // Any failure while writing or sharing is logged and shown as an error alert; the cast
            // requires an Activity context.
            e.printStackTrace();
            TopAlert.error((Activity) context, "خطا", "اشتراک گذاری انجام نشد\n" + e.getMessage());
        }
    }

    /**
     * The bitmap matches the view's current width and height. A zero size from an unmeasured view
     * makes createBitmap throw IllegalArgumentException.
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

    /**
     * Looks up every field once per inflated item_remittance view, so binds avoid repeated
     * findViewById calls.
     */
    public static class MyviewHolder extends RecyclerView.ViewHolder{

      TextView   tv_item_count, tv_remittance_number, tv_amount_afn,
                tv_sendr, tv_reciver, tv_date,
                tv_amount, tv_currency_name,  tv_agencies_addres,
                tv_status, tv_remittance_number_2,tv_description,tv_date_2;

        LinearLayout lay_more,parent_layout,lay_top_status;

        ImageView image_visible_more,image_cpey_text,image_share;

        public  MyviewHolder(View itemView){
            super(itemView);
          tv_item_count = itemView.findViewById(R.id.tv_item_count);
            tv_remittance_number = itemView.findViewById(R.id.tv_remittance_number);
            tv_amount_afn = itemView.findViewById(R.id.tv_amount_afn);
            tv_sendr = itemView.findViewById(R.id.tv_sendr);
            tv_reciver = itemView.findViewById(R.id.tv_reciver);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_amount = itemView.findViewById(R.id.tv_amount);
            tv_currency_name = itemView.findViewById(R.id.tv_currency_name);
            tv_agencies_addres = itemView.findViewById(R.id.tv_agencies_addres);
            tv_status = itemView.findViewById(R.id.tv_status);
            tv_remittance_number_2 = itemView.findViewById(R.id.tv_remittance_number_2);
            image_visible_more = itemView.findViewById(R.id.image_visible_more);
            lay_more = itemView.findViewById(R.id.lay_more);
            parent_layout = itemView.findViewById(R.id.parent_layout);
            tv_description = itemView.findViewById(R.id.tv_description);
            tv_date_2 = itemView.findViewById(R.id.tv_date_2);
            image_cpey_text = itemView.findViewById(R.id.image_cpey_text);
            image_share = itemView.findViewById(R.id.image_share);
            lay_top_status = itemView.findViewById(R.id.lay_top_status);

        }
    }
    /**
     * Keeps the given list by reference and redraws every row. Item counters renumber from 1 for
     * the new list.
     */
    public void Setfilterlist(List<Remittance_Model> filterlist){
        mdata=filterlist;
        notifyDataSetChanged();
    }
}
