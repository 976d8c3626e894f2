/*
 * Provides the shared flow for bottom sheets that show one server list. A subclass supplies the
 * title, endpoint, row parser and adapter, and onCreateView wires the views and starts the load.
 * The load posts the stored token, parses the data array into the shared list, notifies the
 * adapter and then switches between the list and the empty state. A progress bar covers the wait,
 * and server, parsing and network failures appear as alerts only while the sheet is still
 * attached.
 */
package com.wellabex.afg.rose_pay.Class;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.wellabex.afg.rose_pay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the bottom sheets (layout_list_withdral) that list the rows one endpoint returns for the
 * signed-in user, with a progress bar and an empty state.
 */
public abstract class ListSheet<T> extends BottomSheetDialogFragment {
    /**
     * Shared with subclass adapters, which read rows from it; only load changes it.
     */
    protected final List<T> list = new ArrayList<>();
    private RecyclerView.Adapter<?> adapter;
    private RecyclerView recyclerView;
    private View progressBar, layoutEmpty;
    protected SessionManager sessionManager;

    protected abstract int title();

    protected abstract String url();

    protected abstract T parse(JSONObject o);

    protected abstract RecyclerView.Adapter<?> createAdapter();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_list_withdral, container, false);
        // Created before load so the request's params can read the token.
        sessionManager = new SessionManager(requireContext());
        ((TextView) view.findViewById(R.id.tv_title)).setText(title());
        progressBar = view.findViewById(R.id.progressBar);
        layoutEmpty = view.findViewById(R.id.layoutEmpty);
        recyclerView = view.findViewById(R.id.recycler_view_support);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The adapter is attached before the load starts, so the later notify reaches a view that
        // is already showing it.
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        load();
        return view;
    }

    private void load() {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, url(), response -> {
            progressBar.setVisibility(View.GONE);
            try {
                JSONObject obj = new JSONObject(response);
                if (obj.optBoolean("success", false)) {
                    JSONArray array = obj.getJSONArray("data");
                    // Cleared only once the data array is found, so a refused or malformed reply
                    // keeps the rows already shown.
                    list.clear();
                    for (int i = 0; i < array.length(); i++) {
                        list.add(parse(array.getJSONObject(i)));
                    }
                    adapter.notifyDataSetChanged();
                } else if (isAdded()) {
                    TopAlert.error(requireActivity(), "", obj.optString("message", "خطای نامشخص"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (isAdded()) TopAlert.error(requireActivity(), "", "خطا در پردازش پاسخ سرور");
            }
            // Runs after every reply, whether it succeeded, was refused or failed to parse.
            layoutEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            recyclerView.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
        }, error -> {
            progressBar.setVisibility(View.GONE);
            layoutEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            if (isAdded()) Volley_Error_Helper.show(requireActivity(), error);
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
