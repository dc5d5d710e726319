/*
 * Robolectric tests of push notifications: the per-category notification settings, the
 * registration body POSTed to the stub ContentServer, a GCM receive broadcast handled with the app
 * in the background or the foreground, and the activities that a notification or a stored push
 * opens. Play services is made present by installing its package in the shadow PackageManager,
 * which is what the stub GooglePlayServicesUtil checks. ContentServer keeps received bodies in a
 * static map for the whole JVM, so each test records the list size first and reads only the
 * entries added after it.
 */
package com.obleno.inspira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;

import cat.vilaweb.fundrogertorne.inspira.R;

import com.obleno.inspira.data.Item;
import com.obleno.inspira.db.DataSource;
import com.obleno.inspira.services.NotificationsArticleIntentService;
import com.obleno.inspira.ui.MainActivity;
import com.obleno.inspira.utils.Constants;
import com.obleno.inspira.utils.NotificationActivity;
import com.obleno.inspira.utils.UserPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import stubserver.ContentServer;

/** Notification settings, push registration, a push received, opening the notification. */
public class PushTest extends AppTestBase {

    /**
     * Only plain-HTTP POSTs to this path are read (received, not receivedOverTls), so a
     * registration sent over TLS would not be counted.
     */
    private static final String REGISTER = "/apps/14/register.json";

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The stub availability check returns SUCCESS only when getPackageInfo finds this package, and
     * the stub GoogleCloudMessaging.register throws IOException otherwise, so without this call no
     * registration id can be obtained.
     */
    private static void installPlayServices() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /**
     * Builds the broadcast GCM delivers: the RECEIVE action, the app's package as category, and
     * type, title and message as string extras. Under Robolectric's paused looper, idling the main
     * looper is what runs the receiver before the caller asserts.
     */
    private static void push(String type, String title, String message) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.addCategory(app().getPackageName());
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        app().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsKeepCategoriesAndRegisterAgain() throws Exception {
        // A stored id is reused: the body must carry device-1 even though Play services is not
        // installed in this test.
        UserPreferences.getInstance().saveGcmId(app(), "device-1");
        MainActivity main = startMain().get();
        openSection(main, Constants.Sections.APP_DRAWER);
        CheckBox tips = (CheckBox) main.findViewById(R.id.checkbox_consejos);
        assertTrue(tips.isChecked());
        List<String> sent = ContentServer.received(REGISTER);
        final int before = sent.size();

        tips.performClick();
        // Unchecking consejos flips only index 2 of the four stored flags, which matches consejos
        // being false in the body.
        assertEquals(Arrays.toString(new boolean[]{true, true, false, true}),
                Arrays.toString(UserPreferences.getInstance().retrieveAllNotificationsActive(main)));
        // The POST arrives off the test thread, so waitFor polls until exactly one new body is
        // stored; before is final so the lambda can read it.
        waitFor("registration", () -> sent.size() == before + 1);
        JSONObject body = new JSONObject(sent.get(before));
        assertEquals("device-1", body.getString("device_token"));
        assertEquals("ca", body.getString("language"));
        assertTrue(body.getBoolean("noticias") && body.getBoolean("consultas") && body.getBoolean("actividades"));
        assertEquals(false, body.getBoolean("consejos"));
    }

    @Test
    public void startRegistersWithPlayServicesAndKeepsTheId() throws Exception {
        installPlayServices();
        List<String> sent = ContentServer.received(REGISTER);
        final int before = sent.size();
        startMain();
        waitFor("registration", () -> sent.size() == before + 1);
        JSONObject body = new JSONObject(sent.get(before));
        // The stub register returns its first sender id, a colon and a random UUID, so this prefix
        // shows the app registered with sender id inspira.
        assertTrue(body.getString("device_token").startsWith("inspira:"));
        // The token that was sent must also be the one stored in UserPreferences.
        assertEquals(body.getString("device_token"), UserPreferences.getInstance().retrieveGcmId(app()));
        assertTrue(body.getBoolean("noticias") && body.getBoolean("consultas") && body.getBoolean("consejos") && body.getBoolean("actividades"));
    }

    /**
     * No registration body may arrive from either of two starts: the first without Play services,
     * the second with Play services present but all four categories switched off.
     */
    @Test
    public void noRegistrationWithoutPlayServicesOrWithEveryCategoryOff() throws Exception {
        List<String> sent = ContentServer.received(REGISTER);
        int before = sent.size();
        startMain();
        for (int type = 0; type < 4; type++) {
            UserPreferences.getInstance().setNotificationActive(app(), type, false);
        }
        installPlayServices();
        startMain();
        // With no event to wait for, the test sleeps half a second and idles the looper, giving
        // any background registration time to post before it checks that nothing arrived and no id
        // was stored.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, sent.size());
        assertEquals("", UserPreferences.getInstance().retrieveGcmId(app()));
    }

