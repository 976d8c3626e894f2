package com.wellabex.afg.rose_pay.Class;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.wellabex.afg.rose_pay.Activitys.Login_Activity;
import com.wellabex.afg.rose_pay.Adapter.Withdrawal_Adapter;
import com.wellabex.afg.rose_pay.Model.Model_withdrawl;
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
 * Bottom sheet listing the user's withdrawal requests; tapping one shows its receipt.
 */
public class Withdrawal_Dialog extends BottomSheetDialogFragment {
    private final List<Model_withdrawl> list = new ArrayList<>();
    private Withdrawal_Adapter adapter;
    private RecyclerView recyclerView;
    private View progressBar, layoutEmpty;
    private SessionManager sessionManager;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_list_withdral, container, false);
        sessionManager = new SessionManager(requireContext());
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.txt_withdraw_list);
        progressBar = view.findViewById(R.id.progressBar);
        layoutEmpty = view.findViewById(R.id.layoutEmpty);
        recyclerView = view.findViewById(R.id.recycler_view_support);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new Withdrawal_Adapter(requireContext(), list, sessionManager.getCurrency_Code(), null);
        recyclerView.setAdapter(adapter);
        loadWithdrawals();
        return view;
    }

    private void loadWithdrawals() {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/rose_pay/v1/get_withdrawal_list.php", response -> {
            progressBar.setVisibility(View.GONE);
            try {
                JSONObject obj = new JSONObject(response);
                if (obj.optBoolean("success", false)) {
                    JSONArray array = obj.getJSONArray("data");
                    list.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        list.add(new Model_withdrawl(o.optString("id"), o.optString("amount"),
                                o.optString("request_amount"), o.optString("currency_code"),
                                o.optString("commission"), o.optString("status"), o.optString("iban"),
                                o.optString("account_name"), o.optString("account_type"),
                                o.optString("currency_name"), o.optString("status_text"),
                                o.optString("description"), o.optString("created_at")));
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
}
