package com.wellabex.afg.rose_pay.Adapter;

import android.content.Context;

import androidx.annotation.NonNull;

import com.wellabex.afg.rose_pay.Class.SessionManager;
import com.wellabex.afg.rose_pay.Model.Bundel_Model;

import java.util.List;

/**
 * The PIN purchase of Iran_Charge_Adapter for media packages. They carry no number, so each row
 * is given the signed-in user's own phone before it is bound, and that is what the purchase sends.
 */
public class Media_Bundel_Adapter extends Iran_Charge_Adapter {
    private final List<Bundel_Model> packages;
    private final SessionManager session;

    public Media_Bundel_Adapter(Context context, List<Bundel_Model> packages) {
        super(context, packages);
        this.packages = packages;
        this.session = new SessionManager(context);
    }

    @Override
    public void onBindViewHolder(@NonNull MyviewHolder holder, int position) {
        packages.get(position).setPhone_number(session.getPhone());
        super.onBindViewHolder(holder, position);
    }
}
