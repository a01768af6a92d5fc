package com.action.hzzq.sporter.application;

import android.app.Application;
import android.content.Context;

import com.action.hzzq.sporter.b.CrashLogHandler;
import com.action.hzzq.sporter.greendao.DaoMaster;
import com.action.hzzq.sporter.greendao.DaoSession;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.h.a.a.a.a.c;
import com.h.a.a.a.b.b;
import com.h.a.b.a.g;
import com.h.a.b.c_2;
import com.h.a.b.d_2;
import com.h.a.b.e_2;
import com.h.a.c.f;
import com.igexin.sdk.d;

import java.io.File;

public class BaseApplication extends Application {


    // database configuration
    private static DaoMaster daoMaster;
    private static DaoSession daoSession;

    public static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();

        // Installed first, so a crash in the rest of onCreate is still logged.
        CrashLogHandler.install();

        // Set before f.a(instance) and the loader config read it.
        instance = this;

        ImagePipelineConfig imagePipelineConfig =
                ImagePipelineConfig
                        .newBuilder(getApplicationContext())
                        .setDownsampleEnabled(true)
                        .build();

        // Fresco must be initialized before any SimpleDraweeView is inflated. Downsampling decodes
        // large images at a reduced size.
        Fresco.initialize(getApplicationContext(), imagePipelineConfig);

        // 个推 SDK 初始化
        d.a().a(getApplicationContext());
        d.a().b(getApplicationContext());

        // Testin SDK 初始化
        com.testin.agent.a_2.a(getApplicationContext(), "YOUR_TESTIN_APP_KEY",
                "sporter_man_2.0");

        File cacheDir = f.a(instance);

        // 图片加载器配置
        e_2 config1 = new e_2.a_2(instance)
                .a(480, 800)
                .b(480, 800, null)
                .a(3)
                .b(4)
                .a(g.FIFO)
                .a()
                .a(
                        new com.h.a.a.b.a.f(2 * 1024 * 1024))
                .c(2 * 1024 * 1024)
                .d(13)
                .b(
                        new c(cacheDir))
                .f(
                        50 * 1024 * 1024)
                .h(100)
                .b(new b())
                .a(
                        new com.h.a.b.d.a_2(instance))
                .a(c_2.t())
                .b().c();

        d_2.a().a(config1);
    }

    /**
     * Created lazily on first call; the context is only used then. DevOpenHelper drops and
     * recreates all tables when the schema version changes, so stored data is lost on upgrade.
     */
    public static DaoMaster getDaoMaster(Context context) {

        if (daoMaster == null) {

            DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context, "sporter_man_green_db", null);
            daoMaster = new DaoMaster(helper.getWritableDatabase());
        }
        return daoMaster;
    }

    /**
     * One session is shared by all callers once created.
     */
    public static DaoSession getDaoSession(Context context) {

        if (daoSession == null) {

            if (daoMaster == null) {
                daoMaster = getDaoMaster(context);
            }
            daoSession = daoMaster.newSession();
        }

        return daoSession;
    }
}
