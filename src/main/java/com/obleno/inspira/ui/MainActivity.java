/*
 * Hosts the app's main screen: a toolbar, a left navigation drawer listing the sections, and a
 * container whose fragment showSection swaps. onCreate builds the views and listeners, starts GCM
 * setup and picks the default section. Each onResume first applies any pending push notification
 * through tryNotifications and then shows currentFragment, so currentFragment carries the chosen
 * section between drawer taps, notifications and resumes. When the language_calls resource is
 * "en", drawer positions are shifted by one against the Constants.Sections values. GCM callbacks
 * arrive through MainGCM.GCMListener and end in an upload of the registration id with the
 * notification preferences.
 */
package com.obleno.inspira.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import cat.vilaweb.fundrogertorne.inspira.R;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obleno.inspira.adapters.NavigationAdapter;
import com.obleno.inspira.adapters.ViewPagerAdapter;
import com.obleno.inspira.fragments.ActividadesFragment;
import com.obleno.inspira.fragments.ArticlesFragment;
import com.obleno.inspira.fragments.ConsellsFragment;
import com.obleno.inspira.fragments.ConsultoriFragment;
import com.obleno.inspira.fragments.SettingsFragment;
import com.obleno.inspira.gcm.AsyncTaskPutRegisterGCM;
import com.obleno.inspira.gcm.GCM;
import com.obleno.inspira.gcm.GCMPreferences;
import com.obleno.inspira.gcm.MainGCM;
import com.obleno.inspira.utils.Constants;
import com.obleno.inspira.utils.SlidingTabLayout;
import com.obleno.inspira.utils.UserPreferences;

public class MainActivity extends ActionBarActivity implements MainGCM.GCMListener {

    private static final String TAG = MainActivity.class.getName();

    private Toolbar toolbar;
    ViewPager pager;
    ViewPagerAdapter adapter;
    SlidingTabLayout tabs;

    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    DrawerLayout Drawer;
    ActionBarDrawerToggle mDrawerToggle;

    int[] ICONS = null;

    private String gcmRegisterId;
    /**
     * Starts true so the drawer opens on launch. Only tryNotifications sets it, to false, and
     * nothing here sets it back, so after a notification the drawer stays closed for this activity
     * instance.
     */
    private boolean openDrawer = true;

    private Fragment fragment;
    /**
     * Holds a drawer position without the English shift; showSection applies the shift each time
     * it is shown.
     */
    private int currentFragment;

    /**
     * Title from the last pending notification, passed into every section fragment that
     * showSection creates.
     */
    private String titleNotify;

