package com.yandex.metrica;

/** Stand-in for AppMetrica's configuration and its builder: holds the API key. */
public class YandexMetricaConfig {
    final String apiKey;

    private YandexMetricaConfig(String apiKey) {
        this.apiKey = apiKey;
    }

    public static YandexMetricaConfig newConfigBuilder(String apiKey) {
        return new YandexMetricaConfig(apiKey);
    }

    public YandexMetricaConfig build() {
        return this;
    }
}
