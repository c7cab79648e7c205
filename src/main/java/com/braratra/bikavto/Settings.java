/*
 * Holds the project slug, its Russian display name, web-view and API base URLs, and the AppMetrica
 * key.
 */
package com.braratra.bikavto;

public class Settings {
    public static String project = "bikavto";
    public static String projectRus = "БикАвто";

    /**
     * Built once at class initialization, so changing project later leaves both URLs unchanged.
     */
    public static String url = "https://loyalty-cloud.example/loyalty_v2/" + project + "/mobapp/client/wv/";
    public static String apiUrl = "https://loyalty-cloud.example/loyalty_v2/" + project + "/mobapp/client/api/";

    public static String yandexApiKey = "YOUR_APPMETRICA_API_KEY";

}
