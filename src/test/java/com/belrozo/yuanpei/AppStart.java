/*
 * Starts the ShopServer and the manifest's launcher, then prints the first screen and its texts.
 * It advances the main looper three seconds so the splash moves on, then prints the screen that
 * was started; nothing is asserted.
 */
package com.belrozo.yuanpei;

import android.app.Activity;

import org.junit.Test;

/**
 * The app's start: the replacement shop server, then the manifest's launcher (the Application and the splash);
 * the splash runs out and the screen it reaches is printed. Run: mvn -q test -Dtest=AppStart
 */
public class AppStart extends AppTestBase {
    @Test
    public void start() throws Exception {
        System.out.println("Shop server: " + server.getBaseUrl());
        Activity splash = launch();
        System.out.println("Started: " + splash.getClass().getName() + " " + texts(splash));
        passTime(3);
        Activity screen = next();
        System.out.println("Reached: " + screen.getClass().getName());
        System.out.println("Visible texts: " + texts(screen));
    }
}