    @Test
    public void backgroundPushFetchesSectionAndNotifies() throws Exception {
        push("1", "L'aigua, la millor beguda", "Nou article");
        // Robolectric records started services instead of running them, so the test checks which
        // service was started and runs handleIntent itself with the same intent.
        Intent serviceIntent = shadowOf(app()).getNextStartedService();
        assertEquals(NotificationsArticleIntentService.class.getName(), serviceIntent.getComponent().getClassName());
        Robolectric.buildIntentService(NotificationsArticleIntentService.class, serviceIntent).create().handleIntent();

        final NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is expected to carry the push message as its content text, and the
        // feed's three articles are expected to be stored under their URL.
        waitFor("notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Nou article", shadowOf(notification).getContentText().toString());
        assertEquals(3, DataSource.getInstance(app()).getArrayItemsArticles("http://news.example/feeds/recents.xml").size());

        // Firing the content intent starts NotificationActivity, which must finish itself;
        // MainActivity must then show Articles, and ArticleActivity must receive the pushed title
        // as its item.
        notification.contentIntent.send();
        NotificationActivity tapped = startedActivity(NotificationActivity.class);
        assertTrue(tapped.isFinishing());
        MainActivity main = startedActivity(MainActivity.class);
        assertEquals("Articles", ((Toolbar) main.findViewById(R.id.tool_bar)).getTitle());
        ArticleActivity article = startedActivity(ArticleActivity.class);
        assertEquals("L'aigua, la millor beguda", ((Item) article.getIntent().getSerializableExtra("item")).getTitle());
    }

    @Test
    public void foregroundPushRefreshesReturnsToMainAndToasts() throws Exception {
        installPlayServices();
        final MainActivity main = startMain().get();
        // Waits for a stored id, which shows registration has finished, then clears the recorded
        // activity starts so the checks below see only what the push causes.
        waitFor("registered", () -> !UserPreferences.getInstance().retrieveGcmId(app()).equals(""));
        shadowOf(app()).clearNextStartedActivities();

        // With MainActivity in front, push type 2 must show its message as a toast and start
        // NotificationsRefreshConsejosActivity.
        push("2", "Beu aigua sovint", "Nou consell");
        assertEquals("Nou consell", ShadowToast.getTextOfLatestToast());
        NotificationsRefreshConsejosActivity refresh = startedActivity(NotificationsRefreshConsejosActivity.class);
        // The refresh activity starts MainActivity only later, so waitFor polls its
        // started-activity queue; MainActivity must show Consells, and ArticleActivityConsejos
        // must get the pushed title.
        waitFor("return to main", () -> shadowOf(refresh).peekNextStartedActivity() != null);
        MainActivity back = startedActivity(MainActivity.class);
        assertEquals("Consells", ((Toolbar) back.findViewById(R.id.tool_bar)).getTitle());
        ArticleActivityConsejos tip = startedActivity(ArticleActivityConsejos.class);
        assertEquals("Beu aigua sovint", ((Item) tip.getIntent().getSerializableExtra("item")).getTitle());
    }

    @Test
    public void pushTypeOpensItsSectionOrTheNotFoundDialog() throws Exception {
        // The index is the push type: 0 Consultori, 1 Articles, 2 Consells, 3 Activitats.
        String[] sections = {"Consultori", "Articles", "Consells", "Activitats"};
        UserPreferences.getInstance().saveAvisoLegal(app(), true);
        for (int type = 0; type < sections.length; type++) {
            // Each round stores a push of that type whose title matches no article, then starts a
            // fresh MainActivity, which must open that section and leave the stored extras reading
            // back as -1 and error.
            UserPreferences.getInstance().savePushExtras(app(), type, "No such article");
            MainActivity main = startMain().get();
            assertEquals(sections[type], ((Toolbar) main.findViewById(R.id.tool_bar)).getTitle());
            assertEquals(Arrays.asList("-1", "error"), Arrays.asList(UserPreferences.getInstance().retrieveFromExtra(main)));
            // Types 1 to 3 must show the article_not_found dialog right after start.
            if (type > 0) {
                assertEquals(main.getString(R.string.article_not_found), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            } else {
                // Consultori looks again after five seconds, unless the user has left it by then.
                openSection(main, Constants.Sections.APP_DRAWER);
                // idleFor advances the main looper's clock by five seconds and runs every task due
                // by then, so the delayed lookup runs while the App section is open.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            }
        }
    }
}
