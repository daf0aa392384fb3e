/*
 * Application class that runs one-time process setup in onCreate: RxJava error and main-thread
 * scheduler hooks, Firebase, analytics, the dependency modules, view inflation interceptors, emoji
 * support, notification channels and the big-image loader. The environment module is built first
 * because both the app and network modules take its environment. The network module receives
 * lambdas rather than values, so it reads the HTTP client, gson, database, preferences and account
 * manager from the other modules only when it invokes them.
 */
package com.misaren.echoprayer

import android.os.Looper
import androidx.emoji.bundled.BundledEmojiCompatConfig
import androidx.emoji.text.EmojiCompat
import androidx.multidex.MultiDexApplication
import com.akaita.java.rxjava2debug.RxJava2Debug
import com.misaren.dependencyinjection.AppContext
import com.misaren.dependencyinjection.AppModule
import com.misaren.dependencyinjection.DIService
import com.misaren.dependencyinjection.DbModule
import com.misaren.dependencyinjection.EnvironmentModule
import com.misaren.dependencyinjection.NetworkModule
import com.misaren.receiver.FcmListenerService
import com.misaren.util.AnalyticsManager
import com.misaren.util.EditTextHintTypefaceInterceptor
import com.misaren.util.TextShadowInterceptor
import com.misaren.util.TextViewDrawableCompatInterceptor
import com.github.piasy.biv.BigImageViewer
import com.github.piasy.biv.loader.glide.GlideImageLoader
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import io.github.inflationx.viewpump.ViewPump
import io.reactivex.Scheduler
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.plugins.RxJavaPlugins

class App : MultiDexApplication() {

    /**
     * Created in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    public lateinit var analyticsManager: AnalyticsManager
    /**
     * Never assigned in this class, so it must be set from outside before any read, or the read
     * throws.
     */
    public lateinit var mainActivity: MainActivity

    override fun onCreate() {
        // Errors RxJava cannot deliver are ignored
        RxJavaPlugins.setErrorHandler { e: Throwable -> }
        super.onCreate()
        FirebaseApp.initializeApp(this)
        FirebaseAnalytics.getInstance(this)
        // Passing true makes the scheduler post asynchronous messages, which the looper's sync
        // barriers do not hold back.
        val scheduler: Scheduler = AndroidSchedulers.from(Looper.getMainLooper(), true)
        // Replaces what AndroidSchedulers.mainThread() returns, so each later mainThread() call
        // gets this asynchronous scheduler.
        RxAndroidPlugins.setMainThreadSchedulerHandler { scheduler }

        analyticsManager = AnalyticsManager(this)

        val environmentModule = EnvironmentModule.Impl(this)
        val appModule = AppModule.Impl(this, environmentModule.environment)
        val dbModule = DbModule.Impl(this)
        val networkModule = NetworkModule.Impl(this, { appModule.okHttpClient }, { appModule.gson },
            { dbModule.db }, { dbModule.dbOpenHelper }, { appModule.sharedPreferences }, { appModule.accountManager },
            analyticsManager, environmentModule.environment)
        DIService.registerContext(AppContext.Impl(appModule, networkModule, dbModule, environmentModule))

        ViewPump.init(ViewPump.builder()
            .addInterceptor(TextShadowInterceptor())
            .addInterceptor(TextViewDrawableCompatInterceptor())
            .addInterceptor(EditTextHintTypefaceInterceptor())
            .build())

        // setReplaceAll(true) makes EmojiCompat draw every emoji it supports with the bundled
        // font, not only those the system font lacks.
        EmojiCompat.init(BundledEmojiCompatConfig(this)
            .setReplaceAll(true))


        // On Android 8.0 and later a notification needs its channel to exist before it is posted,
        // so the channels are created at startup.
        FcmListenerService.createNotificationChannels(this)

        RxJava2Debug.enableRxJava2AssemblyTracking()

        BigImageViewer.initialize(GlideImageLoader.with(this))
    }
}
