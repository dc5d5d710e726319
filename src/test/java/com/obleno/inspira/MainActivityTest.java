package com.obleno.inspira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;

import cat.vilaweb.fundrogertorne.inspira.R;

import com.obleno.inspira.fragments.ArticlesFragment;
import com.obleno.inspira.fragments.ConsellsFragment;
import com.obleno.inspira.fragments.SettingsFragment;
import com.obleno.inspira.ui.MainActivity;

import org.junit.Test;

import java.util.Arrays;

/** Jobs 1 and 2: opening the app, and switching sections from the drawer. */
public class MainActivityTest extends AppTestBase {

    @Test
    public void opensWithDrawerAndArticles() throws Exception {
        MainActivity activity = startMain().get();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.tool_bar);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.DrawerLayout);
        RecyclerView rows = (RecyclerView) activity.findViewById(R.id.RecyclerView);

        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        assertEquals(6, rows.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Salut i benestar", "Consultori", "Articles", "Consells", "Activitats", "App"), texts(rows));
        assertEquals("Articles", toolbar.getTitle());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ArticlesFragment);
    }

    @Test
    public void drawerRowsSwitchSection() throws Exception {
        MainActivity activity = startMain().get();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.tool_bar);
        RecyclerView rows = (RecyclerView) activity.findViewById(R.id.RecyclerView);

        tap(rows, rows.getChildAt(3));
        assertEquals("Consells", toolbar.getTitle());
        assertEquals(activity.getResources().getColor(R.color.inspira_consejos), ((ColorDrawable) toolbar.getBackground()).getColor());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ConsellsFragment);

        tap(rows, rows.getChildAt(5));
        assertEquals("App", toolbar.getTitle());
        assertEquals(activity.getResources().getColor(R.color.inspira_app), ((ColorDrawable) toolbar.getBackground()).getColor());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SettingsFragment);
    }
}
