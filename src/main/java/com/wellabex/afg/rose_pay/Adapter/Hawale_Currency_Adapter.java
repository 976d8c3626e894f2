/*
 * Lists Hawaleh_Currency_Moel items in a RecyclerView using the item_currency row layout: the
 * name, the symbol with the currency code, and an icon loaded by Glide. The caller can replace the
 * list with setFilterList or store a selected code with setSelectedCurrency. Each of these redraws
 * every row. A tap on a row hands that row's item back through OnItemClickListener.
 */
package com.wellabex.afg.rose_pay.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.wellabex.afg.rose_pay.Class.LoadingDialog;
import com.wellabex.afg.rose_pay.Class.SessionManager;
import com.wellabex.afg.rose_pay.Model.Hawaleh_Currency_Moel;
import com.wellabex.afg.rose_pay.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class Hawale_Currency_Adapter extends RecyclerView.Adapter<Hawale_Currency_Adapter.ViewHolder> {
    /**
     * Held by reference. setFilterList replaces it, and getItemCount reads its size, so it must
     * not be null.
     */
    private List<Hawaleh_Currency_Moel> currencyList;
    private Context context;
    private String selectedCurrencyCode;
    private OnItemClickListener listener;
    SessionManager sessionManager;
    LoadingDialog loadingDialog;

    public interface OnItemClickListener {
        void onItemClick(Hawaleh_Currency_Moel currency);
    }

    public Hawale_Currency_Adapter(Context context, List<Hawaleh_Currency_Moel> currencyList, String selectedCurrencyCode, OnItemClickListener listener) {
        this.context = context;
        this.currencyList = currencyList;
        this.selectedCurrencyCode = selectedCurrencyCode;
        this.listener = listener;
    }

    /**
     * Stores the code and redraws every row.
     */
    public void setSelectedCurrency(String selectedCurrencyCode) {
        this.selectedCurrencyCode = selectedCurrencyCode;
        notifyDataSetChanged();
    }

    /**
     * After the redraw, positions and taps refer to this new list.
     */
    public void setFilterList(List<Hawaleh_Currency_Moel> filtered) {
        this.currencyList = filtered;
        notifyDataSetChanged();

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_currency, parent, false);
        sessionManager = new SessionManager(context);
        loadingDialog = new LoadingDialog();
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The position indexes the current list and must be below getItemCount.
        Hawaleh_Currency_Moel currency = currencyList.get(position);

        String id = currencyList.get(position).getId();
        holder.tvName.setText(currency.getName());
        // Shows the symbol, a space, then getCurrency_code() in parentheses; for example, "$" and
        // "USD" give "$ (USD)".
        holder.tvCode.setText(currency.getSymbol() + " (" +currency.getCurrency_code() + ")");

        Glide.with(context).load(currency.getIcon()).into(holder.image);



        // The lambda captures this row's item. If the listener is null, taps do nothing.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(currency);
        });



    }

    @Override
    public int getItemCount() {
        return currencyList.size();
    }

    /**
     * An inner, non-static class, so each holder keeps a reference to its adapter. Its view ids
     * come from the shared item_currency layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvCode;
        CircleImageView image;
        ImageView imgCheck;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.txt_name);
            tvCode = itemView.findViewById(R.id.txt_code);
            image = itemView.findViewById(R.id.img_flag);
            imgCheck = itemView.findViewById(R.id.img_check);


        }
    }
}
