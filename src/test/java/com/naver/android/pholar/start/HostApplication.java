package com.naver.android.pholar.start;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.naver.android.pholar.MainApplication;
import com.naver.android.gpop.config.ConnectionManager;

import java.io.File;
import java.lang.reflect.Field;

import org.robolectric.Robolectric;

/**
 * The app's own application, started as a device would start it. On a device the package manager
 * gives each app a folder for its native libraries; Robolectric leaves that folder unset, so the
 * host gives it the one where the build puts the native stand-ins (stubs/jni, target/native) before
 * the app starts, and gives it the EGL that a device's system has (HostEgl).
 * Robolectric also keeps static state from one run to the next in the same JVM, where a device
 * would start a new process: the host clears the one singleton that refuses a second start.
 * Android starts the content providers of the manifest before the application; Robolectric does
 * not, so the host starts them here.
 */
public class HostApplication extends MainApplication {
    @Override
    public void onCreate() {
        File libs = new File("target/native").getAbsoluteFile();
        libs.mkdirs();
        System.load(new File(libs, "libHostEgl.so").getPath());
        try {
            HostEgl.install();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        getApplicationInfo().nativeLibraryDir = libs.getPath();
        try {
            Field instance = ConnectionManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        try {
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PROVIDERS).providers) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class),
                        provider.authority);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
