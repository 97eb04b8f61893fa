/*
 * The main screen: a navigation drawer around one fragment container that holds up to three pages
 * (app list, permission groups, usage history), each kept under its own tag and switched by show
 * and hide rather than by replace. onCreate builds the drawer and user-switcher bindings, restores
 * the page saved under "home_type", and observes the view model state; once that state reaches
 * status 1, ModeChangeHandler rebuilds the users menu and turns working mode off. Menu and drawer
 * choices write preferences (page, sort, system and framework filters, editing user) that
 * onPrepareOptionsMenu reads back to set checks, badges and visibility. Both binding fields are
 * assigned only in onCreate, so every other method here needs onCreate to have run first.
 */
package rikka.appops.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import rikka.appops.AppGlobals;
import rikka.appops.AppListFragment;
import rikka.appops.AppOpsActivity;
import rikka.appops.AppOpsService;
import rikka.appops.ClickHandler2;
import androidx.fragment.app.FragmentTransaction;
import rikka.appops.Host;
import rikka.appops.DialogHelper;
import rikka.appops.HomeBinding;
import rikka.appops.HomeViewModel;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import rikka.appops.MenuTitleStyler;
import rikka.appops.OpEntry;
import rikka.appops.OpsGroupListFragment;
import rikka.appops.PreferenceHelper;
import rikka.appops.Prefs;
import rikka.appops.R;
import rikka.appops.RecyclerViewHelper;
import rikka.appops.Resource;
import rikka.appops.UsageHistoryFragment2;
import rikka.appops.UserNameFormatter;
import rikka.appops.UserSwitcherBinding;
import rikka.appops.ViewModelLazy;
import rikka.appops.ViewUtils;
import rikka.appops.MyPurchaseFragment;
import rikka.appops.PurchaseFragment;
import rikka.appops.arch.app.ComponentActivity;
import rikka.appops.backup.BackupRestoreActivity;
import rikka.appops.settings.SettingsActivity;

public final class HomeActivity extends AppOpsActivity {

    public static final int startMode;
    /**
     * Root DrawerLayout plus NavigationView, built in onCreate; null before then, so onBackPressed
     * and the menu callbacks depend on it being set.
     */
    public HomeBinding drawerBinding;
    /**
     * Views of the first drawer header: updateUsersMenu writes its summary text and setWorkingMode
     * swaps its arrow icon.
     */
    public UserSwitcherBinding userSwitcherBinding;
    /**
     * Creates the HomeViewModel through ViewModelFactory only when getViewModel2 first asks for
     * it, using this activity's ViewModelStore supplied by LazyValueProvider.
     */
    public final ViewModelLazy viewModelLazy = new ViewModelLazy<>(new LazyValueProvider(this), ViewModelFactory.INSTANCE, HomeViewModel.class);

    static {
        startMode = 0;
    }

