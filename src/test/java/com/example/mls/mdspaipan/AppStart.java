/*
 * Starts the app's launcher activity under Robolectric, with native graphics and a fixed
 * phone-sized screen. It prints the class and text of every TextView under the window's decor
 * view, then draws the decor into a bitmap. It writes that bitmap as PNG to the path in the png
 * system property.
 */
package com.example.mls.mdspaipan;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** 启动应用：mvn -B test -Dtest=AppStart [-Dpng=文件]，打印启动页上的文字并存成 PNG。 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppStart {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The MAIN/LAUNCHER query is limited to the app's own package, so only its own launcher
        // activities are returned.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first match; get(0) throws if the package declares no launcher activity.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(app, launcher.activityInfo.name);
        // The activity class is only known by name at run time, hence the unchecked cast.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        // setup() takes the activity through create, start and resume. The decor is laid out
        // before its size is read below.
        Activity activity = Robolectric.buildActivity(cls, main).setup().get();
        System.out.println("launcher: " + launcher.activityInfo.name);
        View decor = activity.getWindow().getDecorView();
        print(decor);
        // Bitmap.createBitmap rejects a zero width or height, so the decor must already have a
        // size here.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        String png = System.getProperty("png", "target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("png: " + png);
    }

    /**
     * Walks the tree depth-first. A TextView, which includes its subclasses, is printed and not
     * descended into. Any view that is neither a TextView nor a ViewGroup is skipped.
     */
    static void print(View view) {
        if (view instanceof TextView) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
