/*
 * Hosts the app's web client in a full-screen WebView and connects it to the device. At start it
 * loads the auth page, or the main page when a login is saved in this activity's preferences. The
 * main page's URL carries the saved login, code and push token, plus any item that a notification
 * tap passed in the intent. The token arrives by an in-app FBR-TOKEN broadcast. Contacts go to the
 * page through its setContacts function once READ_CONTACTS is granted.
 */
package com.braratra.bikavto;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    FirebaseAnalytics mFirebaseAnalytics;
    WebView webView;
    /**
     * Preferences private to this activity, holding the keys login, code and token.
     */
    SharedPreferences prefs;

    /**
     * Saves the broadcast's token extra. If the extra is missing, putString gets null, which
     * removes the key, so showMainScreen then sends token as "".
     */
    BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            prefs.edit().putString("token", intent.getStringExtra("token")).apply();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        prefs = getPreferences(MODE_PRIVATE);

        // Registered only after prefs is assigned, because the receiver writes to it. NOT_EXPORTED
        // means other apps cannot deliver FBR-TOKEN here.
        ContextCompat.registerReceiver(this, tokenReceiver, new IntentFilter("FBR-TOKEN"), ContextCompat.RECEIVER_NOT_EXPORTED);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new JavaScriptInterface(this), "Android");
        setContentView(webView);

        // A saved login selects the main page, with the saved code or "" if none; for example,
        // login 7900 and code 11 load Settings.url + "?login=7900&code=11&token=" before any token
        // is stored.
        String login = prefs.getString("login", null);
        if (login != null) {
            showMainScreen(login, prefs.getString("code", ""));
        } else {
            showAuthScreen();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(tokenReceiver);
        super.onDestroy();
    }

    public void showAuthScreen() {
        webView.loadUrl(Settings.url + "auth");
    }

    public void showMainScreen(String login, String code) {
        Uri.Builder uri = Uri.parse(Settings.url).buildUpon()
                .appendQueryParameter("login", login)
                .appendQueryParameter("code", code)
                .appendQueryParameter("token", prefs.getString("token", ""));
        // Opened from a notification's tap: the page shows that item
        Intent intent = getIntent();
        // Only a notification intent carries "type". The extra is removed after use, so a later
        // showMainScreen on this activity, such as after a fresh login, does not reopen the same
        // item.
        if (intent.hasExtra("type")) {
            uri.appendQueryParameter("type", intent.getStringExtra("type"))
                    .appendQueryParameter("id", intent.getStringExtra("id"));
            intent.removeExtra("type");
        }
        webView.loadUrl(uri.toString());
    }

    public void saveAuthData(String login, String code) {
        prefs.edit().putString("login", login).putString("code", code).apply();
    }

    public void showActivityTitle(String title, String name, String id) {
        setTitle(title);
    }

    /**
     * Loads the given URL in the same WebView and shows the name as the window title.
     */
    public void showOutsideScreen(String url, String name) {
        webView.loadUrl(url);
        setTitle(name);
    }

    /**
     * Without the permission, this asks for it with request code 1 and returns;
     * onRequestPermissionsResult calls back here once it is granted. Otherwise each phone row
     * becomes one JSON entry, so a contact with two numbers appears twice.
     */
    public void readContacts() {
        if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
            return;
        }
        JSONArray contacts = new JSONArray();
        try (Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, null)) {
            // The query may return null, which leaves the array empty and still calls
            // setContacts([]).
            while (cursor != null && cursor.moveToNext()) {
                contacts.put(new JSONObject().put("name", cursor.getString(0)).put("phone", cursor.getString(1)));
            }
        } catch (JSONException ignored) {
        }
        webView.evaluateJavascript("setContacts(" + contacts + ")", null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any request code is handled the same way. An empty result array, as when the request is
        // interrupted, reads nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            readContacts();
        }
    }
}
