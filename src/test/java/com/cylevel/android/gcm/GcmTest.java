/*
 * Tests push messages from two sides. A GCM receive broadcast goes through the receiver, which
 * starts GcmIntentService. The service is then run by hand to post notification id 2000, whose
 * content intent opens MainActivity with the push type as its action. A deleted_messages intent
 * posts nothing, and a message with only a title still posts. The registration test checks that
 * the stored push id reaches the server's user record on index 0 and not on index 1, reading that
 * record by reflection.
 */
package com.cylevel.android.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cylevel.android.App;
import com.cylevel.android.AppTestBase;
import com.cylevel.android.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GcmTest extends AppTestBase {

    /** A GCM push delivered to GcmBroadcastReceiver becomes GcmIntentService's notification, which opens the app. */
    @Test
    public void pushBecomesNotification() throws Exception {
        // The broadcast carries the GCM receive action and the app's package as its category, with
        // the info, description and type fields the service turns into the notification.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.cylevel.android")
                .putExtra("message_type", "gcm").putExtra("info", "New deals nearby")
                .putExtra("description", "Two new coupons at Prairie Grill").putExtra("type", "new_coupons"));
        // Runs the receiver on the main looper. Robolectric records the service start instead of
        // running it, so the intent is taken from the shadow application.
        ShadowLooper.idleMainLooper();
        Intent handed = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), handed.getComponent().getClassName());
        // create() followed by handleIntent() runs the service's work on the test thread, so the
        // notification exists when the next line runs.
        Robolectric.buildIntentService(GcmIntentService.class, handed).create().handleIntent();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(2000);
        assertEquals("New deals nearby", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Two new coupons at Prairie Grill", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The description is used both as the collapsed text and as the big text.
        assertEquals("Two new coupons at Prairie Grill", shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("new_coupons", open.getAction());

        // Clearing first means a size of 0 below can only come from the deleted_messages intent
        // having posted nothing.
        manager.cancelAll();
        Robolectric.buildIntentService(GcmIntentService.class, new Intent().putExtra("message_type", "deleted_messages")
                .putExtra("info", "x").putExtra("description", "y").putExtra("type", "z")).create().handleIntent();
        assertEquals(0, shadowOf(manager).size());

        // A message with only "info" still becomes a notification, with no text and no action.
        Robolectric.buildIntentService(GcmIntentService.class, new Intent().putExtra("message_type", "gcm")
                .putExtra("info", "Deals")).create().handleIntent();
        // The second notification reuses id 2000.
        shown = shadowOf(manager).getNotification(2000);
        assertEquals("Deals", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // With no type extra, the content intent's action is null.
        assertNull(shadowOf(shown.contentIntent).getSavedIntent().getAction());
    }

    /** MainActivity registers for push; the server is told the push id only on the production index. */
    @Test
    public void registration() throws Exception {
        signIn("tester@example.com", "secret1");
        final SharedPreferences gcm = app.getSharedPreferences("cylevel_gcm", Context.MODE_PRIVATE);
        // With index 1 the push id is still stored on the device, but the server is never told it.
        App.get(app).setServer(1);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> gcm.contains("registration_id"));
        assertTrue(pushKeys().isEmpty());

        // Clearing the stored id forces a new registration; otherwise the wait below would pass at
        // once on the id left from the first run.
        Gcm.clearGcmId(app);
        App.get(app).setServer(0);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> gcm.contains("registration_id"));
        // The server holds exactly one push id for the user, equal to the one stored on the
        // device.
        assertEquals(Collections.singleton(gcm.getString("registration_id", null)), pushKeys());
    }

    /** The push ids the replacement server holds for user 1; no endpoint reports them. */
    private Set<?> pushKeys() throws Exception {
        // Reads the user keyed 1L from the users map inside the server's store.
        Object user = ((Map<?, ?>) field(field(server, "mStore"), "mUsers")).get(1L);
        return (Set<?>) field(user, "pushKeys");
    }

    /**
     * Reads a field declared on the object's runtime class itself, not on a superclass;
     * getDeclaredField throws NoSuchFieldException when the name is absent.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
