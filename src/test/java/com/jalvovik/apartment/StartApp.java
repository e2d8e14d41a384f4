/*
 * Starts the app from its manifest's launcher intent and follows it screen by screen until the
 * main screen shows rows, then prints that screen and saves a picture of it. Each round of the
 * loop prints the current activity and stops once it is a MainActivity that is not finishing and
 * whose pagerRecyclerView has at least one child. Otherwise the loop moves to any activity the
 * current one started, or calls Host.passTime(1) when there is none. The loop gives up after 60
 * rounds either way, and then print() shows the toolbar title, each row's four text fields and the
 * rendered window.
 */
package com.jalvovik.apartment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): the app launched through its manifest's launcher intent, followed
 * as Android would run it, until the main screen shows the stub feed's posts. Prints the screen
 * and writes target/main-screen.png. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = Host.prepare();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Host.launch(launch);
        // When the condition is never met, the loop simply ends and whatever screen is current at
        // that point gets printed.
        for (int second = 0; second < 60; second++) {
            System.out.println("[" + second + "s] " + screen.getClass().getSimpleName()
                    + (screen.isFinishing() ? " (finished)" : ""));
            // The && short-circuits, so the pagerRecyclerView lookup and cast only happen on a
            // MainActivity; a child count above zero means rows have been laid out.
            if (screen instanceof MainActivity && !screen.isFinishing()
                    && ((RecyclerView) screen.findViewById(R.id.pagerRecyclerView)).getChildCount() > 0) {
                break;
            }
            // A newly started activity is taken before any time passes, so a chain of launches is
            // followed one step per round.
            Activity next = Host.followStartedActivity();
            if (next != null) {
                screen = next;
            } else {
                Host.passTime(1);
            }
        }
        print((AppCompatActivity) screen);
    }

    private static void print(AppCompatActivity screen) throws Exception {
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println("Toolbar: " + screen.getSupportActionBar().getTitle());
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.pagerRecyclerView);
        // A missing list prints no rows instead of throwing.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("Row " + (i + 1) + ": " + text(row, R.id.tvTitle) + " | "
                    + text(row, R.id.tvCategory) + " | " + text(row, R.id.tvDate) + " | "
                    + text(row, R.id.tvAuthor));
        }
        View root = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode lets draw()
        // paint real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    /**
     * Assumes the row has a TextView with that id; a missing view gives a NullPointerException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
