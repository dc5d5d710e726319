/*
 * Stores lists, their items, one article per item url and a last-refresh time per url in one
 * SQLite database reached through a single shared instance. Every public method is synchronized on
 * that instance; the ones that touch the database first ask the helper for a handle, which is
 * stored in the shared database field, and then run their query or write. Read methods turn cursor
 * rows into objects by column position, so they rely on the column order of the matching
 * ALL_COLUMS array in Tables. Each insert method is an upsert: it calls the matching exists check,
 * then goes to the update or the add method. Read cursors are closed after use; the database
 * handle itself is left open.
 */
package com.obleno.inspira.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.obleno.inspira.data.Article;
import com.obleno.inspira.data.Item;
import com.obleno.inspira.data.Llista;
import com.obleno.inspira.data.Refresh;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Holds the helper and the last opened database handle; all callers share one instance through
 * getInstance.
 */
public class DataSource {

    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static DataSource instance;
    private static final String TAG = DataSource.class.getSimpleName();

    private DataBaseHelper dbHelper;
    /**
     * Reassigned by every open call, so it always holds the handle from the most recent open,
     * readable or writable.
     */
    private SQLiteDatabase database;

    private DataSource(Context context) {
        dbHelper = new DataBaseHelper(context);
    }

    /**
     * Class-level synchronization stops two threads from each building an instance; the context
     * from the first call is the one the helper keeps, and later contexts are ignored.
     */
    public synchronized static DataSource getInstance(Context context) {
        if (instance == null) {
            instance = new DataSource(context);
        }

        return instance;
    }

    private synchronized void openWritableDatabase() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    private synchronized void openReadableDatabase() throws SQLException {
        database = dbHelper.getReadableDatabase();
    }

    /**
     * Closes only the cursor; the database handle in the field stays open for the next call.
     */
    private synchronized void closeOperation(Cursor cursor) {
        cursor.close();
    }

    /**
     * Write paths call this no-argument variant after insert or update; it has no body, so nothing
     * is released.
     */
    private synchronized void closeOperation() {
    }

    /**
     * Returns the items whose list url equals urlList, in the order the query yields them; an
     * unknown url gives an empty list, never null.
     */
    public synchronized ArrayList<Item> getArrayItemsOfList(String urlList) {
        openReadableDatabase();
        ArrayList<Item> listItems = new ArrayList<Item>();

        String[] args = {urlList};
        // The "=?" placeholder is bound to args[0], so urlList is passed as a parameter rather
        // than spliced into the SQL.
        Cursor cursor = database.query(Tables.Item.NAME_TABLE, Tables.Item.ALL_COLUMS, Tables.Item.ROW_URL_LLISTA + "=?", args, null, null, null);

        while (cursor.moveToNext()) {
            Item item = cursorToItem(cursor);
            listItems.add(item);
        }

        this.closeOperation(cursor);
        return listItems;
    }

    /**
     * Like getArrayItemsOfList, but also attaches each item's article; the article is null when no
     * article row has that item url.
     */
    public synchronized ArrayList<Item> getArrayItemsArticles(String urlList) {
        openReadableDatabase();
        ArrayList<Item> listItems = new ArrayList<Item>();

        String[] args = {urlList};
        Cursor cursor = database.query(Tables.Item.NAME_TABLE, Tables.Item.ALL_COLUMS, Tables.Item.ROW_URL_LLISTA + "=?", args, null, null, null);

        while (cursor.moveToNext()) {
            Item item = cursorToItem(cursor);
            // The nested getArticle call reopens the database and reassigns the field while this
            // cursor is still open; the synchronized lock is reentrant, so the same thread can
            // enter it.
            Article article = getArticle(item.getUrl());
            item.setArticle(article);
            listItems.add(item);
        }

        this.closeOperation(cursor);
        return listItems;
    }

    /**
     * Same per-item article lookup as the overload above; the only difference is the ORDER BY on
     * the item date column.
     */
    public synchronized ArrayList<Item> getArrayItemsArticles(String urlList, boolean byDate) { //ordenat per data (ordre ascendent)
        openReadableDatabase();
        ArrayList<Item> listItems = new ArrayList<Item>();

        String[] args = {urlList};
        // The seventh query argument is the ORDER BY clause; the earlier overloads pass null
        // there, which leaves the row order up to SQLite.
        Cursor cursor = database.query(Tables.Item.NAME_TABLE, Tables.Item.ALL_COLUMS, Tables.Item.ROW_URL_LLISTA + "=?", args, null, null, Tables.Item.ROW_DATA);

        while (cursor.moveToNext()) {
            Item item = cursorToItem(cursor);
            Article article = getArticle(item.getUrl());
            item.setArticle(article);
            listItems.add(item);
        }

        this.closeOperation(cursor);
        return listItems;
    }

