/*
 * Shows a bottom sheet listing currencies fetched from the server and reports the tapped one.
 * onCreateView builds the list and adapter, then fetchCurrencies posts the stored session token.
 * Its success handler refills the list in place and notifies the adapter. Its error handler turns
 * the HTTP status into an alert; a 401 also clears the session and restarts at Login_Activity. A
 * tap calls the optional listener and then dismisses the sheet, and onStart restyles Material's
 * internal sheet container.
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
import com.wellabex.afg.rose_pay.Adapter.CurrencyAdapter;
import com.wellabex.afg.rose_pay.Model.Currency;
import com.wellabex.afg.rose_pay.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Select_Currency_Dialog extends BottomSheetDialogFragment {
    private RecyclerView recyclerView;
    private CurrencyAdapter adapter;
    private List<Currency> list;
    private LinearLayout loading;
    /**
     * Plain field set through setOnCurrencySelectListener and not saved with the fragment, so
     * after the system recreates the sheet it is null until set again, and a tap then only
     * dismisses.
     */
    private OnCurrencySelectListener listener;
    SessionManager sessionManager;

    public Select_Currency_Dialog() {
        // Required empty public constructor
    }
    public interface OnCurrencySelectListener {
        void onCurrencySelected(Currency currency);
    }

    public void setOnCurrencySelectListener(OnCurrencySelectListener listener) {
        this.listener = listener;
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_bottom_currency, container, false);
        // Created before the adapter because the adapter is handed the stored currency code, which
        // is null when none was saved.
        sessionManager = new SessionManager(requireContext());
        recyclerView = view.findViewById(R.id.recycler_view_support);
        loading = view.findViewById(R.id.lyt_nodata);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        list = new ArrayList<>();
        adapter = new CurrencyAdapter(requireContext(), list, sessionManager.getCurrency_Code(), currency -> {
            if (listener != null) listener.onCurrencySelected(currency);
            dismiss();
        });

        recyclerView.setAdapter(adapter);
        // Runs on every view creation, so each time the view is rebuilt the list is requested
        // again.
        fetchCurrencies();
        return view;
    }

    private void fetchCurrencies() {
        // The lyt_nodata layout serves as the loading indicator: shown here, and hidden first
        // thing in both the success and the error handler.
        loading.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, "https://service-host.example/rose_pay/v1/get_currency.php", response -> {
            loading.setVisibility(View.GONE);
            try {
                JSONObject obj = new JSONObject(response);
                boolean success = obj.optBoolean("success", false);
                String message = obj.optString("message", "خطای نامشخص");

                // When success is false or missing, the list keeps its previous contents and the
                // message read above is shown.
                if (success) {
                    // getJSONArray throws when data is absent, as does any missing or mistyped key
                    // in an item below; the catch then shows the parse-error alert and
                    // notifyDataSetChanged is skipped.
                    JSONArray array = obj.getJSONArray("data");
                    // Cleared before refilling so a repeated fetch replaces the rows instead of
                    // appending to them.
                    list.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        Currency model = new Currency(
                                item.getInt("id"),
                                item.getString("code"),
                                item.getString("name"),
                                item.getString("symbol"),
                                item.getString("icon")
                        );
                        list.add(model);
                    }
                    adapter.notifyDataSetChanged();

                } else if (isAdded()) {
                    // Every alert is guarded by isAdded because requireActivity throws once the
                    // fragment is detached, which can happen while the request is still in flight.
                    TopAlert.error(requireActivity(), "", message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (isAdded()) {
                    TopAlert.error(requireActivity(), "", "خطا در پردازش پاسخ سرور");
                }
            }
        }, error -> {
            loading.setVisibility(View.GONE);
            // Volley leaves networkResponse null when no HTTP response arrived, as on a timeout or
            // a lost connection; that case takes the connection-error alert below.
            NetworkResponse response = error.networkResponse;
            try {
                if (response != null && response.data != null) {
                    // The error body is expected to be JSON with a message field; a non-JSON body
                    // throws JSONException and shows the parse-error alert instead of the
                    // status-specific one.
                    String jsonError = new String(response.data, "UTF-8");
                    JSONObject jsonObject = new JSONObject(jsonError);
                    String message = jsonObject.optString("message", "خطای نامشخص");
                    int statusCode = response.statusCode;

                    if (isAdded()) {
                        if (statusCode == 401) {
                            // A 401 clears every stored preference, token included, then starts
                            // Login_Activity with NEW_TASK and CLEAR_TASK so no earlier activity
                            // stays on the back stack, and finishes the host activity.
                            sessionManager.logout();
                            TopAlert.error(requireActivity(), "", message);
                            startActivity(new Intent(requireActivity(), Login_Activity.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            requireActivity().finish();
                        } else if (statusCode == 403) {
                            // A 403 keeps the server message but puts a fixed prefix before it.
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
                // UTF-8 is a charset every Java platform must support, so this branch is not
                // expected to run.
                throw new RuntimeException(e);
            }

            error.printStackTrace();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();
                // The session token is the only form field; getBodyContentType below declares the
                // matching url-encoded body.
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
            // shown during super.onStart, so the container can be looked up from here on.
            View bottomSheetInternal = getDialog().findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (bottomSheetInternal != null) {
                bottomSheetInternal.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                ViewGroup.LayoutParams layoutParams = bottomSheetInternal.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
    }
}
