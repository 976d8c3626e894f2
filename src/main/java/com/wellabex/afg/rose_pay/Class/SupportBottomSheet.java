/*
 * Shows a bottom sheet of links whose endpoint URL is passed in at creation and kept in the
 * fragment arguments. onCreateView reads that URL, sets up the list and adapter, and starts
 * fetchSupportData. fetchSupportData posts an empty form and fills the list from a top-level JSON
 * array. Tapping a row opens its link with an ACTION_VIEW intent. onStart removes the internal
 * sheet container's background and sets its height.
 */
package com.wellabex.afg.rose_pay.Class;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.wellabex.afg.rose_pay.Adapter.SupportAdapter;
import com.wellabex.afg.rose_pay.Model.Support_Model;
import com.wellabex.afg.rose_pay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportBottomSheet extends BottomSheetDialogFragment {
    private RecyclerView recyclerView;
    private SupportAdapter adapter;
    private List<Support_Model> list;
    private LinearLayout loading;
    /**
     * Read from the arguments in onCreateView and used as the request URL.
     */
    private String web;

    /**
     * The system recreates the sheet after process death or a config change through the empty
     * constructor; the URL is kept in the arguments for that.
     */
    public SupportBottomSheet() {
    }

    public SupportBottomSheet(String web) {
        Bundle args = new Bundle();
        args.putString("web", web);
        setArguments(args);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_bottom_support, container, false);
        // requireArguments throws IllegalStateException when the sheet was built with the empty
        // constructor and never given arguments, so callers must use the String constructor.
        web = requireArguments().getString("web");

        recyclerView = view.findViewById(R.id.recycler_view_support);
        loading = view.findViewById(R.id.lyt_nodata);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        list = new ArrayList<>();
        adapter = new SupportAdapter(getContext(), list, support_model -> {
            // startActivity throws if no installed app can handle the link; that is told instead.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(support_model.getLink()));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                TopAlert.error(requireActivity(), "", "برنامه‌ای برای باز کردن این پیوند نیست");
            }
        });

        recyclerView.setAdapter(adapter);
        fetchSupportData();
        return view;
    }

    private void fetchSupportData() {
        loading.setVisibility(View.VISIBLE);
        // The reply must be a JSON array of objects, each holding title, image and link strings;
        // any missing key aborts parsing and lands in the catch.
        StringRequest request = new StringRequest(Request.Method.POST, web, response -> {
            try {
                JSONArray array = new JSONArray(response);
                // Cleared before refilling so a repeated fetch replaces the rows.
                list.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    String title = obj.getString("title");
                    String image = obj.getString("image");
                    String link = obj.getString("link");
                    list.add(new Support_Model(title, image, link));
                }
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
                if (isAdded()) TopAlert.error(getActivity(), "", "خطا در پردازش پاسخ سرور");
            }
            // Reached after both a parsed reply and a parse error, since the catch does not
            // rethrow, so the indicator is hidden either way.
            loading.setVisibility(View.GONE);
        }, error -> {
            loading.setVisibility(View.GONE);
            if (isAdded()) {
                // Any network or HTTP failure shows a short fixed title with an empty message; the
                // response body is not read.
                TopAlert.error(getActivity(), "Erro", "");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // No form fields are sent.
                return new HashMap<>();
            }
        };
        // A 50,000 ms timeout with zero retries, so a slow server fails once after fifty seconds
        // instead of being tried again.
        request.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The app's one request queue, as the currency sheets use.
        MyApplication.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            View bottomSheetInternal = getDialog().findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (bottomSheetInternal != null) {
                // setBackground(null) removes the container's background drawable altogether,
                // whereas the currency sheets set a transparent colour.
                bottomSheetInternal.setBackground(null);
                ViewGroup.LayoutParams layoutParams = bottomSheetInternal.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
    }
}
