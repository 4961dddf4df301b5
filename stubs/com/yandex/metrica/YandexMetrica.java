// Stand-in for Yandex Metrica (com.yandex.metrica): analytics can't be reached here, so it only logs.
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public final class YandexMetrica {
    private YandexMetrica() {
    }

    public static void activate(Context context, YandexMetricaConfig config) {
        Log.d("YandexMetrica", "activated with api key " + config.apiKey);
    }

    public static void enableActivityAutoTracking(Application application) {
        Log.d("YandexMetrica", "activity auto tracking of " + application.getPackageName());
    }
}
