/*
 * Runs the transfer screen, where two tab labels switch one container between a new-transfer form
 * and a transfer history list. onCreate wires the back button and both tabs, then loads the form
 * on a fresh start. selectTab restyles both labels and passes a new fragment to loadFragment,
 * which replaces whatever the container holds using a fade. Which page is showing is held only by
 * the fragment manager, not by a field.
 */
package com.wellabex.afg.rose_pay.Activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.wellabex.afg.rose_pay.Class.BaseActivity;
import com.wellabex.afg.rose_pay.Class.LoadingDialog;
import com.wellabex.afg.rose_pay.Class.SessionManager;
import com.wellabex.afg.rose_pay.Fragment.Transfer_Fragment;
import com.wellabex.afg.rose_pay.Fragment.Transfer_List_Fragment;
import com.wellabex.afg.rose_pay.R;

public class Activity_Transfer extends BaseActivity {
    ImageView img_back;
    LoadingDialog loadingDialog;
    SessionManager sessionManager;
    TextView tabHistory,tabNew;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer);

        tabNew = findViewById(R.id.tabNew);
        tabHistory = findViewById(R.id.tabHistory);
        loadingDialog=new LoadingDialog();
        sessionManager=new SessionManager(this);



        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
            }
        });
        // Each tap goes through selectTab, so the history tab always gets a freshly built list.
        tabNew.setOnClickListener(view -> selectTab(false));
        tabHistory.setOnClickListener(view -> selectTab(true));

        // The "new transfer" tab is loaded first, but its tab styling is not set here, so the
        // layout's initial look must match it. A recreated screen keeps the restored fragment; a
        // restored history list gets its tab styling (and a fresh list) back.
        if (savedInstanceState == null) {
            loadFragment(new Transfer_Fragment());
        } else if (getSupportFragmentManager().findFragmentById(R.id.frameContainer) instanceof Transfer_List_Fragment) {
            selectTab(true);
        }
    }
    /**
     * Gives the chosen tab the selected background and black text, and gives the other tab no
     * background and gray text. It then loads a new fragment instance, so tapping the tab that is
     * already active still rebuilds its page.
     */
    private void selectTab(boolean history) {

        if (history) {
            tabHistory.setBackgroundResource(R.drawable.bg_tab_selected);
            tabNew.setBackground(null);

            tabHistory.setTextColor(getResources().getColor(android.R.color.black));
            tabNew.setTextColor(getResources().getColor(android.R.color.darker_gray));

            loadFragment(new Transfer_List_Fragment());

        } else {

            tabNew.setBackgroundResource(R.drawable.bg_tab_selected);
            tabHistory.setBackground(null);

            tabNew.setTextColor(getResources().getColor(android.R.color.black));
            tabHistory.setTextColor(getResources().getColor(android.R.color.darker_gray));

            loadFragment(new Transfer_Fragment());
        }
    }
    /**
     * Replace, rather than add, keeps one page in frameContainer. The transaction is not added to
     * the back stack, so Back leaves the activity instead of returning to the previous tab.
     */
    private void loadFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.frameContainer, fragment)
                .commit();
    }
}
