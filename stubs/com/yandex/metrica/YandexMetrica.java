package com.yandex.metrica;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/** Stand-in for AppMetrica: each event goes to the Android log, nothing is sent. */
public class YandexMetrica {
    public static void activate(Context context, YandexMetricaConfig config) {
        Log.i("YandexMetrica", "activate " + config.apiKey);
    }

    public static void enableActivityAutoTracking(Application application) {
    }

    public static void reportEvent(String name, String json) {
        Log.i("YandexMetrica", name + " " + json);
    }
}
