/*
 * Sets up process-wide services once at startup. It installs the crash log handler, records itself
 * in the static instance, configures the Fresco and Universal Image Loader pipelines, and starts
 * the push and Testin agents. It also hands out one lazily created greenDAO master and session,
 * shared by all callers through static fields.
 */
package com.action.hzzq.sporter.application;

import android.app.Application;
import android.content.Context;

import com.action.hzzq.sporter.crash.CrashLogHandler;
import com.action.hzzq.sporter.greendao.DaoMaster;
import com.action.hzzq.sporter.greendao.DaoSession;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.igexin.sdk.PushManager;
import com.testin.agent.TestinAgent;

import java.io.File;

public class BaseApplication extends Application {


    // database configuration
    private static DaoMaster daoMaster;
    private static DaoSession daoSession;

    /**
     * Assigned in onCreate, so it stays null until the application has been created.
     */
    public static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();

        // Installed first, so failures in the setup below are caught and written to the log file.
        CrashLogHandler.install();

        // Set before StorageUtils.getCacheDirectory(instance) and the loader config read it.
        instance = this;

        // Downsampling lets Fresco decode large images at a reduced size to fit their views.
        ImagePipelineConfig imagePipelineConfig =
                ImagePipelineConfig
                        .newBuilder(getApplicationContext())
                        .setDownsampleEnabled(true)
                        .build();

        Fresco.initialize(getApplicationContext(), imagePipelineConfig);

        // 个推 SDK 初始化
        PushManager.getInstance().initialize(getApplicationContext());
        // Push is first initialized and then turned on, both with the application context.
        PushManager.getInstance().turnOnPush(getApplicationContext());

        // Testin SDK 初始化
        TestinAgent.init(getApplicationContext(), "YOUR_TESTIN_APP_KEY",
                "sporter_man_2.0");

        // This directory holds the Universal Image Loader disk cache configured below.
        File cacheDir = StorageUtils.getCacheDirectory(instance);

        // 图片加载器配置
        ImageLoaderConfiguration config1 = new ImageLoaderConfiguration.Builder(instance)
                .memoryCacheExtraOptions(480, 800)
                .diskCacheExtraOptions(480, 800, null)
                .threadPoolSize(3)
                .threadPriority(4)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(
                        new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCache(
                        new UnlimitedDiskCache(cacheDir))
                .diskCacheSize(
                        50 * 1024 * 1024)
                .diskCacheFileCount(100)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(
                        new com.nostra13.universalimageloader.core.download.BaseImageDownloader(instance))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .writeDebugLogs().build();

        // Must run before any ImageLoader display call, since the loader cannot be used until it
        // is configured.
        ImageLoader.getInstance().init(config1);
    }

    /**
     * Opens the database with the given context on the first call and keeps the master in a static
     * field. Later calls ignore the context and return the same master.
     */
    public static DaoMaster getDaoMaster(Context context) {

        if (daoMaster == null) {

            // greenDAO's DevOpenHelper drops and recreates all tables when the schema version
            // rises, so stored data does not survive such an upgrade.
            DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context, "sporter_man_green_db", null);
            daoMaster = new DaoMaster(helper.getWritableDatabase());
        }
        return daoMaster;
    }

    /**
     * Builds one session from the shared master on the first call, creating the master if needed.
     * Every later caller works through that same session.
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
