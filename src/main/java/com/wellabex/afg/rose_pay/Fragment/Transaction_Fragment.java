/*
 * Shows the session's transactions in a searchable, paged list fetched from the server with Volley
 * and kept current. onViewCreated wires the list, search box, scroll paging, pull-to-refresh and a
 * repeating timer, and each of them goes through loadTransactions, which turns the shared page
 * counter into an offset for getTransactions. The response handler merges rows into transModels by
 * id, hands the list to the adapter and re-applies the current search text. The page, isLoading
 * and isLastPage fields are shared by every trigger, and onDestroyView has to stop the timer.
 */
package com.wellabex.afg.rose_pay.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.wellabex.afg.rose_pay.Adapter.Transaction_Adapter;
import com.wellabex.afg.rose_pay.Class.MyApplication;
import com.wellabex.afg.rose_pay.Class.SessionManager;
import com.wellabex.afg.rose_pay.Class.TopAlert;
import com.wellabex.afg.rose_pay.Model.Trans_Model;
import com.wellabex.afg.rose_pay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one list, transModels, that the adapter is built on and every response merges into;
 * pull-to-refresh is the only path that empties it.
 */
public class Transaction_Fragment extends Fragment {
    LinearLayout layoutEmpty;
    SessionManager sessionManager;
    SearchView searchView;
    private RecyclerView recyclerView;
    private Transaction_Adapter transactionAdapter;
    private List<Trans_Model> transModels = new ArrayList<>();
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayoutManager layoutManager;

    /**
     * Raised before each request and cleared in both callbacks; scrolling and the timer check it
     * so they do not start a second request while one is outstanding.
     */
    private boolean isLoading = false;
    /**
     * Set when a page returns fewer than limit rows; only pull-to-refresh clears it, after which
     * scrolling can page again.
     */
    private boolean isLastPage = false;
    private int limit = 20;
    /**
     * One-based page number; loadTransactions turns it into offset (page - 1) * limit, so page 3
     * asks for rows from offset 40.
     */
    private int page = 1;

