/*
 * Hosts the main signed-in screen: a toolbar, a bottom navigation bar with a centre floating
 * button, and a side drawer showing the session user's details. Bottom-bar selections and the
 * floating button each build a fresh fragment, set the toolbar title and pass the fragment to
 * loadFragment, which swaps it into the single fragment container. Drawer entries open the
 * settings or about screens, one of two dialog fragments, or a logout confirmation that clears the
 * session and restarts at the login screen with an emptied task. Back presses are intercepted, and
 * a second press within two seconds of the first opens an exit confirmation.
 */
package com.wellabex.afg.rose_pay.Activitys;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.AppCompatButton;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.wellabex.afg.rose_pay.Class.Asar_Dialog;
import com.wellabex.afg.rose_pay.Class.BaseActivity;
import com.wellabex.afg.rose_pay.Class.LockManager;
import com.wellabex.afg.rose_pay.Class.Notofication_Dialog;
import com.wellabex.afg.rose_pay.Class.SessionManager;
import com.wellabex.afg.rose_pay.Class.TopAlert;
import com.wellabex.afg.rose_pay.Fragment.Home_Fragment;
import com.wellabex.afg.rose_pay.Fragment.Order_Fragment;
import com.wellabex.afg.rose_pay.Fragment.ProductsFragment;
import com.wellabex.afg.rose_pay.Fragment.Remittance_Fragment;
import com.wellabex.afg.rose_pay.Fragment.Transaction_Fragment;
import com.wellabex.afg.rose_pay.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class HomeActivity extends BaseActivity {
    MaterialToolbar toolbar;
    BottomNavigationView bottomNavigationView;
    FloatingActionButton floatingActionButton;
    Fragment selectedFragment;
    SessionManager sessionManager;
    DrawerLayout drawerLayout;
    TextView tv_name_user, tv_adress, tv_roole;

    /**
     * Set by the first back press and cleared again by a delayed task two seconds later;
     * onBackPressed shows the exit dialog only while it is true.
     */
    private boolean doubleBackToExit = false;

    /**
     * Maps each ASCII digit to its Persian counterpart through ten successive replace calls and
     * leaves every other character untouched, so "Block 12" becomes "Block ۱۲". Null or empty
     * input is returned as it is, so a missing session value passes through unchanged.
     */
    public String convertToPersianDigits(String input) {
        if (input == null || input.isEmpty()) return input;
        return input
                .replace("0", "۰")
                .replace("1", "۱")
                .replace("2", "۲")
                .replace("3", "۳")
                .replace("4", "۴")
                .replace("5", "۵")
                .replace("6", "۶")
                .replace("7", "۷")
                .replace("8", "۸")
                .replace("9", "۹");
    }


    ActionBarDrawerToggle toggle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        toolbar = findViewById(R.id.topAppBar);
        bottomNavigationView = findViewById(R.id.bottomnavigationbar);
        floatingActionButton = findViewById(R.id.fab);
        bottomNavigationView.setBackground(null);
        // The item-selected listener is attached further down, so selecting the home item here
        // only moves the bar's highlight and loads no fragment.
        bottomNavigationView.setSelectedItemId(R.id.nav_home);
        sessionManager = new SessionManager(HomeActivity.this);


        selectedFragment = null;
        // The home fragment is loaded only on first creation. After a configuration change, the
        // fragment manager restores whichever fragment was showing, and loading here again would
        // replace it with home.
        if (savedInstanceState == null) {
            toolbar.setTitle(getString(R.string.home));
            loadFragment(new Home_Fragment());
            bottomNavigationView.setSelectedItemId(R.id.nav_home);
        }
        LockManager.requireLock();
        MaterialToolbar toolbar = findViewById(R.id.topAppBar);
        setSupportActionBar(toolbar);

        // Returns the user to the home tab from any other tab. It resets the title, swaps in a new
        // home fragment and highlights the home item.
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toolbar.setTitle(getString(R.string.home));
                loadFragment(new Home_Fragment());
                bottomNavigationView.setSelectedItemId(R.id.nav_home);
            }
        });

        // drawerLayout is assigned a few lines below. The lambda reads the field only when the
        // navigation icon is tapped, which happens after onCreate has finished.
        toolbar.setNavigationOnClickListener(v -> {
            drawerLayout.openDrawer(Gravity.START);
        });


        drawerLayout = findViewById(R.id.drawerLayout);

        // Ties the drawer to the toolbar's navigation icon. Adding the toggle as a drawer listener
        // and calling syncState keeps the icon in step with whether the drawer is open or closed.
        toggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                0,
                0
        );
        toolbar.setOverflowIcon(getDrawable(android.R.drawable.ic_dialog_info));

        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();


        drawerLayout = findViewById(R.id.drawerLayout);
        View customDrawer = findViewById(R.id.customDrawer);
        LinearLayout btnSettings = customDrawer.findViewById(R.id.btnSettings);
        LinearLayout btnAbout = customDrawer.findViewById(R.id.btnAbout);
        LinearLayout btnnoticaton = customDrawer.findViewById(R.id.btn_notificaion);
        LinearLayout btnasar = customDrawer.findViewById(R.id.btnAsar);
        LinearLayout btnlogout = customDrawer.findViewById(R.id.btn_logout);

        tv_name_user = customDrawer.findViewById(R.id.txtUserName);
        tv_adress = customDrawer.findViewById(R.id.txtAddress);
        tv_roole = customDrawer.findViewById(R.id.txtRole);
        CircleImageView imgProfile = customDrawer.findViewById(R.id.imgProfile);

        // Name, address and role are read from the stored session and shown with Persian digits.
        tv_name_user.setText(convertToPersianDigits(sessionManager.getNameUser()));
        tv_adress.setText(convertToPersianDigits(sessionManager.getAddres()));
        tv_roole.setText(convertToPersianDigits(sessionManager.getType()));

        // Glide loads the stored profile picture asynchronously and shows the app icon as a
        // placeholder until the picture is ready.
        Glide.with(this).load(sessionManager.getProfile_Pic()).placeholder(R.drawable.app_icon).into(imgProfile);

        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, Setting_Activity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
            }
        });

        btnAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, Activity_About.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
            }
        });

        btnnoticaton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Notofication_Dialog notofication_dialog = new Notofication_Dialog();
                notofication_dialog.show(getSupportFragmentManager(), "noticfication");
            }
        });


        // Closes the drawer before showing the dialog, so the dialog does not appear over an open
        // drawer.
        btnasar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(Gravity.START);
                Asar_Dialog asar_dialog = new Asar_Dialog();
                asar_dialog.show(getSupportFragmentManager(), "asar");
            }
        });


        btnlogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.START);
                // The dialog cannot be dismissed with back or an outside tap, so the user must
                // choose Cancel or Continue.
                Dialog dialog = new Dialog(HomeActivity.this);
                dialog.setContentView(R.layout.dialog_logout);
                dialog.setCancelable(false);
                dialog.getWindow()
                        .setBackgroundDrawableResource(android.R.color.transparent);

                dialog.show();


                TextView txtTitle, txtMessage;
                AppCompatButton btnCancel, btnContinue;
                txtTitle = dialog.findViewById(R.id.txtTitle);
                txtMessage = dialog.findViewById(R.id.txtMessage);
                btnCancel = dialog.findViewById(R.id.btnCancel);
                btnContinue = dialog.findViewById(R.id.btnContinue);


                // dialog size
                WindowManager.LayoutParams params =
                        dialog.getWindow().getAttributes();

                // The width is set to 90% of the screen width after the dialog is shown; for
                // example, a 1080 px wide display gives 972 px.
                params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
                dialog.getWindow().setAttributes(params);


                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                btnContinue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The stored session is cleared before navigating, so the login screen
                        // starts with no user. NEW_TASK combined with CLEAR_TASK removes this
                        // activity and everything beneath it from the task, and finish() also ends
                        // this instance.
                        sessionManager.logout();
                        TopAlert.error(HomeActivity.this, getString(R.string.filed), getString(R.string.logut_ed));
                        Intent intent = new Intent(HomeActivity.this, Login_Activity.class);
                        intent.setFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK
                        );
                        startActivity(intent);
                        dialog.dismiss();
                        finish();

                    }
                });
            }
        });


        // Each recognised item sets its title and builds a new fragment instance. Returning
        // loadFragment's true lets the bar mark the item as selected, while an unknown id returns
        // false and leaves the selection unchanged.
        bottomNavigationView.setOnItemSelectedListener(item -> {
            int id = item.getItemId();
            Fragment fragment = null;

            if (id == R.id.nav_home) {
                toolbar.setTitle(getString(R.string.home));
                fragment = new Home_Fragment();
            } else if (id == R.id.nav_product) {
                toolbar.setTitle(getString(R.string.product));
                fragment = new ProductsFragment();
            } else if (id == R.id.nav_orders) {
                toolbar.setTitle(getString(R.string.orders));
                fragment = new Order_Fragment();
            } else if (id == R.id.nav_hawaleh) {
                toolbar.setTitle(getString(R.string.hawaleh));
                fragment = new Remittance_Fragment();

            } else if (id == R.id.nav_transactions) {
                toolbar.setTitle(getString(R.string.transaction));
                fragment = new Transaction_Fragment();
            }

            if (fragment != null) {
                return loadFragment(fragment);
            }
            return false;
        });


        // Consumes the notification action with no further effect and returns false for every
        // other item.
        toolbar.setOnMenuItemClickListener(menuItem -> {


            int id = menuItem.getItemId();

            if (id == R.id.action_notification) {
                return true;
            }
            return false;
        });


    }

    /**
     * Replaces whatever occupies fragment_container with the given fragment in one committed
     * transaction, without adding it to the back stack, so back presses never step through earlier
     * tabs. It returns false only for null, which the navigation listener passes on as "not
     * selected".
     */
    private boolean loadFragment(Fragment fragment) {
        if (fragment == null) return false;
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
        return true;
    }


    /**
     * Does not call the superclass, so a back press never closes the screen by itself. For
     * example, presses at 0 s and 1.5 s open the exit dialog, while presses at 0 s and 2.5 s only
     * set the flag twice.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExit) {
            showExitDialog();
        } else {
            doubleBackToExit = true;

            // The Handler is created on the main thread's looper, so the flag is reset on the UI
            // thread two seconds later.
            new Handler().postDelayed(() -> doubleBackToExit = false, 2000);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_top, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Shows a short toast for the notification item and consumes it; every other item goes to
        // the default handling.
        if (item.getItemId() == R.id.action_notification) {
            Toast.makeText(this, "Notifications", Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * The dialog is cancellable, so back or an outside tap simply closes it. No only dismisses the
     * dialog, while Yes dismisses it and then finishes the activity.
     */
    private void showExitDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_exit);
        dialog.setCancelable(true);

        dialog.getWindow()
                .setBackgroundDrawableResource(android.R.color.transparent);

        TextView btnYes = dialog.findViewById(R.id.btnYes);
        TextView btnNo = dialog.findViewById(R.id.btnNo);

        btnNo.setOnClickListener(v -> dialog.dismiss());

        btnYes.setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });

        // The 90% width is applied after show(), and the height wraps the content.
        dialog.show();

        // dialog size
        dialog.getWindow().setLayout(
                (int) (getResources().getDisplayMetrics().widthPixels * 0.90),
                WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
