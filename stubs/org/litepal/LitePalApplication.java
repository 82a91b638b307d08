package org.litepal;

import android.app.Application;

/**
 * Stand-in for LitePal's LitePalApplication, which no registry here serves. The app only extends
 * it (IfengApplication), so it is a plain Application with nothing more.
 */
public class LitePalApplication extends Application {
}