    /**
     * Reads by position: 0 title, 1 url, 2 date, 3 list url, which matches Tables.Item.ALL_COLUMS;
     * reordering that array would put values into the wrong fields.
     */
    private Item cursorToItem(Cursor cursor) {
        String title = cursor.getString(0);
        String url = cursor.getString(1);
        String data = cursor.getString(2);
        String url_llista = cursor.getString(3);

        Item item = new Item(title, url, data, url_llista);
        return item;
    }

    /**
     * Returns null when no list row has this url.
     */
    public synchronized Llista getLlista(String urlLlista) {
        openReadableDatabase();
        Llista llista = null;
        String[] args = {urlLlista};

        Cursor cursor = database.query(Tables.Llista.NAME_TABLE, Tables.Llista.ALL_COLUMS, Tables.Llista.ROW_URL + "=?", args, null, null, null);

        // If several rows match, each one replaces the previous, so the last row wins.
        while (cursor.moveToNext()) {
            String title = cursor.getString(0);
            String url = cursor.getString(1);
            String text = cursor.getString(2);

            llista = new Llista(title, url, text);
        }
        this.closeOperation(cursor);
        return llista;
    }

    /**
     * Column 6 (urlItem) is not read; the argument is passed to the constructor instead, and it
     * equals the stored value because it is the match key.
     */
    public synchronized Article getArticle(String urlItem) {
        openReadableDatabase();
        Article article = null;
        String[] args = {urlItem};
        Cursor cursor = database.query(Tables.Article.NAME_TABLE, Tables.Article.ALL_COLUMS, Tables.Article.ROW_URL_ITEM + "=?", args, null, null, null);

        while (cursor.moveToNext()) {
            String title = cursor.getString(0);
            String creator = cursor.getString(1);
            String description = cursor.getString(2);
            String content = cursor.getString(3);
            String date = cursor.getString(4);
            String imageUrl = cursor.getString(5);

            article = new Article(title, creator, description, content, date, imageUrl, urlItem);
        }
        this.closeOperation(cursor);
        return article;
    }

    /**
     * Returns the stored refresh time for url, or null when there is no row or the stored text
     * does not parse.
     */
    public synchronized Date getRefresh(String url) {
        openReadableDatabase();
        Date res = null;
        String[] args = {url};
        Cursor cursor = database.query(Tables.Refresh.NAME_TABLE, Tables.Refresh.ALL_COLUMS, Tables.Refresh.ROW_URL + "=?", args, null, null, null);

        while (cursor.moveToNext()) {
            // Index 1 is the date column, because Tables.Refresh.ALL_COLUMS lists url before date.
            String date = cursor.getString(1);
            res = this.parseStringToDate(date);
        }
        this.closeOperation(cursor);
        return res;
    }

    /**
     * Writes the same "yyyy-MM-dd HH:mm:ss" pattern that parseStringToDate reads, so a stored
     * refresh time reads back to the same second; milliseconds are dropped.
     */
    private String parseDateToString(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String reportDate = formatter.format(date);
        return reportDate;
    }

