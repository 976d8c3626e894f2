/*
 * Lists support entries as a title and a circular image that Glide loads from the entry's URL,
 * animating each row the first time its position appears. Taps are forwarded to the
 * OnItemClickListener supplied by the caller, which may be null. Setfilterlist swaps the backing
 * list and redraws all rows.
 */
package com.wellabex.afg.rose_pay.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.wellabex.afg.rose_pay.Model.Support_Model;
import com.wellabex.afg.rose_pay.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class SupportAdapter extends RecyclerView.Adapter<SupportAdapter.ViewHolder> {

    private List<Support_Model> namayandegiList;
    private Context context;
    /**
     * Highest position animated so far. It starts at -1 so the first row animates.
     */
    private int lastPosition = -1;

    public interface OnItemClickListener {
        void onItemClick(Support_Model namayandegi);
    }

    private OnItemClickListener listener;

    public SupportAdapter(Context context, List<Support_Model> namayandegiList, OnItemClickListener listener) {
        this.context = context;
        // A null list is replaced with an empty one, so getItemCount returns 0 from the start.
        this.namayandegiList = namayandegiList == null ? new ArrayList<>() : namayandegiList;
        this.listener = listener;
    }
    /**
     * Replaces the list by reference and redraws every row; lastPosition keeps its value.
     */
    public void Setfilterlist(List<Support_Model> filterlist){
        namayandegiList = filterlist;
        notifyDataSetChanged();
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_support, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Rows animate only when their position exceeds every position seen before, so scrolling
        // back does not replay the slide-in.
        if (position > lastPosition) {
            Animation anim = AnimationUtils.loadAnimation(holder.itemView.getContext(), R.anim.item_slide_in);
            holder.itemView.startAnimation(anim);
            lastPosition = position;
        }
        Support_Model support = namayandegiList.get(position);
        holder.tvNamayandegi.setText(support.getTitle());
        String imageurl = support.getImage();

          // Glide ties the request to the adapter's context and loads into the recycled view,
          // replacing the image from any earlier bind.
          Glide.with(context).load(imageurl).into(holder.image);
        holder.itemView.setOnClickListener(v -> {
            // With a null listener, taps do nothing.
            if (listener != null) listener.onItemClick(support);
        });
    }

    @Override
    public int getItemCount() {
        return namayandegiList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView  image;
        TextView tvNamayandegi;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvNamayandegi = itemView.findViewById(R.id.tv_support_title);
            image = itemView.findViewById(R.id.imgIcon);


        }
    }
}
