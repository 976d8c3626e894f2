/*
 * Shows a bottom sheet listing currencies fetched from a second endpoint and passes the tapped one
 * to an optional listener before dismissing. The flow mirrors the currency dialog. onCreateView
 * builds the list and adapter and starts fetchCurrencies, which posts the session token and
 * refills the list on a successful reply. HTTP errors become alerts, and a 401 logs out and
 * restarts at Login_Activity. Each row is built from eight string fields of the reply, and onStart
 * restyles Material's internal sheet container.
 */
package com.wellabex.afg.rose_pay.Class;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.wellabex.afg.rose_pay.Activitys.Login_Activity;
import com.wellabex.afg.rose_pay.Adapter.Hawale_Currency_Adapter;
import com.wellabex.afg.rose_pay.Model.Hawaleh_Currency_Moel;
import com.wellabex.afg.rose_pay.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Select_Currency_Hawaleh extends BottomSheetDialogFragment {
    private RecyclerView recyclerView;
    private Hawale_Currency_Adapter adapter;
    private List<Hawaleh_Currency_Moel> list;
    private LinearLayout loading;
    SessionManager sessionManager;
    /**
     * Plain field, not saved with the fragment; after the system recreates the sheet it is null
     * until set again, and a tap then only dismisses.
     */
    private OnCurrencySelectListener listener;
    public Select_Currency_Hawaleh() {
        // Required empty public constructor
    }
    public interface OnCurrencySelectListener {
        void onCurrencySelected(Hawaleh_Currency_Moel currency);
    }
    public void setOnCurrencySelectListener(OnCurrencySelectListener listener) {
        this.listener = listener;
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_bottom_currency, container, false);
        // Needed before the adapter, which receives the stored currency code, and again in
        // fetchCurrencies for the token.
        sessionManager = new SessionManager(requireContext());

        recyclerView = view.findViewById(R.id.recycler_view_support);
        loading = view.findViewById(R.id.lyt_nodata);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        list = new ArrayList<>();
        // The stored currency code, null if never saved, goes to the adapter; a tap forwards the
        // model to the listener when one is set and dismisses either way.
        adapter = new Hawale_Currency_Adapter(requireContext(), list, sessionManager.getCurrency_Code(), moel -> {
            if (listener != null) {
                listener.onCurrencySelected(moel); // ارسال داده به Activity
            }
            dismiss();
        });
        recyclerView.setAdapter(adapter);

        // Called on each view creation, so rebuilding the view requests the list again.
        fetchCurrencies();
        return view;
    }

    private void fetchCurrencies() {
        // The lyt_nodata layout acts as the loading indicator; both handlers hide it before doing
        // anything else.
        loading.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, "https://service-host.example/rose_pay/v1/get_hawaleh_currency.php", response -> {
            loading.setVisibility(View.GONE);
            try {
                JSONObject obj = new JSONObject(response);
                // A missing success field counts as false.
                boolean success = obj.optBoolean("success", false);
                String message = obj.optString("message", "خطای نامشخص");

                // When success is false or missing, nothing is shown to the user and the list
                // keeps whatever rows it had.
                if (success) {
                    // getJSONArray throws when data is absent; the catch below then shows the
                    // parse-error alert.
                    JSONArray array = obj.getJSONArray("data");
                    // Cleared before refilling so a repeated fetch replaces rows rather than
                    // appending.
                    list.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        // Every field, id included, is read with getString, which turns a numeric
                        // JSON value into its string form; a missing key throws into the catch,
                        // aborting the loop before notifyDataSetChanged.
                        Hawaleh_Currency_Moel model = new Hawaleh_Currency_Moel(
                                item.getString("id"),
                                item.getString("currency_to"),
                                item.getString("name"),
                                item.getString("buy"),
                                item.getString("sale"),
                                item.getString("major_amount"),
                                item.getString("symbol"),
                                item.getString("icon")
                        );
                        list.add(model);
                    }
                    adapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // isAdded is checked first because requireActivity throws once the fragment is
                // detached, which can happen while the request is pending.
                if (isAdded()) {
                    TopAlert.error(requireActivity(), "", "خطا در پردازش پاسخ سرور");
                }
            }
        }, error -> {
            loading.setVisibility(View.GONE);
            // Volley leaves networkResponse null when no HTTP response arrived, such as a timeout
            // or no connection; that case shows the connection-error alert.
            NetworkResponse response = error.networkResponse;
            try {
                if (response != null && response.data != null) {
                    // The body must be JSON with a message field; any other body throws
                    // JSONException and shows the parse-error alert instead of the status-specific
                    // one.
                    String jsonError = new String(response.data, "UTF-8");
                    JSONObject jsonObject = new JSONObject(jsonError);
                    String message = jsonObject.optString("message", "خطای نامشخص");
                    int statusCode = response.statusCode;

                    if (isAdded()) {
                        if (statusCode == 401) {
                            // A 401 wipes every stored preference, token included, starts
                            // Login_Activity with NEW_TASK and CLEAR_TASK so the back stack is
                            // emptied, and finishes the host activity.
                            sessionManager.logout();
                            TopAlert.error(requireActivity(), "", message);
                            startActivity(new Intent(requireActivity(), Login_Activity.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            requireActivity().finish();
                        } else if (statusCode == 403) {
                            // A 403 shows the server message after a fixed prefix.
                            TopAlert.error(requireActivity(), "", "دسترسی ممنوع: " + message);
                        } else {
                            TopAlert.error(requireActivity(), "", message);
                        }
                    }
                } else {
                    if (isAdded()) {
                        TopAlert.error(requireActivity(), "", "خطا در اتصال با سرور");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (isAdded()) {
                    TopAlert.error(requireActivity(), "", "خطا در پردازش پاسخ سرور");
                }
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this is not expected to
                // run.
                throw new RuntimeException(e);
            }
            error.printStackTrace();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();
                // The session token is the only form field, sent url-encoded as getBodyContentType
                // below declares.
                data.put("token", sessionManager.getToken());
                return data;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        MyApplication.getInstance().getRequestQueue().add(request);
    }
    @Override
    public int getTheme() {
        return R.style.BottomSheetTransparent; // BottomSheet سفارشی با پس‌زمینه شفاف
    }


    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // design_bottom_sheet is Material's container for the sheet content; the dialog is
            // shown during super.onStart, so the lookup is done after it.
            View bottomSheetInternal = getDialog().findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (bottomSheetInternal != null) {
                bottomSheetInternal.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                ViewGroup.LayoutParams layoutParams = bottomSheetInternal.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
    }
}
