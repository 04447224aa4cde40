package app.net;

import account.api.AccountManager;
import account.api.UserApi;

import app.net.rx.RxSchedulerCallAdapterFactory;

import cn.com.cybetix.pick.app.account.entity.Token;
import cn.com.cybetix.pick.sys.network.converter.FastJsonConverterFactory;
import cn.com.cybetix.pick.utils.AppUtils;

import i.c.b0.b;
import i.c.j_2;
import i.c.m_2;
import i.c.p_2;
import i.c.t.c.a;
import i.c.w.e_2;
import i.c.w.f_2;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import p.s;
import p.x.a.h_2;

/**
 * Retrofit管理类， 提供数据请求的核心实现 创建接口service
 * 使用方法：{@link #buildService(Class)}
 */
public final class RetrofitManager {

    /**
     * Every proxied call starts from this object, so it is shared by all services.
     */
    public static final Object lock = new Object();
    /**
     * Volatile because refresh callbacks write it while request threads read it.
     */
    public static volatile Token token;
    public static boolean loggingEnabled;
    public static boolean debugMode;
    /**
     * Set while a token refresh is in flight, so at most one refresh runs at a time.
     */
    public static AtomicBoolean refreshing = new AtomicBoolean();
    public static s.b retrofitBuilder;
    public static OkHttpClient.Builder okHttpBuilder;
    public static SignatureInterceptor signInterceptor;

    public static s.b getRetrofitBuilder() {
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
        // Once init2 has run, logging can no longer be switched on, because the client builder
        // already exists.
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
        // enableLogging must be called before init2, or it throws.
        assertNotInitialized();
        loggingEnabled = true;
    }

    /**
     * 初始化方法
     * */
    public static void init2(String apiHost) {
        okHttpBuilder = new OkHttpClient.Builder();
        signInterceptor = new SignatureInterceptor();
        // The signer is added before the logger, so logging sees the request after the sig and
        // common parameters are added.
        okHttpBuilder.addInterceptor(signInterceptor);
        if (loggingEnabled) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor()
                    .setLevel(HttpLoggingInterceptor.Level.BODY);
            okHttpBuilder.addInterceptor(loggingInterceptor);
        }

        p_2 scheduler;
        p_2 subscribeScheduler;
        if (debugMode) {
            scheduler = b.c();
            subscribeScheduler = b.c();
        } else {
            scheduler = a.a();
            subscribeScheduler = b.b();
        }
        // Applies to every client built from this builder, including the token refresh call.
        okHttpBuilder.connectTimeout(5, TimeUnit.SECONDS);
        retrofitBuilder = new s.b()
                .a(apiHost)
                .a(FastJsonConverterFactory.Companion.create())
                .a(RxSchedulerCallAdapterFactory.create(scheduler))
                .a(h_2.a(subscribeScheduler));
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
        // Each proxy method call builds a fresh OkHttpClient from okHttpBuilder, so init2 only has
        // to run before the first call, not before buildService.
        return (S) Proxy.newProxyInstance(
                kls.getClassLoader(),
                new Class[]{kls},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
                        return j_2.b(lock)
                                .a(new f_2<Object, m_2<?>>() {
                                    @Override
                                    public m_2<?> apply(Object o) throws Exception {
                                        // A call made before init2 fails here rather than when the
                                        // service is created.
                                        if (retrofitBuilder == null || okHttpBuilder == null) {
                                            throw new NullPointerException("First call the method: init()");
                                        }
                                        // Every service method must return j_2, or this cast
                                        // throws ClassCastException.
                                        return ((j_2) method.invoke(retrofitBuilder.a(okHttpBuilder.build()).a().a(kls), args));
                                    }
                                })
                                .e(new f_2<j_2<Throwable>, m_2<?>>() {
                                    @Override
                                    public m_2<?> apply(j_2<Throwable> throwables) throws Exception {
                                        // Errors from the call are routed through the refresh
                                        // logic, which decides whether to retry.
                                        return refreshAccessTokenIfNeeded(throwables);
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
    public static m_2<?> refreshAccessTokenIfNeeded(j_2<Throwable> throwable) {
        return throwable.a(new f_2<Throwable, m_2<?>>() {
            @Override
            public m_2<?> apply(Throwable e) throws Exception {
                if (e instanceof ErrorToastException) {
                    // Only the caller that flips the flag from false to true refreshes. A missing
                    // token sends empty strings. The refresh request itself goes through
                    // buildService while the flag is still set, so its own ErrorToastException
                    // cannot start a second refresh.
                    return RetrofitManager.getRefreshing().compareAndSet(false, true)
                            ? buildService(UserApi.class).refreshAccessToken(RetrofitManager.getToken() == null ? "" : RetrofitManager.getToken().getRefreshToken(), RetrofitManager.getToken() != null ? getToken().getAccessToken() : "").b(new e_2<Token>() {
                        @Override
                        public void accept(Token token) throws Exception {
                            updateToken(token);
                            AccountManager.INSTANCE.saveToken(token);
                            // The flag is cleared only after the new token is stored, so later
                            // failures may refresh again.
                            RetrofitManager.getRefreshing().set(false);
                        }
                    }).a(new e_2<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // The flag is also cleared on failure, otherwise no refresh could ever
                            // start again.
                            RetrofitManager.getRefreshing().set(false);
                        }
                    })
                            : j_2.h();
                }
                return j_2.b(e);
            }
        });
    }

    /**
     * init2 must have run first, since signInterceptor is dereferenced without a null check.
     */
    public static void updateToken(Token token) {
        RetrofitManager.token = token;
        String accessToken = token == null ? null : token.getAccessToken();
        // A null token also clears the access token header and stops sig generation.
        signInterceptor.setAccessToken(accessToken);

        try {
            // NetworkConfig keeps its own SignatureInterceptor, so it must be updated separately.
            // Failures here are only printed.
            if (AppUtils.getApplication() != null) {
                NetworkConfig.getSignInterceptor().setAccessToken(accessToken);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
