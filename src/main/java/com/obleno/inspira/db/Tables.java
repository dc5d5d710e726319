/*
 * Holds the SQLite table and column names for lists, items, articles and refresh times, shared by
 * DataSource queries. Each ALL_COLUMS array fixes the column order of query results, which
 * DataSource reads by numeric index.
 */
package com.obleno.inspira.db;

public class Tables {
    public static final class Llista {
        public static final String NAME_TABLE = "llista";
        public static final String ROW_TITLE = "title";
        public static final String ROW_URL = "url";
        public static final String ROW_TEXT = "text";
        /**
         * Order title, url, text matches the indexes 0 to 2 read in DataSource.getLlista.
         */
        public static final String[] ALL_COLUMS = {ROW_TITLE, ROW_URL, ROW_TEXT};
    }

    public static final class Item {
        public static final String NAME_TABLE = "item";
        public static final String ROW_TITLE = "title";
        public static final String ROW_URL = "url";
        public static final String ROW_URL_LLISTA = "url_llista";
        /**
         * The constant is named ROW_DATA, but the column it names is "date".
         */
        public static final String ROW_DATA = "date";
        public static final String[] ALL_COLUMS = {ROW_TITLE, ROW_URL, ROW_DATA, ROW_URL_LLISTA};
    }

    public static final class Article {
        public static final String NAME_TABLE = "article";
        public static final String ROW_TITLE = "title";
        /**
         * The creator value is stored in the "author" column.
         */
        public static final String ROW_CREATOR = "author";
        public static final String ROW_DESCRIPTION = "description";
        public static final String ROW_CONTENT = "content";
        public static final String ROW_DATE = "date";
        public static final String ROW_IMAGE_URL = "imageUrl";
        public static final String ROW_URL_ITEM = "urlItem";
        public static final String[] ALL_COLUMS = {ROW_TITLE, ROW_CREATOR, ROW_DESCRIPTION, ROW_CONTENT, ROW_DATE, ROW_IMAGE_URL, ROW_URL_ITEM};
    }

    public static final class Refresh {
        public static final String NAME_TABLE = "refresh";
        public static final String ROW_URL = "url";
        public static final String ROW_DATE = "date";
        /**
         * Url comes first, so the date is read from index 1 in DataSource.getRefresh.
         */
        public static final String[] ALL_COLUMS = {ROW_URL, ROW_DATE};
    }

}
