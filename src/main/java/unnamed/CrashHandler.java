/*
 * Installs itself as the process-wide uncaught exception handler. For each crash it writes a
 * timestamped trace file with app and device details to external storage, then starts a ReportTask
 * thread to upload it. After that it passes the crash to the handler it replaced, or kills the
 * process. init must run before any crash, because the context and game id it sets are read by
 * uncaughtException and, through package-private fields, by ReportTask.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃日志记录。
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * This is a fixed folder under the external storage root, built once when the class loads.
     */
    private static final String logDir = Environment.getExternalStorageDirectory().getPath() + "/galrotro.plugin" + "/log/";
    private static CrashHandler instance = new CrashHandler();
    Context context;
    int gameId;
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * 保证只有一个CrashHandler实例
     */
    private CrashHandler() {
    }

    /**
     * 获取CrashHandler实例 ,单例模式
     */
    public static CrashHandler getInstance() {
        return instance;
    }


    /**
     * 初始化
     */
    public final void init(Context context, int gameId) {
        // This check keeps a repeated init from storing this instance as its own previous handler,
        // which would make uncaughtException call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
        // The application context is kept so that the singleton does not hold on to a
        // shorter-lived context passed by the caller.
        this.context = context.getApplicationContext();
        this.gameId = gameId;
    }

    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        try {
            String state = Environment.getExternalStorageState();
            // When external storage is not mounted, no file is written and nothing is uploaded,
            // but the crash is still forwarded below.
            if (!state.equals(Environment.MEDIA_MOUNTED)) {
                Log.w("CrashHandler", "sdcard unmounted,skip dump exception");
            } else {
                File dir = new File(logDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                long current = System.currentTimeMillis();
                // Underscores stand in for colons because the time becomes part of the file name,
                // e.g. 14_05_09 rather than 14:05:09.
                String time = new SimpleDateFormat("yyyy-MM-dd HH_mm_ss", Locale.getDefault()).format(new Date(current));
                File file = new File(logDir + "crash" + time + ".trace");
                if (!file.exists()) {
                    file.createNewFile();
                }

                try {
                    PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
                    pw.println(time);
                    PackageManager pm = context.getPackageManager();
                    PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                    pw.print("App Version: ");
                    pw.print(packageInfo.versionName);
                    pw.print('_');
                    pw.println(packageInfo.versionCode);

                    pw.print("OS Version: ");
                    pw.print(Build.VERSION.RELEASE);
                    pw.print("_");
                    pw.println(Build.VERSION.SDK_INT);

                    pw.print("Vendor: ");
                    pw.println(Build.MANUFACTURER);

                    pw.print("Model: ");
                    pw.println(Build.MODEL);

                    pw.print("CPU ABI: ");
                    pw.println(Build.CPU_ABI);
                    pw.println();
                    e.printStackTrace(pw);
                    pw.close();
                    // The upload starts only after the trace is fully written and closed.
                    // ReportTask deletes the file only on a 200 reply.
                    new Thread(new ReportTask(this, file)).start();
                } catch (Exception e2) {
                    Log.e("CrashHandler", "dump crash info failed");
                }
            }
        } catch (IOException e3) {
            e3.printStackTrace();
        }
        // Whether or not the dump succeeded, the crash then goes to the previous handler when
        // there was one. Otherwise the process is killed and exit(1) is called.
        e.printStackTrace();
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        } else {
            Process.killProcess(Process.myPid());
            System.exit(1);
        }
    }
}
