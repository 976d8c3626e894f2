/*
 * Shows the user's notifications in the shared list sheet, which posts the token and fills the
 * list. Rows are kept as the raw JSON objects, and each cell reads its title, message and creation
 * time when bound.
 */
package com.wellabex.afg.rose_pay.Class;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.wellabex.afg.rose_pay.R;

import org.json.JSONObject;

/**
 * Bottom sheet listing the user's notifications, newest first as the server sends them.
 */
public class Notofication_Dialog extends ListSheet<JSONObject> {

    @Override
    protected int title() {
        return R.string.notification;
    }

    @Override
    protected String url() {
        return "https://api.example/rose_pay/v1/get_notification.php";
    }

    @Override
    protected JSONObject parse(JSONObject o) {
        // No model class is built: the object is kept whole and its fields are read by the
        // adapter.
        return o;
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return new NotificationAdapter();
    }

    private class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            JSONObject item = list.get(position);
            // optString gives an empty string for a missing key, so an incomplete notification
            // still shows its other fields.
            holder.title.setText(item.optString("title"));
            holder.message.setText(item.optString("message"));
            // The creation time shows as a solar hijri date with hour and minute, for example
            // "2023-03-21 12:30:00" becomes 1402/01/01 12:30.
            holder.date.setText(GregorianToJalaliConverter.convertGregorianToJalali(item.optString("created_at")));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final TextView title, message, date;

            Holder(@NonNull View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.tv_title);
                message = itemView.findViewById(R.id.tv_message);
                date = itemView.findViewById(R.id.tv_date);
            }
        }
    }
}
