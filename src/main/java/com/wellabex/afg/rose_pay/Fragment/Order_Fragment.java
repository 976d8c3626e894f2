/*
 * Shows the wallet ledger in a RecyclerView backed by orderModels, which getOrders refills from
 * the server on view creation and on each pull-to-refresh. Each response stops the spinner,
 * rebuilds the list in place on success and then switches between the list and the empty-state
 * layout. Request errors go through Volley_Error_Helper.
 */
package com.wellabex.afg.rose_pay.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.wellabex.afg.rose_pay.Adapter.Order_Adapter;
import com.wellabex.afg.rose_pay.Class.MyApplication;
import com.wellabex.afg.rose_pay.Class.SessionManager;
import com.wellabex.afg.rose_pay.Class.TopAlert;
import com.wellabex.afg.rose_pay.Class.Volley_Error_Helper;
import com.wellabex.afg.rose_pay.Model.Order_Model;
import com.wellabex.afg.rose_pay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ledger of the user's wallet entries; loads on view creation and on each swipe-to-refresh.
 */
public class Order_Fragment extends Fragment {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    LinearLayout layoutEmpty;
    SessionManager sessionManager;
    // The adapter holds this same list, so it is changed in place.
    private final List<Order_Model> orderModels = new ArrayList<>();
    private Order_Adapter orderAdapter;
    private static final String API_URL = "https://api.example/rose_pay/v1/get_orders.php";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.order_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.rvCategories);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        layoutEmpty = view.findViewById(R.id.layoutEmpty);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Fixed size lets RecyclerView skip re-measuring itself when items change.
        recyclerView.setHasFixedSize(true);
        orderAdapter = new Order_Adapter(requireContext(), orderModels);
        recyclerView.setAdapter(orderAdapter);
        sessionManager = new SessionManager(requireContext());

        // A pull calls getOrders directly; the spinner is stopped in both the response and the
        // error handler.
        swipeRefresh.setOnRefreshListener(this::getOrders);

        // setRefreshing does not call the refresh listener, so the first load shows the spinner
        // here and starts the request itself.
        swipeRefresh.setRefreshing(true);
        getOrders();
    }

    /**
     * POSTs the token and replaces the list with the rows of "data".
     */
    private void getOrders() {
        StringRequest request = new StringRequest(Request.Method.POST, API_URL,
                response -> {
                    // Replies arriving after the fragment is detached are dropped, since
                    // requireActivity and getString would throw.
                    if (!isAdded()) return;
                    // Stopped before parsing, so the spinner ends even when the reply fails to
                    // parse.
                    swipeRefresh.setRefreshing(false);
                    try {
                        JSONObject json = new JSONObject(response);
                        // A missing success field counts as failure.
                        if (json.optBoolean("success")) {
                            JSONArray dataArray = json.getJSONArray("data");
                            // Rows are replaced, not appended, so a refresh never duplicates
                            // entries.
                            orderModels.clear();
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject obj = dataArray.getJSONObject(i);
                                // getString throws on any missing field, ending the loop with the
                                // parse-error alert and skipping notifyDataSetChanged.
                                orderModels.add(new Order_Model(
                                        obj.getString("id"),
                                        obj.getString("title"),
                                        obj.getString("type"),
                                        obj.getString("amount"),
                                        obj.getString("currency_code"),
                                        obj.getString("befor_belance"),
                                        obj.getString("description"),
                                        obj.getString("reference_id"),
                                        obj.getString("created_at"),
                                        obj.getString("currency_name"),
                                        obj.getString("currency_symbol"),
                                        obj.getString("type_text")));
                            }
                            // Needed because rows were changed directly in the list; the adapter
                            // is not told about them otherwise.
                            orderAdapter.notifyDataSetChanged();
                        } else {
                            TopAlert.error(requireActivity(), getString(R.string.filed), json.optString("message", "خطای نامشخص"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        TopAlert.error(requireActivity(), "", "خطا در پردازش پاسخ سرور");
                    }
                    // An empty ledger swaps in the empty-state layout.
                    boolean empty = orderAdapter.getItemCount() == 0;
                    recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
                    layoutEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
                },
                error -> {
                    // The error path only stops the spinner and reports; earlier rows and
                    // visibility stay as they were.
                    if (!isAdded()) return;
                    swipeRefresh.setRefreshing(false);
                    Volley_Error_Helper.show(requireActivity(), error);
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The session token is the only request field.
                params.put("token", sessionManager.getToken());
                return params;
            }
        };
        MyApplication.getInstance().getRequestQueue().add(request);
    }
}
