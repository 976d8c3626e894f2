package com.wellabex.afg.rose_pay.Activitys;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.biometric.BiometricManager;

import com.wellabex.afg.rose_pay.Class.BaseActivity;
import com.wellabex.afg.rose_pay.Class.SessionManager;
import com.wellabex.afg.rose_pay.Class.TopAlert;
import com.wellabex.afg.rose_pay.R;

/**
 * Settings: a row to change the PIN and a switch for the fingerprint lock.
 */
public class Setting_Activity extends BaseActivity {
    ImageView img_back;
    LinearLayout lay_change_pincode;
    SwitchCompat switch_box;
    TextView tv_finger_status;
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        img_back = findViewById(R.id.img_back);
        lay_change_pincode = findViewById(R.id.lay_change_pincode);
        switch_box = findViewById(R.id.switch_box);
        tv_finger_status = findViewById(R.id.tv_finger_status);
        sessionManager = new SessionManager(this);

        // Set before the listener, so showing the saved state raises no alert.
        switch_box.setChecked(sessionManager.isFingersActive());
        tv_finger_status.setText(sessionManager.isFingersActive() ? R.string.active : R.string.desactive);

        switch_box.setOnCheckedChangeListener((button, isChecked) -> {
            // Without a fingerprint to ask for, the lock's prompt would fail and close the app on every start.
            if (isChecked && BiometricManager.from(this).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                    != BiometricManager.BIOMETRIC_SUCCESS) {
                button.setChecked(false);
                TopAlert.error(this, getString(R.string.filed), getString(R.string.fingers_filed));
                return;
            }
            // Unchecking the refused switch above changes nothing saved, so it raises no alert.
            if (isChecked == sessionManager.isFingersActive()) return;
            sessionManager.setFingersActive(isChecked);
            tv_finger_status.setText(isChecked ? R.string.active : R.string.desactive);
            if (isChecked) {
                TopAlert.success(this, getString(R.string.sucess), getString(R.string.fingers_actived));
            } else {
                TopAlert.warning(this, getString(R.string.sucess), getString(R.string.fingers_desactived));
            }
        });

        lay_change_pincode.setOnClickListener(v -> {
            startActivity(new Intent(Setting_Activity.this, Change_Pincode.class));
            overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
        });

        img_back.setOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
        });
    }
}
