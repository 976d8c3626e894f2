/*
 * Fetches bundle packages of one type from a POST endpoint and lists them in a RecyclerView with
 * pull-to-refresh and an empty-state panel, and can render the list as an invoice image to share.
 * onCreate binds views, creates packageList and the adapter around it, reads the intent extras,
 * then starts the first request. Every load clears and refills that same packageList in place, so
 * the adapter sees the new rows after notifyDataSetChanged. Sharing draws the invoice from a copy
 * of the list on a worker thread, then writes it to a cache PNG on the main thread and offers it
 * through a FileProvider content URI.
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
import com.wellabex.afg.rose_pay.Adapter.Media_Bundel_Adapter;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows come from the server response; the screen title and the request type come from the
 * launching intent.
 */
public class Media_Bundel extends BaseActivity {

    private RecyclerView recyclerPackages;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout layoutEmpty;
    /**
     * Owned here but shared by reference with the adapter, so it is cleared and refilled rather
     * than replaced.
     */
    private List<Bundel_Model> packageList;
    private Media_Bundel_Adapter adapter;

    private SessionManager sessionManager;
    /**
     * Sent as the "type" form field; initData turns a missing extra into "" so it is never null.
     */
    private String type;
    private ImageView btnShare, img_back;
    private ImageView btnFavorite;
    /**
     * Shows a single icon for the whole list; each parsed row reloads it, so the last row's icon
     * is the one left showing.
     */
    ShapeableImageView imgOperator;
    TextView tv_title;
    private String title_txt;
    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_package);

        // initViews must run first because the next two calls use the bound views, and
        // initRecycler must create packageList before loadPackages or the share button touch it.
        initViews();
        initRecycler();
        initData();
        loadPackages();

        btnShare.setOnClickListener((v) -> {
            // An empty list, whether from no data, a failed load or a refresh still running, gets
            // an alert instead of an invoice.
            if (!packageList.isEmpty()) {

            // The invoice waits on Glide for each icon, which only a background thread may do;
            // it draws a copy of the rows, since a refresh clears packageList meanwhile.
            List<Bundel_Model> rows = new ArrayList<>(packageList);
            new Thread(() -> {
                Bitmap invoice = createInvoiceBitmap(rows);
                runOnUiThread(() -> shareInvoice(invoice));
            }).start();

            } else {
                TopAlert.error(Media_Bundel.this, getString(R.string.filed), getString(R.string.not_bundel_for_share));

            }
        });

        // Closes the screen with the app's custom exit animation instead of the default one.
        img_back.setOnClickListener((v) -> {
            finish();
            overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);

        });

    }

    private void initViews() {
        recyclerPackages = findViewById(R.id.recyclerPackages);
        swipeRefreshLayout = findViewById(R.id.swipeRefresh);
        layoutEmpty = findViewById(R.id.layoutEmpty);
        img_back = findViewById(R.id.btnBack);
        btnFavorite = findViewById(R.id.btnFavorite);
        btnShare = findViewById(R.id.btnShare);
        imgOperator=findViewById(R.id.imgOperator);
        tv_title=findViewById(R.id.tv_title_txt);
    }

    private void initRecycler() {
        packageList = new ArrayList<>();
        LinearLayoutManager lm = new LinearLayoutManager(this);
        recyclerPackages.setLayoutManager(lm);
        // Lets the RecyclerView skip a re-layout when only its contents change.
        recyclerPackages.setHasFixedSize(true);

        adapter = new Media_Bundel_Adapter(this,packageList);
        recyclerPackages.setAdapter(adapter);
    }

    private void initData() {
        sessionManager = new SessionManager(this);
        type = getIntent().getStringExtra("type");
        title_txt = getIntent().getStringExtra("title_txt");

        tv_title.setText(title_txt);
        // A missing "type" extra becomes an empty string, so getParams never puts a null value
        // into the form.
        if (type == null) type = "";
        // A pull clears the visible rows at once, so the user sees an empty list until the new
        // response arrives.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            packageList.clear();
            adapter.notifyDataSetChanged();
            loadPackages();
        });
    }

    private void loadPackages() {
        // Shows the spinner on the first load too, not only on a pull; both listeners below turn
        // it off again.
        swipeRefreshLayout.setRefreshing(true);

        StringRequest request = new StringRequest(
                Request.Method.POST,
                "https://backend.example/rose_pay/v1/get_package.php",
                response -> {
                    // Glide refuses to start a load for a destroyed activity, so a reply that comes
                    // after the screen is gone is dropped.
                    if (isDestroyed()) return;
                    swipeRefreshLayout.setRefreshing(false);

                    try {
                        JSONObject object = new JSONObject(response);
                        // A missing or non-boolean "success" reads as false, so the list is
                        // cleared and the empty panel shown.
                        boolean success = object.optBoolean("success");

                        // Cleared in place right before refilling, so a repeated load never leaves
                        // duplicate rows.
                        packageList.clear();

                        if (success) {
                            JSONArray dataArray = object.optJSONArray("data");

                            if (dataArray != null) {
                                // Missing fields come out as empty strings through optString; a
                                // non-object element throws JSONException and ends up in the catch
                                // below.
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject obj = dataArray.getJSONObject(i);

                                    Bundel_Model p = new Bundel_Model();
                                    p.setId(obj.optString("id"));
                                    p.setPackage_name(obj.optString("name"));
                                    p.setPrice_buy(obj.optString("price_buy"));
                                    p.setPrice_sale(obj.optString("price_sale"));
                                    p.setDuration(obj.optString("duration"));
                                    p.setCurrency_name(obj.optString("currency_name"));
                                    p.setPackage_icon(obj.optString("package_icon"));

                                    Glide.with(Media_Bundel.this)
                                            .load(obj.optString("package_icon"))
                                            .into(imgOperator);
                                    packageList.add(p);
                                }
                            }
                        }

                        // Refreshes the whole list once after all rows are added, then picks
                        // between list and empty panel.
                        adapter.notifyDataSetChanged();
                        updateLayoutState();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed body hides the list and shows the empty panel.
                        showEmpty();
                    }
                },
                error -> {
                    // On a network or HTTP error, the spinner stops, the empty panel shows and the
                    // user gets a connection-error alert.
                    swipeRefreshLayout.setRefreshing(false);
                    showEmpty();
                    TopAlert.error(this,"","خطا در اتصال به سرور");
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The session token and the type are sent as form fields of the POST.
                params.put("token", sessionManager.getToken());
                params.put("type", type);
                return params;
            }
        };

        // Queued on the app-wide Volley queue, which delivers the listeners on the main thread.
        MyApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Chooses between the list and the empty panel from the current size of packageList.
     */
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
     * Runs off the main thread because of the blocking icon loads below; each row gets a fixed 120
     * px band under a 300 px header.
     */
    private Bitmap createInvoiceBitmap(List<Bundel_Model> list) {

        int width = 1080;
        int itemHeight = 120;
        int headerHeight = 300;

        // For example, 3 rows give 300 + 3 × 120 = 660 px, and the last row's separator at 3 × 120
        // + 270 = 630 still fits.
        int height = headerHeight + (list.size() * itemHeight);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Typeface bold = Typeface.createFromAsset(getAssets(), "font/font_bold.ttf");
        paint.setTypeface(bold);
        float topMargin = 50f;

// تبدیل drawable به bitmap
        Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);

