/*
 * Holds network objects built once in a static initializer: a logging level chosen by AppConfig, a
 * SignatureInterceptor whose token RetrofitManager.updateToken also sets, and a scheduler chosen
 * by test mode. These objects are created on the class's first use.
 */
package app.net;

import app.config.AppConfig;

import app.net.rx.RxSchedulerCallAdapterFactory;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Shared network dependencies.
 */
public final class NetworkConfig {

    public static final HttpLoggingInterceptor.Level logLevel = AppConfig.INSTANCE.isEnabled()
            ? HttpLoggingInterceptor.Level.BODY
            : HttpLoggingInterceptor.Level.NONE;

    public static final SignatureInterceptor signInterceptor;

    /**
     * Outside test mode this is the Android main thread, not an I/O pool; in test mode trampoline
     * runs work on the calling thread.
     */
    public static final Scheduler ioScheduler;

    static {
        new HttpLoggingInterceptor().level(logLevel);
        signInterceptor = new SignatureInterceptor();
        ioScheduler = AppConfig.INSTANCE.isTestMode()
                ? Schedulers.trampoline()
                : AndroidSchedulers.mainThread();
        RxSchedulerCallAdapterFactory.create(ioScheduler);
    }

    public static final SignatureInterceptor getSignInterceptor() {
        return signInterceptor;
    }

}
