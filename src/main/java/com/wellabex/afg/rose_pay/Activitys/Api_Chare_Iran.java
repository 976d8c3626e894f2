/*
 * The screen posts the operator type, SIM type and session token to the server and fills a
 * recycler with the returned packages. It switches between the list and an empty layout depending
 * on the result. onCreate binds views, creates the list and adapter, and reads the intent extras
 * before sending the first request. Swipe to refresh clears the list and sends the request again.
 * The share button draws the current rows as a PNG invoice on a background thread. It then writes
 * the PNG to the cache folder on the UI thread and offers it through a FileProvider URI in a share
 * chooser.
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
import com.bumptech.glide.request.FutureTarget;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Api_Chare_Iran extends BaseActivity {

    private RecyclerView recyclerPackages;
    private ImageView img_back,btnFavorite;
    private ImageView btnShare;
    private SwipeRefreshLayout swipeRefreshLayout;
    TextView tv_title;
    private LinearLayout layoutEmpty;
    ShapeableImageView imgOperator;
    /**
     * The same list object is handed to the adapter. Every load and refresh clears and refills it
     * in place, then notifies the adapter.
     */
    private List<Bundel_Model> packageList;
    private Iran_Charge_Adapter adapter;
    private SessionManager sessionManager;

    /**
     * The number is stored on every row. type and sim_type are posted as parameters, and title_txt
     * is used both as the header and in the invoice title.
     */
    private String number, type,title_txt, sim_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_package);

        initViews();
        initRecycler();
        initData();
        // The views must be bound and the adapter set up before this call, because the response
        // callbacks write into packageList and imgOperator.
        loadPackages();

        btnShare.setOnClickListener(v -> {
            // An empty list, whether before the first reply or after a failed one, gives an error
            // instead of an invoice with no rows.
            if (!packageList.isEmpty()) {
                // The invoice waits on Glide for each icon, which only a background thread may
                // do; it draws a copy of the rows, since a refresh clears packageList meanwhile.
                List<Bundel_Model> rows = new ArrayList<>(packageList);
                new Thread(() -> {
                    Bitmap invoiceBitmap = createInvoiceBitmap(rows);
                    runOnUiThread(() -> shareInvoice(invoiceBitmap));
                }).start();
            }else {
                TopAlert.error(this,                             getString(R.string.filed),
                        getString(R.string.not_bundel_for_share));
            }
        });

        img_back.setOnClickListener(v -> {
            finish();
            // The custom transition animations also run when the screen closes.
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
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerPackages.setLayoutManager(layoutManager);
        // setHasFixedSize tells the recycler that content changes do not alter its own size, so it
        // can skip re-measuring itself on updates.
        recyclerPackages.setHasFixedSize(true);

        adapter = new Iran_Charge_Adapter(this, packageList);
        recyclerPackages.setAdapter(adapter);
    }

    private void initData() {
        sessionManager = new SessionManager(this);

        number = getIntent().getStringExtra("number");
        type = getIntent().getStringExtra("type");
        sim_type = getIntent().getStringExtra("sim_type");
        title_txt=getIntent().getStringExtra("title_txt");
        tv_title.setText(title_txt);
        // type and sim_type default to "" when the extra is absent, so getParams always puts a
        // string into the map.
        if (type == null) type = "";
        if (sim_type == null) sim_type = "";

        // The list is cleared and the adapter notified before the request, so old rows vanish
        // while the spinner runs.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            packageList.clear();
            adapter.notifyDataSetChanged();
            loadPackages();
        });
    }

    private void loadPackages() {
        // The spinner is started here, and the error callback and a live-activity response both
        // stop it.
        swipeRefreshLayout.setRefreshing(true);

        StringRequest request = new StringRequest(Request.Method.POST,
                "https://payments.example/rose_pay/v1/get_package.php",
                response -> {
                    // Glide refuses to start a load for a destroyed activity, so a reply that comes
                    // after the screen is gone is dropped.
                    if (isDestroyed()) return;
                    swipeRefreshLayout.setRefreshing(false);
                    try {
                        JSONObject json = new JSONObject(response);
                        // optBoolean gives false when "success" is missing or not a boolean. The
                        // list has already been cleared, so such a reply ends in the empty layout.
                        boolean success = json.optBoolean("success");

                        packageList.clear();
                        if (success) {
                            JSONArray dataArray = json.optJSONArray("data");
                            if (dataArray != null) {
                                // Each array entry becomes one row. optString returns "" for a
                                // missing key, so a row with absent fields still renders.
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject obj = dataArray.getJSONObject(i);
                                    Bundel_Model model = new Bundel_Model();
                                    model.setId(obj.optString("id"));
                                    model.setPackage_name(obj.optString("name"));
                                    model.setPrice_buy(obj.optString("price_buy"));
                                    model.setPrice_sale(obj.optString("price_sale"));
                                    model.setDuration(obj.optString("duration"));
                                    model.setCurrency_name(obj.optString("currency_name"));
                                    model.setPackage_icon(obj.optString("package_icon"));
                                    model.setPhone_number(number);
                                    // Every row loads its icon into the single header image, and
                                    // each load replaces the one before. The icon shown is
                                    // therefore the last row's.
                                    Glide.with(this)
                                            .load(obj.optString("package_icon"))
                                            .into(imgOperator);
                                    packageList.add(model);
                                }
                            }
                        }

                        adapter.notifyDataSetChanged();

                        // The layout is chosen after the adapter is notified, so an empty result
                        // hides the recycler and shows the empty view.
                        updateLayoutState();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that is not valid JSON shows the empty layout, with no alert.
                        showEmpty();
                    }
                },
                error -> {
                    // A network or HTTP failure stops the spinner, shows the empty layout and
                    // raises an alert.
                    swipeRefreshLayout.setRefreshing(false);
                    showEmpty();
                    TopAlert.error(this, "", "خطا در اتصال به سرور");
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // All three parameters are sent as form fields in the POST body. The token comes
                // from the stored session.
                params.put("token", sessionManager.getToken());
                params.put("type", type);
                params.put("sim_type", sim_type);
                return params;
            }
        };

        // The request goes on the application's shared queue, and its callbacks run on the main
        // thread.
        MyApplication.getInstance().getRequestQueue().add(request);
    }



    private void updateLayoutState() {
        // The list and the empty layout are always set opposite to each other, so exactly one of
        // them is visible.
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
     * The height grows with the row count: 5 rows give 300 + 5 × 120 = 900 px on a 1080 px wide
     * canvas. The last row's baseline is 250 + 5 × 120 = 850, and its separator at 870 stays
     * inside the bitmap.
     */
    private Bitmap createInvoiceBitmap(List<Bundel_Model> packageList) {
        int width = 1080;
        int rowHeight = 120;
        int topMargin = 300;

        int height = topMargin + packageList.size() * rowHeight;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);

        // ابزار نقاشی
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The font is loaded from the app's assets on each call and reused for the header and row
        // text below.
        Typeface tf = Typeface.createFromAsset(getAssets(), "font/font_bold.ttf");
        paint.setTypeface(tf);
        // --- لوگو اپلیکیشن ---
        Bitmap appIcon = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
        // The app icon is scaled to 120 × 120 and drawn with its top-left corner at (50, 50).
        Bitmap scaledIcon = Bitmap.createScaledBitmap(appIcon, 120, 120, true);
        canvas.drawBitmap(scaledIcon, 50, 50, null);

        // --- عنوان اپ ---
        paint.setColor(Color.BLACK);
        paint.setTextSize(40);
        paint.setTypeface(Typeface.create(tf, Typeface.BOLD));
        // The text is centred by measuring it first. A 400 px wide title starts at (1080 − 400) /
        // 2 = 340.
        String appName = title_txt+getString(R.string.applicaction_name_2);
        float textWidth = paint.measureText(appName);
        canvas.drawText(appName, (width - textWidth) / 2f, 120, paint);

        // --- خط جدا کننده ---
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(3);
        // This 3 px grey rule spans from x = 40 to x = 1040 across the full width, under the
        // title.
        canvas.drawLine(40, 220, width - 40, 220, paint);

        // --- هدر جدول ---
        paint.setColor(Color.BLACK);
        paint.setTextSize(48);
        paint.setTypeface(Typeface.create(tf, Typeface.BOLD));
        // The columns are fixed: package names start at x = 580, prices at x = 100, and row icons
        // at x = 480 between them.
        canvas.drawText(getString(R.string.package_name), 580, 250, paint);
        canvas.drawText(getString(R.string.price_sale_invice), 100, 250, paint);

        // تنظیم فونت ردیف‌ها
        paint.setTypeface(Typeface.create(tf, Typeface.NORMAL));

        // y starts at the header baseline and is advanced before each row is drawn, so the first
        // row lands at 370.
        int y = 250;
        for (Bundel_Model pkg : packageList) {
            y += rowHeight;

            // قیمت
            String priceText = pkg.getPrice_sale() + " " + pkg.getCurrency_name();
            canvas.drawText(priceText, 100, y, paint);
            // نام پکیج
            canvas.drawText(pkg.getPackage_name(), 580, y, paint);
            // آیکون پکیج (اختیاری)
            if (pkg.getPackage_icon() != null && !pkg.getPackage_icon().isEmpty()) {
                try {
                    // futureTarget.get() blocks this background thread until the icon loads, so
                    // the loop waits on each icon in turn. A failed load is logged and that icon
                    // is skipped.
                    FutureTarget<Bitmap> futureTarget = Glide.with(this)
                            .asBitmap()
                            .load(pkg.getPackage_icon())
                            .placeholder(R.drawable.app_icon)
                            .submit(70, 70);
                    Bitmap icon = futureTarget.get(); // صبر تا لود شه
                    // The 70 × 70 icon is drawn with its top 50 px above the text baseline, so it
                    // sits level with the row text.
                    canvas.drawBitmap(icon, 480, y - 50, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // خط جدا کننده
            paint.setColor(Color.LTGRAY);
            canvas.drawLine(40, y + 20, width - 40, y + 20, paint);
            paint.setColor(Color.BLACK);
        }

        return bitmap;
    }



    private void shareInvoice(Bitmap bitmap) {
        try {
            // ذخیره Bitmap در فایل
            File cachePath = new File(getCacheDir(), "images");
            if (!cachePath.exists()) {
                cachePath.mkdirs();
            }

            // The file name is fixed, so each share overwrites the previous invoice in the cache
            // folder.
            File imagePath = new File(cachePath, "invoice.png");
            boolean saved;
            try (FileOutputStream stream = new FileOutputStream(imagePath)) {
                // compress reports success as a boolean. For PNG, the quality argument is ignored,
                // since the format is lossless.
                saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.flush();
            }

            if (saved) {
                // The authority must match a FileProvider declared for this app, with paths that
                // cover the images cache folder. Otherwise getUriForFile throws and the catch
                // below shows the error.
                Uri imageUri = FileProvider.getUriForFile(this,
                        getPackageName() + ".provider",
                        imagePath);

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/png");
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                // The grant flag lets the app the user picks read the content URI without any
                // storage permission.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivity(Intent.createChooser(shareIntent, "اشتراک گذاری فاکتور"));
            } else {
                // A failed compress is thrown so it reaches the same catch and alert as an I/O
                // error.
                throw new Exception("خطا در ایجاد تصویر فاکتور");
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The exception message is appended to the alert text so the cause is shown to the
            // user.
            TopAlert.error(this, "خطا", "اشتراک گذاری انجام نشد\n" + e.getMessage());
        }
    }
}
