/*
 * Searches articles in every available catalog, newest catalog first, and concatenates the hits
 * into one list. Catalogs are sorted in place by their yyyy-MM-dd date before the loop, so the
 * order of the caller's list changes. The search stops early when its AsyncTask is cancelled, and
 * a database error in one catalog is logged and skipped.
 */
package com.velrotor.reader.ui;

import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;

import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Article;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.utils.L;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SearchHelper {

    public static ArrayList<Article> searchArticles(List<Catalog> catalogs, String query, AsyncTask asyncTask) {

        ArrayList<Article> articles = new ArrayList<Article>();
        DatabaseHelper helper = DatabaseHelper.getInstance();

        sortCatalogsByDateDesc(catalogs);

        for (Catalog catalog : catalogs) {

            // A null task also stops the loop, so a call without a task returns an empty list.
            if (asyncTask == null || asyncTask.isCancelled()) {
                break;
            }

            // Catalogs the helper reports as unavailable are skipped without searching.
            if (helper.isCatalogAvailable(catalog, null)) {

                try {
                    ArrayList<Article> catalogArticles = helper.searchArticles(query, catalog);
                    if (catalogArticles.size() > 0) {
                        articles.addAll(catalogArticles);
                    }
                } catch (SQLiteException e) {
                    L.error(SearchHelper.class.getSimpleName(), e.getMessage(), e);
                }
            }
        }

        return articles;
    }

    private static void sortCatalogsByDateDesc(List<Catalog> catalogs) {

        Collections.sort(catalogs, new Comparator<Catalog>() {
            @Override
            public int compare(Catalog lhs, Catalog rhs) {
                try {
                    String leftDate = lhs.getDate();
                    String rightDate = rhs.getDate();

                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    Date leftDateParsed = simpleDateFormat.parse(leftDate);
                    Date rightDateParsed = simpleDateFormat.parse(rightDate);

                    // The arguments are swapped to sort in descending order: a later rhs date
                    // gives a positive result and places lhs after it.
                    return rightDateParsed.compareTo(leftDateParsed);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // A date that fails to parse makes the pair compare as equal, which leaves their
                // relative order to the sort.
                return 0;
            }
        });


    }

}