// رسم لوگو
        Bitmap scaledLogo = Bitmap.createScaledBitmap(logoBitmap, 120, 120, true);
        // The logo is scaled to 120×120 and drawn at (50, 50), so its bottom edge sits at y = 170,
        // above the header divider.
        canvas.drawBitmap(scaledLogo, 50, topMargin, null);


// ۴. رسم عنوان (Title)
        paint.setColor(Color.BLACK);
        paint.setTextSize(40f);
        paint.setTypeface(Typeface.create(bold, Typeface.BOLD));

        String title =title_txt+getString(R.string.applicaction_name_2);
        float titleWidth = paint.measureText(title);
        // Centers the title; a 400 px wide title starts at (1080 − 400) / 2 = 340.
        float titleX = (width - titleWidth) / 2f; // وسط صفحه
        canvas.drawText(title, titleX, topMargin + 70, paint);
// خط پایان هدر
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(3f);
        // The header divider sits at 50 + 120 + 50 = 220, and the column headings below use a
        // baseline of 250.
        canvas.drawLine(40, topMargin + itemHeight + 50, width - 40, topMargin + itemHeight + 50, paint);

        paint.setColor(Color.BLACK);


// ۵. رسم سرصفحه جدول
        paint.setColor(Color.BLACK);
        paint.setTextSize(48f);
        paint.setTypeface(Typeface.create(bold, Typeface.BOLD));

        // The name column starts at x = 580 and the price column at x = 100; row text uses the
        // same x positions to stay aligned.
        canvas.drawText(getString(R.string.package_name), 580, topMargin + itemHeight + 80, paint);
        canvas.drawText(getString(R.string.price_sale_invice), 100, topMargin + itemHeight + 80, paint);

        // Row text keeps the 48 px size set for the headings but uses the normal weight.
        paint.setTypeface(Typeface.create(bold, Typeface.NORMAL));

