/*
 * Lists customers in a RecyclerView. Each row shows a Customer_Model's name, username, account
 * type and phone, plus a profile image that Glide loads into a circular view. The list is held by
 * reference and replaced as a whole through Setfilterlist, which redraws every row. getItemCount
 * and onBindViewHolder both read the current list by position. convertToPersianDigits is a
 * standalone helper that maps ASCII digits to the Persian digits it lists.
 */
package com.wellabex.afg.rose_pay.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.wellabex.afg.rose_pay.Class.AfghanShamsiDate;
import com.wellabex.afg.rose_pay.Model.Customer_Model;
import com.wellabex.afg.rose_pay.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class Customer_Adapter extends RecyclerView.Adapter<Customer_Adapter.MyviewHolder> {
    Animation animation ;
    /**
     * Replaces each ASCII digit 0 to 9 with the Persian digit given beside it and leaves every
     * other character as it is; for example, "305 AB" keeps " AB" and has its three digits
     * swapped. Null and empty input come back unchanged.
     */
    public String convertToPersianDigits(String text) {
        if (text == null || text.isEmpty()) return text;

        // Each replace works on the result of the one before. Order does not matter, because no
        // replacement produces an ASCII digit that a later step could match again.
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
     * A reference to the caller's list. Setfilterlist swaps it, and getItemCount reads its size,
     * so it must not be null.
     */
    private List<Customer_Model> mdata;

    public Customer_Adapter(Context context, List<Customer_Model> mdata) {
        this.context = context;
        this.mdata = mdata;
    }

    @NonNull
    @Override
    public MyviewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_customer, parent, false);



        return new MyviewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyviewHolder holder, int position) {

        // Every value is read by position from the current list, so position must be below
        // getItemCount.
        String email = mdata.get(position).getEmail();
        String username = mdata.get(position).getUsername();
        String phone = mdata.get(position).getPhone();
        String name = mdata.get(position).getName();
        String address = mdata.get(position).getAddres();
        String status = mdata.get(position).getStatus();
        String profile = mdata.get(position).getProfile();
        String account_type = mdata.get(position).getAccount_type();
        String create_at = mdata.get(position).getCreate_at();


        holder.txtName.setText(name);
        holder.txtUsername.setText(username);
        holder.txtRole.setText(account_type);

        holder.txtPhone.setText(phone);

        String date = AfghanShamsiDate.convertDateTime(create_at);

        // Glide.with(context) ties the load to that context's lifecycle. The profile string is
        // used as the image source.
        Glide.with(context).load(profile).into(holder.imgUser);



    }

    @Override
    public int getItemCount() {
        return mdata.size();
    }

    /**
     * Static, so it holds no reference to the adapter. It looks up the row's views once, when the
     * row is created, so binding only has to set values.
     */
    public static class MyviewHolder extends RecyclerView.ViewHolder{
        TextView txtName,txtUsername,txtRole,txtPhone;

        CircleImageView imgUser;
        public MyviewHolder(@NonNull View itemView) {
            super(itemView);

            txtName = itemView.findViewById(R.id.txtName);
            txtUsername = itemView.findViewById(R.id.txtUsername);
            txtRole = itemView.findViewById(R.id.txtRole);

            txtPhone = itemView.findViewById(R.id.txtPhone);
            imgUser = itemView.findViewById(R.id.imgUser);
        }
    }

    /**
     * Replaces the whole list and redraws every row. The caller builds the filtered list. Passing
     * the same list object after changing it also works, because the redraw reads the list again.
     */
    public void Setfilterlist(List<Customer_Model> filteredlist) {

        this.mdata = filteredlist;
        // Notify the adapter about the dataset change
        notifyDataSetChanged();

    }
}
