/*
 * The activity reads a phone number and, on every edit, matches its first three digits to one of
 * five operator cards. It shows the matching card at full opacity and fades the other four.
 * Tapping buy checks the number and the detected operator, then opens a dialog where the user
 * picks an internet or a call bundle. Submitting the dialog starts AF_IR_Package with the operator
 * and bundle kind, the number and a display title. The text watcher and the dialog listeners talk
 * only through the fields type, title, title_txt and full_type: the watcher and the option taps
 * write them, and the submit handler reads them.
 */
package com.wellabex.afg.rose_pay.Activitys;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;

import com.wellabex.afg.rose_pay.Class.BaseActivity;
import com.wellabex.afg.rose_pay.Class.LoadingDialog;
import com.wellabex.afg.rose_pay.Class.SessionManager;
import com.wellabex.afg.rose_pay.Class.TopAlert;
import com.wellabex.afg.rose_pay.R;

public class Afg_Bundel extends BaseActivity {
    EditText phone;
    AppCompatButton btn_bay;
    CardView la_etisalat, la_roshan, la_awcc, la_atoma, la_salam;
    /**
     * type is the operator key and title its display name, both set by the text watcher and both
     * "" when no operator matches. title_txt is the bundle label plus title, and full_type is
     * "net", "call" or "", both set by the dialog options.
     */
    String type, title,title_txt, full_type;
    LoadingDialog loadingDialog;
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_af_bundel);

        phone = findViewById(R.id.phoneEditText);
        la_etisalat = findViewById(R.id.linear74);
        la_roshan = findViewById(R.id.linear66);
        la_awcc = findViewById(R.id.linear68);
        la_atoma = findViewById(R.id.linear67);
        la_salam = findViewById(R.id.linear69);
        btn_bay = findViewById(R.id.btn_buy);
        sessionManager = new SessionManager(this);
        // These three start as "" so the dialog and submit code never concatenate or test a null.
        // type gets its first value from the text watcher below.
        full_type="";title="";title_txt="";
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The number is read back from the field, so it is the full current text and not
                // just the edited span.
                String number = phone.getText().toString();
                // Buy is enabled only from ten characters up: "0791234567" (10) enables it, and
                // "079123456" (9) disables it. The click handler checks the same bound again.
                if (number.length() > 9) {
                    btn_bay.setEnabled(true);
                } else {
                    btn_bay.setEnabled(false);
                }
                // Fewer than three characters cannot form a prefix, so the else branch fades every
                // card and clears type and title.
                if (number.length() >= 3) {
                    String prefix = number.substring(0, 3);
                    // Each case maps two prefixes to one operator. It shows that card at alpha
                    // 1.0, fades the other four to 0.2, and sets type and title together. For
                    // example, "0721234567" gives prefix "072", which shares a case with "079".
                    switch (prefix) {
                        case "074":
                        case "075":
                            la_salam.setAlpha((float) 1.0);
                            la_etisalat.setAlpha((float) 0.2);
                            la_roshan.setAlpha((float) 0.2);
                            la_atoma.setAlpha((float) 0.2);
                            la_awcc.setAlpha((float) 0.2);
                            type = "salam";
                            title = getString(R.string.salam);
                            break;
                        case "078":
                        case "073":
                            la_etisalat.setAlpha((float) 1.0);
                            la_roshan.setAlpha((float) 0.2);
                            la_atoma.setAlpha((float) 0.2);
                            la_awcc.setAlpha((float) 0.2);
                            la_salam.setAlpha((float) 0.2);
                            type = "etisalat";
                            title = getString(R.string.etisalat);
                            break;
                        case "079":
                        case "072":
                            la_roshan.setAlpha((float) 1.0);
                            la_etisalat.setAlpha((float) 0.2);
                            la_atoma.setAlpha((float) 0.2);
                            la_awcc.setAlpha((float) 0.2);
                            la_salam.setAlpha((float) 0.2);
                            type = "roshan";
                            title = getString(R.string.roshan);
                            break;
                        case "070":
                        case "071":
                            la_awcc.setAlpha((float) 1.0);
                            la_etisalat.setAlpha((float) 0.2);
                            la_roshan.setAlpha((float) 0.2);
                            la_atoma.setAlpha((float) 0.2);
                            la_salam.setAlpha((float) 0.2);
                            type = "awcc";
                            title = getString(R.string.awcc);
                            break;
                        case "076":
                        case "077":
                            la_atoma.setAlpha((float) 1.0);
                            la_etisalat.setAlpha((float) 0.2);
                            la_roshan.setAlpha((float) 0.2);
                            la_awcc.setAlpha((float) 0.2);
                            la_salam.setAlpha((float) 0.2);
                            type = "mtn";
                            title = getString(R.string.atoma);
                            break;
                        // Three digits that match no case, such as "012", fade all cards and clear
                        // type. The buy handler then rejects the number.
                        default:
                            la_etisalat.setAlpha((float) 0.2);
                            la_roshan.setAlpha((float) 0.2);
                            la_atoma.setAlpha((float) 0.2);
                            la_awcc.setAlpha((float) 0.2);
                            la_salam.setAlpha((float) 0.2);
                            type = "";
                            title = "";
                            break;
                    }
                } else {
                    la_etisalat.setAlpha((float) 0.2);
                    la_roshan.setAlpha((float) 0.2);
                    la_atoma.setAlpha((float) 0.2);
                    la_awcc.setAlpha((float) 0.2);
                    la_salam.setAlpha((float) 0.2);
                    type = "";
                    title = "";
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        btn_bay.setOnClickListener(view -> {
            // Buy is disabled below ten characters, but this check is repeated here anyway and
            // shows the unknown-number error.
            if (phone.getText().toString().length() < 10) {
                TopAlert.error(this, getString(R.string.filed),
                        getString(R.string.uknow_phon_nmber));
                return;
            }

            // An unrecognised prefix leaves type as "", so any of these tests rejects it. Every
            // known type is at least three characters long.
            if (type.equals("") || type.isEmpty() || type.length() < 3) {
                TopAlert.error(this, getString(R.string.filed),
                        getString(R.string.uknow_phon_nmber));
                return;
            }
            // A new dialog is built on every tap, and the bundle kind is cleared with it, so each
            // dialog must have its own kind picked before submit.
            full_type = "";
            // The dialog layout is inflated with no parent and placed in a plain AlertDialog. Its
            // window can only be adjusted after create().
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Afg_Bundel.this);
            View dialogView = LayoutInflater.from(Afg_Bundel.this).inflate(R.layout.dialog_bundel_type, null);
            builder.setView(dialogView);
            android.app.AlertDialog dialog = builder.create();
            dialog.setCancelable(true);
            dialog.getWindow().setGravity(Gravity.CENTER);
            // A transparent window background means only the inflated layout's own background is
            // seen around the content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            // These views are looked up in dialogView and not in the activity, because they exist
            // only in the dialog layout.
            TextView btnSubmit = dialogView.findViewById(R.id.submitButton);
            TextView txt1 = dialogView.findViewById(R.id.tv_1);
            TextView txt2 = dialogView.findViewById(R.id.tv_2);
            ImageView img1 = dialogView.findViewById(R.id.iv_1);
            ImageView img2 = dialogView.findViewById(R.id.iv_2);

            LinearLayout net_bundel = dialogView.findViewById(R.id.btnInternet);
            LinearLayout call_bundel = dialogView.findViewById(R.id.btnPhone);
            // Both options follow the same pattern. Each sets full_type, builds title_txt, and
            // swaps the selected background and selected state between the two option rows, so
            // exactly one looks chosen.
            net_bundel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    full_type = "net";
                    // The operator title is read at tap time and appended to the label, so the
                    // header text reads as internet bundle followed by the operator name.
                    title_txt=getString(R.string.bundel_internet)+title;
                    net_bundel.setBackgroundResource(R.drawable.bg_option_selected);
                    call_bundel.setBackgroundResource(R.drawable.bg_option);

                    // The selected flag lets state-based drawables and text colours on the icon
                    // and label change their look without setting them directly.
                    txt1.setSelected(true);
                    img1.setSelected(true);
                    txt2.setSelected(false);
                    img2.setSelected(false);
                }
            });

            call_bundel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    full_type = "call";
                    // The call option builds its title from the call label and the same operator
                    // title.
                    title_txt=getString(R.string.bundel_call)+title;
                    txt1.setSelected(false);
                    img1.setSelected(false);
                    txt2.setSelected(true);
                    img2.setSelected(true);

                    call_bundel.setBackgroundResource(R.drawable.bg_option_selected);
                    net_bundel.setBackgroundResource(R.drawable.bg_option);
                }
            });
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no option tapped, full_type is still the "" set when this dialog was
                    // built, so the error shows and the dialog stays open.
                    if (full_type.isEmpty() || full_type == null) {
                        TopAlert.error(Afg_Bundel.this,
                                getString(R.string.filed),
                                getString(R.string.place_select_bundel_type));
                        return;
                    }
                    Intent i = new Intent(Afg_Bundel.this, AF_IR_Package.class);
                    // The extra is the operator and the kind joined with no separator. For
                    // example, "roshan" plus "net" gives "roshannet", which AF_IR_Package posts
                    // as its "type" parameter.
                    i.putExtra("type", type + full_type);
                    // The number is passed exactly as typed, with its leading zero.
                    i.putExtra("number", phone.getText().toString());
                    // title_txt is carried over so the next screen can show the chosen bundle kind
                    // and operator as its heading.
                    i.putExtra("title_txt", title_txt);
                    startActivity(i);
                    // The custom enter and exit animations replace the default activity
                    // transition.
                    overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
                }
            });

        });
    }
}
