/*
 * Holds the home screen's drawer and its navigation view, and offers root as the binding's top
 * view.
 */
package rikka.appops;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

/**
 * The home screen's layout (home_activity): the drawer and its navigation view.
 */
public final class HomeBinding implements ViewBinding {
    /**
     * getRoot returns this field, not drawerLayout, so root is what a caller attaches as the
     * screen's content.
     */
    public final DrawerLayout root;
    public final DrawerLayout drawerLayout;
    public final NavigationView navigationView;

    public HomeBinding(DrawerLayout root, DrawerLayout drawerLayout, NavigationView navigationView) {
        this.root = root;
        this.drawerLayout = drawerLayout;
        this.navigationView = navigationView;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
