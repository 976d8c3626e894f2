package com.wellabex.afg.rose_pay.Class;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.wellabex.afg.rose_pay.R;

/**
 * Base of the app's screens. While LockManager requires the lock and the fingerprint lock is on,
 * a screen coming to the front asks for the fingerprint; success clears the lock, an error or a
 * refusal closes the app.
 */
public class BaseActivity extends AppCompatActivity {
    private BiometricPrompt biometricPrompt;
    private boolean prompting;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made here because BiometricPrompt must be created before the activity is resumed.
        biometricPrompt = new BiometricPrompt(this, ContextCompat.getMainExecutor(this),
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                        prompting = false;
                        finishAffinity();
                    }

                    @Override
                    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                        prompting = false;
                        LockManager.unlock();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!LockManager.isLockRequired() || prompting || !new SessionManager(this).isFingersActive()) {
            return;
        }
        prompting = true;
        biometricPrompt.authenticate(new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.fingers))
                .setNegativeButtonText(getString(R.string.cancel))
                .build());
    }
}
