/*
 * Shows each service of a category in a grid cell with its name and an icon loaded by Glide, and
 * turns a tap into navigation. Tapping a service whose status is not exactly "active" only shows a
 * warning. Otherwise the service's type key picks one of three dedicated screens, and any other
 * key opens Media_Bundel with the key and name as extras.
 */
package com.wellabex.afg.rose_pay.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.wellabex.afg.rose_pay.Activitys.Afg_Bundel;
import com.wellabex.afg.rose_pay.Activitys.Iran_Bundel;
import com.wellabex.afg.rose_pay.Activitys.Iran_charge;
import com.wellabex.afg.rose_pay.Activitys.Media_Bundel;
import com.wellabex.afg.rose_pay.Class.TopAlert;
import com.wellabex.afg.rose_pay.Model.ChildModelClass;
import com.wellabex.afg.rose_pay.R;

import java.util.List;

/**
 * The services of one category in a grid. A tap opens the service's screen by its key; services
 * that are not active only show the coming-soon alert.
 */
public class ChildAdapter extends RecyclerView.Adapter<ChildAdapter.MyviewHolder> {
    private final Context context;
    /**
     * Held by reference rather than copied, so changes the caller makes to the list must be
     * followed by a notify call.
     */
    private final List<ChildModelClass> mdata;

    public ChildAdapter(Context context, List<ChildModelClass> mdata) {
        this.context = context;
        this.mdata = mdata;
    }

    @NonNull
    @Override
    public MyviewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_service, parent, false);
        return new MyviewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyviewHolder holder, int position) {
        ChildModelClass item = mdata.get(position);
        holder.label.setText(item.getName());
        Glide.with(context).load(item.getIcon()).placeholder(R.drawable.app_icon).into(holder.icon);

        holder.itemView.setOnClickListener(v -> {
            // The comparison is on the literal string, so a null or differently spelled status is
            // treated as inactive. The cast needs the adapter to be built with an Activity
            // context.
            if (!"active".equals(item.getStatus())) {
                TopAlert.warning((Activity) context, "", context.getString(R.string.comming_soon));
                return;
            }
            // A null key becomes empty, which falls to the default branch and opens Media_Bundel
            // with an empty type.
            String key = item.getDate_type() == null ? "" : item.getDate_type();
            Intent intent;
            switch (key) {
                case "af_bundel":
                    intent = new Intent(context, Afg_Bundel.class);
                    break;
                case "iran_charge":
                    intent = new Intent(context, Iran_charge.class);
                    break;
                case "iran_bundel":
                    intent = new Intent(context, Iran_Bundel.class);
                    break;
                // Every key not listed above is passed on as the "type" extra, with the service
                // name as the screen title.
                default:
                    intent = new Intent(context, Media_Bundel.class);
                    intent.putExtra("type", key);
                    intent.putExtra("title_txt", item.getName());
                    break;
            }
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty grid instead of failing.
        return mdata == null ? 0 : mdata.size();
    }

    public static class MyviewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView label;

        public MyviewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon_image);
            label = itemView.findViewById(R.id.icon_label);
        }
    }
}
