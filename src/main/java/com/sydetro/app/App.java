/*
 * Runs once per process on the main thread, handing the Application context to the singletons that
 * need it before any activity starts.
 */
package com.sydetro.app;

import android.app.Application;

import com.liulishuo.filedownloader.FileDownloader;
import com.sydetro.app.model.cache.CacheManager;
import com.sydetro.app.model.download.DownloadManager;
import com.sydetro.app.model.statemanager.StateManager;
import com.sydetro.app.model.upload.CosUploader;
import com.sydetro.app.presentation.base.loader.ImageLoader;
import com.sydetro.app.presentation.base.upload.UploadManager;
import com.sydetro.app.util.bizapi.BizAPI;
import com.sydetro.app.util.prefs.PreferenceStore;

/**
 * 应用入口：按依赖顺序创建并启动各单例
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Only creating the instance with this context matters here; the returned store is unused.
        PreferenceStore.getInstance(this);
        BizAPI.getInstance().init(this);
        StateManager.getInstance().init();
        ImageLoader.getInstance().init(this);
        CacheManager.getInstance().setContext(this);
        // Library setup with the context, placed before DownloadManager.init in this sequence.
        FileDownloader.setup(this);
        DownloadManager.getInstance().init(this);
        CosUploader.getInstance().init(this);
        // UploadManager的Handler绑定到首次调用的线程，须在主线程创建
        UploadManager.getInstance();
    }
}
