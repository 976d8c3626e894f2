/*
 * Drives the home screen: onViewCreated binds views, sets up the customer list, the card shortcuts
 * and live search, then shows the profile stored in SessionManager, and each onResume fetches the
 * profile and customers again. getProfile saves the reply into SessionManager and redraws from
 * there, so the screen and the host drawer read the same stored values. getCustomers refills
 * customerModels, the full list, and filter derives the shown subset from it with the current
 * search text. Network errors go through showError.
 */
package com.wellabex.afg.rose_pay.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.wellabex.afg.rose_pay.Activitys.Activity_Transfer;
import com.wellabex.afg.rose_pay.Activitys.Activity_send_Receipt;
import com.wellabex.afg.rose_pay.Activitys.Activity_withral_belance;
import com.wellabex.afg.rose_pay.Activitys.HomeActivity;
import com.wellabex.afg.rose_pay.Activitys.Register_Customer;
import com.wellabex.afg.rose_pay.Adapter.Customer_Adapter;
import com.wellabex.afg.rose_pay.Class.MyApplication;
import com.wellabex.afg.rose_pay.Class.Price_Formater;
import com.wellabex.afg.rose_pay.Class.SessionManager;
import com.wellabex.afg.rose_pay.Class.TopAlert;
import com.wellabex.afg.rose_pay.Class.Volley_Error_Helper;
import com.wellabex.afg.rose_pay.Model.Customer_Model;
import com.wellabex.afg.rose_pay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dashboard: the user's balances from get_profile.php (also saved for the drawer), shortcuts to
 * transfer, receipt, withdrawal and customer registration, and the agent's customers with search.
 */
public class Home_Fragment extends Fragment {
    TextView tv_name, tv_belance, tv_debet, tv_currency_name, txt_total_users;
    CardView card_transfer, card_send_receipt, card_withdarw, cad_reg_user;
    SearchView searchView;
    RecyclerView recyclerView;
    SessionManager sessionManager;
    /**
     * Full customer list from the last successful reply; filter builds new lists and never removes
     * from this one.
     */
    private final List<Customer_Model> customerModels = new ArrayList<>();
    private Customer_Adapter customerAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_fragmment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        tv_name = view.findViewById(R.id.tv_name);
        tv_belance = view.findViewById(R.id.tv_belance);
        tv_debet = view.findViewById(R.id.tv_debet);
        tv_currency_name = view.findViewById(R.id.tv_currency_name);
        txt_total_users = view.findViewById(R.id.txt_total_users);
        card_transfer = view.findViewById(R.id.card_transfer);
        card_send_receipt = view.findViewById(R.id.card_send_receipt);
        card_withdarw = view.findViewById(R.id.card_withdarw);
        cad_reg_user = view.findViewById(R.id.cad_reg_user);
        searchView = view.findViewById(R.id.seach_view);
        recyclerView = view.findViewById(R.id.rvCategories);
        // sessionManager is created here, before showProfile and the onResume requests read it.
        sessionManager = new SessionManager(requireContext());

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setNestedScrollingEnabled(false);
        // The adapter starts with the same list object, before any reply has filled it.
        customerAdapter = new Customer_Adapter(requireContext(), customerModels);
        recyclerView.setAdapter(customerAdapter);

