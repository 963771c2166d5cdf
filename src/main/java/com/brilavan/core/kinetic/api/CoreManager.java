/*
 * Holds the Application that the app hands in with init, for code that needs a context.
 */
package com.brilavan.core.kinetic.api;

import android.app.Application;

public class CoreManager {
    private static final CoreManager instance = new CoreManager();
    private Application application;

    public static CoreManager getInstance() {
        return instance;
    }

    public void init(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }
}
