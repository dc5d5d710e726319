/*
 * Stores app settings in one private SharedPreferences file through a lazily created singleton:
 * language, a registration id, a legal-notice flag, four per-category notification switches, and
 * the type and title of the last push. Each method opens the file from the Context it receives,
 * and writes go through apply(), which updates memory at once and disk in the background. Push
 * data moves as a pair: the save methods store a type and an optional title, the retrieve methods
 * read both back with fallbacks, and the delete methods remove both keys. Category positions come
 * from Constants.Notificaciones.
 */
package com.obleno.inspira.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPreferences {

    private static final String TAG = "UserPreferences";
    private static final String notificacion_noticias = "notificacion_noticias_inspira";
    private static final String notificacion_actividades = "notificacion_actividades_inspira";
    private static final String notificacion_consultas = "notificacion_consultas_inspira";
    private static final String notificacion_consejos = "notificacion_consejos_inspira";
    private static final String push_title_notification = "push_title_inspira_notification";
    private static final String push_pushtype_notification = "push_pushtype_inspira_notification";
    private static final String language = "language_inspira";
    private static final String gcm_id = "gcm_id_inspira";
    private static final String aviso_legal = "aviso_legal_inspira";
    private static final String myPreferences = "INSPIRA_PREFERENCES";
    /**
     * These two hold the same strings as push_title_notification and push_pushtype_notification,
     * so both save methods and both delete methods touch identical keys.
     */
    private static final String push_title = "push_title_inspira_notification";
    private static final String push_pushtype = "push_pushtype_inspira_notification";
    private static UserPreferences INSTANCE = null;

    //INSTANCE
    private UserPreferences() {
    }

    /**
     * Synchronized on the class, so two threads calling getInstance at once cannot both see null
     * and build two instances.
     */
    private synchronized static void createInstance() {
        if (INSTANCE == null) {
            INSTANCE = new UserPreferences();
        }
    }

    public static UserPreferences getInstance() {
        createInstance();
        return INSTANCE;
    }

    public void saveLanguage(Context c, String language_a) {

        SharedPreferences mySharedPreferences = c.getSharedPreferences(myPreferences, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString(language, language_a);
        editor.apply();
    }

    /**
     * Falls back to es when no language has been saved.
     */
    public String retrieveLanguage(Context c) {
        SharedPreferences mySharedPreferences = c.getSharedPreferences(myPreferences, Context.MODE_PRIVATE);
        String res = mySharedPreferences.getString(language, "es");
        return res;
    }

    public void saveGcmId(Context c, String _gcm) {

        SharedPreferences mySharedPreferences = c.getSharedPreferences(myPreferences, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString(gcm_id, _gcm);
        editor.apply();
    }

    /**
     * Returns an empty string rather than null when no id was stored.
     */
    public String retrieveGcmId(Context c) {
        SharedPreferences mySharedPreferences = c.getSharedPreferences(myPreferences, Context.MODE_PRIVATE);
        String res = mySharedPreferences.getString(gcm_id, "");
        return res;
    }

    public void saveAvisoLegal(Context c, boolean financ) {

        SharedPreferences mySharedPreferences = c.getSharedPreferences(myPreferences, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean(aviso_legal, financ);
        editor.apply();
    }

    public boolean retrieveAvisoLegal(Context c) {
        SharedPreferences mySharedPreferences = c.getSharedPreferences(myPreferences, Context.MODE_PRIVATE);
        boolean res = mySharedPreferences.getBoolean(aviso_legal, false);
        return res;
    }

    /**
     * Slots follow the Constants.Notificaciones indexes. A key never written counts as true, so a
     * fresh install reports all four categories enabled.
     */
    public boolean[] retrieveAllNotificationsActive(Context c) {
        boolean[] info = new boolean[4];

        SharedPreferences mySharedPreferences = c.getSharedPreferences(myPreferences, Context.MODE_PRIVATE);
        boolean noticias = mySharedPreferences.getBoolean(notificacion_noticias, true);
        boolean consultas = mySharedPreferences.getBoolean(notificacion_consultas, true);
        boolean consejos = mySharedPreferences.getBoolean(notificacion_consejos, true);
        boolean actividades = mySharedPreferences.getBoolean(notificacion_actividades, true);

        info[Constants.Notificaciones.NOTICIAS] = noticias;
        info[Constants.Notificaciones.CONSULTAS] = consultas;
        info[Constants.Notificaciones.CONSEJOS] = consejos;
        info[Constants.Notificaciones.ACTIVIDADES] = actividades;

        return info;
    }

    /**
     * Unlike retrieveAllNotificationsActive, the fallback here is false, so a never-written key
     * reads as off here but on there. A type outside 0 to 3 also gives false.
     */
    private boolean isNotificationActive(Context c, int type) {
        boolean res = false;

        SharedPreferences mySharedPreferences = c.getSharedPreferences(myPreferences, Context.MODE_PRIVATE);
        switch (type) {
            case Constants.Notificaciones.NOTICIAS:
                res = mySharedPreferences.getBoolean(notificacion_noticias, false);
                break;
            case Constants.Notificaciones.CONSULTAS:
                res = mySharedPreferences.getBoolean(notificacion_consultas, false);
                break;
            case Constants.Notificaciones.CONSEJOS:
                res = mySharedPreferences.getBoolean(notificacion_consejos, false);
                break;
            case Constants.Notificaciones.ACTIVIDADES:
                res = mySharedPreferences.getBoolean(notificacion_actividades, false);
                break;
            default:
                break;
        }

        return res;
    }

    /**
     * A type outside 0 to 3 matches no case, so apply() commits an empty edit and nothing changes.
     */
    public void setNotificationActive(Context c, int type, boolean status) {
        SharedPreferences mySharedPreferences = c.getSharedPreferences(myPreferences, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();

        switch (type) {
            case Constants.Notificaciones.NOTICIAS:
                editor.putBoolean(notificacion_noticias, status);
                break;
            case Constants.Notificaciones.CONSULTAS:
                editor.putBoolean(notificacion_consultas, status);
                break;
            case Constants.Notificaciones.CONSEJOS:
                editor.putBoolean(notificacion_consejos, status);
                break;
            case Constants.Notificaciones.ACTIVIDADES:
                editor.putBoolean(notificacion_actividades, status);
                break;
            default:
                break;
        }
        editor.apply();
    }

    /**
     * Writes all four switches in Constants.Notificaciones order in a single edit. An array of any
     * other length is ignored and nothing is applied.
     */
    private void setAllNotificationActive(Context c, int type, boolean[] status) {
        SharedPreferences mySharedPreferences = c.getSharedPreferences(myPreferences, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();

        if (status.length == 4) {
            editor.putBoolean(notificacion_noticias, status[Constants.Notificaciones.NOTICIAS]);
            editor.putBoolean(notificacion_consultas, status[Constants.Notificaciones.CONSULTAS]);
            editor.putBoolean(notificacion_consejos, status[Constants.Notificaciones.CONSEJOS]);
            editor.putBoolean(notificacion_actividades, status[Constants.Notificaciones.ACTIVIDADES]);
            editor.apply();
        }
    }

    /**
     * A null title leaves any earlier title stored, so the type and title read back can come from
     * different pushes.
     */
    public void savePushExtrasNotification(Context c, int push, String title) {

        SharedPreferences mySharedPreferences = c.getSharedPreferences(myPreferences, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putInt(push_pushtype, push);

        if (title != null) {
            editor.putString(push_title, title);
        }

        editor.apply();
    }

    /**
     * Returns an Integer type and a String title. The type falls back to 0, which equals
     * Constants.Notificaciones.NOTICIAS, so a missing type reads as a news push; the title falls
     * back to the text error.
     */
    public Object[] retrieveExtraFromNotifications(Context c) {
        SharedPreferences mySharedPreferences = c.getSharedPreferences(myPreferences, Context.MODE_PRIVATE);
        int pushtype = mySharedPreferences.getInt(push_pushtype_notification, 0);
        String from = mySharedPreferences.getString(push_title_notification, "error");
        Object[] res = new Object[2];
        res[0] = pushtype;
        res[1] = from;

        return res;
    }

    public void deletePushExtrasNotification(Context c) {
        SharedPreferences mySharedPreferences = c.getSharedPreferences(myPreferences, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.remove(push_title_notification);
        editor.remove(push_pushtype_notification);
        editor.apply();
    }

    /**
     * NotificationActivity reads the pair with retrieveExtraFromNotifications and writes it back
     * through here. A missing title has by then become the text error and is stored as such.
     */
    public void savePushExtras(Context c, int push, String title) {

        SharedPreferences mySharedPreferences = c.getSharedPreferences(myPreferences, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putInt(push_pushtype_notification, push);

        if (title != null) {
            editor.putString(push_title_notification, title);
        }

        editor.apply();
    }

    /**
     * Same pair as retrieveExtraFromNotifications, but as strings and with -1 as the type
     * fallback. An empty store yields -1 and error, so no stored push can be told apart from type
     * 0.
     */
    public String[] retrieveFromExtra(Context c) {
        SharedPreferences mySharedPreferences = c.getSharedPreferences(myPreferences, Context.MODE_PRIVATE);
        int pushtype = mySharedPreferences.getInt(push_pushtype_notification, -1);
        String from = mySharedPreferences.getString(push_title_notification, "error");
        String[] res = new String[2];
        res[0] = String.valueOf(pushtype);
        res[1] = from;

        return res;
    }

    /**
     * Removes the same two keys as deletePushExtrasNotification. Afterwards retrieveFromExtra
     * returns -1 and error.
     */
    public void deletePushExtras(Context c) {
        SharedPreferences mySharedPreferences = c.getSharedPreferences(myPreferences, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.remove(push_title_notification);
        editor.remove(push_pushtype_notification);
        editor.apply();
    }

}