        card_transfer.setOnClickListener(v -> open(Activity_Transfer.class));
        card_send_receipt.setOnClickListener(v -> open(Activity_send_Receipt.class));
        card_withdarw.setOnClickListener(v -> open(Activity_withral_belance.class));
        cad_reg_user.setOnClickListener(v -> open(Register_Customer.class));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets SearchView do its default submit handling; filtering
                // already happened on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke, against the list already loaded.
                filter(newText);
                return true;
            }
        });

        // The last saved values show until the profile reply arrives.
        showProfile();
    }

    /**
     * Reloads on every return, so balances and customers changed by the opened screens show.
     */
    @Override
    public void onResume() {
        super.onResume();
        // onResume follows onViewCreated, so the views and sessionManager these requests use are
        // already set; the two requests are independent and may return in any order.
        getProfile();
        getCustomers();
    }

    private void open(Class<?> activity) {
        startActivity(new Intent(requireContext(), activity));
        // Must follow startActivity to replace the default transition with the app's enter and
        // exit animations.
        requireActivity().overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
    }

    private void showProfile() {
        // Null stored values become empty text or "0", so a first launch before any profile reply
        // shows zero balances.
        String currency = sessionManager.getCurrency_Name() == null ? "" : sessionManager.getCurrency_Name();
        tv_name.setText(sessionManager.getNameUser());
        tv_belance.setText(Price_Formater.format(sessionManager.getBelance() == null ? "0" : sessionManager.getBelance()));
        tv_debet.setText(Price_Formater.format(sessionManager.getLoneBelance() == null ? "0" : sessionManager.getLoneBelance()));
        tv_currency_name.setText(currency);

        // The drawer of the host activity shows the same profile values.
        View drawer = requireActivity().findViewById(R.id.customDrawer);
        // Only a host with R.id.customDrawer gets the drawer update, and only then is the host
        // cast to HomeActivity for its Persian-digit conversion.
        if (drawer != null) {
            HomeActivity home = (HomeActivity) requireActivity();
            ((TextView) drawer.findViewById(R.id.txtUserName)).setText(home.convertToPersianDigits(sessionManager.getNameUser()));
            ((TextView) drawer.findViewById(R.id.txtAddress)).setText(home.convertToPersianDigits(sessionManager.getAddres()));
            ((TextView) drawer.findViewById(R.id.txtRole)).setText(home.convertToPersianDigits(sessionManager.getType()));
            // Glide.with(this) ties the image load to this fragment's lifecycle.
            Glide.with(this).load(sessionManager.getProfile_Pic()).placeholder(R.drawable.app_icon)
                    .into((ImageView) drawer.findViewById(R.id.imgProfile));
        }
    }

    private void getProfile() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/rose_pay/v1/get_profile.php",
                response -> {
                    // A reply can arrive after the fragment has left its activity; requireActivity
                    // and getString would throw then, so the reply is dropped.
                    if (!isAdded()) return;
                    try {
                        JSONObject json = new JSONObject(response);
                        // A missing success field counts as failure.
                        if (json.optBoolean("success", false)) {
                            JSONObject data = json.getJSONObject("data");
                            // getString throws on any missing key, which jumps to the parse-error
                            // alert; keys saved before it stay saved and showProfile is skipped.
                            sessionManager.saveNameUser(data.getString("name"));
                            sessionManager.saveAddres(data.getString("addres"));
                            sessionManager.savetype(data.getString("type"));
                            sessionManager.savePhone(data.getString("phone"));
                            sessionManager.saveProfile_pic(data.getString("profile"));
                            sessionManager.saveBelance(data.getString("belance"));
                            sessionManager.saveLoneBelance(data.getString("lone_belance"));
                            sessionManager.saveCurrncy_Code(data.getString("currency_code"));
                            sessionManager.saveCurrncy_Name(data.getString("currency_name"));
                            // Redraws from SessionManager, not from data, so the screen and the
                            // drawer match what was stored.
                            showProfile();
                        } else {
                            // A reply with success false shows the server message, or a fixed
                            // fallback text.
                            TopAlert.error(requireActivity(), getString(R.string.filed), json.optString("message", "خطای نامشخص"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        TopAlert.error(requireActivity(), "", "خطا در پردازش پاسخ سرور");
                    }
                }, this::showError) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The token travels as a form field in the POST body, which StringRequest builds
                // from getParams.
                params.put("token", sessionManager.getToken());
                return params;
            }
        };
        // Both requests share the application-wide queue from MyApplication.
        MyApplication.getInstance().getRequestQueue().add(request);
    }

    private void getCustomers() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/rose_pay/v1/get_customers.php",
                response -> {
                    if (!isAdded()) return;
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.optBoolean("success", false)) {
                            JSONArray array = json.getJSONArray("data");
                            // Cleared only after a successful reply parses this far, so a failed
                            // reply keeps the previous customers.
                            customerModels.clear();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                customerModels.add(new Customer_Model(
                                        obj.getString("email"),
                                        obj.getString("username"),
                                        obj.getString("phone"),
                                        obj.getString("name"),
                                        obj.getString("addres"),
                                        obj.getString("status"),
                                        obj.getString("profile"),
                                        obj.getString("account_type"),
                                        obj.getString("create_at")));
                            }
                            // The count is of all customers, not of the filtered ones.
                            txt_total_users.setText(String.valueOf(customerModels.size()));
                            // Re-applying the current query keeps a search typed before the reload
                            // in effect; an empty query shows everyone.
                            filter(searchView.getQuery().toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, this::showError) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", sessionManager.getToken());
                return params;
            }
        };
        MyApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Keeps the customers whose name, username or phone contains the text; empty text keeps all.
     */
    private void filter(String text) {
        // Trimmed and lower-cased: " Ali" becomes "ali" and matches name "Alireza" or username
        // "ALI_1"; the phone is compared without lower-casing.
        String query = text.trim().toLowerCase();
        List<Customer_Model> filtered = new ArrayList<>();
        for (Customer_Model m : customerModels) {
            // Null fields are skipped rather than matched, so a customer with no name can still
            // match on username or phone.
            if (query.isEmpty()
                    || (m.getName() != null && m.getName().toLowerCase().contains(query))
                    || (m.getUsername() != null && m.getUsername().toLowerCase().contains(query))
                    || (m.getPhone() != null && m.getPhone().contains(query))) {
                filtered.add(m);
            }
        }
        // A new list each time leaves customerModels whole, so clearing the search brings every
        // customer back.
        customerAdapter.Setfilterlist(filtered);
    }

    private void showError(VolleyError error) {
        // Volley_Error_Helper.show can finish the activity and open login on a 401, so it runs
        // only while attached.
        if (isAdded()) Volley_Error_Helper.show(requireActivity(), error);
    }
}