    @Override
    public final void onBackPressed() {
        // Back handling goes in order: an open drawer is closed; else a visible permission page
        // with entries on its child back stack pops one entry; else the default back behaviour
        // runs.
        HomeBinding hb = this.drawerBinding;
        DrawerLayout drawerLayout = hb.drawerLayout;
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            HomeBinding hb2 = this.drawerBinding;
            hb2.drawerLayout.close();
        } else {
            FragmentManager manager = getSupportFragmentManager();
            Fragment fragment = manager.findFragmentByTag("permission");
            boolean showing = false;
            if (fragment != null) {
                showing = fragment.isVisible();
                if (showing) {
                    if (fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                        // Pop the permission page's own back stack first: just its top entry.
                        fragment.getChildFragmentManager().popBackStack();
                        // Restores the app-name title, the same title showPage sets for every
                        // top-level page.
                        if (getSupportActionBar() != null)
                            getSupportActionBar().setTitle(R.string.app_name);
                        return;
                    }
                }
            }
            // Reached when no "permission" fragment exists, when it is hidden, or when its child
            // back stack is empty.
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // DialogHelper.update runs only when more than 600000 ms (10 minutes) have passed since
        // the stored "help_entities" update time, and it runs before super.onCreate.
        if (System.currentTimeMillis() - PreferenceHelper.getLastUpdateTime(this, "help_entities") > 600000L) {
            DialogHelper.update(this);
        }

        super.onCreate(savedInstanceState);

        // The lookups from here on rely on super.onCreate having put the content view in place.
        View root = findViewById(R.id.drawer);
        DrawerLayout rootLayout = (DrawerLayout) root;
        NavigationView navigationView = (NavigationView) ViewUtils.findChildViewById(root, R.id.navigation_view);
        // The NavigationView is required; when it is missing, creation fails at once with the
        // resource name of the expected id in the message.
        if (navigationView == null) {
            String resourceName = root.getResources().getResourceName(R.id.navigation_view);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        drawerBinding = new HomeBinding(rootLayout, rootLayout, navigationView);
        // A drawer item: the purchase screens open here, every other item is handled as the options
        // menu handles it; the drawer then closes.
        navigationView.setNavigationItemSelectedListener(item -> {
            if (item.getItemId() == R.id.menu_unlock) {
                startActivity(ComponentActivity.createIntent(PurchaseFragment.class));
            } else if (item.getItemId() == R.id.menu_my_purchase) {
                startActivity(ComponentActivity.createIntent(MyPurchaseFragment.class));
            } else if (!onOptionsItemSelected(item)) {
                return false;
            }
            drawerBinding.drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        });

        HomeBinding homeBinding = drawerBinding;
        ViewGroup drawer = homeBinding.navigationView;
        int count = drawer.getChildCount();
        // Turns on over-scroll for each RecyclerView that is a direct child of the NavigationView;
        // deeper descendants are not searched.
        for(int i = 0; i < count; i++) {
            View child = drawer.getChildAt(i);
            if (child instanceof RecyclerView) {
                RecyclerViewHelper.setOverScroll((RecyclerView) child, true, true);
            }
        }

        HomeBinding navBinding = drawerBinding;
        // Takes header 0 and requires it to be a FrameLayout holding an icon and a text1 view;
        // otherwise one of the null checks below throws or the cast at the binding fails.
        View userSwitcherHeader = navBinding.navigationView.getHeaderView(0);

        ImageView icon = (ImageView) ViewUtils.findChildViewById(userSwitcherHeader, android.R.id.icon);
        if (icon == null) {
            String resourceName = userSwitcherHeader.getResources().getResourceName(android.R.id.icon);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        TextView summary = (TextView) ViewUtils.findChildViewById(userSwitcherHeader, android.R.id.text1);
        if (summary == null) {
            String resourceName = userSwitcherHeader.getResources().getResourceName(android.R.id.text1);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        FrameLayout userSwitcherRoot = (FrameLayout) userSwitcherHeader;
        userSwitcherBinding = new UserSwitcherBinding(userSwitcherRoot, icon, summary);
        userSwitcherRoot.setOnClickListener(new ClickHandler2(5, this));

        HomeBinding toggleBinding = this.drawerBinding;
        // Registered as a drawer listener so the toolbar icon follows the drawer as it opens and
        // closes.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, toggleBinding.drawerLayout, R.string.drawer_open, R.string.drawer_close);
        HomeBinding listenerBinding = this.drawerBinding;
        DrawerLayout drawerLayout2 = listenerBinding.drawerLayout;
        drawerLayout2.addDrawerListener(drawerToggle);

        // Sync the toggle with the current drawer state, so the icon matches a drawer state
        // restored after recreation.
        drawerLayout2.post(drawerToggle::syncState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Shows the home button, which onOptionsItemSelected handles as android.R.id.home by
            // opening the drawer.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Only on first creation: after recreation the FragmentManager brings back the pages with
        // their shown or hidden state, and adding them again would duplicate them. Example:
        // home_type 2 gives USAGE_HISTORY, 1 gives PERMISSION_VIEW, and 0 or any other value gives
        // APP_VIEW.
        if (savedInstanceState == null) {
            int type = Prefs.getPreferences().getInt("home_type", 0);
            showPage(type == 1 ? Page.PERMISSION_VIEW : type == 2 ? Page.USAGE_HISTORY : Page.APP_VIEW);
        }

        // Captured once at creation; the receiver recreates the activity only when
        // AppGlobals.isEnabled() now differs from it, e.g. false at creation and true after a
        // purchase broadcast.
        boolean isHideBadge = AppGlobals.isEnabled();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (isHideBadge != AppGlobals.isEnabled()) {
                    recreate();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("rikka.appops.action.PURCHASED_CHANGED"));
        registeredReceivers.add(receiver);

        HomeViewModel viewModel2 = getViewModel2();
        // Each state change goes through ObserverAdapter to ModeChangeHandler, which acts only on
        // status 1.
        viewModel2.state.observe(this, new ObserverAdapter(new ModeChangeHandler(this)));

        // Any refreshLive emission invalidates the options menu so onPrepareOptionsMenu reapplies
        // checks, badges and purchase items.
        AppGlobals.refreshLive.observe(this, value -> invalidateOptionsMenu());
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
        // The theme's accent colour is applied to the titles of the sort and options items.
        int theme = ViewUtils.resolveColor(android.R.attr.colorAccent, getTheme());
        MenuTitleStyler.applyTitleColor(theme, menu.findItem(R.id.action_sort));
        MenuTitleStyler.applyTitleColor(theme, menu.findItem(R.id.action_options));
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // A return of true means the item was handled, which lets the drawer listener close the
        // drawer; the sort and filter cases return false, so the drawer stays open and, in normal
        // menu dispatch, the item also goes on to fragment handlers.
        switch (item.getItemId()) {
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.menu_backup_restore:
                startActivity(new Intent(this, BackupRestoreActivity.class));
                break;
            case R.id.menu_template:
                startActivity(new Intent(this, SettingsActivity.class)
                        .setAction("rikka.appops.settings.TEMPLATES"));
                break;
            case R.id.menu_new_app_behavior:
                startActivity(new Intent(this, SettingsActivity.class)
                        .setAction("rikka.appops.settings.NEW_APP_BEHAVIOR"));
                break;
            case R.id.menu_auto_recovery:
                startActivity(new Intent(this, SettingsActivity.class)
                        .setAction("rikka.appops.settings.AUTO_RECOVERY"));
                break;
            case R.id.menu_clipboard_monitor:
                startActivity(new Intent(this, SettingsActivity.class)
                        .setAction("rikka.appops.settings.CLIPBOARD_MONITOR"));
                break;
            case R.id.menu_usage_monitor:
                startActivity(new Intent(this, SettingsActivity.class)
                        .setAction("rikka.appops.settings.USAGE_MONITOR"));
                break;
            // A page switch happens only while the view model state has status 1; a null state
            // counts as 0 and the tap is ignored. The type id is saved first so
            // onPrepareOptionsMenu and a later onCreate pick the same page.
            case R.id.menu_app_view: {
                Resource resource = (Resource) getViewModel2().state.getValue();
                if ((resource != null ? resource.status : 0) == 1) {
                    Page page = Page.APP_VIEW;
                    SharedPreferences.Editor editor = Prefs.getPreferences().edit();
                    editor.putInt("home_type", page.getTypeId());
                    editor.apply();
                    item.setChecked(true);
                    showPage(page);
                }
                break;
            }
            case R.id.menu_permission_view: {
                Resource resource = (Resource) getViewModel2().state.getValue();
                if ((resource != null ? resource.status : 0) == 1) {
                    Page page = Page.PERMISSION_VIEW;
                    SharedPreferences.Editor editor = Prefs.getPreferences().edit();
                    editor.putInt("home_type", page.getTypeId());
                    editor.apply();
                    item.setChecked(true);
                    showPage(page);
                }
                break;
            }
            case R.id.menu_usage_history: {
                Resource resource = (Resource) getViewModel2().state.getValue();
                if ((resource != null ? resource.status : 0) == 1) {
                    Page page = Page.USAGE_HISTORY;
                    SharedPreferences.Editor editor = Prefs.getPreferences().edit();
                    editor.putInt("home_type", page.getTypeId());
                    editor.apply();
                    item.setChecked(true);
                    showPage(page);
                }
                break;
            }
            // The values 0, 1 and 2 match the three sort cases checked in onPrepareOptionsMenu.
            case R.id.menu_sort_by_app_name:
                item.setChecked(true);
                Prefs.setListSort(0);
                return false;
            case R.id.menu_sort_by_install_time:
                item.setChecked(true);
                Prefs.setListSort(1);
                return false;
            case R.id.menu_sort_by_update_time:
                item.setChecked(true);
                Prefs.setListSort(2);
                return false;
            // The menu is invalidated here because the framework item is only enabled while system
            // apps are shown.
            case R.id.menu_show_system:
                item.setChecked(!item.isChecked());
                Prefs.getPreferences().edit().putBoolean("show_system_app", item.isChecked()).apply();
                invalidateOptionsMenu();
                return false;
            case R.id.menu_show_framework:
                item.setChecked(!item.isChecked());
                Prefs.getPreferences().edit().putBoolean("show_framework_app", item.isChecked()).apply();
                return false;
            // Clears the saved working mode to -1, rebuilds the users menu, then shows the
            // working-mode drawer items in place of the view and misc groups.
            case R.id.menu_reset_working_mode:
                Prefs.setWorkingMode(-1);
                updateUsersMenu();
                setWorkingMode(true);
                break;

            case android.R.id.home: {
                HomeBinding hb = drawerBinding;
                hb.drawerLayout.open();
                break;
            }
            default: {
                // Items not matched above are looked up as user entries only when the service
                // exists, watches ops and the state has status 1; otherwise they go to the
                // superclass.
                if (ViewUtils.appOpsService == null || !ViewUtils.appOpsService.isWatchingOps()) {
                    return super.onOptionsItemSelected(item);
                }
                Resource resource = (Resource) getViewModel2().state.getValue();
                if ((resource != null ? resource.status : 0) != 1) {
                    return super.onOptionsItemSelected(item);
                } else {
                    // Items in the user sub menu use the user id as item id
                    List<OpEntry> data = (List<OpEntry>) ViewUtils.getUsers();
                    // Example: tapping the item with id 10 stores 10 as editing_userId and
                    // rebuilds the menu so the subtitle and header summary show that user.
                    for (OpEntry opEntry : data) {
                        if (opEntry.id == item.getItemId()) {
                            item.setChecked(true);
                            Prefs.getPreferences().edit().putInt("editing_userId", opEntry.id).apply();
                            updateUsersMenu();
                            return true;
                        }
                    }
                    return super.onOptionsItemSelected(item);
                }
            }
        }
        return true;
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // home_type picks the toolbar items for the current page; a list_sort value outside 0 to 2
        // leaves every sort item unchecked.
        int type = Prefs.getPreferences().getInt("home_type", 0);
        int sort = Prefs.getPreferences().getInt("list_sort", 0);
        switch (sort) {
            case 0:
                menu.findItem(R.id.menu_sort_by_app_name).setChecked(true);
                break;
            case 1:
                menu.findItem(R.id.menu_sort_by_install_time).setChecked(true);
                break;
            case 2:
                menu.findItem(R.id.menu_sort_by_update_time).setChecked(true);
                break;
        }
        menu.findItem(R.id.menu_show_system).setChecked(Prefs.showSystemApp());
        menu.findItem(R.id.menu_show_framework).setChecked(Prefs.showFrameworkApp());
        // The framework filter is enabled only while system apps are shown, since it toggles
        // without effect otherwise.
        menu.findItem(R.id.menu_show_framework).setEnabled(Prefs.showSystemApp());

        // Type 0 shows search and sort, type 1 shows search only, type 2 shows neither; other
        // values keep the items as inflated.
        if (type == 0) {
            menu.findItem(R.id.action_search).setVisible(true);
            menu.findItem(R.id.menu_sort_by_app_name).setVisible(true);
            menu.findItem(R.id.menu_sort_by_install_time).setVisible(true);
            menu.findItem(R.id.menu_sort_by_update_time).setVisible(true);
        } else if (type == 1) {
            menu.findItem(R.id.action_search).setVisible(true);
            menu.findItem(R.id.menu_sort_by_app_name).setVisible(false);
            menu.findItem(R.id.menu_sort_by_install_time).setVisible(false);
            menu.findItem(R.id.menu_sort_by_update_time).setVisible(false);
        } else if (type == 2) {
            menu.findItem(R.id.action_search).setVisible(false);
            menu.findItem(R.id.menu_sort_by_app_name).setVisible(false);
            menu.findItem(R.id.menu_sort_by_install_time).setVisible(false);
            menu.findItem(R.id.menu_sort_by_update_time).setVisible(false);
        }

        HomeBinding hb = this.drawerBinding;
        Menu naviagtionMenu = hb.navigationView.getMenu();
        // Checks exactly the drawer item whose page type id equals the saved type and unchecks the
        // other two.
        for (Page page : Page.values()) {
            naviagtionMenu.findItem(page.getMenuId()).setChecked(page.getTypeId() == type);
        }

        // When AppGlobals.isEnabled() is false, the permission view, templates, backup and
        // new-app-behaviour items each show the full-version badge.
        if (!AppGlobals.isEnabled()) {
            final class FullVersionBadge extends Lambda implements Function1 {
                FullVersionBadge() {
                    super(1);
                }

                @Override
                public Object invoke(Object o) {
                    View view = (View) o;
                    view.setVisibility(View.VISIBLE);
                    ((TextView)view.findViewById(android.R.id.text1)).setText(HomeActivity.this.getString(R.string.menu_badge_full_version));
                    return Unit.INSTANCE;
                }
            }
            FullVersionBadge function = new FullVersionBadge();

            function.invoke(naviagtionMenu.findItem(R.id.menu_permission_view).getActionView());
            function.invoke(naviagtionMenu.findItem(R.id.menu_template).getActionView());
            function.invoke(naviagtionMenu.findItem(R.id.menu_backup_restore).getActionView());
            function.invoke(naviagtionMenu.findItem(R.id.menu_new_app_behavior).getActionView());
        }

        // The usage history item always shows the early-access badge.
        View usageBadge = naviagtionMenu.findItem(R.id.menu_usage_history).getActionView();
        usageBadge.setVisibility(View.VISIBLE);
        ((TextView)usageBadge.findViewById(android.R.id.text1)).setText(getString(R.string.menu_badge_early_access));

        // Outside working mode exactly one of my purchase and unlock is visible, chosen by
        // AppGlobals.isEnabled(); in working mode both are hidden, matching setWorkingMode.
        naviagtionMenu.findItem(R.id.menu_my_purchase).setVisible(!getViewModel2().workingModeVisible && AppGlobals.isEnabled());
        naviagtionMenu.findItem(R.id.menu_unlock).setVisible(!getViewModel2().workingModeVisible && !AppGlobals.isEnabled());

        // The colour is written as hex without its alpha byte: for example 0xFF6200EE gives
        // "ff6200ee", upper-cased to "FF6200EE", and substring(2) leaves "6200EE" for the font
        // colour.
        naviagtionMenu.findItem(R.id.menu_unlock).setTitle(
                Host.fromHtml("<font face=\"sans-serif-medium\" color='#" + Integer.toHexString(ViewUtils.resolveColor(R.attr.colorPrimary, getTheme())).toUpperCase(Locale.ENGLISH).substring(2) + "'>" + getString(R.string.unlock_full_version) + "</font> " + new String(Character.toChars(11088)), 0, null, 7));
        // Usage history is hidden below API level 31.
        if (Build.VERSION.SDK_INT < 31) {
            naviagtionMenu.findItem(R.id.menu_usage_history).setVisible(false);
        }

        return true;
    }

    /**
     * Rebuilds the users submenu, the toolbar subtitle and the header summary. The submenu is
     * shown only when the service exists, watches ops, is profile owner and ViewUtils.getUsers
     * returns more than one user.
     */
    public final void updateUsersMenu() {
        HomeBinding hb = this.drawerBinding;
        Menu menu = hb.navigationView.getMenu();
        int userId = Prefs.getEditingUserId();

        AppOpsService appOpsService = ViewUtils.appOpsService;
        List<OpEntry> userList;
        boolean userVisibility;
        if (appOpsService != null &&
                appOpsService.isWatchingOps() &&
                appOpsService.isProfileOwner()) {
            userList = (List<OpEntry>) ViewUtils.getUsers();
            userVisibility = userList.size() > 1;
        } else {
            userList = null;
            userVisibility = false;
        }

        MenuItem userItem = menu.findItem(R.id.menu_users);
        userItem.setVisible(userVisibility);

        String appName;
        if (userVisibility) {
            Menu subMenu = userItem.getSubMenu();
            // Ids are collected first and removed afterwards, because removing while walking by
            // index shifts later items and would skip some.
            ArrayList<Integer> menuIds = new ArrayList();
            int subMenuSize = subMenu.size();
            for (int j = 0; j < subMenuSize; j++) {
                MenuItem subMenuItem = subMenu.getItem(j);
                if (subMenuItem.getGroupId() == R.id.menu_user_group) {
                    menuIds.add(subMenuItem.getItemId());
                }
            }

            for (Integer itemId : menuIds) {
                subMenu.removeItem(itemId);
            }

            for (OpEntry user : userList) {
                // Each user's id becomes the item id, which is what the default branch of
                // onOptionsItemSelected matches against.
                subMenu.add(R.id.menu_user_group, user.id, 0, user.name);

                MenuItem subMenuItem = subMenu.findItem(user.id);
                subMenuItem.setCheckable(true);
                subMenuItem.setIcon(getDrawable(R.drawable.ic_outline_account_circle_24));
                subMenuItem.setChecked(userId == user.id);
            }

            MenuItem showingUserItem = subMenu.findItem(userId);
            if (showingUserItem != null) {
                showingUserItem.setChecked(true);
            }

            appName = null;
            // If several entries share the editing user id, the last one's name is used.
            for (OpEntry user : userList) {
                if (user.id == Prefs.getEditingUserId()) {
                    appName = user.name;
                }
            }
        } else {
            appName = null;
        }

        // A null name clears the subtitle, as happens whenever the users submenu is hidden.
        getSupportActionBar().setSubtitle(appName);

        // The summary is shown only when the service reports a uid other than -1; a known user
        // name goes on its own line above the description, e.g. "Work" then a newline then the
        // description.
        if ((appOpsService != null ? appOpsService.getUid() : -1) != -1) {
            String description = appOpsService.getDescription(this);
            String tail = appName != null ? appName + "\n" + description : description;

            UserSwitcherBinding usb = userSwitcherBinding;
            usb.summary.setText(tail);
            usb.summary.setVisibility(View.VISIBLE);
        } else {
            UserSwitcherBinding usb = userSwitcherBinding;
            usb.summary.setVisibility(View.GONE);
        }
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.home_activity;
    }

    public final HomeViewModel getViewModel2() {
        return (HomeViewModel)viewModelLazy.getValue();
    }

    /**
     * Stores the flag in the view model, where onPrepareOptionsMenu also reads it, then updates
     * the drawer: arrow up when true, users item only when true and its submenu has items,
     * working-mode item shown, view, grouping and misc groups hidden, and both purchase items
     * hidden.
     */
    public final void setWorkingMode(boolean b) {
        getViewModel2().workingModeVisible = b;

        UserSwitcherBinding usb = this.userSwitcherBinding;
        int icon = getViewModel2().workingModeVisible ? R.drawable.ic_outline_arrow_drop_up_24 : R.drawable.ic_outline_arrow_drop_down_24;
        usb.icon.setImageDrawable(getDrawable(icon));

        HomeBinding hb = this.drawerBinding;
        Menu menu = hb.navigationView.getMenu();
        MenuItem userItem = menu.findItem(R.id.menu_users);
        userItem.setVisible(getViewModel2().workingModeVisible &&
                userItem.getSubMenu().size() > 0);
        menu.findItem(R.id.menu_working_mode).setVisible(getViewModel2().workingModeVisible);
        menu.setGroupVisible(R.id.menu_view_group, !getViewModel2().workingModeVisible);
        menu.setGroupVisible(R.id.action_grouping_settings, !getViewModel2().workingModeVisible);
        menu.setGroupVisible(R.id.menu_misc_group, !getViewModel2().workingModeVisible);
        menu.findItem(R.id.menu_my_purchase).setVisible(!getViewModel2().workingModeVisible && AppGlobals.isEnabled());
        menu.findItem(R.id.menu_unlock).setVisible(!getViewModel2().workingModeVisible && !AppGlobals.isEnabled());
    }

    /**
     * Shows one page and hides the others in a single transaction; a page already present under
     * its tag is reused, so it keeps its state, and a new one is created only on the first visit.
     */
    public final void showPage(Page nextPage) {
        getSupportActionBar().setTitle(R.string.app_name);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        Fragment nextFragment = fm.findFragmentByTag(nextPage.getTag());
        if (nextFragment == null) {
            // Added into fragment_container under the page tag.
            ft.add(R.id.fragment_container, nextPage.createFragment(), nextPage.getTag());
        } else {
            ft.show(nextFragment);
        }

        for (Page page : Page.values()) {
            if (page != nextPage) {
                Fragment fragment = fm.findFragmentByTag(page.getTag());
                if (fragment != null) {
                    ft.hide(fragment);
                }
            }
        }

        // commit schedules the transaction rather than running it at once, and calling it after
        // the activity state is saved throws IllegalStateException.
        ft.commit();
    }

    /**
     * Each page ties together its fragment tag, the type id stored under "home_type", its drawer
     * item id and a factory for its fragment; the ids 0, 1 and 2 are the values onCreate and
     * onPrepareOptionsMenu switch on, and the "permission" tag is the one onBackPressed looks up.
     */
    public enum Page {
        APP_VIEW {
            @Override
            public String getTag() { return "app"; }
            public int getTypeId() { return 0; }
            public int getMenuId() { return R.id.menu_app_view; }
            public Fragment createFragment() { return new AppListFragment(); }
        },
        PERMISSION_VIEW {
            @Override
            public String getTag() { return "permission"; }
            public int getTypeId() { return 1; }
            public int getMenuId() { return R.id.menu_permission_view; }
            public Fragment createFragment() { return new OpsGroupListFragment(); }
        },
        USAGE_HISTORY {
            @Override
            public String getTag() { return "usage"; }
            public int getTypeId() { return 2; }
            public int getMenuId() { return R.id.menu_usage_history; }
            public Fragment createFragment() { return new UsageHistoryFragment2(); }
        };

        public abstract String getTag();
        public abstract int getTypeId();
        public abstract int getMenuId();
        public abstract Fragment createFragment();
    }
}
