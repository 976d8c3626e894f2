package com.wellabex.afg.rose_pay.Class;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.wellabex.afg.rose_pay.Activitys.Login_Activity;
import com.wellabex.afg.rose_pay.Model.Asar_Model;
import com.wellabex.afg.rose_pay.R;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bottom sheet listing the exchange rates: buy and sale price of each currency per its unit
 * amount.
 */
public class Asar_Dialog extends BottomSheetDialogFragment {
    private final List<Asar_Model> list = new ArrayList<>();
    private AsarAdapter adapter;
    private RecyclerView recyclerView;
    private View progressBar, layoutEmpty;
    private SessionManager sessionManager;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_list_withdral, container, false);
        sessionManager = new SessionManager(requireContext());
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.tv_currency_rate);
        progressBar = view.findViewById(R.id.progressBar);
        layoutEmpty = view.findViewById(R.id.layoutEmpty);
        recyclerView = view.findViewById(R.id.recycler_view_support);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new AsarAdapter();
        recyclerView.setAdapter(adapter);
        loadRates();
        return view;
    }

    private void loadRates() {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/rose_pay/v1/get_asar.php", response -> {
            progressBar.setVisibility(View.GONE);
            try {
                JSONObject obj = new JSONObject(response);
                if (obj.optBoolean("success", false)) {
                    JSONArray array = obj.getJSONArray("data");
                    list.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        list.add(new Asar_Model(o.optString("id"), o.optString("currency_name"),
                                o.optString("buy"), o.optString("sale"), o.optString("amount"),
                                o.optString("date"), o.optString("flag_icon")));
                    }
                    adapter.notifyDataSetChanged();
                } else if (isAdded()) {
                    TopAlert.error(requireActivity(), "", obj.optString("message", "خطای نامشخص"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (isAdded()) TopAlert.error(requireActivity(), "", "خطا در پردازش پاسخ سرور");
            }
            layoutEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            recyclerView.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
        }, error -> {
            progressBar.setVisibility(View.GONE);
            layoutEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            if (!isAdded()) return;
            NetworkResponse response = error.networkResponse;
            if (response == null || response.data == null) {
                TopAlert.error(requireActivity(), "", "خطا در اتصال با سرور");
                return;
            }
            String message;
            try {
                message = new JSONObject(new String(response.data, StandardCharsets.UTF_8)).optString("message", "خطای نامشخص");
            } catch (JSONException e) {
                message = "خطا در پردازش پاسخ سرور";
            }
            TopAlert.error(requireActivity(), "", message);
            // A rejected token ends the session and returns to login with a cleared back stack.
            if (response.statusCode == 401) {
                sessionManager.logout();
                startActivity(new Intent(requireActivity(), Login_Activity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                requireActivity().finish();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();
                data.put("token", sessionManager.getToken());
                return data;
            }
        };
        MyApplication.getInstance().getRequestQueue().add(request);
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetTransparent;
    }

    private class AsarAdapter extends RecyclerView.Adapter<AsarAdapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_currency_asar, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            Asar_Model item = list.get(position);
            holder.name.setText(item.getCurrency_name());
            holder.unit.setText(Price_Formater.format(item.getAmount()));
            holder.buy.setText(Price_Formater.format(item.getBuy()));
            holder.sale.setText(Price_Formater.format(item.getSale()));
            holder.date.setText(GregorianToJalaliConverter.convertGregorianToJalali(item.getDate()));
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