// ۶. لیست بسته‌ها
        for (int i = 0; i < list.size(); i++) {

            Bundel_Model p = list.get(i);
            // بالای ردیف فعلی
            int y = (i + 1) * itemHeight + 200;

            String price = p.getPrice_sale() + " " + p.getCurrency_name();
            // The first row (i = 0) has its top at y = 320, its text baseline at 370 and its
            // separator at 390.
            canvas.drawText(price, 100, y + 50, paint);

            String name = p.getPackage_name();
            canvas.drawText(name, 580, y + 50, paint);

            if (p.getPackage_icon() != null && !p.getPackage_icon().isEmpty()) {
                try {
                    // get() blocks this background thread until the icon is fetched; any failure
                    // is caught per row, leaving that row without an icon.
                    Bitmap iconBitmap = Glide.with(this)
                            .asBitmap()
                            .load(p.getPackage_icon())
                            .placeholder(R.drawable.app_icon)
                            .submit(70, 70)
                            .get();

                    // The 70 px icon sits at x = 480, between the price and name columns, and
                    // spans from the row top down to its separator.
                    canvas.drawBitmap(iconBitmap, 480, y, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            paint.setColor(Color.LTGRAY);
            // Switches to gray just for the separator and back to black so the next row's text
            // stays black.
            canvas.drawLine(40, y + 70, width - 40, y + 70, paint);
            paint.setColor(Color.BLACK);
        }

        return bitmap;
    }


    /**
     * Runs on the main thread after the bitmap is drawn; any failure, whether in writing the file,
     * resolving the URI or starting the chooser, becomes an error alert carrying the exception
     * message.
     */
    private void shareInvoice(Bitmap bitmap) {
        try {
            File cachePath = new File(getCacheDir(), "images");
            if (!cachePath.exists()) cachePath.mkdirs();

            // Uses one fixed file name, so each share overwrites the previous invoice in the
            // cache.
            File file = new File(cachePath, "invoice.png");
            boolean success;
            try (FileOutputStream stream = new FileOutputStream(file)) {
                success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.flush();
            }

            // The stream is closed before this check so the file handle is released even when
            // compression reports failure or throws.
            if (!success) {
                throw new Exception("خطا در ایجاد تصویر فاکتور");
            }

            // The authority is the package name plus ".provider" and must match a FileProvider
            // declared under that name that covers the cache "images" folder.
            Uri uri = FileProvider.getUriForFile(
                    this,
                    getPackageName() + ".provider",
                    file
            );

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Lets the app chosen in the chooser read the content URI without any storage
            // permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


            startActivity(Intent.createChooser(intent, "اشتراک گذاری فاکتور"));

        } catch (Exception e) {
            e.printStackTrace();
            TopAlert.error(Media_Bundel.this, "خطا", "اشتراک گذاری انجام نشد\n" + e.getMessage());
        }
    }
}
