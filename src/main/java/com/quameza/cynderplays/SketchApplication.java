package com.quameza.cynderplays;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;

import java.io.PrintWriter;
import java.io.StringWriter;

public class SketchApplication extends Application {
    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

    public void onCreate() {
        this.uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // On a crash, schedule DebugActivity with the stack trace and kill the process
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable throwable) {
                Intent intent = new Intent(SketchApplication.this.getApplicationContext(), DebugActivity.class);
                // Flag 32768 clears the existing task, so DebugActivity starts alone.
                intent.setFlags(32768);
                intent.putExtra("error", SketchApplication.this.getStackTrace(throwable));
                ((AlarmManager) SketchApplication.this.getSystemService("alarm")).set(2, 1000,
                        PendingIntent.getActivity(SketchApplication.this.getApplicationContext(), 11111, intent, 1073741824));
                // The alarm is registered before the process is killed, so the system still fires
                // it afterwards. With elapsed-realtime type 2 and a 1000 ms trigger time, that
                // moment has already passed, so it fires at once.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(2);
                SketchApplication.this.uncaughtExceptionHandler.uncaughtException(thread, throwable);
            }
        });
        super.onCreate();
    }

    /**
     * Appends the trace of the throwable and then each cause until null. A null throwable yields
     * an empty string.
     */
    private String getStackTrace(Throwable th) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        while (th != null) {
            th.printStackTrace(printWriter);
            th = th.getCause();
        }
        String stringWriter2 = stringWriter.toString();
        printWriter.close();
        return stringWriter2;
    }
}
