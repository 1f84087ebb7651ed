/*
 * Process-wide handler for uncaught exceptions: it shows a toast, stores crash details in
 * preferences and schedules a restart of MainActivity. getInstance creates the shared instance and
 * init stores the Context and installs that instance; the context is needed later for the toast,
 * SpUtils and AlarmManager. On a crash, getCrashData sorts the stack frames by package prefix into
 * an error type and code and saves them with the message. The handler then waits two seconds, sets
 * an alarm for one second ahead and kills the process.
 */
package com.fendevel.css.utils;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.util.Log;
import android.widget.Toast;

import com.fendevel.css.MainActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类
 * 来接管程序,记录错误信息并重启应用.
 */
public class DHYTCrashHandler implements Thread.UncaughtExceptionHandler {

    private Context context;
    private static DHYTCrashHandler dhytCrashHandler;
    private String app_name;
    private String app_version;
    private String os_version;
    private String device_model;
    private String api_name = ConstantUtils.base_url_host;
    private String api_info = "";
    /**
     * Defaults kept when no stack frame matches either package prefix, so they are what gets saved
     * in that case.
     */
    private String err_type = "2";
    private String err_code = "com.dhyt.ejianli";
    private String err_msg;

    public void init(Context context) {
        this.context = context;
        // Installs the static shared instance, which getInstance must already have created.
        Thread.setDefaultUncaughtExceptionHandler(dhytCrashHandler);//设置该类为程序的默认异常处理类
    }

    public static synchronized DHYTCrashHandler getInstance() {
        // Created lazily; synchronized so that concurrent first calls share one instance.
        return dhytCrashHandler != null ? dhytCrashHandler : (dhytCrashHandler = new DHYTCrashHandler());
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns false only for a null throwable, so any real exception takes the
        // restart branch.
        if (!this.handleException(ex) && dhytCrashHandler != null) {
            dhytCrashHandler.uncaughtException(thread, ex);
        } else {
            getCrashData(ex);
            try {
                // The pause gives the toast thread time to show its message before the process is
                // killed.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Log.e("error", "error : ", e);
            }
            // 重启应用
            Intent intent = new Intent(context.getApplicationContext(),
                    MainActivity.class);

            PendingIntent restartIntent = PendingIntent.getActivity(context.getApplicationContext(), 0,
                    intent, Intent.FLAG_ACTIVITY_NEW_TASK);

            AlarmManager mgr = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            // The alarm is held by the system, so it still fires 1000 ms later, after killProcess
            // has ended this process.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
                    restartIntent); // 1秒钟后重启应用

            // 退出程序
            Process.killProcess(Process.myPid());
        }
    }

    @SuppressLint("NewApi")
    private void getCrashData(Throwable ex) {
        //将Throwable转为字符串
        Writer writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        ex.printStackTrace(pw);
        pw.close();

        // Uses the cause's frames when there is a cause, otherwise the exception's own frames.
        StackTraceElement[] stacks = (ex.getCause() != null ? ex.getCause() : ex).getStackTrace();//获取异常原因的堆栈

        StringBuffer stringBuffer = new StringBuffer();

        List<String> em_error = new ArrayList<String>();
        List<String> em_dhyt =new ArrayList<String>();
        // Each frame's text is matched by prefix, for example "com.easemob.Foo.bar(Foo.java:10)"
        // goes to em_error.
        for (int i = 0; i < stacks.length; i++) {//按来源对堆栈中的每一行分类
            if (stacks[i].toString().startsWith("com.easemob")) {
                em_error.add(stacks[i].toString());
            } else if(stacks[i].toString().startsWith("com.dhyt.ejianli")) {
                em_dhyt.add(stacks[i].toString());
            } else if(stacks[i].toString().contains("Caused by")){
                err_msg =stacks[i].toString();
            }
        }

        // Any easemob frame wins, giving type "3", over app frames, which give type "2"; the code
        // saved is the matching frames' list text.
        if(em_error != null && em_error.size() > 0){
            err_type = "3";
            err_code = em_error.toString();
        } else if(em_dhyt != null && em_dhyt.size() > 0){
            err_type = "2";
            err_code = em_dhyt.toString();
        }
        // The saved message is the throwable's localized message, which can be null.
        err_msg = ex.getLocalizedMessage();

        // Stored in preferences so the details survive the restart.
        SpUtils.getInstance(context).save(SpUtils.ERR_CODE,err_code);
        SpUtils.getInstance(context).save(SpUtils.ERR_TYPE,err_type);
        SpUtils.getInstance(context).save(SpUtils.ERR_MSG, err_msg);

    }


    /**
     * 自定义错误处理,显示异常提示.
     *
     * @param ex
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        // 使用Toast来显示异常提示
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                Toast.makeText(DHYTCrashHandler.this.context.getApplicationContext(), "很抱歉,程序出现异常,即将退出.", Toast.LENGTH_SHORT).show();
                Looper.loop();
            }
        }.start();
        return true;
    }

}
