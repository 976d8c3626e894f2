/*
 * Shows currencies in a RecyclerView, one row per Currency with its name, its symbol and code, and
 * an icon loaded by Glide. The row whose code equals the selected code shows a check image. The
 * hosting screen swaps the list through setFilterList and moves the check through
 * setSelectedCurrency, and each of these redraws every row. A tap on a row passes that row's
 * Currency back through OnItemClickListener, so the caller decides what choosing a currency does.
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
import com.wellabex.afg.rose_pay.Model.Currency;
import com.wellabex.afg.rose_pay.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CurrencyAdapter extends RecyclerView.Adapter<CurrencyAdapter.ViewHolder> {
    /**
     * Held by reference, not copied. setFilterList replaces it, and getItemCount and
     * onBindViewHolder read whichever list is current, so it must not be null.
     */
    private List<Currency> currencyList;
    private Context context;
    /**
     * Compared with each Currency's code using equals. Null means no row shows the check.
     */
    private String selectedCurrencyCode;
    private OnItemClickListener listener;
    SessionManager sessionManager;
    LoadingDialog loadingDialog;

    public interface OnItemClickListener {
        void onItemClick(Currency currency);
    }

    public CurrencyAdapter(Context context, List<Currency> currencyList, String selectedCurrencyCode, OnItemClickListener listener) {
        this.context = context;
        this.currencyList = currencyList;
        this.selectedCurrencyCode = selectedCurrencyCode;
        this.listener = listener;
    }

    /**
     * Redraws every row because the previously checked row and the newly checked row can be
     * anywhere in the list.
     */
    public void setSelectedCurrency(String selectedCurrencyCode) {
        this.selectedCurrencyCode = selectedCurrencyCode;
        notifyDataSetChanged();
    }

    /**
     * After the redraw, positions and clicks refer to the new list, so a row's index only has
     * meaning within the list that was passed last.
     */
    public void setFilterList(List<Currency> filtered) {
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
        Currency currency = currencyList.get(position);

        String id = currencyList.get(position).getId();
        holder.tvName.setText(currency.getName());
        // The code line is the symbol, a space, then the code in parentheses; for example, symbol
        // "$" and code "USD" give "$ (USD)".
        holder.tvCode.setText(currency.getSymbol() + " (" +currency.getCode() + ")");

        Glide.with(context).load(currency.getIcon()).into(holder.image);


        // The null test keeps a missing selection from throwing. Only an exact, case-sensitive
        // match with getCode() shows the check.
        if (selectedCurrencyCode != null && selectedCurrencyCode.equals(currency.getCode())) {

            holder.imgCheck.setVisibility(View.VISIBLE); // نمایش تیک

        }
        else {
            // Both branches set the visibility because recycled holders keep whatever state they
            // had for the row they showed before.
            holder.imgCheck.setVisibility(View.GONE); // مخفی کردن تیک
        }

        // The lambda captures this position's Currency, so a tap reports the item that was bound
        // here. A null listener makes taps do nothing.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(currency);
        });



    }

    @Override
    public int getItemCount() {
        return currencyList.size();
    }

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