    private Handler handler = new Handler();
    private Runnable autoRefreshRunnable;
    private final int REFRESH_INTERVAL = 15000; // 15 ثانیه

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.transaction_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.rvCategories);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        layoutEmpty = view.findViewById(R.id.layoutEmpty);
        searchView = view.findViewById(R.id.seach_view);


        layoutManager = new LinearLayoutManager(requireContext());
        layoutManager.setInitialPrefetchItemCount(10);

        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(false);
        recyclerView.setLayoutManager(layoutManager);

        transactionAdapter = new Transaction_Adapter(requireContext(), transModels);
        recyclerView.setAdapter(transactionAdapter);

        recyclerView.setHasFixedSize(true);
        // With no item animator, rows whose status changes in place are redrawn without the
        // default change animation.
        recyclerView.setItemAnimator(null);

        sessionManager = new SessionManager(getContext());


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // زمانی که کاربر Enter را می‌زند
                return false; // true برمی‌گردونی اگر خودت مدیریت کنی
            }

            // Each keystroke re-filters the adapter's rows, and returning true marks the change as
            // handled; the same filter is re-applied after every response so newly loaded rows
            // respect the search text.
            @Override
            public boolean onQueryTextChange(String newText) {
                // زمانی که در حال تایپ است
                transactionAdapter.filter(newText); // متد فیلتر در ادپتر
                return true;
            }
        });


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // Example: with limit 20 and 20 rows loaded, 8 visible rows starting at position
                // 12 give 20 >= 20, so page becomes 2 and the request uses offset 20. The
                // firstVisibleItemPosition >= 0 test skips the -1 returned when nothing is laid
                // out, and totalItemCount >= limit keeps a short list from paging.
                if (!isLoading && !isLastPage) {
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                            && firstVisibleItemPosition >= 0
                            && totalItemCount >= limit) {

                        page++;
                        loadTransactions();
                    }
                }
            }
        });

        // The list is emptied and the adapter told before reloading page 1, so fresh rows replace
        // the old ones instead of merging into them; this path does not check isLoading.
        swipeRefresh.setOnRefreshListener(() -> {
            page = 1;
            isLastPage = false;
            transModels.clear();
            transactionAdapter.notifyDataSetChanged();
            loadTransactions();
        });

        // لود اولیه
        swipeRefresh.setRefreshing(true);
        loadTransactions();

        // شروع لود خودکار
        startAutoRefresh();
    }

    private void startAutoRefresh() {
        autoRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                // The timer reloads whatever page is current, not page 1, so known rows get a
                // fresh status through the id merge and new ids are appended; the runnable reposts
                // itself even when a busy request makes it skip this tick.
                if (!isLoading) {
                    // هر بار لود داده جدید یا لیست رفرش بشه
                    loadTransactions();


                }


                // دوباره بعد از REFRESH_INTERVAL اجرا کن
                handler.postDelayed(this, REFRESH_INTERVAL);
            }
        };
        // The first tick runs one interval after the view is set up, not immediately.
        handler.postDelayed(autoRefreshRunnable, REFRESH_INTERVAL);
    }





    private void loadTransactions() {
        isLoading = true;
        int offset = (page - 1) * limit;
        getTransactions(limit, offset);
    }

    private void getTransactions(final int limit, final int offset) {

        String url = "https://payments.example/rose_pay/v1/get_transaction.php";


        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,

                response -> {
                    swipeRefresh.setRefreshing(false);
                    isLoading = false;

                    try {
                        JSONObject json = new JSONObject(response);
                        // A response without a true success flag changes no rows but still reaches
                        // the empty-state check below.
                        if (json.optBoolean("success")) {
                            JSONArray dataArray = json.getJSONArray("data");
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject obj = dataArray.getJSONObject(i);
                                Trans_Model model = new Trans_Model();
                                // Every field is read with getString, so a missing key throws
                                // JSONException, which lands in the catch and shows the processing
                                // error instead of refreshing the adapter.
                                model.setId(obj.getString("id"));
                                model.setPackage_name(obj.getString("package_name"));
                                model.setAmount_buy(obj.getString("amount"));
                                model.setAmount_sale(obj.getString("amount_sale"));
                                model.setCurrency_name(obj.getString("currency_name"));
                                model.setNumber(obj.getString("number"));
                                model.setStatus(obj.getString("status"));
                                model.setTxt_status(obj.getString("status_text"));
                                model.setRefernce_id(obj.getString("reference_id"));
                                model.setPackage_icon(obj.getString("package_icon"));
                                model.setCreated_at(obj.getString("created_at"));
                                model.setReason(obj.getString("reason"));

                                boolean found = false;

                                // Linear search by id: a known transaction only gets its status
                                // and status text updated, other fields keep their first values,
                                // and an unknown id is appended, so repeated timer reloads do not
                                // duplicate rows.
                                for (Trans_Model m : transModels) {
                                    if (m.getId().equals(model.getId())) {
                                        m.setStatus(model.getStatus());
                                        m.setTxt_status(model.getTxt_status());
                                        found = true;
                                        break;
                                    }
                                }

                                if (!found) {
                                    transModels.add(model);
                                }
                            }

                            transactionAdapter.updateData(transModels);
                            transactionAdapter.filter(searchView.getQuery().toString());

                            // A short page means the server has no more rows; for example 7 rows
                            // against limit 20 sets isLastPage and stops scroll paging.
                            if (dataArray.length() < limit) {
                                isLastPage = true;
                            }
                        }

                        layoutEmpty.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // Visibility is decided from the adapter's own item count after updateData
                        // and filter have run.
                        if (transactionAdapter.getItemCount() == 0) {
                            recyclerView.setVisibility(View.GONE);
                            layoutEmpty.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (isAdded()) TopAlert.error(requireActivity(), "", "خطا در پردازش پاسخ سرور");
                    }
                },
                error -> {
                    swipeRefresh.setRefreshing(false);
                    // The loading flag is cleared on failure as well, so the next scroll or timer
                    // tick can retry. A page that never arrived is stepped back, so the next
                    // scroll asks for it again instead of the one after it.
                    isLoading = false;
                    // Example: on page 3 with limit 20 the offset is 40; if the list still holds
                    // only 40 rows, that page never arrived and page goes back to 2, while a
                    // failed reload of a page already shown leaves page unchanged.
                    if (page > 1 && offset >= transModels.size()) page--;
                    if (isAdded()) {
                        TopAlert.error(requireActivity(), "", "خطا در اتصال به سرور");
                    }

                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Token, limit and offset go as POST form fields; limit and offset are the values
                // this request was built with.
                params.put("token", sessionManager.getToken());
                params.put("limit", String.valueOf(limit));
                params.put("offset", String.valueOf(offset));
                return params;
            }
        };

        // Requests go through the application's shared queue, and Volley delivers both callbacks
        // on the main thread, where the list and flags are also changed by scrolling and the
        // timer.
        MyApplication.getInstance().

                getRequestQueue().

                add(stringRequest);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The runnable reposts itself on every run, so without removing it the timer would keep
        // calling loadTransactions after the views it updates are gone.
        if (handler != null && autoRefreshRunnable != null) {
            handler.removeCallbacks(autoRefreshRunnable);
        }
    }

}
