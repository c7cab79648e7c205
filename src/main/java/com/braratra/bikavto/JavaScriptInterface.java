/*
 * Bridges JavaScript in a WebView page to MainActivity: each @JavascriptInterface method is
 * callable from the page. Calls that change screens, read contacts or save auth data are posted to
 * a Handler, so MainActivity runs them on the Handler's thread. Map, share, Viber, WhatsApp and
 * chat calls start activities directly on the calling thread. Several calls record their latest
 * arguments in fields, overwriting earlier values, and some log events to both Firebase Analytics
 * and AppMetrica.
 */
package com.braratra.bikavto;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.yandex.metrica.YandexMetrica;

public class JavaScriptInterface {

    MainActivity activity;
    String title = "";
    String login = "";
    String code = "";
    String url = "";
    String name = "";
    String identificator = "";
    Handler mHandler;

    JavaScriptInterface(MainActivity activity) {
        this.activity = activity;
        // The no-argument Handler binds to the Looper of the constructing thread, so this object
        // must be created on a thread with a Looper, such as the UI thread, for the posted
        // runnables to reach the activity there.
        this.mHandler = new Handler();
    }

    @JavascriptInterface
    public void showScreen(String name, String name_rus, String id) {
        // Fields are stored before posting, so they hold the latest call's values even before the
        // activity has handled it.
        this.title = name_rus;
        this.name = name;
        this.identificator = id;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Posted because WebView calls bridge methods on a background thread, not the UI
                // thread.
                activity.showActivityTitle(name_rus, name, id);
            }
        });
    }


    @JavascriptInterface
    public void getContacts() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                activity.readContacts();
            }
        });
    }


    @JavascriptInterface
    public void showAuthScreen() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                activity.showAuthScreen();
            }
        });
    }


    @JavascriptInterface
    public void saveAuthData(String login, String code) {
        this.login = login;
        this.code = code;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                activity.saveAuthData(login, code);
            }
        });
    }


    @JavascriptInterface
    public void showMainScreen(String login, String code) {
        this.login = login;
        this.code = code;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                activity.showMainScreen(login, code);
            }
        });
    }


    @JavascriptInterface
    public void showRoute(String lat, String lng) {
        // Arguments are joined without escaping. For example lat "55.75" and lng "37.61" give
        // geo:55.75,37.61?q=55.75,37.61(БикАвто), where the text in parentheses labels the pin.
        final Uri gmmIntentUri = Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng + "(" + Settings.projectRus + ")");
        final Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        this.activity.startActivity(mapIntent);
    }


    @JavascriptInterface
    public void showOutsideScreen(String url, String name, String review) {
        // review must not be null. An empty string skips the copy; otherwise the text is on the
        // clipboard before the outside screen opens.
        if (!review.isEmpty()) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("review", review);
            clipboard.setPrimaryClip(clip);
        }
        this.url = url;
        this.name = name;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                activity.showOutsideScreen(url, name);
            }
        });
    }


    @JavascriptInterface
    public void sendInvition(String name, String text) {
        // Кнопка поделиться
        this.activity.mFirebaseAnalytics.logEvent("send_invition", null);
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, name);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The chooser title means "Choose an application". Request code 3 tags the result returned
        // to the activity.
        activity.startActivityForResult(Intent.createChooser(sharingIntent, "Выберите приложение"), 3);
    }

    @JavascriptInterface
    public void openViber(String numberPhone) {
        Uri uri = Uri.parse("viber://add?number=" + numberPhone);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
        activity.mFirebaseAnalytics.logEvent("show_viber", null);
        YandexMetrica.reportEvent("show_viber", "");
    }

    @JavascriptInterface
    public void openWhatsApp(String numberPhone) {
        // The phone number is appended as is, so the page must pass it in the form the URL
        // expects.
        Uri uri = Uri.parse("https://api.whatsapp.com/send?phone=" + numberPhone);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
        activity.mFirebaseAnalytics.logEvent("show_whatsapp", null);
        YandexMetrica.reportEvent("show_whatsapp", "");
    }

    @JavascriptInterface
    public void openChat(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
        Bundle params = new Bundle();
        params.putString("url", url);
        activity.mFirebaseAnalytics.logEvent("show_chat", params);
        // Embeds url verbatim inside a single-quoted object string as the event's parameters.
        YandexMetrica.reportEvent("show_chat", "{'url':'" + url + "'}");
    }

}
