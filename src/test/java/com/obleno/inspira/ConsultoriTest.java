/*
 * Covers the Consultori section: the legal notice shown before it on the first visit, the
 * server-fed menu, the feed lists the menu opens, the question form and the offline case. Every
 * test except the notice test first saves the notice as seen, so opening the section goes straight
 * to the menu. The form test reads the request bodies that ContentServer records for the mail
 * path, which shows that one valid submission sends exactly one request. Started activities are
 * taken in order from the application's started-intent queue.
 */
package com.obleno.inspira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import cat.vilaweb.fundrogertorne.inspira.R;

import com.obleno.inspira.data.Item;
import com.obleno.inspira.ui.MainActivity;
import com.obleno.inspira.utils.Constants;
import com.obleno.inspira.utils.UserPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import stubserver.ContentServer;

/** Legal notice, Consultori menu, its lists and the question form. */
public class ConsultoriTest extends AppTestBase {

    /**
     * openSection taps the drawer row, and the menu ListView is then looked up in MainActivity. On
     * a first visit the app also starts AvisoLegalActivity, which a caller can then take with
     * startedActivity.
     */
    private ListView openConsultori(MainActivity main) {
        openSection(main, Constants.Sections.CONSULTORI_DRAWER);
        return (ListView) main.findViewById(R.id.listView_consultori_fragmentconsultori);
    }

