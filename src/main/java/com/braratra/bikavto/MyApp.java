/*
 * Activates AppMetrica once per process at application start with the key from Settings, then
 * enables automatic activity tracking.
 */
package com.braratra.bikavto;

import android.app.Application;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

public class MyApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();


        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(Settings.yandexApiKey).build();
        YandexMetrica.activate(getApplicationContext(), config);

        YandexMetrica.enableActivityAutoTracking(this);

    }

}
