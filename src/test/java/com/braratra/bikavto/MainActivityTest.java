/*
 * Robolectric tests that start MainActivity, drive it through the JavaScriptInterface registered
 * on its WebView as "Android", and check the results. They check the last URL loaded, the last
 * script evaluated, requested permissions, started activities, the clipboard and posted
 * notifications. Activity preferences persist between activities within one test, so a second
 * start sees the login the first saved. page idles the main looper before reading the URL, so
 * anything posted to it has run first.
 */
package com.braratra.bikavto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The application Robolectric built from the manifest; the first test checks that it is MyApp.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Used both for the permission request check and for granting it later.
     */
    final String[] contacts = {Manifest.permission.READ_CONTACTS};

    /**
     * setup drives the activity through create, start and resume. The given intent becomes
     * getIntent, so notification extras reach showMainScreen.
     */
    MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    MainActivity start() {
        // The launcher intent, which has no extras, so no item is opened.
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    JavaScriptInterface bridge(MainActivity activity) {
        return (JavaScriptInterface) shadowOf(activity.webView).getJavascriptInterface("Android");
    }

    String page(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    /**
     * Each call consumes the next started activity intent in order. The checks must follow their
     * calls one to one, or they read the wrong intent.
     */
    Uri opened(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getData();
    }

    @Test
    public void startShowsAuthThenMainAfterSavedLogin() {
        assertEquals(MyApp.class, app.getClass());
        MainActivity activity = start();
        assertEquals(Settings.url + "auth", page(activity));
        bridge(activity).saveAuthData("7900", "11");
        // Idles the looper so that the save has completed before the second start reads
        // preferences.
        page(activity);
        assertEquals(Settings.url + "?login=7900&code=11&token=", page(start()));
    }

    @Test
    public void screensAndTitles() {
        MainActivity activity = start();
        bridge(activity).showScreen("bonus", "Бонусы", "5");
        bridge(activity).showMainScreen("7900", "11");
        assertEquals(Settings.url + "?login=7900&code=11&token=", page(activity));
        // The title set by showScreen stays after showMainScreen loads a new URL.
        assertEquals("Бонусы", activity.getActionBar().getTitle());
        bridge(activity).showAuthScreen();
        assertEquals(Settings.url + "auth", page(activity));
    }

    /**
     * Answers every query with one row in the requested projection, so columns 0 and 1 are name
     * and number as readContacts reads them.
     */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{"Анна", "+7 900"});
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void getContactsAsksAndSendsOnlyOnceGranted() {
        // Registered under the contacts authority, so queries on Phone.CONTENT_URI reach this
        // provider.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        MainActivity activity = start();
        bridge(activity).getContacts();
        page(activity);
        assertEquals(contacts[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // -1 is PERMISSION_DENIED, so no contacts are read and nothing is evaluated.
        activity.onRequestPermissionsResult(1, contacts, new int[]{-1});
        assertNull(shadowOf(activity.webView).getLastEvaluatedJavascript());
        // Without this grant, the checkSelfPermission inside readContacts would fail and it would
        // request again instead of reading.
        shadowOf(app).grantPermissions(contacts);
        activity.onRequestPermissionsResult(1, contacts, new int[]{0});
        assertEquals("setContacts([{\"name\":\"Анна\",\"phone\":\"+7 900\"}])", shadowOf(activity.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void showOutsideScreenCopiesReviewOnlyWhenGiven() {
        MainActivity activity = start();
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        bridge(activity).showOutsideScreen("https://maps.example/", "Отзыв", "Отлично");
        assertEquals("https://maps.example/", page(activity));
        assertEquals("Отзыв", activity.getTitle());
        bridge(activity).showOutsideScreen("https://site.example/", "Сайт", "");
        // The second call passed an empty review, and the clipboard still holds the first one.
        assertEquals("Отлично", clipboard.getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    public void outsideAppsOpen() {
        MainActivity activity = start();
        bridge(activity).showRoute("55.7", "37.6");
        // The coordinates appear both in the path and in q, with the app name as the label.
        assertEquals("geo:55.7,37.6?q=55.7,37.6(БикАвто)", opened(activity).toString());
        bridge(activity).sendInvition("Клуб", "Вступай");
        // The share is a chooser, with the send intent nested under EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("Вступай", share.getStringExtra(Intent.EXTRA_TEXT));
        bridge(activity).openViber("7900");
        assertEquals("viber://add?number=7900", opened(activity).toString());
        bridge(activity).openWhatsApp("7900");
        assertEquals("https://api.whatsapp.com/send?phone=7900", opened(activity).toString());
        bridge(activity).openChat("https://chat.example/");
        assertEquals("https://chat.example/", opened(activity).toString());
    }

    @Test
    public void pushPostsNotificationWhoseTapOpensItemWithNewToken() {
        MainActivity first = start();
        bridge(first).saveAuthData("7900", "11");
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // Confirms that the manifest routes Firebase message events to this service.
        assertEquals(MyFirebaseMessagingService.class.getName(), app.getPackageManager().resolveService(event, 0).serviceInfo.name);
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class, event).create().get();
        service.onNewToken("fcm");
        // The token=fcm in the final URL shows that this value reached the preferences
        // showMainScreen reads.
        page(first);
        service.onMessageReceived(new RemoteMessage("club", Map.of("id", "42"), new RemoteMessage.Notification("A", "B")));
        service.onMessageReceived(new RemoteMessage("club", Map.of("type", "news", "id", "42"), null));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Neither a message lacking type nor one lacking a notification posted anything.
        assertEquals(0, shadowOf(manager).size());
        service.onMessageReceived(new RemoteMessage("club", Map.of("type", "news", "id", "42"), new RemoteMessage.Notification("A", "B")));
        // The spaced type " sale " appears as "sale" in the final URL.
        service.onMessageReceived(new RemoteMessage("club", Map.of("type", " sale ", "id", "7"),
                new RemoteMessage.Notification("Акция", "Скидка")));
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("channel", posted.getChannelId());
        assertEquals("Акция", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Скидка", posted.extras.getString(Notification.EXTRA_TEXT));
        // Starting from the tap's saved intent gives the URL with the login saved earlier, the new
        // token and the sale item.
        MainActivity activity = start(shadowOf(posted.contentIntent).getSavedIntent());
        assertEquals(Settings.url + "?login=7900&code=11&token=fcm&type=sale&id=7", page(activity));
    }
}
