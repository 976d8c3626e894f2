/*
 * Runs the remittance screen, whose form and history share one layout and one set of fields.
 * showTab only swaps which of the ScrollView form and the SwipeRefreshLayout list is visible.
 * Picking a currency from the dialog stores it in currency, shows its major rate and calls
 * updateAfn. The amount field's watcher also calls updateAfn on every edit to show the AFN
 * equivalent. Submit runs valid_data and, if it passes, reg_hawaleh, whose success clears the
 * form, switches to history and calls getRemittances; that method refills the list the adapter
 * holds and toggles the empty placeholder.
 */
package com.wellabex.afg.rose_pay.Fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.button.MaterialButton;
import com.wellabex.afg.rose_pay.Adapter.Remittance_Adapter;
import com.wellabex.afg.rose_pay.Class.LoadingDialog;
import com.wellabex.afg.rose_pay.Class.MyApplication;
import com.wellabex.afg.rose_pay.Class.Price_Formater;
import com.wellabex.afg.rose_pay.Class.Select_Currency_Hawaleh;
import com.wellabex.afg.rose_pay.Class.SessionManager;
import com.wellabex.afg.rose_pay.Class.TopAlert;
import com.wellabex.afg.rose_pay.Class.Volley_Error_Helper;
import com.wellabex.afg.rose_pay.Model.Hawaleh_Currency_Moel;
import com.wellabex.afg.rose_pay.Model.Remittance_Model;
import com.wellabex.afg.rose_pay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two tabs: a form that registers a new remittance (hawaleh) and the list of the user's
 * remittances with pull to refresh.
 */
public class Remittance_Fragment extends Fragment {
    TextView tabNew, tabHistory, txtCurrency, tv_txt_major;
    ScrollView scroll;
    EditText ed_sender, ed_reciver, edtAmount, edtAmount_afn, ed_addres, edtDesc;
    LinearLayout lay_select_currency, lay_major_rate, layoutEmpty;
    MaterialButton btnSubmit;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Shared with Remittance_Adapter by reference; getRemittances clears and refills it in place.
     */
    private final List<Remittance_Model> remittanceModels = new ArrayList<>();
    private Remittance_Adapter remittanceAdapter;
    SessionManager sessionManager;
    /**
     * One instance for the fragment: reg_hawaleh shows it and both of its callbacks dismiss it.
     */
    LoadingDialog loadingDialog;
    /**
     * The chosen currency; null until the picker returns one, which valid_data rejects.
     */
    Hawaleh_Currency_Moel currency;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hawaleh_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        tabNew = view.findViewById(R.id.tabNew);
        tabHistory = view.findViewById(R.id.tabHistory);
        scroll = view.findViewById(R.id.scroll);
        ed_sender = view.findViewById(R.id.ed_sender);
        ed_reciver = view.findViewById(R.id.ed_reciver);
        edtAmount = view.findViewById(R.id.edtAmount);
        edtAmount_afn = view.findViewById(R.id.edtAmount_afn);
        ed_addres = view.findViewById(R.id.ed_addres);
        edtDesc = view.findViewById(R.id.edtDesc);
        lay_select_currency = view.findViewById(R.id.lay_select_currency);
        txtCurrency = view.findViewById(R.id.txtCurrency);
        lay_major_rate = view.findViewById(R.id.lay_major_rate);
        tv_txt_major = view.findViewById(R.id.tv_txt_major);
        btnSubmit = view.findViewById(R.id.btnSubmit);
        recyclerView = view.findViewById(R.id.rvCategories);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        layoutEmpty = view.findViewById(R.id.layoutEmpty);

        sessionManager = new SessionManager(requireContext());
        loadingDialog = new LoadingDialog();

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        remittanceAdapter = new Remittance_Adapter(requireContext(), remittanceModels);
        recyclerView.setAdapter(remittanceAdapter);

        tabNew.setOnClickListener(v -> showTab(true));
        tabHistory.setOnClickListener(v -> showTab(false));
        // The form tab is shown first, while the history still loads below it.
        showTab(true);

        lay_select_currency.setOnClickListener(v -> {
            // A new picker is made on each tap, and its listener is the only place currency gets
            // set.
            Select_Currency_Hawaleh dialog = new Select_Currency_Hawaleh();
            dialog.setOnCurrencySelectListener(c -> {
                currency = c;
                txtCurrency.setText(c.getName());
                // The first format argument is the formatted major amount followed by the currency
                // name, the second the formatted sale rate.
                tv_txt_major.setText(getString(R.string.major_rate_to,
                        Price_Formater.format(c.getMajor_amount()) + " " + c.getName(),
                        Price_Formater.format(c.getSale())));
                lay_major_rate.setVisibility(View.VISIBLE);
                // Recomputes at once so an amount typed before picking a currency gets its AFN
                // value.
                updateAfn();
            });
            dialog.show(getChildFragmentManager(), "currency_dialog");
        });

