/*
 * Collects an Iranian mobile number and a package type to start a data bundle purchase. As the
 * number is typed, its first four characters choose one of four operators: that operator's card is
 * brightened, the others are dimmed, and the operator code and display title are set. The buy
 * button is enabled only once the text is longer than ten characters. Three cards with radio
 * buttons form a single-choice group that sets a numeric sim type code and restyles the cards.
 * Buying checks the length, then the operator, then the sim type, reports the first failure as a
 * top alert, and otherwise opens the charge screen with type, title, number and sim type as
 * extras.
 */
package com.wellabex.afg.rose_pay.Activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.card.MaterialCardView;
import com.wellabex.afg.rose_pay.Class.BaseActivity;
import com.wellabex.afg.rose_pay.Class.LoadingDialog;
import com.wellabex.afg.rose_pay.Class.SessionManager;
import com.wellabex.afg.rose_pay.Class.TopAlert;
import com.wellabex.afg.rose_pay.R;

public class Iran_Bundel extends BaseActivity {
    EditText phone;
    CardView irancell, rightel, hamrahaval, shatel;
    AppCompatButton btn_bay;
    /**
     * type holds the operator code sent as the "type" extra, and title holds its localized name.
     * Both are reset to empty whenever the number is too short or its prefix is not recognised.
     */
    String title, type;
    LoadingDialog loadingDialog;
    SessionManager sessionManager;
    RadioButton radio1, radio2, radio3;

    MaterialCardView card1, card2, card3;

    LottieAnimationView check1, check2, check3;

