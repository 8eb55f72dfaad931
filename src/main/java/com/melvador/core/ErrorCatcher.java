package com.melvador.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import com.melvador.core.tracking.AppTracker;
import com.melvador.core.webservice.Document;
import com.melvador.core.webservice.ExceptionItem;

import java.io.File;

/**
 * Process-wide crash reporter. Once registered, it records uncaught exceptions, stores them as
 * files under the app's files directory when it can, and sends stored files later.
 */
public class ErrorCatcher {

    private static final String UNSENT_EXCEPTION_PATH ="/exception_items/";

    /**
     * These keep "unknown" until register manages to read the package info.
     */
    private static String packageName = "unknown";

    private static String versionName = "unknown";

    private static String phoneModel = Build.MODEL;

    private static String androidVersion = Build.VERSION.RELEASE;

    private static String filePath;

    private static boolean diskStorageEnabled = false;

    private static class AppExceptionHandler implements Thread.UncaughtExceptionHandler {

        private Thread.UncaughtExceptionHandler defaultExceptionHandler;

        // constructor
        public AppExceptionHandler(Thread.UncaughtExceptionHandler defaultExceptionHandlerIn) {
            defaultExceptionHandler = defaultExceptionHandlerIn;
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            try {
                ErrorCatcher.notify(e).join();
            }
            catch (InterruptedException ex) {

            }
            // Chains to the handler that was the default before registration, so normal crash
            // handling, which ends the process, runs only after the report is saved and sent.
            defaultExceptionHandler.uncaughtException(t, e);
        }

    }

    public static void register(Context context) {
        register(context, "production");
    }

    public static void register(Context context, final String environmentName) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null.");
        }

        final Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();

        // The instanceof check stops repeated register calls from wrapping the handler again.
        if (!(currentHandler instanceof AppExceptionHandler)) {
            Log.d("Melvador", "Uncaught exception handler is setup!");
            Thread.setDefaultUncaughtExceptionHandler(new AppExceptionHandler(currentHandler));
        }

        // A failure here is swallowed, so the name fields keep their previous values.
        try {

            packageName = context.getPackageName();

            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);

            if (pi.versionName != null)
                versionName = pi.versionName;

        }
        catch (Exception ex) {

        }

        // The path ends with a slash so file names can be appended directly.
        filePath = context.getFilesDir().getAbsolutePath() + UNSENT_EXCEPTION_PATH;
        File outFile = new File(filePath);
        outFile.mkdirs();
        // mkdirs returns false when the directory already exists, so existence is checked instead
        // of its result.
        diskStorageEnabled = outFile.exists();
        // Sends reports left by earlier runs, on the calling thread.
        if (diskStorageEnabled)
            flushExceptions();

        Log.d("Melvador", "App error catcher at your service!");

    }

    public static Thread notify(final Throwable e) {
        // A null throwable is ignored. The report is built and saved on a new thread, returned so
        // that a caller can wait on it.
        if (e != null) {
            Log.d("Melvador", "Exception: " + e.getClass().getName());

            Thread background = new Thread(new Runnable() {

                @Override
                public void run() {
                    ExceptionItem ei = new ExceptionItem();

                    ei.setValue("exception_class", e.getClass().getName());
                    ei.setValue("version_name", versionName);
                    ei.setValue("package_name", packageName);
                    ei.setValue("phone_model", phoneModel);
                    ei.setValue("android_version", androidVersion);
                    ei.setValue("exception", e.getMessage());

                    StringBuffer stackTraceString = new StringBuffer();
                    StackTraceElement[] stackTrace = e.getStackTrace();

                    for (StackTraceElement el : stackTrace) {
                        try {
                            stackTraceString.append(el.getClassName() + "." + el.getMethodName());
                            stackTraceString.append("(");
                            stackTraceString.append((el.getFileName() == null ? "Unknown" : el.getFileName()));
                            stackTraceString.append(":");
                            stackTraceString.append(String.valueOf(el.getLineNumber()));
                            stackTraceString.append(")");
                            stackTraceString.append("\n");
                        }
                        catch (Throwable ex) {

                        }
                    }

                    ei.setValue("stacktrace", stackTraceString.toString());
                    ei.setValue("cause", e.getCause());

                    // The shared count is increased before the session count is read, so the
                    // report includes this occurrence.
                    AppTracker.getSharedTrackingData().increaseCount();
                    ei.setValue("session_count", AppTracker.getSharedTrackingData().getSessionCount());

                    if (diskStorageEnabled && filePath != null) {

                        // Names use whole seconds and this report's own thread id, so two reports
                        // in the same second get different file names.
                        long unixTime = System.currentTimeMillis() / 1000L;

                        ei.saveToFile(filePath + "exception_items_" + unixTime + "_" + Thread.currentThread().getId() + ".json");
                        Log.d("Melvador", "Exception saved!");

                        flushExceptions();
                    }
                    else {
                        // Without disk storage the report is only sent directly, and no copy is
                        // kept for a retry.
                        ei.save();
                    }

                }
            });

            background.start();
            return background;
        }
        return null;
    }

    /**
     * synchronized so concurrent notify threads and register do not flush the same files at once.
     */
    private synchronized static void flushExceptions() {
        File exceptionDir = new File(filePath);

        if (! exceptionDir.exists() || ! exceptionDir.isDirectory())
            return;

        File [] exceptions = exceptionDir.listFiles();

        for (File f : exceptions) {
            if (f.exists() && f.isFile()) {
                Document document = Document.fromFile(f.getAbsolutePath(), new ExceptionItem());
                // A file is deleted only after a successful save, so failed sends remain for the
                // next flush.
                if (document.save()) {
                    Log.d("Melvador", "Exception sent!");
                    f.delete();
                }
            }
        }

    }

}
