/*
 * Builds service proxies whose calls go through a Retrofit client configured by init2, and
 * refreshes the access token when a call fails with ErrorToastException. init2 must run before any
 * proxied call is subscribed, and enableLogging only before init2. Each attempt of a proxied call
 * builds a fresh OkHttp client and Retrofit service from the shared builders and invokes the same
 * method. On failure, the error goes through refreshAccessTokenIfNeeded, which either refreshes
 * the token or waits for another call's refresh, then resubscribes once. The token, the refreshing
 * flag and the signing interceptor are static and shared by all calls.
 */
package app.net;

import account.api.AccountManager;
import account.api.UserApi;

import app.net.rx.RxSchedulerCallAdapterFactory;

import cn.com.cybetix.pick.app.account.entity.Token;
import cn.com.cybetix.pick.sys.network.converter.FastJsonConverterFactory;
import cn.com.cybetix.pick.utils.AppUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Retrofit管理类， 提供数据请求的核心实现 创建接口service
 * 使用方法：{@link #buildService(Class)}
 */
public final class RetrofitManager {

    /**
     * Emitted as the seed item that starts each proxied call's stream.
     */
    public static final Object lock = new Object();
    /**
     * Volatile so refresh code on other threads reads the latest token; set by updateToken and
     * read when building a refresh request.
     */
    public static volatile Token token;
    /**
     * Read once by init2, so setting it afterwards does not change the built client.
     */
    public static boolean loggingEnabled;
    /**
     * When true, init2 uses trampoline for both subscribing and observing, so a call runs entirely
     * on the thread that subscribes.
     */
    public static boolean debugMode;
    /**
     * True while one call is refreshing the token; other calls failing at the same time poll it
     * and retry once it is false again.
     */
    public static AtomicBoolean refreshing = new AtomicBoolean();
    public static Retrofit.Builder retrofitBuilder;
    public static OkHttpClient.Builder okHttpBuilder;
    /**
     * The interceptor installed in okHttpBuilder; updateToken sets its token so later requests
     * carry the header and sig.
     */
    public static SignatureInterceptor signInterceptor;

    public static Retrofit.Builder getRetrofitBuilder() {
        return retrofitBuilder;
    }

    public static OkHttpClient.Builder getOkHttpBuilder() {
        return okHttpBuilder;
    }

    public static Object getLock() {
        return lock;
    }

    public static AtomicBoolean getRefreshing() {
        return refreshing;
    }

    public static Token getToken() {
        return token;
    }

    /**
     * 断言未初始化
     * </p>
     */
    public static void assertNotInitialized() {
        // init2 sets retrofitBuilder, so a non-null value means init2 has already run.
        if (retrofitBuilder != null) {
            throw new IllegalArgumentException("OkHttp builder is created");
        }
    }

    /**
     * 启用日志
     * </p>
     * <b>Demo calling: </b><br>
     * {@link RetrofitManager#enableLogging()}
     */
    public static void enableLogging() {
        // Must precede init2, which reads loggingEnabled only while adding interceptors.
        assertNotInitialized();
        loggingEnabled = true;
    }

    /**
     * 初始化方法
     * */
    public static void init2(String apiHost) {
        // Calling init2 again replaces both builders and the signing interceptor, so the new
        // interceptor has no token until updateToken runs again.
        okHttpBuilder = new OkHttpClient.Builder();
        signInterceptor = new SignatureInterceptor();
        // Signing is added before logging, so the logging interceptor sees and prints the signed
        // request.
        okHttpBuilder.addInterceptor(signInterceptor);
        if (loggingEnabled) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor()
                    .setLevel(HttpLoggingInterceptor.Level.BODY);
            okHttpBuilder.addInterceptor(loggingInterceptor);
        }

        Scheduler scheduler;
        Scheduler subscribeScheduler;
        // In release, requests are subscribed on the io pool and results are delivered on the main
        // thread; in debug, both use trampoline.
        if (debugMode) {
            scheduler = Schedulers.trampoline();
            subscribeScheduler = Schedulers.trampoline();
        } else {
            scheduler = AndroidSchedulers.mainThread();
            subscribeScheduler = Schedulers.io();
        }
        // Only the connect timeout is set here; read and write timeouts keep OkHttp's defaults.
        okHttpBuilder.connectTimeout(5, TimeUnit.SECONDS);
        // Retrofit asks call adapter factories in the order they were added, so the custom
        // scheduler factory is consulted before the stock RxJava2 adapter.
        retrofitBuilder = new Retrofit.Builder()
                .baseUrl(apiHost)
                .addConverterFactory(FastJsonConverterFactory.Companion.create())
                .addCallAdapterFactory(RxSchedulerCallAdapterFactory.create(scheduler))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(subscribeScheduler));
    }

    /**
     * For example:
     * Customer.class
     * this.apiService = buildService(Customer.class);
     *
     * @param kls the service interface.
     * @param <S> the type of the service.
     * @return the service.
     */
    public static <S> S buildService(final Class<S> kls) {
        // The cast is unchecked, and invoke always hands back an Observable whatever the method
        // declares.
        return (S) Proxy.newProxyInstance(
                kls.getClassLoader(),
                new Class[]{kls},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
                        // concatMap runs again on every subscription, including each retry, so the
                        // client and service are rebuilt per attempt and use the interceptor's
                        // current token.
                        return Observable.just(lock)
                                .concatMap(new Function<Object, ObservableSource<?>>() {
                                    @Override
                                    public ObservableSource<?> apply(Object o) throws Exception {
                                        // Checked at subscription rather than in buildService, so
                                        // proxies may be created before init2 has run.
                                        if (retrofitBuilder == null || okHttpBuilder == null) {
                                            throw new NullPointerException("First call the method: init()");
                                        }
                                        // Every service method must return Observable, or this cast
                                        // throws ClassCastException.
                                        return ((Observable) method.invoke(retrofitBuilder.client(okHttpBuilder.build()).build().create(kls), args));
                                    }
                                })
                                .retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
                                    @Override
                                    public ObservableSource<?> apply(Observable<Throwable> throwables) throws Exception {
                                        // Errors from the call are routed through the refresh
                                        // logic, which decides whether to retry. Only the first
                                        // error of a call may lead to a refresh; later ones are passed on.
                                        final AtomicBoolean refreshed = new AtomicBoolean();
                                        // retryWhen calls this function once per subscription, so
                                        // refreshed spans all retries of one call; for example, a
                                        // refresh, a retry, then a second ErrorToastException
                                        // makes that second error end the call.
                                        return refreshAccessTokenIfNeeded(throwables.concatMap(new Function<Throwable, ObservableSource<Throwable>>() {
                                            @Override
                                            public ObservableSource<Throwable> apply(Throwable e) throws Exception {
                                                return refreshed.getAndSet(true) ? Observable.<Throwable>error(e) : Observable.just(e);
                                            }
                                        }));
                                    }
                                });
                    }
                }
        );
    }

    /**
     * Refreshes the access token when the error is an {@link ErrorToastException}; other errors are passed on.
     *
     * @param throwable the stream of errors.
     * @return the source that decides whether the request is retried.
     */
    public static ObservableSource<?> refreshAccessTokenIfNeeded(Observable<Throwable> throwable) {
        // Errors are handled one at a time: an item emitted by the returned source resubscribes
        // the call, and an error ends it with that error.
        return throwable.concatMap(new Function<Throwable, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(Throwable e) throws Exception {
                if (e instanceof ErrorToastException) {
                    // Only the caller that flips the flag from false to true refreshes. A missing
                    // token sends empty strings. The refresh request is made directly, not through
                    // buildService, so its own ErrorToastException ends the refresh and clears the flag.
                    return RetrofitManager.getRefreshing().compareAndSet(false, true)
                            ? retrofitBuilder.client(okHttpBuilder.build()).build().create(UserApi.class).refreshAccessToken(RetrofitManager.getToken() == null ? "" : RetrofitManager.getToken().getRefreshToken(), RetrofitManager.getToken() != null ? getToken().getAccessToken() : "").doOnNext(new Consumer<Token>() {
                        @Override
                        public void accept(Token token) throws Exception {
                            // The token is stored in memory, on the interceptors and in storage
                            // before the flag clears, so a waiting call that sees false retries
                            // with the new token.
                            updateToken(token);
                            AccountManager.INSTANCE.saveTokens(token);
                            RetrofitManager.getRefreshing().set(false);
                        }
                    }).doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Clearing the flag on failure lets waiting calls stop polling; they
                            // retry with the old token, and a second ErrorToastException then ends
                            // them.
                            RetrofitManager.getRefreshing().set(false);
                        }
                    })
                            // Another call is refreshing the token: retry once that refresh has ended.
                            : Observable.interval(100, TimeUnit.MILLISECONDS).filter(new Predicate<Long>() {
                        @Override
                        public boolean test(Long tick) throws Exception {
                            // Polls every 100 ms, and take(1) emits at the first tick after the
                            // flag clears; for example, a refresh lasting 250 ms lets a waiter
                            // retry at about the 300 ms tick.
                            return !RetrofitManager.getRefreshing().get();
                        }
                    }).take(1);
                }
                // Any other error, such as an IOException, ends the call unchanged with no retry.
                return Observable.error(e);
            }
        });
    }

    /**
     * init2 must have run, because signInterceptor is dereferenced directly; a null token clears
     * the token from the interceptors, so later requests get neither the header nor sig.
     */
    public static void updateToken(Token token) {
        RetrofitManager.token = token;
        String accessToken = token == null ? null : token.getAccessToken();
        signInterceptor.setAccessToken(accessToken);

        try {
            // The copy in NetworkConfig is updated only when the application exists; the first
            // access to NetworkConfig runs its static initializer.
            if (AppUtils.getApplication() != null) {
                NetworkConfig.getSignInterceptor().setAccessToken(accessToken);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