    /**
     * A ParseException is logged and null is returned, so callers must handle a null date.
     */
    private Date parseStringToDate(String dateString) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = formatter.parse(dateString);
        } catch (ParseException e) {
            Log.e(TAG, e.getMessage());
        }
        return date;
    }

    /**
     * True when at least one list row has this url; the cursor is closed on both branches before
     * returning.
     */
    public synchronized boolean isList(String urlLlista) {
        openReadableDatabase();
        boolean res;
        String[] args = {urlLlista};

        Cursor cursor = database.query(Tables.Llista.NAME_TABLE, Tables.Llista.ALL_COLUMS, Tables.Llista.ROW_URL + "=?", args,
                null, null, null);

        if (cursor.moveToNext()) {
            this.closeOperation(cursor);
            res = true;
        } else {
            this.closeOperation(cursor);
            res = false;
        }
        return res;
    }

    /**
     * Checks the url across every list, unlike the two-argument form, which can limit the check to
     * one list.
     */
    public synchronized boolean isItem(String url) {
        openReadableDatabase();
        boolean res;
        String[] args = {url};

        Cursor cursor = database.query(Tables.Item.NAME_TABLE, Tables.Item.ALL_COLUMS, Tables.Item.ROW_URL + "=?", args,
                null, null, null);

        if (cursor.moveToNext()) {
            this.closeOperation(cursor);
            res = true;
        } else {
            this.closeOperation(cursor);
            res = false;
        }
        return res;
    }

    /**
     * With a list url, true only when this exact url and list pair exists; with a null list url,
     * true when the url exists in any list.
     */
    public synchronized boolean isItem(String url, String urlLlista) {
        openReadableDatabase();
        boolean res;
        Cursor cursor;

        if (urlLlista == null) {
            String[] args = {url};

            cursor = database.query(Tables.Item.NAME_TABLE, Tables.Item.ALL_COLUMS,
                    Tables.Item.ROW_URL + "=?",
                    args, null, null, null);
        } else {
            String[] args = {url, urlLlista};

            cursor = database.query(Tables.Item.NAME_TABLE, Tables.Item.ALL_COLUMS,
                    Tables.Item.ROW_URL + "=? AND " + Tables.Item.ROW_URL_LLISTA + "=?",
                    args, null, null, null);

        }

        if (cursor.moveToNext()) {
            this.closeOperation(cursor);
            res = true;
        } else {
            this.closeOperation(cursor);
            res = false;
        }
        return res;
    }

    public synchronized boolean isRefresh(String url) {
        openReadableDatabase();
        boolean res;
        String[] args = {url};

        Cursor cursor = database.query(Tables.Refresh.NAME_TABLE, Tables.Refresh.ALL_COLUMS, Tables.Refresh.ROW_URL + "=?", args,
                null, null, null);

        if (cursor.moveToNext()) {
            this.closeOperation(cursor);
            res = true;
        } else {
            this.closeOperation(cursor);
            res = false;
        }
        return res;
    }

    public synchronized boolean isArticle(String url) {
        openReadableDatabase();
        boolean res;
        String[] args = {url};

        Cursor cursor = database.query(Tables.Article.NAME_TABLE, Tables.Article.ALL_COLUMS, Tables.Article.ROW_URL_ITEM + "=?", args,
                null, null, null);

        if (cursor.moveToNext()) {
            this.closeOperation(cursor);
            res = true;
        } else {
            this.closeOperation(cursor);
            res = false;
        }
        return res;
    }

    /**
     * Upsert keyed by list url: an update when the url already exists, otherwise an insert.
     */
    public synchronized boolean insertList(Llista llista) {
        boolean res;
        if (this.isList(llista.getUrl())) {
            res = updateList(llista);
        } else {
            res = addList(llista);
        }
        return res;
    }

    /**
     * SQLiteDatabase.insert returns -1 on failure, which is mapped to false.
     */
    public synchronized boolean addList(Llista llista) {
        ContentValues newValues = new ContentValues();
        newValues.put(Tables.Llista.ROW_TEXT, llista.getText());
        newValues.put(Tables.Llista.ROW_URL, llista.getUrl());
        newValues.put(Tables.Llista.ROW_TITLE, llista.getTitle());
        openWritableDatabase();
        long rowId = database.insert(Tables.Llista.NAME_TABLE, null, newValues);
        this.closeOperation();
        return rowId != -1;
    }

    /**
     * update returns the number of rows changed, so false means no row matched the url.
     */
    public synchronized boolean updateList(Llista llista) {
        ContentValues newValues = new ContentValues();
        String[] args = {llista.getUrl()};
        newValues.put(Tables.Llista.ROW_TEXT, llista.getText());
        newValues.put(Tables.Llista.ROW_URL, llista.getUrl());
        newValues.put(Tables.Llista.ROW_TITLE, llista.getTitle());
        openWritableDatabase();
        long rowId = database.update(Tables.Llista.NAME_TABLE, newValues, Tables.Llista.ROW_URL + "=?", args);
        this.closeOperation();
        return rowId > 0;
    }

    /**
     * Existence is checked on the url and list url pair, but updateItem matches on url alone, so
     * one update can change rows with the same url in other lists.
     */
    public synchronized boolean insertItem(Item item) {
        boolean res;
        if (this.isItem(item.getUrl(), item.getUrlLlista())) {
            res = updateItem(item);
        } else {
            res = addItem(item);
        }
        return res;
    }

    /**
     * Inserts one item row with its list url; the result is false when SQLite reports -1.
     */
    public synchronized boolean addItem(Item item) {
        ContentValues newValues = new ContentValues();
        // A null date is left out of the insert, so the column takes whatever default the table
        // defines.
        if (item.getData() != null) {
            newValues.put(Tables.Item.ROW_DATA, item.getData());
        }
        newValues.put(Tables.Item.ROW_URL, item.getUrl());
        newValues.put(Tables.Item.ROW_TITLE, item.getTitle());
        newValues.put(Tables.Item.ROW_URL_LLISTA, item.getUrlLlista());
        openWritableDatabase();
        long rowId = database.insert(Tables.Item.NAME_TABLE, null, newValues);
        this.closeOperation();
        return rowId != -1;
    }

    /**
     * Changes the title and, when given, the date of every row with this url; the list url is not
     * put, so it stays as stored.
     */
    public synchronized boolean updateItem(Item item) {
        boolean result = false;
        ContentValues newValues = new ContentValues();
        String[] args = {item.getUrl()};
        if (item.getData() != null) {
            newValues.put(Tables.Item.ROW_DATA, item.getData());
        }
        newValues.put(Tables.Item.ROW_URL, item.getUrl());
        newValues.put(Tables.Item.ROW_TITLE, item.getTitle());
        openWritableDatabase();
        long rowId = database.update(Tables.Item.NAME_TABLE, newValues, Tables.Item.ROW_URL + "=?", args);
        this.closeOperation();
        if (rowId > 0) {
            result = true;
        }
        return result;
    }

    /**
     * Upsert keyed by item url, giving at most one article row per item url when all writes go
     * through here.
     */
    public synchronized boolean insertArticle(Article article) {
        boolean res;
        if (this.isArticle(article.getUrlItem())) {
            res = updateArticle(article);
        } else {
            res = addArticle(article);
        }
        return res;
    }

    /**
     * Writes all seven article columns, including the item url that getArticle and isArticle match
     * on.
     */
    public synchronized boolean addArticle(Article article) {
        ContentValues newValues = new ContentValues();
        newValues.put(Tables.Article.ROW_TITLE, article.getTitle());
        newValues.put(Tables.Article.ROW_CREATOR, article.getCreator());
        newValues.put(Tables.Article.ROW_DESCRIPTION, article.getDescription());
        newValues.put(Tables.Article.ROW_CONTENT, article.getContent());
        newValues.put(Tables.Article.ROW_DATE, article.getDate());
        newValues.put(Tables.Article.ROW_IMAGE_URL, article.getImageUrl());
        newValues.put(Tables.Article.ROW_URL_ITEM, article.getUrlItem());
        openWritableDatabase();
        long rowId = database.insert(Tables.Article.NAME_TABLE, null, newValues);
        this.closeOperation();
        return rowId != -1;
    }

    /**
     * Rewrites every column of the rows matching the item url; true when at least one row changed.
     */
    public synchronized boolean updateArticle(Article article) {
        boolean result = false;
        ContentValues newValues = new ContentValues();
        String[] args = {article.getUrlItem()};
        newValues.put(Tables.Article.ROW_TITLE, article.getTitle());
        newValues.put(Tables.Article.ROW_CREATOR, article.getCreator());
        newValues.put(Tables.Article.ROW_DESCRIPTION, article.getDescription());
        newValues.put(Tables.Article.ROW_CONTENT, article.getContent());
        newValues.put(Tables.Article.ROW_DATE, article.getDate());
        newValues.put(Tables.Article.ROW_IMAGE_URL, article.getImageUrl());
        newValues.put(Tables.Article.ROW_URL_ITEM, article.getUrlItem());
        openWritableDatabase();
        long rowId = database.update(Tables.Article.NAME_TABLE, newValues, Tables.Article.ROW_URL_ITEM + "=?", args);
        this.closeOperation();
        if (rowId > 0) {
            result = true;
        }
        return result;
    }

    /**
     * Moves each item into urlLlista, then upserts it; the result reflects only the last item, and
     * an empty list returns false.
     */
    public synchronized boolean addArrayItem(ArrayList<Item> listItems, String urlLlista) {
        Item item;
        boolean result = false;
        for (int i = 0; i < listItems.size(); i++) {
            item = listItems.get(i);
            // This changes the caller's Item objects, not copies of them.
            item.setUrlLlista(urlLlista);
            result = this.insertItem(item);
        }
        return result;
    }

    /**
     * Upserts each item and then its attached article; the item result is ignored and only the
     * last article's result is returned, with false for an empty list.
     */
    public synchronized boolean addArrayItemArticle(ArrayList<Item> listItems) {
        Item item;
        boolean articleInserted = false;
        for (int i = 0; i < listItems.size(); i++) {
            item = listItems.get(i);
            this.insertItem(item);
            articleInserted = this.insertArticle(item.getArticle());
        }
        return articleInserted;
    }

    /**
     * Deletes every item belonging to the list url; false when none were deleted.
     */
    public boolean removeItem(String urlLlista) {
        openWritableDatabase();
        String[] args = {urlLlista};
        int deleted = database.delete(Tables.Item.NAME_TABLE, Tables.Item.ROW_URL_LLISTA + "=?", args);
        if (deleted == 0) {
            return false;
        }
        return true;

    }

    /**
     * Deletes the list row and then its items, using the same url argument for both deletes.
     */
    public boolean removeLlistaAndItems(Llista llista) {
        openWritableDatabase();
        String[] args = {llista.getUrl()};
        int llistaDeleted = database.delete(Tables.Llista.NAME_TABLE, Tables.Llista.ROW_URL + "=?", args);
        int itemsDeleted = database.delete(Tables.Item.NAME_TABLE, Tables.Item.ROW_URL_LLISTA + "=?", args);

        // True only when both deletes removed at least one row, so a list that had no items
        // returns false even though its row was removed.
        if (llistaDeleted == 0 || itemsDeleted == 0) {
            return false;
        }
        return true;
    }

    /**
     * Upsert keyed by url: refreshes the stored time if present, otherwise adds a row.
     */
    public synchronized boolean insertRefresh(Refresh refresh) {
        boolean res;
        if (isRefresh(refresh.getUrl())) {
            res = updateRefresh(refresh);
        } else {
            res = addRefresh(refresh);
        }
        return res;
    }

    /**
     * Only the date column is written; the url serves as the match key.
     */
    public synchronized boolean updateRefresh(Refresh refresh) {

        openWritableDatabase();
        boolean res = false;
        ContentValues newValues = new ContentValues();
        String date = this.parseDateToString(refresh.getDate());
        newValues.put(Tables.Refresh.ROW_DATE, date);
        String[] args = {refresh.getUrl()};
        long rowId = database.update(Tables.Refresh.NAME_TABLE, newValues, Tables.Refresh.ROW_URL + "=?", args);
        if (rowId > 0) {
            res = true;
        } else res = false;
        return res;
    }

    /**
     * The date is formatted with parseDateToString so that getRefresh can parse it back.
     */
    public synchronized boolean addRefresh(Refresh refresh) {
        openWritableDatabase();
        ContentValues newValues = new ContentValues();
        String date = this.parseDateToString(refresh.getDate());
        newValues.put(Tables.Refresh.ROW_URL, refresh.getUrl());
        newValues.put(Tables.Refresh.ROW_DATE, date);
        long rowId = database.insert(Tables.Refresh.NAME_TABLE, null, newValues);

        if (rowId != -1) {
            return true;
        } else return false;
    }

    /**
     * Deletes rows matching one fixed title: items and articles by title, and lists by either
     * their text or their title.
     */
    public boolean removeNoticia() {
        openWritableDatabase();
        boolean res = false;
        String[] args = {"Diez consejos para una vuelta al cole saludable"};
        int deleted = database.delete(Tables.Item.NAME_TABLE, Tables.Item.ROW_TITLE + "=?", args);
        int deletedLL = database.delete(Tables.Llista.NAME_TABLE, Tables.Llista.ROW_TEXT + "=?", args);
        deletedLL += database.delete(Tables.Llista.NAME_TABLE, Tables.Llista.ROW_TITLE + "=?", args);
        int deletedArticle = database.delete(Tables.Article.NAME_TABLE, Tables.Article.ROW_TITLE + "=?", args);

        // The list count is only logged; the result depends only on whether an article row was
        // deleted.
        if (deletedLL == 0) {
            Log.e("BORRAR LLISTA", "NO BORRADA");
        } else {
            Log.e("BORRAR LLISTA", "BORRADA");
        }
        if (deletedArticle == 0) {
            Log.e("BORRAR NOTICIA", "NO BORRADA");
        } else {
            Log.e("BORRAR NOTICIA", "BORRADA");
            res = true;
        }
        return res;

    }

    /**
     * Looks up an item by its exact title and attaches its article; returns null when no title
     * matches.
     */
    public Item getActivityFromTitle(String title) {
        openReadableDatabase();
        ArrayList<Item> listItems = new ArrayList<Item>();
        String[] args = {title};
        Cursor cursor = database.query(Tables.Item.NAME_TABLE, Tables.Item.ALL_COLUMS, Tables.Item.ROW_TITLE + "=?", args, null, null, null);

        Item res = null;
        // Only the first matching row is used, even if several items share the title.
        if (cursor.moveToNext()) {
            Item item = cursorToItem(cursor);
            Article article = getArticle(item.getUrl());
            item.setArticle(article);
            res = item;
        }
        this.closeOperation(cursor);
        return res;
    }
}
