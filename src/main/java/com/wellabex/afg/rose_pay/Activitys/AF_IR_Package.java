/*
 * Shows a server-supplied list of packages for the type passed in the intent, and can draw that
 * list into a PNG invoice that is shared through the system chooser. onCreate finds the views,
 * binds the adapter to packageList, reads the intent extras and starts the first load;
 * pull-to-refresh clears the list and loads again. loadPackages posts the session token and type,
 * refills packageList in place, notifies the adapter and switches between the list and the empty
 * layout. The share button draws a copy of the rows on a worker thread and hands the bitmap back
 * to the UI thread, which writes it to the cache and sends it.
 */
package com.wellabex.afg.rose_pay.Activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.material.imageview.ShapeableImageView;
import com.wellabex.afg.rose_pay.Adapter.Iran_Charge_Adapter;
import com.wellabex.afg.rose_pay.Class.BaseActivity;
import com.wellabex.afg.rose_pay.Class.MyApplication;
import com.wellabex.afg.rose_pay.Class.SessionManager;
import com.wellabex.afg.rose_pay.Class.TopAlert;
import com.wellabex.afg.rose_pay.Model.Bundel_Model;
import com.wellabex.afg.rose_pay.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AF_IR_Package extends BaseActivity {

    private ImageView img_back, btnFavorite, btnShare;

    ShapeableImageView imgOperator;


    private RecyclerView recyclerPackages;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout layoutEmpty;

    private Iran_Charge_Adapter adapter;
    /**
     * The adapter holds this same list instance. It is only ever cleared and refilled in place,
     * never reassigned, so notifyDataSetChanged always reflects its current contents.
     */
    private List<Bundel_Model> packageList;

    private SessionManager sessionManager;

    /**
     * Phone number from the intent. It is copied onto every parsed package but is not sent with
     * the request.
     */
    private String number;

    /**
     * Sent as the "type" request parameter. It is forced to an empty string when the extra is
     * missing, so getParams never puts null into the map.
     */
    private String type;
    private String title_txt;

    TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_package);


        // Order matters. The views must exist before initRecycler configures the RecyclerView, and
        // initData must set sessionManager and type before the request built in loadPackages reads
        // them.
        initViews();
        initRecycler();
        initData();
        loadPackages();

        btnShare.setOnClickListener(v -> {

            if (!packageList.isEmpty()) {
                // The invoice waits on Glide for each icon, which only a background thread may
                // do; it draws a copy of the rows, since a refresh clears packageList meanwhile.
                List<Bundel_Model> rows = new ArrayList<>(packageList);
                new Thread(() -> {
                    Bitmap invoiceBitmap = createInvoiceBitmap(rows);
                    runOnUiThread(() -> shareInvoice(invoiceBitmap));
                }).start();
            } else {
                TopAlert.error(AF_IR_Package.this, getString(R.string.filed), getString(R.string.not_bundel_for_share));
            }

        });

        img_back.setOnClickListener(view -> {
            finish();
            overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
        });


    }

    // ================= INIT =================

    private void initViews() {
        recyclerPackages = findViewById(R.id.recyclerPackages);
        swipeRefreshLayout = findViewById(R.id.swipeRefresh);
        layoutEmpty = findViewById(R.id.layoutEmpty);

        img_back = findViewById(R.id.btnBack);
        btnFavorite = findViewById(R.id.btnFavorite);
        btnShare = findViewById(R.id.btnShare);
        imgOperator = findViewById(R.id.imgOperator);

        tv_title = findViewById(R.id.tv_title_txt);

    }

    private void initRecycler() {
        packageList = new ArrayList<>();
        LinearLayoutManager lm = new LinearLayoutManager(this);
        recyclerPackages.setLayoutManager(lm);
        recyclerPackages.setHasFixedSize(true);

        adapter = new Iran_Charge_Adapter(this, packageList);
        recyclerPackages.setAdapter(adapter);
    }

    private void initData() {
        sessionManager = new SessionManager(this);
        number = getIntent().getStringExtra("number");
        type = getIntent().getStringExtra("type");
        title_txt = getIntent().getStringExtra("title_txt");

        tv_title.setText(title_txt);

        if (type == null) {
            type = "";
        }


        // A refresh empties the visible list at once, so the RecyclerView stays blank until the
        // reply arrives.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            packageList.clear();
            adapter.notifyDataSetChanged();
            loadPackages();
        });
    }

    // ================= LOAD API =================

    private void loadPackages() {

        // The spinner is switched on for both the first load and refreshes. The response and error
        // paths below each switch it off.
        swipeRefreshLayout.setRefreshing(true);

        StringRequest req = new StringRequest(
                Request.Method.POST,
                "https://api.example/rose_pay/v1/get_package.php",
                response -> {
                    // Glide refuses to start a load for a destroyed activity, so a reply that comes
                    // after the screen is gone is dropped.
                    if (isDestroyed()) return;

                    swipeRefreshLayout.setRefreshing(false);

                    try {
                        JSONObject o = new JSONObject(response);

                        // optBoolean yields false when "success" is missing. Such a reply clears
                        // the list, and updateLayoutState then shows the empty layout.
                        boolean success = o.optBoolean("success");
                        packageList.clear();

                        if (success) {
                            // A missing or non-array "data" leaves the list empty instead of
                            // throwing.
                            org.json.JSONArray arr = o.optJSONArray("data");
                            if (arr != null) {
                                for (int i = 0; i < arr.length(); i++) {
                                    // getJSONObject throws JSONException for an element that is
                                    // not an object. That ends the loop and leads to the catch
                                    // below.
                                    JSONObject p = arr.getJSONObject(i);

                                    Bundel_Model item = new Bundel_Model();
                                    item.setId(p.optString("id"));
                                    item.setPackage_name(p.optString("name"));
                                    item.setPrice_buy(p.optString("price_buy"));
                                    item.setPrice_sale(p.optString("price_sale"));
                                    item.setDuration(p.optString("duration"));
                                    item.setCurrency_name(p.optString("currency_name"));
                                    item.setPackage_icon(p.optString("package_icon"));

                                    item.setPhone_number(number);

                                    // Every row loads into the single header image. Glide cancels
                                    // the earlier request on the same target, so the header ends
                                    // up with the last row's icon.
                                    Glide.with(this)
                                            .load(p.optString("package_icon"))
                                            .into(imgOperator);

                                    packageList.add(item);
                                }
                            }
                        }

                        // The adapter is notified once, after the whole loop, rather than for each
                        // item.
                        adapter.notifyDataSetChanged();
                        updateLayoutState();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        showEmpty();
                    }
                },
                error -> {
                    swipeRefreshLayout.setRefreshing(false);
                    showEmpty();
                    TopAlert.error(AF_IR_Package.this, "", "خطا در اتصال به سرور");
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> p = new HashMap<>();
                // Volley calls getParams when it builds the POST body, so the token is read at
                // send time.
                p.put("token", sessionManager.getToken());
                p.put("type", type);

                return p;
            }
        };

        MyApplication.getInstance().getRequestQueue().add(req);
    }

    private void updateLayoutState() {
        if (packageList.isEmpty()) {
            showEmpty();
        } else {
            recyclerPackages.setVisibility(View.VISIBLE);
            layoutEmpty.setVisibility(View.GONE);
        }
    }

    private void showEmpty() {
        recyclerPackages.setVisibility(View.GONE);
        layoutEmpty.setVisibility(View.VISIBLE);
    }

    /**
     * The height grows with the row count: 300 px of header plus 120 px per row. For example, 3
     * rows give 300 + 360 = 660 px, and the last divider lands at 610 + 20 = 630.
     */
    private Bitmap createInvoiceBitmap(List<Bundel_Model> list) {

        int width = 1080;
        int height = 300 + list.size() * 120;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        canvas.drawColor(Color.WHITE);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Typeface typefaceBold = Typeface.createFromAsset(getAssets(), "font/font_bold.ttf");
        paint.setTypeface(typefaceBold);

        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
        icon = Bitmap.createScaledBitmap(icon, 120, 120, true);
        canvas.drawBitmap(icon, 50, 50, null);

        paint.setColor(Color.BLACK);
        paint.setTextSize(40);
        paint.setTypeface(Typeface.create(typefaceBold, Typeface.BOLD));

        // The title is centred horizontally at x = (1080 − text width) / 2, on a baseline at 120,
        // beside the 120 px app icon drawn at (50, 50).
        String title =title_txt+ getString(R.string.applicaction_name_2);
        float titleWidth = paint.measureText(title);
        canvas.drawText(title, (width - titleWidth) / 2, 120, paint);

        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(3);
        canvas.drawLine(40, 220, 1040, 220, paint);

        paint.setColor(Color.BLACK);
        paint.setTextSize(48);
        paint.setTypeface(Typeface.create(typefaceBold, Typeface.BOLD));

        // The column headers sit at x 580 and x 100, and each row's name and price use the same x
        // values. Baseline 250 is 30 px below the divider at 220.
        canvas.drawText(getString(R.string.package_name), 580, 250, paint);
        canvas.drawText(getString(R.string.price_sale_invice), 100, 250, paint);

        Typeface typefaceRegular = Typeface.create(typefaceBold, Typeface.NORMAL);
        paint.setTypeface(typefaceRegular);

        int y = 250;

        for (Bundel_Model bundel : list) {
            // y advances before any drawing, so the first row's baseline is 370 and row n's is 250
            // + 120n.
            y += 120;

            String price = bundel.getPrice_sale() + " " + bundel.getCurrency_name();
            canvas.drawText(price, 100, y, paint);
            canvas.drawText(bundel.getPackage_name(), 580, y, paint);


            // Rows with no icon URL skip the download. A failed download is only logged, so that
            // row is drawn without its icon.
            if (bundel.getPackage_icon() != null && !bundel.getPackage_icon().isEmpty()) {
                try {
                    // get() blocks this background thread until Glide delivers the 70×70 bitmap.
                    Bitmap pkgIcon = Glide.with(this)
                            .asBitmap()
                            .load(bundel.getPackage_icon())
                            .placeholder(R.drawable.app_icon)
                            .submit(70, 70)
                            .get();

                    // The icon is drawn at x 480, between the price and name columns, with its top
                    // 50 px above the text baseline.
                    canvas.drawBitmap(pkgIcon, 480, y - 50, null);
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }


            paint.setColor(Color.LTGRAY);
            canvas.drawLine(40, y + 20, 1040, y + 20, paint);
            paint.setColor(Color.BLACK);
        }

        return bitmap;
    }

    private void shareInvoice(Bitmap bitmap) {
        try {

            // The invoice always goes to images/invoice.png in the cache directory, overwriting
            // the previous one.
            File cacheDir = new File(getCacheDir(), "images");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }

            File file = new File(cacheDir, "invoice.png");
            boolean compressed;
            // The stream is closed before the compress result is checked, so the file handle is
            // released even when compression failed or threw.
            try (FileOutputStream out = new FileOutputStream(file)) {
                compressed = bitmap.compress(
                        Bitmap.CompressFormat.PNG,
                        100,
                        out
                );
                out.flush();
            }

            if (!compressed) {
                throw new Exception("خطا در ایجاد تصویر فاکتور");
            }

            // The authority is the package name plus ".provider". getUriForFile throws unless a
            // FileProvider with that authority is declared and its paths cover this folder.
            Uri uri = FileProvider.getUriForFile(
                    this,
                    getPackageName() + ".provider",
                    file
            );

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Lets the receiving app read the content URI without holding storage access.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(Intent.createChooser(intent, "اشتراک گذاری فاکتور"));

        } catch (Exception e) {
            e.printStackTrace();
            TopAlert.error(
                    this,
                    "خطا",
                    "اشتراک گذاری انجام نشد\n" + e.getMessage()
            );
        }
    }

}
