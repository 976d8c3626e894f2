/*
 * Fetches transfer rows for the session token and lists them in a RecyclerView with
 * pull-to-refresh and an empty-state layout. onViewCreated builds the adapter over the shared
 * transferModels list, clears that list and makes the first request, and each swipe clears it and
 * requests again. getTransfers posts the token through the app-wide Volley queue and appends one
 * Transfer_Model per element of the reply's data array. It then shows either the list or the empty
 * layout by item count. A handler timer starts after the first request and is removed in
 * onDestroyView.
 */
package com.wellabex.afg.rose_pay.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.wellabex.afg.rose_pay.Adapter.Transfer_Adapter;
import com.wellabex.afg.rose_pay.Class.MyApplication;
import com.wellabex.afg.rose_pay.Class.SessionManager;
import com.wellabex.afg.rose_pay.Class.TopAlert;
import com.wellabex.afg.rose_pay.Model.Transfer_Model;
import com.wellabex.afg.rose_pay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Transfer_List_Fragment extends Fragment {
    private RecyclerView recyclerView;
    SessionManager sessionManager;
    private SwipeRefreshLayout swipeRefresh;
    private Handler handler = new Handler();
    /**
     * Null until startAutoRefresh runs; it is kept so onDestroyView can remove this exact
     * runnable.
     */
    private Runnable autoRefreshRunnable;
    /**
     * Milliseconds between timer ticks, so 5000 gives a tick about every five seconds.
     */
    private final int REFRESH_INTERVAL = 5000;

    /**
     * getTransfers only appends here, so each reload path clears this list first or every row
     * would appear twice.
     */
    private List<Transfer_Model> transferModels = new ArrayList<>();
    LinearLayout layoutEmpty;
    private Transfer_Adapter transferAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Receives the token as a POST form field and replies with JSON holding a success flag and a
     * data array.
     */
    private static final String API_URL =
            "https://api.example/rose_pay/v1/get_transfrt_list.php";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return  inflater.inflate(R.layout.order_fragment, container, false);
    }
    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {

        recyclerView = view.findViewById(R.id.rvCategories);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        layoutEmpty = view.findViewById(R.id.layoutEmpty);

        layoutManager = new LinearLayoutManager(requireContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        transferAdapter = new Transfer_Adapter(requireContext(), transferModels);
        recyclerView.setAdapter(transferAdapter);
        // Must exist before getTransfers runs, since getParams reads the token from it when Volley
        // builds the request body.
        sessionManager = new SessionManager(getContext());

        // Swipe refresh
        swipeRefresh.setOnRefreshListener(() -> {

            // Clearing and notifying at once blanks the screen while the reload is in flight.
            transferModels.clear();
            transferAdapter.notifyDataSetChanged();

            getTransfers();
        });


        // Initial load
        swipeRefresh.setRefreshing(true);
        // The fragment can outlive its view, so the first load of a new view clears the kept rows.
        transferModels.clear();
        getTransfers();
        startAutoRefresh();

    }

    private void startAutoRefresh() {
        // Only reschedules itself every REFRESH_INTERVAL ms
        autoRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                // Here this is the anonymous Runnable, so each tick reposts the same object and
                // one removeCallbacks call stops the whole chain.
                handler.postDelayed(this, REFRESH_INTERVAL);
            }
        };
        handler.postDelayed(autoRefreshRunnable, REFRESH_INTERVAL);
    }

    private void getTransfers() {

        StringRequest request = new StringRequest(Request.Method.POST, API_URL,
                response -> {
                    // As on the error path, a reply after the fragment left is dropped.
                    if (!isAdded()) return;
                    swipeRefresh.setRefreshing(false);

                    try {
                        JSONObject json = new JSONObject(response);
                        // optBoolean gives false when success is missing or not a boolean, so such
                        // a reply adds no rows but still reaches the empty-state check below.
                        if (json.optBoolean("success")) {

                            JSONArray dataArray = json.getJSONArray("data");

                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject obj = dataArray.getJSONObject(i);


                                Transfer_Model model = new Transfer_Model();

                                // getString throws JSONException for an absent key, which ends the
                                // parse in the catch, so each element needs all ten keys.
                                model.setId(obj.getString("id"));
                                model.setType(obj.getString("type"));
                                model.setAmount(obj.getString("amount"));
                                model.setCurrency_code(obj.getString("currency_code"));
                                model.setDescription(obj.getString("description"));
                                model.setCreated_at(obj.getString("created_at"));
                                model.setCurrency_name(obj.getString("currency_name"));
                                model.setCustomer_name(obj.getString("customer_name"));
                                model.setCustomer_profile(obj.getString("customer_profile"));
                                model.setType_text(obj.getString("type_text"));

                                transferModels.add(model);
                            }

                            transferAdapter.notifyDataSetChanged();

                        }

                        // Shows the list, then swaps in the empty layout only when getItemCount is
                        // 0, for example after a swipe clear and a reply whose data is [].
                        layoutEmpty.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                        if (transferAdapter.getItemCount() == 0) {
                            recyclerView.setVisibility(View.GONE);
                            layoutEmpty.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                },
                error -> {
                    if (!isAdded()) return; // صفحه اگر بسته شده، ادامه نده

                    swipeRefresh.setRefreshing(false);
                    // The cast needs an Activity host, and requireContext cannot throw here
                    // because the isAdded check passed.
                    TopAlert.error((Activity) requireContext(),
                            "", "خطا در اتصال به سرور");
                }
        ){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Volley calls getParams when it builds the form body, so the token is read at
                // send time rather than when the request is created.
                params.put("token", sessionManager.getToken());
                return params;
            }
        };

        MyApplication.getInstance().getRequestQueue().add(request);
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null && autoRefreshRunnable != null) {
            handler.removeCallbacks(autoRefreshRunnable);
        }
    }

}
