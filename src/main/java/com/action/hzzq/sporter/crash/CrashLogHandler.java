/*
 * Records crashes to a file before letting the app die. install swaps in a new handler, which
 * first captures whatever default handler was already set. On an uncaught exception it logs the
 * throwable and creates a timestamp-named file under logDirectory on mounted external storage. It
 * then writes the stack trace into that file and passes the thread and throwable on to the
 * captured handler. A failure while writing is logged and does not stop that hand-off.
 */
package com.action.hzzq.sporter.crash;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 用来处理程序的异常.并生成异常日志文件.<br>
 * <b>使用方法：</b> 在Application中注册此类来取得异常处理功能，其他任何地方都不需要进行处理，并自动把异常日志存储在默认路径。
 *
 */
public class CrashLogHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Log的Tag
     */
    private static final String TAG = "SporterMan";

    /**
     * 保存捕获异常日志的路径
     */
    public static String logDirectory = Environment.getExternalStorageDirectory().getPath()
            + "/SporterMan/logs";

    /**
     * 默认的UncaughtExceptionHandler
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * 安装该类到当前环境中<br>
     * <b>请在Application的onCreate方法中调用该方法。</b>
     */
    public static void install() {
        // The constructor runs before the setter, so the handler it captures is the previous
        // default and not this one.
        Thread.setDefaultUncaughtExceptionHandler(new CrashLogHandler());
    }

    public CrashLogHandler() {
        // 获取系统默认的UncaughtException处理器
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Errors from logging or from file creation are caught here, so the call to the previous
        // handler below is still reached.
        try {
            // 记录到Log日志中
            Log.e(TAG, ex.getMessage(), ex);
            File file = createLogFile();
            // createLogFile returns null when storage is unmounted or the file could not be made.
            // In that case only the logcat entry remains.
            if (file != null && file.exists()) {
                writeStackTrace(file, ex);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        // 交给系统默认的异常处理器去结束程序
        defaultHandler.uncaughtException(thread, ex);

    }

    /**
     * 写入堆栈信息到本地文件中
     */
    private void writeStackTrace(File file, Throwable ex) {
        // FileOutputStream truncates the file, so each run writes its contents fresh.
        OutputStream fos = null;
        PrintStream ps = null;
        Log.i(TAG, "log file path = " + file.getAbsolutePath());

        try {
            fos = new FileOutputStream(file);
            ps = new PrintStream(fos);
            ex.printStackTrace(ps);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The PrintStream is closed before the file stream it wraps. closeStream skips nulls,
            // so an exception thrown before either stream existed is harmless here.
            closeStream(ps);
            closeStream(fos);
        }
    }

    /**
     * 关闭输出输入流
     */
    private void closeStream(OutputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * 根据当前时间作为文件名来创建一个文本文件
     *
     * @return 创建的文件返回，如果创建失败则返回null
     * @throws IOException
     */
    public static File createLogFile() throws IOException {
        // Returns null without touching the disk when external storage is not mounted.
        File file = null;
        if (!isExternalStorageMounted()) {
            return file;
        }

        File dir = ensureLogDirectory();
        file = new File(dir, buildLogFileName());
        boolean result = true;
        // A file with the same name, made within the same second, is deleted and replaced. If the
        // delete or createNewFile fails, the method returns null.
        if (file.exists()) {
            result = file.delete();
        }
        if (result) {
            // createNewFile throws IOException if the directory could not be made, and
            // uncaughtException catches it.
            if (file.createNewFile()) {
                return file;
            }
        }
        return null;
    }

    /**
     * 检看外部存储空间是否已挂载
     */
    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
    }

    /**
     * 根据当前的时间生成日志文件名
     */
    private static String buildLogFileName() {
        // The name has second resolution in the default locale: a year-month-day part, an
        // underscore, then hours, minutes and seconds with no separators.
        String time = new SimpleDateFormat(
                "yyyy-MM-dd_HHmmss", Locale.getDefault())
                .format(new Date());
        return "SporterMain_" + time + ".log";
    }

    /**
     * 如果日志文件夹不存在，则创建一个日志文件夹
     */
    private static File ensureLogDirectory() {
        File dir = new File(logDirectory);
        if (!dir.exists()) {
            // If mkdirs fails, the failure shows up only when createNewFile runs in createLogFile.
            dir.mkdirs();
        }
        return dir;
    }

}
