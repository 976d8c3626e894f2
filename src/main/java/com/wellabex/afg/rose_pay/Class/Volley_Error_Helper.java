package com.wellabex.afg.rose_pay.Class;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.wellabex.afg.rose_pay.Activitys.Login_Activity;
import com.wellabex.afg.rose_pay.R;

import org.json.JSONObject;

/**
 * The error replies of the new screens: the server's JSON message, and for a rejected token the
 * end of the session.
 */
public class Volley_Error_Helper {

    /** The server's message, or a connection / parse error text. */
    public static String message(Context context, VolleyError error) {
        NetworkResponse response = error.networkResponse;
        if (response == null || response.data == null) {
            return context.getString(R.string.filed_to_connecting_server);
        }
        try {
            return new JSONObject(new String(response.data, "UTF-8"))
                    .optString("message", context.getString(R.string.unknow_error));
        } catch (Exception e) {
            e.printStackTrace();
            return "خطا در پردازش پاسخ سرور";
        }
    }

    /** Shows the server's message; a rejected token (401) logs out and opens login. */
    public static void show(Activity activity, VolleyError error) {
        String message = message(activity, error);
        int status = error.networkResponse == null ? 0 : error.networkResponse.statusCode;
        if (status == 401) {
            new SessionManager(activity).logout();
            TopAlert.error(activity, activity.getString(R.string.filed), message);
            activity.startActivity(new Intent(activity, Login_Activity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            activity.finish();
        } else if (status == 403) {
            TopAlert.error(activity, "", "دسترسی ممنوع: " + message);
        } else {
            TopAlert.error(activity, activity.getString(R.string.filed), message);
        }
    }
}
