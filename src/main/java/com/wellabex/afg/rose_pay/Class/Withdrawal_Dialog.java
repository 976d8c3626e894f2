/*
 * Supplies ListSheet with the withdrawal-list title, endpoint, row parser and adapter for a
 * bottom-sheet list of withdrawal requests.
 */
package com.wellabex.afg.rose_pay.Class;

import androidx.recyclerview.widget.RecyclerView;

import com.wellabex.afg.rose_pay.Adapter.Withdrawal_Adapter;
import com.wellabex.afg.rose_pay.Model.Model_withdrawl;
import com.wellabex.afg.rose_pay.R;

import org.json.JSONObject;

/**
 * Bottom sheet listing the user's withdrawal requests; tapping one shows its receipt.
 */
public class Withdrawal_Dialog extends ListSheet<Model_withdrawl> {

    @Override
    protected int title() {
        return R.string.txt_withdraw_list;
    }

    @Override
    protected String url() {
        return "https://api.example/rose_pay/v1/get_withdrawal_list.php";
    }

    @Override
    protected Model_withdrawl parse(JSONObject o) {
        // optString gives an empty string for any missing key, so a partial row still becomes a
        // model instead of aborting the parse.
        return new Model_withdrawl(o.optString("id"), o.optString("amount"),
                o.optString("request_amount"), o.optString("currency_code"),
                o.optString("commission"), o.optString("status"), o.optString("iban"),
                o.optString("account_name"), o.optString("account_type"),
                o.optString("currency_name"), o.optString("status_text"),
                o.optString("description"), o.optString("created_at"));
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        // The adapter gets the inherited list and the user's stored currency code from
        // sessionManager.
        return new Withdrawal_Adapter(requireContext(), list, sessionManager.getCurrency_Code(), null);
    }
}
