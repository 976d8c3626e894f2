package com.wellabex.afg.rose_pay.Class;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.wellabex.afg.rose_pay.R;

/**
 * Non-cancelable progress dialog. Callers reuse one instance and may call show or dismiss more
 * than once in a row: a second show while it is up, and a dismiss while it is not, do nothing.
 */
public class LoadingDialog extends DialogFragment {
    private boolean showing;

    public LoadingDialog() {
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return inflater.inflate(R.layout.dialog_loading, container, false);
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // After onSaveInstanceState a commit would throw, so the dialog is then skipped.
        if (showing || manager.isStateSaved()) return;
        showing = true;
        super.show(manager, tag);
    }

    @Override
    public void dismiss() {
        if (!showing) return;
        showing = false;
        dismissAllowingStateLoss();
    }
}
