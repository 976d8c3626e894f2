/*
 * Lets the user type a phone number, highlights one of four operator cards from the number's first
 * four digits, and opens Api_Chare_Iran with the number once the buy button is pressed. The text
 * watcher is the only code that sets type and enables or disables the buy button. The click
 * handler therefore depends on the watcher having run for the current text before it checks type.
 */
package com.wellabex.afg.rose_pay.Activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;

import com.wellabex.afg.rose_pay.Class.BaseActivity;
import com.wellabex.afg.rose_pay.Class.LoadingDialog;
import com.wellabex.afg.rose_pay.Class.SessionManager;
import com.wellabex.afg.rose_pay.Class.TopAlert;
import com.wellabex.afg.rose_pay.R;

public class Iran_charge extends BaseActivity {
    EditText phone;
    CardView irancell, hamrahaval, rightel, shatel;
    AppCompatButton btn_bay;
    LoadingDialog loadingDialog;
    SessionManager sessionManager;
    /**
     * Operator code set by the text watcher: "mtn", "etsalat", "awcc", or empty when no prefix
     * matched. The click handler rejects values shorter than three characters.
     */
    String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iran_charge_net);


        phone=findViewById(R.id.phoneEditText);
        rightel=findViewById(R.id.linear67);
        irancell=findViewById(R.id.linear66);
        hamrahaval=findViewById(R.id.linear68);
        shatel = findViewById(R.id.card_shatel);
        btn_bay=findViewById(R.id.btn_buy);
        sessionManager=new SessionManager(this);

        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String  ph=phone.getText().toString();

                // Buying is enabled only from 11 characters up. For example, "09121234567" (11
                // characters) enables the button, while "0912123456" (10 characters) leaves it
                // disabled.
                if(ph.length() > 10){
                    btn_bay.setEnabled(true);
                }else{
                    btn_bay.setEnabled(false);

                }

                // With fewer than four characters no prefix can be taken, so all cards are dimmed
                // to 0.2 and type is cleared. Returning here also keeps substring(0, 4) from
                // throwing.
                if(ph.length() < 4) {
                    irancell.setAlpha(0.2f);
                    rightel.setAlpha(0.2f);
                    hamrahaval.setAlpha(0.2f);
                    shatel.setAlpha(0.2f);
                    type="";

                    return;
                }

                // the first four digits select the operator
                String prefix = ph.substring(0, 4);
                // Each branch sets its own card to full opacity and dims the other three, so at
                // most one card stands out. For example, "0912..." falls through the grouped
                // labels to the hamrahaval branch and sets type to "mtn".
                switch (prefix) {
                    // Labels without statements fall through, so every label from here down to
                    // "0918" ends in the same hamrahaval / "mtn" branch.
                    case  "0990":
                    case   "0991":
                    case   "0992":
                    case   "0993":
                    case   "0994":
                    case   "0996":

                    case   "0913":
                    case   "0919":

                    case "0910":
                    case "0911":
                    case "0912":
                    case "0914":
                    case "0915":
                    case "0916":
                    case "0917":

                    case "0918":hamrahaval.setAlpha(1f);
                        irancell.setAlpha(0.2f);
                        rightel.setAlpha(0.2f);
                        shatel.setAlpha(0.2f);
                        type="mtn";
                        break;

                    // All of these prefixes reach the irancell branch, which sets type to
                    // "etsalat".
                    case   "0936":
                    case   "0937":
                    case   "0939":
                    case   "0901":
                    case   "0902":
                    case   "0903":
                    case   "0930":
                    case   "0933":
                    case   "0935":
                    case   "0938":
                    case   "0941":
                    case   "0904":
                    case   "0905":  irancell.setAlpha(1f);
                        hamrahaval.setAlpha(0.2f);
                        rightel.setAlpha(0.2f);
                        shatel.setAlpha(0.2f);
                        type="etsalat";
                        break;
                    case "0920":
                    case "0921":
                    case "0923":
                    // This rightel branch and the shatel branch below both store "awcc", so type
                    // alone does not tell them apart.
                    case "0922": rightel.setAlpha(1f);
                        irancell.setAlpha(0.2f);
                        hamrahaval.setAlpha(0.2f);
                        shatel.setAlpha(0.2f);
                        type="awcc";
                        break;
                    case "0998": shatel.setAlpha(1f);
                        irancell.setAlpha(0.2f);
                        hamrahaval.setAlpha(0.2f);
                        rightel.setAlpha(0.2f);
                        type="awcc";
                        break;
                    // Unknown prefixes dim every card and clear type, which later makes the click
                    // handler show the unknown-number alert.
                    default: irancell.setAlpha(0.2f);
                        hamrahaval.setAlpha(0.2f);
                        rightel.setAlpha(0.2f);
                        shatel.setAlpha(0.2f);
                        type="";
                        break;


                }




            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        btn_bay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The length is checked again at click time, and a failure shows the same alert as
                // an unknown operator.
                if(phone.getText().toString().length() < 10){
                    TopAlert.error(Iran_charge.this,getString(R.string.filed),getString(R.string.uknow_phon_nmber));
                    return;
                }
                // Rejects an empty or too-short operator code; any one of the three checks alone
                // rejects the empty string.
                if(type.equals("") || type.isEmpty() || type.length() < 3) {
                    TopAlert.error(Iran_charge.this, getString(R.string.filed), getString(R.string.uknow_phon_nmber));
                    return;
                }

                // type itself is not passed on. The next screen gets the fixed type "iran_charge",
                // the raw number and a title string.
                Intent i=new Intent(Iran_charge.this, Api_Chare_Iran.class);
                i.putExtra("type","iran_charge");
                i.putExtra("number",phone.getText().toString());
                i.putExtra("title_txt",getString(R.string.iran_charge));
                startActivity(i);

            }
        });




    }
}
