/*
 * Application subclass whose onCreate runs before any activity, so the database singleton exists
 * before any screen asks for it.
 */
package com.nortazo;

import android.app.Application;

import com.nortazo.db.DatabaseManager;

/**
 * Initialises the local database once, so that DatabaseManager.getInstance() works on every screen.
 */
public class NortazoApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DatabaseManager.initializeInstance(this);
    }
}
