/*
 * Holds app-wide helpers and constant tables: two date converters that reformat server timestamps
 * as dd.MM.yyyy, a staleness check on a stored time, and a builder that posts a system
 * notification from an IntentService. The nested classes hold only compile-time constants:
 * endpoints, section and drawer positions, a style block and notification type indexes. No method
 * keeps state between calls.
 */
package com.obleno.inspira.utils;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.syrerix.mfcalendarview.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Constants {

    /**
     * Reads text with English day and month names and a numeric zone offset, then rewrites it as
     * dd.MM.yyyy in the device's default time zone, so a time near midnight in the source zone can
     * land on the neighbouring day. On text that does not match, it logs the error and returns
     * null.
     */
    public static String parseStringToDate(String eventdate) {
        DateFormat pattern = new SimpleDateFormat(
                "EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        Date date = null;

        try {
            date = pattern.parse(eventdate);

        } catch (ParseException pe) {
            Log.e("CONSTANTS", pe.getMessage());
            return null;
        }

        // SimpleDateFormat holds mutable state, so building new formatters on each call keeps this
        // static method usable from several threads.
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
        return formatter.format(date);

    }

    /**
     * Input carries no zone, so parsing and formatting both use the default time zone and the day
     * is kept as written. Parsing is lenient by default, so month 13 rolls into the next year
     * instead of failing.
     */
    public static String parseStringToDateBuscar(String eventdate) {
        DateFormat pattern = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        Date date = null;

        try {
            date = pattern.parse(eventdate);

        } catch (ParseException pe) {
            Log.e("CONSTANTS", pe.getMessage());
            return null;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
        return formatter.format(date);
    }

    /**
     * The difference is cut to whole hours before comparing, so 2 h 59 min gives 2 and false,
     * while 3 h gives 3 and true. A dateDB in the future gives a negative difference and false.
     */
    public static boolean needsRefresh(Date dateDB) {
        boolean refrescar = false;
        Date ahora = Calendar.getInstance().getTime();
        long dif = ahora.getTime() - dateDB.getTime();
        long horas = dif / (60 * 60 * 1000);
        if (horas > 2) {
            refrescar = true;
        }
        return refrescar;
    }

    /**
     * The given title becomes the body text under a fixed resource heading, with the default
     * notification sound.
     */
    public static void sendNotification(String title, IntentService service) {

        NotificationManager mNotificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Bitmap bm = BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_launcher);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(service)
                .setLargeIcon(bm)
                .setSmallIcon(cat.vilaweb.fundrogertorne.inspira.R.drawable.ic_stat_action_info)
                .setSound(sound)
                .setAutoCancel(true)
                .setContentTitle(service.getResources().getString(cat.vilaweb.fundrogertorne.inspira.R.string.notification_title))
                .setContentText(title);

        // Tapping the notification opens NotificationActivity
        Intent pintent = new Intent(service, NotificationActivity.class);
        pintent.putExtra("title", title);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // title extra, and id 1 below replaces any notification still shown instead of stacking
        // another.
        PendingIntent contentIntent = PendingIntent.getActivity(service, 0, pintent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(1, mBuilder.build());
    }

    /**
     * The literal $$ token sits in the path in some entries and as the lang query value in others;
     * nothing here replaces it.
     */
    public final class URL {

        //Base URL of the content server
        public static final String URL_API = "http://foundation.example";

        //Content feeds
        public static final String URL_1_CONSULTORI = URL_API + "/data/$$/consultori.json?lang=ca";
        public static final String URL_2_AVISO_LEGAL = URL_API + "/data/$$/aviso_legal.json?lang=ca";
        public static final String URL_3_ARTICLES = URL_API + "/data/$$/noticies.json?lang=ca";
        public static final String URL_4_CONSEJOS = URL_API + "/data/$$/consells.json?lang=ca";

        public static final String URL_4_CONSEJOS_CATEGORIES = URL_API + "/$$/categories/1/categories.json";
        public static final String URL_4_CONSEJOS_DESTACAT = URL_API + "/$$/categories/1/featured.json";
        public static final String URL_4_CONSEJOS_TOTS = URL_API + "/$$/categories/1/all_articles.json";

        public static final String URL_5_ACTIVIDAD_DESTACAT = URL_API + "/ca/categories/2/featured.json?lang=$$";
        public static final String URL_5_ACTIVIDAD_PROPERES = URL_API + "/ca/categories/2/next_activities.json?lang=$$";
        public static final String URL_5_ACTIVIDAD_PUBLIC_INFANTIL = URL_API + "/ca/categories/2/activities_for_audience/i.json?lang=$$";
        public static final String URL_5_ACTIVIDAD_PUBLIC_FAMILIAR = URL_API + "/ca/categories/2/activities_for_audience/f.json?lang=$$";
        public static final String URL_5_ACTIVIDAD_PUBLIC_PROFES = URL_API + "/ca/categories/2/activities_for_audience/p.json?lang=$$";
        public static final String URL_5_ACTIVIDAD_CALENDARI = URL_API + "/$$/categories/2/all_articles.json";
        public static final String URL_5_ACTIVIDAD_PROGRAMA_RESPIRO = URL_API + "/$$/articles/2.json";
        public static final String URL_5_ACTIVIDAD_PROGRAMA_AIREA = URL_API + "/$$/articles/3.json";

        //LOGO APP
        public static final String URL_LOGO_INSPIRA = URL_API + "/assets/images/logo-inspira-welcome-white.png";
        //NOTIFICACIONES
        public static final String URL_SEND_FORM = "https://notifications.example/apps/14/send_mail.json";
        public static final String URL_DEVICE_REGISTER_GCM = "http://notifications.example/apps/14/register.json";
    }

    /**
     * Two numberings of the same five sections: ids start at 0, drawer positions at 1, so ARTICLES
     * is 1 and ARTICLES_DRAWER is 2.
     */
    public class Sections {
        public static final int CONSULTORI = 0;
        public static final int ARTICLES = 1;
        public static final int CONSELLS = 2;
        public static final int ACTIVITATS = 3;
        public static final int APP = 4;

        public static final int CONSULTORI_DRAWER = 1;
        public static final int ARTICLES_DRAWER = 2;
        public static final int CONSELLS_DRAWER = 3;
        public static final int ACTIVITATS_DRAWER = 4;
        public static final int APP_DRAWER = 5;
    }

    /**
     * A whole style element rather than bare rules, so it must be placed into HTML markup, not a
     * style attribute.
     */
    public class WebView {

        public static final String CSS = "<style> body { color: #000000; font-family: Verdana,Arial,Helvetica,sans-serif; font-size: 14px; }"
                + " .wp-caption { width: 100%; background-color: #f3f3f3; border: 1px solid #ddd; border-radius: 3px; margin: 10px auto; padding-top: 4px; text-align: center; }"
                + " .article_date { } h2 { text-decoration: none; color: #269fb1; font-size: 16px; text-align: left; } .article_author { font-size: 12px; }"
                + " a { color: #269fb1; text-decoration: none; word-wrap: break-word; } .postTabs_titles { display: none; } "
                + ".wp-caption img {width: 100%; } .place {font-size:14px; font-weight: bold;}</style>";
    }

    /**
     * UserPreferences uses these as indexes into a boolean[4] and as switch labels, so they must
     * stay distinct and within 0 to 3.
     */
    public class Notificaciones {
        public static final int NOTICIAS = 0;
        public static final int CONSULTAS = 1;
        public static final int CONSEJOS = 2;
        public static final int ACTIVIDADES = 3;
    }
}
