package com.norderio.shop;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.widget.GridView;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;



import com.norderio.base.NorderioFragment;
import com.norderio.shop.page.NorderioPhotoGraph;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.ShopServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its users do: the server stand-in on 127.0.0.1, SplashActivity started by the
 * launcher intent, and every later screen started from the intents the app itself sends.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ShopTestCase {

    protected ShopServer server;
    protected MediaStoreProvider mediaStore;
    /** How many pictures the media store lists. */
    protected int pictures;
    protected Context context = RuntimeEnvironment.getApplication();
    /** The controller of the activity that startNext started last. */
    protected ActivityController<? extends Activity> controller;

    @Before
    public void startServer() throws Exception {
        mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Robolectric's native graphics set themselves up on first use, which two image loader
        // threads at once may crash: a first decode here does it on the main thread.
        FileInputStream warm = new FileInputStream(File.createTempFile("warm", ".jpg"));
        BitmapFactory.decodeFileDescriptor(warm.getFD());
        warm.close();
        server = ShopServer.start(ShopServer.PORT);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Makes a picture of one colour in a folder of the device, as a camera app would, and lists it
     * in the media store.
     */
    protected File addPicture(String folder, int color) throws Exception {
        File dir = new File(context.getExternalFilesDir(null), folder);
        dir.mkdirs();
        File file = File.createTempFile("pic", ".jpg", dir);
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        pictures++;
        return file;
    }

    /** From the home page or the album: taps the newest picture, which opens the crop page. */
    protected NorderioFragment openCrop(NorderioActivity activity) {
        if (!(top(activity) instanceof NorderioPhotoGraph)) {
            click(activity, R.id.photo);
        }
        final GridView grid = (GridView) top(activity).getView().findViewById(R.id.gridView);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() == pictures;
            }
        });
        grid.performItemClick(null, 0, 0);
        idle();
        return top(activity);
    }

    /** From the home page: crops a new picture of the colour and waits for the search's page. */
    protected NorderioFragment search(final NorderioActivity activity, int color) throws Exception {
        addPicture("DCIM", color);
        final NorderioFragment crop = openCrop(activity);
        click(activity, R.id.right);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return top(activity) != crop;
            }
        });
        return top(activity);
    }

    /** Launches the app from its launcher intent, runs the splash timer and returns the next screen. */
    protected Activity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        launcher.setClassName(context, context.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
        final Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return splash.isFinishing();
            }
        });
        return startNext(splash);
    }

    /** Starts the activity that the given one asked for, as the system would. */
    protected Activity startNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            controller = Robolectric.buildActivity(type, next).setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The home page, as on a run after the feature pages were seen, with its start-up requests done. */
    protected NorderioActivity home() {
        context.getSharedPreferences("feature", Context.MODE_PRIVATE).edit().putBoolean("1.0.0", true).commit();
        NorderioActivity activity = (NorderioActivity) launch();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return context.getSharedPreferences("update", 0).contains("check")
                        && context.getSharedPreferences("name", 0).contains("time");
            }
        });
        return activity;
    }

    protected static NorderioFragment top(NorderioActivity activity) {
        return activity.getViewPager().getFragmentFromPosition(activity.getViewPager().getItemCount() - 1);
    }

    /** Clicks the view with the id on the top page. */
    protected static void click(NorderioActivity activity, int id) {
        View view = top(activity).getView().findViewById(id);
        assertTrue(view.performClick());
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work (network, threads, timers) finish until the condition holds. */
    protected static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                assertTrue("condition not met in time", System.currentTimeMillis() < end);
                Thread.sleep(20);
                idle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The texts shown on screen, in tree order. */
    protected static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<String>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** The analytics stand-in's log lines. */
    protected static List<String> analytics() {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            lines.add(item.msg);
        }
        return lines;
    }
}
