/*
 * Fills the shared list sheet with exchange-rate rows. ListSheet posts the user token to the rates
 * endpoint, and this class turns each returned object into an Asar_Model and supplies the adapter
 * that draws them. Each row shows the currency name, its unit amount, the buy and sale prices, a
 * date in the solar hijri calendar and a flag image.
 */
package com.wellabex.afg.rose_pay.Class;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.wellabex.afg.rose_pay.Model.Asar_Model;
import com.wellabex.afg.rose_pay.R;

import org.json.JSONObject;

/**
 * Bottom sheet listing the exchange rates: buy and sale price of each currency per its unit
 * amount.
 */
public class Asar_Dialog extends ListSheet<Asar_Model> {

    @Override
    protected int title() {
        return R.string.tv_currency_rate;
    }

    @Override
    protected String url() {
        return "https://api.example/rose_pay/v1/get_asar.php";
    }

    @Override
    protected Asar_Model parse(JSONObject o) {
        // optString yields an empty string for any missing key, so a partial row still builds, and
        // an empty date is later shown unchanged by the converter.
        return new Asar_Model(o.optString("id"), o.optString("currency_name"),
                o.optString("buy"), o.optString("sale"), o.optString("amount"),
                o.optString("date"), o.optString("flag_icon"));
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return new AsarAdapter();
    }

    private class AsarAdapter extends RecyclerView.Adapter<AsarAdapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_currency_asar, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            // Reads the list owned by ListSheet, which is cleared and refilled before the adapter
            // is notified.
            Asar_Model item = list.get(position);
            holder.name.setText(item.getCurrency_name());
            holder.unit.setText(Price_Formater.format(item.getAmount()));
            holder.buy.setText(Price_Formater.format(item.getBuy()));
            holder.sale.setText(Price_Formater.format(item.getSale()));
            // A date in the form yyyy-MM-dd HH:mm:ss becomes year/month/day and hour:minute in the
            // solar calendar; any other text is shown as received.
            holder.date.setText(GregorianToJalaliConverter.convertGregorianToJalali(item.getDate()));
            // Loading through the item view ties the request to that view, and the app icon fills
            // the slot until the flag arrives.
            Glide.with(holder.itemView).load(item.getFlag_icon()).placeholder(R.drawable.app_icon).into(holder.flag);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final TextView name, unit, buy, sale, date;
            final ImageView flag;

            Holder(@NonNull View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.tv_currency_name);
                unit = itemView.findViewById(R.id.tv_txt_major);
                buy = itemView.findViewById(R.id.tv_buy_price);
                sale = itemView.findViewById(R.id.tv_sell_price);
                date = itemView.findViewById(R.id.tv_date);
                flag = itemView.findViewById(R.id.img_flag);
            }
        }
    }
}