    @Test
    public void legalNoticeShownOnFirstVisitOnly() throws Exception {
        MainActivity main = startMain().get();
        openConsultori(main);
        final AvisoLegalActivity notice = startedActivity(AvisoLegalActivity.class);
        waitFor("legal notice", () -> webData(notice.findViewById(R.id.webview_activity)).contains("Avís legal"));
        assertTrue(webData(notice.findViewById(R.id.webview_activity)).contains("no substitueixen la visita"));
        // Showing the notice stores the preference, which is what keeps the notice from coming
        // back on the next visit.
        assertTrue(UserPreferences.getInstance().retrieveAvisoLegal(main));

        openConsultori(main);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void menuShowsItemsAndTextRow() throws Exception {
        UserPreferences.getInstance().saveAvisoLegal(RuntimeEnvironment.getApplication(), true);
        final ListView list = openConsultori(startMain().get());
        // The 6 entries are five menu items and a last WEBVIEW item that holds the section rules
        // as HTML.
        waitFor("consultori menu", () -> list.getCount() == 6);
        assertEquals(Arrays.asList("Alimentació", "Psicologia", "Activitat física", "Son i descans", "Fes la teva consulta"),
                Arrays.asList(title(list, 0), title(list, 1), title(list, 2), title(list, 3), title(list, 4)));
        Item textRow = (Item) list.getAdapter().getItem(5);
        assertEquals(Item.WEBVIEW, textRow.getType());
        assertTrue(textRow.getTitle().contains("Normes del consultori"));
        // The WEBVIEW row's view carries its own WebView, and the rules HTML is loaded into it
        // when the adapter builds the row.
        assertTrue(webData(list.getAdapter().getView(5, null, list).findViewById(R.id.webview_webview_row)).contains("Normes del consultori"));
    }

    private static String title(ListView list, int position) {
        return ((Item) list.getAdapter().getItem(position)).getTitle();
    }

    @Test
    public void listsOpenFeedsNewestFirst() throws Exception {
        UserPreferences.getInstance().saveAvisoLegal(RuntimeEnvironment.getApplication(), true);
        final ListView menu = openConsultori(startMain().get());
        waitFor("consultori menu", () -> menu.getCount() == 6);

        clickRow(menu, 0);
        ListConsultoriActivity plain = startedActivity(ListConsultoriActivity.class);
        final ListView rows = (ListView) plain.findViewById(R.id.listView_consultori_listconsultori);
        waitFor("feed rows", () -> rows.getCount() == 3);
        // Rows of this feed show the title only. The titles at positions 1 and 2 follow in the
        // order the list sorted them.
        assertEquals(Arrays.asList("Quanta fruita cal menjar?"), texts(rows.getAdapter().getView(0, null, rows)));
        assertEquals("Puc prendre sucs en lloc de fruita?", title(rows, 1));
        assertEquals("És bo esmorzar cada dia?", title(rows, 2));

        // The menu is still live in MainActivity, so a second click starts another
        // ListConsultoriActivity, and this one's rows show the title and then the author.
        clickRow(menu, 1);
        ListConsultoriActivity images = startedActivity(ListConsultoriActivity.class);
        final ListView imageRows = (ListView) images.findViewById(R.id.listView_consultori_listconsultori);
        waitFor("image rows", () -> imageRows.getCount() == 2);
        assertEquals(Arrays.asList("El meu fill no vol anar a l'escola", "Pere Font"), texts(imageRows.getAdapter().getView(0, null, imageRows)));
    }

    @Test
    public void formSendsFiveFieldsAndClosesOnOk() throws Exception {
        UserPreferences.getInstance().saveAvisoLegal(RuntimeEnvironment.getApplication(), true);
        final ListView menu = openConsultori(startMain().get());
        waitFor("consultori menu", () -> menu.getCount() == 6);
        clickRow(menu, 4);
        ActivityController<ConsutoriFormulariActivity> controller = startedController(ConsutoriFormulariActivity.class);
        final ConsutoriFormulariActivity form = controller.get();
        // The same list object is read again after sending, so it reflects later requests; before
        // marks where this test's request will land, whatever earlier tests recorded.
        List<String> sent = ContentServer.receivedOverTls("/apps/14/send_mail.json");
        int before = sent.size();

        form.findViewById(R.id.button_form_consultori).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog fail = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(form.getString(R.string.form_msg_fail), shadowOf(fail).getMessage().toString());
        fail.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Pressing OK on the failure dialog leaves the form open so that it can be corrected.
        assertFalse(form.isFinishing());

        fill(form, R.id.edittext_form_name_consultori, "Júlia");
        fill(form, R.id.edittext_form_email_consultori, "julia@example.org");
        fill(form, R.id.edittext_form_country_consultori, "Andorra");
        fill(form, R.id.edittext_form_dni_consultori, "12345678Z");
        fill(form, R.id.edittext_form_text_consultori, "Dormir & descansar?");
        form.findViewById(R.id.button_form_consultori).performClick();
        // The wait ends when a dialog other than the failure one is the latest, which the form
        // shows after the send.
        waitFor("sent dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != fail);

        assertEquals(before + 1, sent.size());
        String body = new JSONObject(sent.get(before)).getString("body");
        // The body labels each field and joins them with <br /> in a fixed order: name, email,
        // country, DNI, message. The '&' in the message arrives as &amp;, while the other text is
        // unchanged.
        assertEquals("Nombre:Júlia<br />Email:julia@example.org<br />Pais:Andorra<br />DNI:12345678Z<br />Mensaje:Dormir &amp; descansar?", body);
        // Turning the device brings the dialog back, and its OK still closes the form.
        ConsutoriFormulariActivity turned = controller.recreate().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        // The recreated activity shows form_msg_send again, so the sent state outlives the
        // recreation.
        assertEquals(form.getString(R.string.form_msg_send), shadowOf(done).getMessage().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // OK finishes the recreated instance, not the one that sent the request.
        assertTrue(turned.isFinishing());
    }

    /**
     * Sets one form field by its view id.
     */
    private static void fill(ConsutoriFormulariActivity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    @Test
    public void offlineWithoutCacheShowsToast() throws Exception {
        UserPreferences.getInstance().saveAvisoLegal(RuntimeEnvironment.getApplication(), true);
        MainActivity main = startMain().get();
        // Going offline after MainActivity starts but before the section opens leaves the menu
        // with nothing cached and no way to fetch, so it shows 0 rows and the toast.
        goOffline();
        ListView list = openConsultori(main);
        assertEquals(0, list.getCount());
        assertEquals(main.getString(R.string.not_connection), ShadowToast.getTextOfLatestToast());
    }
}
