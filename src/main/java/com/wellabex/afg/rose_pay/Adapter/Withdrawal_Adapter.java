/*
 * Shows a list of withdrawal requests. Each row has the account type, the requested amount with
 * its currency, and the status text, with amount and status tinted by Withdrawal_Status_Helper.
 * Tapping a row first passes the item to the optional OnItemClickListener. It then opens a receipt
 * dialog with the amount, commission, IBAN, account name, converted date and description.
 * setFilterList and Setfilterlist both swap in a new list and redraw every row.
 */
package com.wellabex.afg.rose_pay.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.wellabex.afg.rose_pay.Class.GregorianToJalaliConverter;
import com.wellabex.afg.rose_pay.Class.LoadingDialog;
import com.wellabex.afg.rose_pay.Class.SessionManager;
import com.wellabex.afg.rose_pay.Class.Withdrawal_Status_Helper;
import com.wellabex.afg.rose_pay.Model.Model_withdrawl;
import com.wellabex.afg.rose_pay.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class Withdrawal_Adapter extends RecyclerView.Adapter<Withdrawal_Adapter.ViewHolder> {
     LoadingDialog loadingDialog;

    private OnItemClickListener listener;

    private List<Model_withdrawl> withdrawalList;
    SessionManager sessionManager;
    private Context context;
    private String selectedCurrencyCode;

    /**
     * Stores the code and rebinds every visible row.
     */
    public void setSelectedCurrency(String selectedCurrencyCode) {
        this.selectedCurrencyCode = selectedCurrencyCode;

        notifyDataSetChanged();
    }
    /**
     * Keeps the given list by reference; the listener may be null, and it is checked before every
     * use.
     */
    public Withdrawal_Adapter(Context context, List<Model_withdrawl> withdrawalList, String selectedCurrencyCode, OnItemClickListener listener) {
        this.context = context;
        this.withdrawalList = withdrawalList;
        this.selectedCurrencyCode=selectedCurrencyCode;
        this.listener = listener;
    }
    /**
     * Swaps the list reference instead of copying, then redraws all rows; Setfilterlist below does
     * the same.
     */
    public void setFilterList(List<Model_withdrawl>withdrawalList){
        this.withdrawalList= withdrawalList;
        notifyDataSetChanged();
    }

    @SuppressLint("MissingInflatedId")
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemview = LayoutInflater.from(context).inflate(R.layout.item_withdrawl, parent, false);
        sessionManager=new SessionManager(context);
         loadingDialog = new LoadingDialog();

        return new ViewHolder(itemview);
    }

    public void Setfilterlist(List<Model_withdrawl> withdrawalList) {
        this.withdrawalList = withdrawalList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {

        Model_withdrawl item = withdrawalList.get(position);

        item.getId();
        item.getAmount();
        String request_amount=item.getRequest_amount();
        item.getCurrency_code();
        String commission=item.getCommission();
        String status=item.getStatus();
        String iban=item.getIban();
        String account_name=item.getAccount_name();
        String account_type=item.getAccount_type();
        String currency_name=item.getCurrency_name();
        String status_text=item.getStatus_text();
        String description=item.getDescription();
        String created_at=item.getCreated_at();
        // Converted on each bind but shown only in the dialog; the row itself shows no date.
        String date = GregorianToJalaliConverter.convertGregorianToJalali(created_at);

        holder.tv_title.setText(account_type);
        holder.tv_amount.setText(request_amount+" "+currency_name);
        // The row's tv_date shows the status text, not a date.
        holder.tv_date.setText(status_text);
        // One color is resolved per bind and reused for the row's amount and status and for the
        // dialog's status text.
        int statusColor = Withdrawal_Status_Helper.getColor(context, status);
        holder.tv_amount.setTextColor(statusColor);
        holder.tv_date.setTextColor(statusColor);


        // The listener runs first; the receipt dialog opens on every tap whether or not a listener
        // is set.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(item);
            }

            AlertDialog.Builder dialog_recipt = new AlertDialog.Builder(context);
            LayoutInflater inflate_in = LayoutInflater.from(context);
            final View dialogview = inflate_in.inflate(R.layout.dialog_withdrawal_reciept, null);
            dialog_recipt.setView(dialogview);

            AlertDialog alert = dialog_recipt.create();
            alert.setCancelable(true);
            // Window settings apply only after create; the transparent background lets the receipt
            // layout's own shape show.
            alert.getWindow().setGravity(Gravity.CENTER);
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alert.show();

            TextView tv_status = dialogview.findViewById(R.id.tv_status);
            TextView tv_type_order = dialogview.findViewById(R.id.tv_type_order);
            TextView tv_amount = dialogview.findViewById(R.id.tv_amount);
            TextView tv_commission = dialogview.findViewById(R.id.tv_commission);
            TextView tv_iban_number = dialogview.findViewById(R.id.tv_iban_number);
            TextView tv_account_name = dialogview.findViewById(R.id.tv_account_name);
            TextView tv_date = dialogview.findViewById(R.id.tv_date);
            TextView tv_description = dialogview.findViewById(R.id.tv_description);
            CircleImageView img_order_logo=dialogview.findViewById(R.id.img_order_logo);

            tv_status.setText(status_text);
            tv_status.setTextColor(statusColor);
            tv_type_order.setText(account_type);
            tv_amount.setText(request_amount+" "+currency_name);
            // The commission is labelled with the same currency name as the requested amount.
            tv_commission.setText(commission+" "+currency_name);
            tv_iban_number.setText(iban);
            tv_account_name.setText(account_name);
            tv_date.setText(date);
            tv_description.setText(description);

            // The same remote image is loaded into the logo for every withdrawal, whatever the
            // item is.
            Glide.with(context).load("https://thumbs.dreamstime.com/b/simplistic-illustration-bank-card-smartphone-coin-money-bag-isolated-white-background-concept-mobile-banking-financial-379094423.jpg").into(img_order_logo);


        });
    }

    @Override
    public int getItemCount() {
        return withdrawalList.size();
    }

    /**
     * Non-static inner class, so each holder keeps a reference to its adapter; it caches the three
     * row views looked up once per created row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title,tv_amount, tv_date;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_title = itemView.findViewById(R.id.tv_title);
            tv_amount = itemView.findViewById(R.id.tv_amount);
            tv_date= itemView.findViewById(R.id.tv_date);
        }
    }

    /**
     * Callback the hosting screen passes in to hear which withdrawal was tapped, before the dialog
     * opens.
     */
    public interface OnItemClickListener {
        void onItemClick(Model_withdrawl item);
    }


}