    private String selectedType = ""; // sim type code sent as "sim_type"


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.iran_operator_bundel);
        phone = findViewById(R.id.phoneEditText);
        rightel = findViewById(R.id.linear67);
        irancell = findViewById(R.id.linear66);
        hamrahaval = findViewById(R.id.linear68);
        shatel = findViewById(R.id.card_shatel);
        btn_bay = findViewById(R.id.btn_buy);
        sessionManager = new SessionManager(Iran_Bundel.this);


        card1 = findViewById(R.id.card1);
        card2 = findViewById(R.id.card2);
        card3 = findViewById(R.id.card3);


        radio1 = findViewById(R.id.radio1);
        radio2 = findViewById(R.id.radio2);
        radio3 = findViewById(R.id.radio3);


        check1 = findViewById(R.id.imgCheck1);
        check2 = findViewById(R.id.imgCheck2);
        check3 = findViewById(R.id.imgCheck3);

        // Connects the card and the radio button of each pair to the same selection handler.
        setup(card1, radio1);
        setup(card2, radio2);
        setup(card3, radio3);


        title = "";


        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String phoneNumber = phone.getText().toString();
                // The button is enabled only above ten characters, so an eleven-digit number such
                // as 09121234567 is the shortest one that enables buying.
                if (phone.getText().toString().length() > 10) {

                    btn_bay.setEnabled(true);
                } else {
                    btn_bay.setEnabled(false);
                }
                // Fewer than four characters cannot form a prefix. Every card is dimmed, the
                // operator is cleared, and the return skips the substring below.
                if (phoneNumber.length() < 4) {
                    irancell.setAlpha(0.2f);
                    rightel.setAlpha(0.2f);
                    hamrahaval.setAlpha(0.2f);
                    shatel.setAlpha(0.2f);
                    type = "";
                    title = "";
                    return;
                }

                // The substring is safe here because the length is at least four; for example,
                // "09351234567" gives "0935", which matches the first group.
                String prefix = phoneNumber.substring(0, 4);

                // Each group raises its operator's card to full opacity and dims the other three
                // to 0.2, then stores the operator code and title. An unlisted prefix dims all
                // four cards and clears both values, so the buy check later rejects the number as
                // unknown.
                switch (prefix) {

                    case "0901":
                    case "0902":
                    case "0903":
                    case "0904":
                    case "0905":
                    case "0930":
                    case "0933":
                    case "0935":
                    case "0936":
                    case "0937":
                    case "0938":
                    case "0939":
                    case "0941":
                        irancell.setAlpha(1f);
                        hamrahaval.setAlpha(0.2f);
                        rightel.setAlpha(0.2f);
                        shatel.setAlpha(0.2f);
                        type = "irancell";
                        title = getString(R.string.irancell);
                        break;

                    case "0910":
                    case "0911":
                    case "0912":
                    case "0913":
                    case "0914":
                    case "0915":
                    case "0916":
                    case "0917":
                    case "0918":
                    case "0919":
                    case "0990":
                    case "0991":
                    case "0992":
                    case "0993":
                    case "0994":
                    case "0996":
                        hamrahaval.setAlpha(1f);
                        irancell.setAlpha(0.2f);
                        rightel.setAlpha(0.2f);
                        shatel.setAlpha(0.2f);
                        type = "mci";
                        title = getString(R.string.mci);

                        break;

                    case "0920":
                    case "0921":
                    case "0922":
                    case "0923":
                        rightel.setAlpha(1f);
                        irancell.setAlpha(0.2f);
                        hamrahaval.setAlpha(0.2f);
                        shatel.setAlpha(0.2f);
                        type = "rightel";
                        title = getString(R.string.rightel);

                        break;
                    case "0998":
                        shatel.setAlpha(1f);
                        irancell.setAlpha(0.2f);
                        hamrahaval.setAlpha(0.2f);
                        rightel.setAlpha(0.2f);
                        type = "shatel";
                        title = getString(R.string.shatel);
                        break;
                    default:
                        irancell.setAlpha(0.2f);
                        hamrahaval.setAlpha(0.2f);
                        rightel.setAlpha(0.2f);
                        shatel.setAlpha(0.2f);
                        type = "";
                        title = "";
                        break;
                }
            }


            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        btn_bay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order and stop at the first failure: fewer than ten
                // characters, then no recognised operator, then no sim type chosen. Each failure
                // shows an error alert and starts nothing.
                if (phone.getText().toString().length() < 10) {
                    TopAlert.error(Iran_Bundel.this, getString(R.string.filed), getString(R.string.uknow_phon_nmber));
                } else if (type.equals("") || type.isEmpty() || type.length() < 3) {
                    TopAlert.error(Iran_Bundel.this, getString(R.string.filed), getString(R.string.uknow_phon_nmber));

                } else if (selectedType.isEmpty() || selectedType == null) {
                    TopAlert.error(Iran_Bundel.this, getString(R.string.filed), getString(R.string.plase_select_tim_type));
                } else {
                    // The title extra is the bundle label with the operator name appended
                    // directly; no separator is added here.
                    Intent intent = new Intent(Iran_Bundel.this, Api_Chare_Iran.class);
                    intent.putExtra("type", type);
                    intent.putExtra("title_txt", getString(R.string.bundel_internet) + title);
                    intent.putExtra("number", phone.getText().toString());
                    intent.putExtra("sim_type", selectedType);
                    startActivity(intent);
                }
            }
        });


    }

    /**
     * A click on either the card or its radio goes to selectOnly, so the whole card works as the
     * tap target.
     */
    private void setup(MaterialCardView card, RadioButton radio) {

        card.setOnClickListener(v -> selectOnly(radio));
        radio.setOnClickListener(v -> selectOnly(radio));
    }

    /**
     * Unchecks all three radios and then checks the chosen one, so only that one stays checked.
     * The chosen radio maps to a sim type code; for example, radio2 gives "6".
     */
    private void selectOnly(RadioButton selected) {

        radio1.setChecked(false);
        radio2.setChecked(false);
        radio3.setChecked(false);

        selected.setChecked(true);

        if (selected == radio1) {
            selectedType = "7";
        } else if (selected == radio2) {
            selectedType = "6";
        } else if (selected == radio3) {
            selectedType = "8";
        }

        updateUI();
    }

    /**
     * Restyles all three cards after every selection, so the previously chosen card goes back to
     * its plain look.
     */
    private void updateUI() {
        updateCard(card1, radio1, check1);
        updateCard(card2, radio2, check2);
        updateCard(card3, radio3, check3);
    }

    /**
     * A checked radio gives its card a blue border, a light blue background and a visible check
     * animation. An unchecked one gets a grey border, a white background and a check set to GONE,
     * which takes no layout space.
     */
    private void updateCard(MaterialCardView card, RadioButton radio, ImageView check) {
        if (radio.isChecked()) {
            card.setStrokeColor(ContextCompat.getColor(this, R.color.blue_border));
            card.setCardBackgroundColor(ContextCompat.getColor(this, R.color.blue_light));
            check.setVisibility(View.VISIBLE);
        } else {
            card.setStrokeColor(ContextCompat.getColor(this, R.color.grey_color));
            card.setCardBackgroundColor(Color.WHITE);
            check.setVisibility(View.GONE);
        }
    }
}