        edtAmount.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            // Runs on every keystroke; it writes only to edtAmount_afn, which has no watcher, so
            // no loop arises.
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateAfn();
            }
            @Override public void afterTextChanged(Editable s) {}
        });

        btnSubmit.setOnClickListener(v -> {
            // valid_data stops at the first bad field, so a tap shows at most one alert.
            if (valid_data()) reg_hawaleh();
        });

        // Pull to refresh and the first load both use getRemittances; the spinner is turned on by
        // hand here because setRefreshing(true) does not fire the refresh listener.
        swipeRefresh.setOnRefreshListener(this::getRemittances);
        swipeRefresh.setRefreshing(true);
        getRemittances();
    }

    /**
     * Changes only visibility and tab backgrounds; it neither reloads nor clears anything.
     */
    private void showTab(boolean isNew) {
        scroll.setVisibility(isNew ? View.VISIBLE : View.GONE);
        swipeRefresh.setVisibility(isNew ? View.GONE : View.VISIBLE);
        tabNew.setBackgroundResource(isNew ? R.drawable.bg_tab_selected : android.R.color.transparent);
        tabHistory.setBackgroundResource(isNew ? android.R.color.transparent : R.drawable.bg_tab_selected);
    }

    /**
     * AFN amount = amount / major_amount * sale rate; e.g. 500000 at 100000 = 210 gives 1050.
     */
    private void updateAfn() {
        String text = edtAmount.getText().toString().trim();
        // No currency or an empty amount blanks the AFN field rather than leaving an old result.
        if (currency == null || text.isEmpty()) {
            edtAmount_afn.setText("");
            return;
        }
        try {
            // Division comes before multiplication, so the rate applies per major unit: amount
            // 250, major_amount 1 and sale 70.4 give 250 / 1 * 70.4 = 17600, which Math.round
            // keeps as a whole number before formatting.
            double afn = Double.parseDouble(text) / Double.parseDouble(currency.getMajor_amount())
                    * Double.parseDouble(currency.getSale());
            edtAmount_afn.setText(Price_Formater.format(String.valueOf(Math.round(afn))));
        } catch (Exception e) {
            // Any parse failure, such as an amount typed as 1.2.3, blanks the field.
            edtAmount_afn.setText("");
        }
    }

    /**
     * Checks in order sender, receiver, currency, amount present, amount a positive whole number,
     * address; the description is optional. Each failure shows a TopAlert and, for a text field,
     * also marks that field with setError.
     */
    private boolean valid_data() {
        String amount = edtAmount.getText().toString().trim();
        if (ed_sender.getText().toString().trim().isEmpty()) {
            TopAlert.error(requireActivity(), getString(R.string.filed), getString(R.string.place_enter_sender));
            ed_sender.setError(getString(R.string.place_enter_sender));
            return false;
        }
        if (ed_reciver.getText().toString().trim().isEmpty()) {
            TopAlert.error(requireActivity(), getString(R.string.filed), getString(R.string.place_enter_reciver));
            ed_reciver.setError(getString(R.string.place_enter_reciver));
            return false;
        }
        // No field belongs to the currency, so only the alert is shown.
        if (currency == null) {
            TopAlert.error(requireActivity(), getString(R.string.filed), getString(R.string.plase_select_currnecy));
            return false;
        }
        if (amount.isEmpty()) {
            TopAlert.error(requireActivity(), getString(R.string.filed), getString(R.string.place_enter_amount));
            edtAmount.setError(getString(R.string.place_enter_amount));
            return false;
        }
        try {
            // parseLong accepts only whole numbers in the long range: "0" or "-5" reach the
            // not-positive alert, while "12.5" or "12a" throw and reach the not-valid alert, even
            // though updateAfn shows an AFN value for "12.5".
            if (Long.parseLong(amount) <= 0) {
                TopAlert.error(requireActivity(), getString(R.string.filed), "مبلغ باید بزرگتر از صفر باشد");
                return false;
            }
        } catch (Exception e) {
            TopAlert.error(requireActivity(), getString(R.string.filed), "مبلغ معتبر نیست");
            return false;
        }
        if (ed_addres.getText().toString().trim().isEmpty()) {
            TopAlert.error(requireActivity(), getString(R.string.filed), getString(R.string.plase_enter_addres));
            ed_addres.setError(getString(R.string.plase_enter_addres));
            return false;
        }
        return true;
    }

    private void reg_hawaleh() {
        // Shown before the request is queued; each callback dismisses it as its first step.
        loadingDialog.show(getChildFragmentManager(), "loading");
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/rose_pay/v1/reg_hawaleh.php",
                response -> {
                    loadingDialog.dismiss();
                    if (!isAdded()) return;
                    try {
                        JSONObject json = new JSONObject(response);
                        String message = json.optString("message", "خطای نامشخص");
                        // A missing success flag counts as failure and shows the server message or
                        // the fallback text.
                        if (json.optBoolean("success", false)) {
                            TopAlert.success(requireActivity(), getString(R.string.sucess), message);
                            // Clearing the amount also blanks the AFN field through the watcher;
                            // the chosen currency and rate line stay.
                            clear_filed();
                            // The new remittance is shown at once in the history tab.
                            showTab(false);
                            // The spinner is set by hand since getRemittances itself only turns it
                            // off.
                            swipeRefresh.setRefreshing(true);
                            getRemittances();
                        } else {
                            TopAlert.error(requireActivity(), getString(R.string.filed), message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        TopAlert.error(requireActivity(), "", "خطا در پردازش پاسخ سرور");
                    }
                },
                error -> {
                    loadingDialog.dismiss();
                    showError(error);
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this while building the body, so field values are read at send
                // time; currency is non-null here because submit runs valid_data first.
                Map<String, String> params = new HashMap<>();
                params.put("token", sessionManager.getToken());
                params.put("sender_name", ed_sender.getText().toString().trim());
                params.put("reciver_name", ed_reciver.getText().toString().trim());
                params.put("amount", edtAmount.getText().toString().trim());
                params.put("currency_code", currency.getCurrency_code());
                params.put("addres", ed_addres.getText().toString().trim());
                params.put("description", edtDesc.getText().toString().trim());
                return params;
            }

            @Override
            public String getBodyContentType() {
                // Declares the body as URL-encoded form fields in UTF-8, the form in which
                // getParams are sent.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        MyApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * POSTs the token and replaces the list with the rows of "data".
     */
    private void getRemittances() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/rose_pay/v1/get_remittance.php",
                response -> {
                    // The isAdded check comes first because the swipe layout and adapter belong to
                    // the fragment's view.
                    if (!isAdded()) return;
                    swipeRefresh.setRefreshing(false);
                    try {
                        JSONObject json = new JSONObject(response);
                        // On a false or missing success flag the old rows stay and no alert is
                        // shown.
                        if (json.optBoolean("success")) {
                            JSONArray dataArray = json.getJSONArray("data");
                            // Cleared only after "data" was found, so a reply without it keeps the
                            // old list; every row needs all thirteen keys, and a missing one
                            // throws into the catch.
                            remittanceModels.clear();
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject obj = dataArray.getJSONObject(i);
                                remittanceModels.add(new Remittance_Model(
                                        obj.getString("id"),
                                        obj.getString("sender_name"),
                                        obj.getString("reciver_name"),
                                        obj.getString("amount"),
                                        obj.getString("currency_code"),
                                        obj.getString("currency_name"),
                                        obj.getString("amount_afn"),
                                        obj.getString("status"),
                                        obj.getString("remittance_number"),
                                        obj.getString("description"),
                                        obj.getString("addres"),
                                        obj.getString("status_text"),
                                        obj.getString("created_at")));
                            }
                            remittanceAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after every reply, including failures and parse errors, and goes by
                    // what the adapter holds now; e.g. a first load with success false leaves zero
                    // rows, so the list hides and layoutEmpty shows.
                    boolean empty = remittanceAdapter.getItemCount() == 0;
                    recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
                    layoutEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
                },
                error -> {
                    if (!isAdded()) return;
                    // On a network error only the spinner stops; rows and the placeholder keep
                    // their state.
                    swipeRefresh.setRefreshing(false);
                    showError(error);
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", sessionManager.getToken());
                return params;
            }
        };
        MyApplication.getInstance().getRequestQueue().add(request);
    }

    private void showError(VolleyError error) {
        // Volley may deliver after the fragment has left its activity, when requireActivity would
        // throw.
        if (isAdded()) Volley_Error_Helper.show(requireActivity(), error);
    }

    private void clear_filed() {
        // setText(null) empties each field, and edtAmount's watcher then blanks the AFN field too;
        // the currency is not reset.
        ed_sender.setText(null);
        ed_reciver.setText(null);
        edtAmount.setText(null);
        ed_addres.setText(null);
        edtDesc.setText(null);
    }
}