    int Numboftabs =2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The toolbar must be set before findViews, because the drawer toggle is built with it.
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        // findViews must run before setListeners, which attaches to the mRecyclerView created
        // there.
        findViews();
        setListeners();
        gcm();
        currentFragment = Constants.Sections.ARTICLES_DRAWER;
        String language = getResources().getString(R.string.language_calls);
        // English stores one less so showSection can add it back. For example, if ARTICLES_DRAWER
        // were 2, English stores 1 and showSection turns 1 into 2. A stored 0 is never shifted
        // back.
        if (language.equalsIgnoreCase("en")){
            currentFragment--;
        }
        openNavigationDrawer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseActivity.activityResumed();
        Log.i(TAG, "Por donde pasamos: onResume MainActivity");
        // Runs before showSection so a pending notification replaces currentFragment before the
        // section is built.
        tryNotifications();
        showSection(currentFragment);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseActivity.goToBackground();
    }

    private void tryNotifications(){
        // Opens the section requested by a pending push notification, if any
        String[] res = UserPreferences.getInstance().retrieveFromExtra(MainActivity.this);
        // res[0] must be a numeric string, or parseInt throws here; -1 means no notification is
        // pending.
        int type = Integer.parseInt(res[0]);
        titleNotify = res[1];
        if (type != -1){
            openDrawer = false;
            openNavigationDrawer();
            // Both languages end on section type+1. For example, type 3 stores 4, which is shown
            // as 4; in English it stores 3, which showSection shifts to 4. The exception is type 0
            // in English, which stores 0 and stays 0.
            type++;
            String language = getResources().getString(R.string.language_calls);
            if (language.equalsIgnoreCase("en")){
                type--;
            }
            currentFragment = type;
        }
        // Cleared so the same notification is not applied again on the next resume.
        UserPreferences.getInstance().deletePushExtras(this);
    }

    private void setListeners() {
        // onTouchEvent returns true only on the up event of a single tap, so scrolls and long
        // presses in the drawer do not pick a section.
        final GestureDetector mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });

        mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

                View child = recyclerView.findChildViewUnder(motionEvent.getX(),motionEvent.getY());

                // A tap that lands on a row closes the drawer and opens that row's section;
                // returning true consumes the event.
                if(child!=null && mGestureDetector.onTouchEvent(motionEvent)){
                    Drawer.closeDrawers();
                    // Passes the raw row index; showSection applies the English shift.
                    showSection(recyclerView.getChildAdapterPosition(child));
                    return true;

                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
    }

    private void findViews() {
        mRecyclerView = (RecyclerView) findViewById(R.id.RecyclerView); // Assigning the RecyclerView Object to the xml View

        mRecyclerView.setHasFixedSize(true); // Letting the system know that the list objects are of fixed size

        // Row order in this array gives the positions passed to showSection, so it must follow the
        // Sections constants, one lower after row 0 in English.
        String[] TITLES = getResources().getStringArray(R.array.navigation_drawer);

        mAdapter = new NavigationAdapter(TITLES,ICONS,this);

        mRecyclerView.setAdapter(mAdapter);

        mLayoutManager = new LinearLayoutManager(this);

        mRecyclerView.setLayoutManager(mLayoutManager);

        Drawer = (DrawerLayout) findViewById(R.id.DrawerLayout);

        // Ties the toolbar's drawer button to Drawer; the overrides only call super.
        mDrawerToggle = new ActionBarDrawerToggle(this,Drawer,toolbar,R.string.openDrawer,R.string.closeDrawer){

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

        };

        Drawer.setDrawerListener(mDrawerToggle); // Drawer Listener set to the Drawer toggle
        mDrawerToggle.syncState();               // Finally we set the drawer toggle sync State
    }

    private void openNavigationDrawer(){
        if (openDrawer){
            Drawer.openDrawer(Gravity.LEFT);
        }else {
            Drawer.closeDrawer(Gravity.LEFT);
        }
    }

    /**
     * currentFragment keeps the unshifted value for the next resume. For example, an English tap
     * on row 2 stores 2 and switches on 3. A position matching no case changes only
     * currentFragment and leaves the shown fragment in place.
     */
    private void showSection(int position){
        currentFragment = position;
        String language = getResources().getString(R.string.language_calls);
        if (language.equalsIgnoreCase("en") && position != 0){
            position = position+1;
        }
        switch (position){
                case Constants.Sections.CONSULTORI_DRAWER:
                    toolbar.setTitle(getResources().getString(R.string.main_consultori));
                    showConsultori();
                    break;
                case Constants.Sections.ARTICLES_DRAWER:
                    toolbar.setTitle(getResources().getString(R.string.main_articles));
                    showArticles();
                    break;
                case Constants.Sections.CONSELLS_DRAWER:
                    toolbar.setTitle(getResources().getString(R.string.main_consells));

                    showConsells();
                    break;
                case Constants.Sections.ACTIVITATS_DRAWER:
                    toolbar.setTitle(getResources().getString(R.string.main_activitats));
                    showActivitats();
                    break;
                case Constants.Sections.APP_DRAWER:
                    toolbar.setTitle(getResources().getString(R.string.main_app));

                    showApp();
                    break;
        }
    }

    private void showConsultori(){
        toolbar.setBackgroundColor(getResources().getColor(R.color.inspira_consultorio));
        // A new fragment is created on every call, so each resume rebuilds the section with the
        // current titleNotify.
        fragment = new ConsultoriFragment(titleNotify);
        // commitAllowingStateLoss does not throw if the activity state was already saved; plain
        // commit, used in showArticles and showConsells, throws IllegalStateException then.
        getSupportFragmentManager().beginTransaction().replace(R.id.container,fragment, ConsultoriFragment.TAG).commitAllowingStateLoss();
    }

    private void showArticles(){
        toolbar.setBackgroundColor(getResources().getColor(R.color.inspira_articulo));
        fragment = new ArticlesFragment(titleNotify);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, ArticlesFragment.TAG).commit();
    }

    private void showConsells(){
        toolbar.setBackgroundColor(getResources().getColor(R.color.inspira_consejos));
        fragment = new ConsellsFragment(titleNotify);
        getSupportFragmentManager().beginTransaction().replace(R.id.container,fragment, ConsellsFragment.TAG).commit();
    }

    private void showActivitats(){
        toolbar.setBackgroundColor(getResources().getColor(R.color.inspira_activitades));
        fragment = new ActividadesFragment(titleNotify);
        getSupportFragmentManager().beginTransaction().replace(R.id.container,fragment, ConsellsFragment.TAG).commitAllowingStateLoss();
    }

    private void showApp(){
        toolbar.setBackgroundColor(getResources().getColor(R.color.inspira_app));
        // Unlike the other sections, it receives no notification title.
        fragment = SettingsFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.container,fragment, ConsellsFragment.TAG).commitAllowingStateLoss();
    }

    private void gcm(){
        // Check device for Play Services APK. If check succeeds, proceed with GCM registration.
        if (GCM.checkPlayServices(this)) {
            // Stores whether Play Services is usable, for other code that reads GCMPreferences.
            GCMPreferences.setGCMAvailable(getApplicationContext(), true);
            // This activity registers as MainGCM's listener only when the user allows
            // notifications.
            if (GCMPreferences.getUserNotifyPreferences(getApplicationContext())) {
                MainGCM.getInstance(this).setGCMListener(this);
            }
        } else {
            GCMPreferences.setGCMAvailable(getApplicationContext(), false);
            Log.i(TAG, "No valid Google Play Services APK found.");
        }
    }

    @Override
    public void recivedMessage(String message) {
        Toast.makeText(this, message , Toast.LENGTH_SHORT).show();
    }

    @Override
    public void recivedRegistration(String message) {
        // Only an "OK" message, in any letter case, triggers the upload; any other message is
        // ignored.
        if (message.equalsIgnoreCase("OK")){
            registerDeviceService(MainGCM.getInstance(this).getRegistrationId(this));
        }
    }

    /**
     * Registers the registration id for this app in the service
     *
     * @param regId the GCM registration id
     */
    public void registerDeviceService(String regId) {

        // A null regId keeps the previous gcmRegisterId, but null is still saved and sent below.
        if (regId != null) {
            gcmRegisterId = regId;
        }

        // The result is only logged, and only when it is not null.
        AsyncTaskPutRegisterGCM taskPutRegisterGCM = new AsyncTaskPutRegisterGCM() {
            @Override
            protected void onPostExecute(String result) {

                if (result != null) {
                    Log.i(MainActivity.TAG, result);
                }
            }
        };
        boolean[] notifyArray = UserPreferences.getInstance().retrieveAllNotificationsActive(this);
        UserPreferences.getInstance().saveGcmId(this, regId);
        // Arguments in order: registration id, language code, then the news, queries, tips and
        // activities notification flags as "true" or "false".
        taskPutRegisterGCM.execute(regId, getResources().getString(R.string.language_calls), String.valueOf(notifyArray[Constants.Notificaciones.NOTICIAS]), String.valueOf(notifyArray[Constants.Notificaciones.CONSULTAS]), String.valueOf(notifyArray[Constants.Notificaciones.CONSEJOS]), String.valueOf(notifyArray[Constants.Notificaciones.ACTIVIDADES]));
    }
    // check for connectivity status
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // False when there is no active network; true when it is connected or still connecting.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    private void startAnalytics(){
        // The cast needs the app's Application class to be BaseActivity, or it throws
        // ClassCastException.
        Tracker t = ((BaseActivity) getApplication()).getTracker();
        t.setScreenName("Pantalla principal");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sends a main-screen view hit on every start, including each return from the background.
        startAnalytics();
    }
}
