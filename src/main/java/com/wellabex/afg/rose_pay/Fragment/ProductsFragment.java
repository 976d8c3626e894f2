/*
 * Fills the services screen from one POST. onViewCreated attaches a vertical RecyclerView to a
 * ParentAdapter built over the fragment's own slider and category lists, then calls getProducts,
 * which queues a Volley request carrying the session token. On a success reply both lists are
 * cleared and rebuilt in place from the "sliders" and "data" arrays, and the adapter is told
 * everything changed. A false or missing success flag, or unparsable JSON, raises a TopAlert error
 * instead. Replies that arrive after the fragment has left its activity are dropped.
 */
package com.wellabex.afg.rose_pay.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.wellabex.afg.rose_pay.Adapter.ParentAdapter;
import com.wellabex.afg.rose_pay.Class.MyApplication;
import com.wellabex.afg.rose_pay.Class.SessionManager;
import com.wellabex.afg.rose_pay.Class.TopAlert;
import com.wellabex.afg.rose_pay.Class.Volley_Error_Helper;
import com.wellabex.afg.rose_pay.Model.ChildModelClass;
import com.wellabex.afg.rose_pay.Model.ParentModelClass;
import com.wellabex.afg.rose_pay.Model.Slider_Model;
import com.wellabex.afg.rose_pay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Services screen: a slider on top, then one grid per category, from get_products.php.
 */
public class ProductsFragment extends Fragment {
    RecyclerView recyclerView;
    SessionManager sessionManager;
    // The adapter holds these same lists, so they are changed in place.
    private final List<ParentModelClass> parentModels = new ArrayList<>();
    private final List<Slider_Model> sliderModels = new ArrayList<>();
    private ParentAdapter parentAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.product_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.rvCategories);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The adapter gets the very list objects this fragment fills, so the response handler must
        // clear and add to them rather than assign new lists, or the adapter would keep showing
        // the old ones.
        parentAdapter = new ParentAdapter(requireContext(), parentModels, sliderModels);
        recyclerView.setAdapter(parentAdapter);
        // Created before getProducts because getParams reads the token from it when Volley builds
        // the request body.
        sessionManager = new SessionManager(requireContext());
        getProducts();
    }

    private void getProducts() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/rose_pay/v1/get_products.php",
                response -> {
                    // requireActivity and getString throw once the fragment is detached, so a late
                    // reply is ignored here.
                    if (!isAdded()) return;
                    try {
                        JSONObject json = new JSONObject(response);
                        // A reply with no success key counts as failure, and without a message the
                        // fixed fallback text is shown; the lists are left as they were.
                        if (!json.optBoolean("success", false)) {
                            TopAlert.error(requireActivity(), getString(R.string.filed), json.optString("message", "خطای نامشخص"));
                            return;
                        }
                        sliderModels.clear();
                        // getJSONArray and getString throw JSONException for a missing key, which
                        // lands in the catch below; items are read the same way, so every category
                        // needs title and items and every item needs name, type, status and icon.
                        JSONArray sliders = json.getJSONArray("sliders");
                        for (int i = 0; i < sliders.length(); i++) {
                            sliderModels.add(new Slider_Model(sliders.getJSONObject(i).getString("img_url")));
                        }
                        parentModels.clear();
                        JSONArray data = json.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject category = data.getJSONObject(i);
                            JSONArray items = category.getJSONArray("items");
                            List<ChildModelClass> children = new ArrayList<>();
                            for (int j = 0; j < items.length(); j++) {
                                JSONObject item = items.getJSONObject(j);
                                children.add(new ChildModelClass(item.getString("name"), item.getString("type"),
                                        item.getString("status"), item.getString("icon")));
                            }
                            parentModels.add(new ParentModelClass(category.getString("title"), children));
                        }
                        // A full refresh is signalled because both lists were rebuilt wholesale,
                        // not edited row by row.
                        parentAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        TopAlert.error(requireActivity(), "", "خطا در پردازش پاسخ سرور");
                    }
                },
                error -> {
                    if (!isAdded()) return;
                    // Network and HTTP failures go to the shared helper and leave the lists
                    // untouched.
                    Volley_Error_Helper.show(requireActivity(), error);
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", sessionManager.getToken());
                return params;
            }
        };
        // The app-wide queue sends the request off the main thread and delivers both callbacks
        // back on it, so they can touch views directly.
        MyApplication.getInstance().getRequestQueue().add(request);
    }
}
