/*
 * Builds a bottom sheet from string details passed at creation and shows them in its layout. Each
 * newInstance overload packs the shared texts through create and adds one icon key, "icon" for a
 * drawable id or "icon_url" for an image address. onCreateView then reads the arguments back and
 * picks the icon by which key is present. The close button dismisses the sheet, and getTheme gives
 * the transparent bottom-sheet style.
 */
package com.wellabex.afg.rose_pay.Class;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.wellabex.afg.rose_pay.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Bottom sheet with the details of one order or transfer. The icon is either a drawable
 * (ledger entries) or an image URL (the other party's picture on transfers).
 */
public class Order_Dialog extends BottomSheetDialogFragment {

    /**
     * Drawable variant: getArguments() is non-null here because create already set the Bundle, so
     * the icon id goes into that same Bundle.
     */
    public static Order_Dialog newInstance(String heading, int icon, String subtitle, String amount,
                                           String currencyName, String date, String description) {
        Order_Dialog dialog = create(heading, subtitle, amount, currencyName, date, description);
        dialog.getArguments().putInt("icon", icon);
        return dialog;
    }

    /**
     * URL variant: storing "icon_url" is what makes onCreateView load the picture with Glide
     * instead of a drawable.
     */
    public static Order_Dialog newInstance(String heading, String iconUrl, String subtitle, String amount,
                                           String currencyName, String date, String description) {
        Order_Dialog dialog = create(heading, subtitle, amount, currencyName, date, description);
        dialog.getArguments().putString("icon_url", iconUrl);
        return dialog;
    }

    /**
     * Details live in the arguments Bundle rather than in fields, so they come back when the
     * system recreates the fragment with its no-argument constructor.
     */
    private static Order_Dialog create(String heading, String subtitle, String amount,
                                       String currencyName, String date, String description) {
        Bundle args = new Bundle();
        args.putString("heading", heading);
        args.putString("subtitle", subtitle);
        args.putString("amount", amount);
        args.putString("currency_name", currencyName);
        args.putString("date", date);
        args.putString("description", description);
        Order_Dialog dialog = new Order_Dialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_bottom_dialog, container, false);
        // The empty fallback Bundle makes every text null and sends the logo to the app_icon
        // default.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();

        ((TextView) view.findViewById(R.id.tv_title)).setText(args.getString("heading"));
        ((TextView) view.findViewById(R.id.tv_type_order)).setText(args.getString("subtitle"));
        ((TextView) view.findViewById(R.id.tv_amount)).setText(Price_Formater.format(args.getString("amount")));
        ((TextView) view.findViewById(R.id.tv_currency_name)).setText(args.getString("currency_name"));
        ((TextView) view.findViewById(R.id.tv_date)).setText(args.getString("date"));
        ((TextView) view.findViewById(R.id.tv_description)).setText(args.getString("description"));

        CircleImageView logo = view.findViewById(R.id.img_order_logo);
        // Key presence, not its value, chooses the branch, so a null URL still takes the Glide
        // branch.
        if (args.containsKey("icon_url")) {
            Glide.with(this).load(args.getString("icon_url")).placeholder(R.drawable.app_icon).into(logo);
        } else {
            // The app_icon default applies only when neither icon key was stored.
            logo.setImageResource(args.getInt("icon", R.drawable.app_icon));
        }

        view.findViewById(R.id.btnClose).setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetTransparent;
    }
}
