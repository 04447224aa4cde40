/*
 * Turns a failed request's throwable into user feedback and reports whether it was dealt with.
 * handleError supplies the application context to showError, which checks types in a fixed order.
 * ApiException codes and texts become toasts. SessionExpiredException logs out and opens the login
 * screen. DialogException shows a non-cancelable dialog, or clears account data and opens login
 * directly when there is no foreground context. IOException shows a generic network toast. A null
 * context, or any other throwable, returns false so the caller can act on it.
 */
package app.net;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import account.api.AccountManager;

import app.util2.ToastUtils;

import cn.com.cybetix.pick.R;
import cn.com.cybetix.pick.app.account.login.LoginActivity;
import cn.com.cybetix.pick.utils.AppUtils;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.IOException;

/**
 * 错误处理类
 * </p>
 */

public final class ErrorHandler {

    /**
     * 错误信息打印接口
     *
     * @param throwable 异常实例
     * @return 是否进行处理了的标志值，true标识已处理，false表示未处理
     */
    public static boolean handleError(Throwable throwable) {
        // If the application context is null, nothing is shown and false is returned.
        return ErrorHandler.showError(AppUtils.getApplication(), throwable);
    }

    /**
     * 错误信息打印接口
     * </p>
     *
     * @param context   上下文
     * @param throwable 异常实例
     * @return 是否进行处理了的标志值，true标识已处理，false表示未处理
     */
    public static boolean showError(final Context context, Throwable throwable) {
        // The stack trace is printed even when the context is null and nothing is shown.
        if (throwable != null) {
            throwable.printStackTrace();
        }
        if (context == null) {
            return false;
        }

        // Codes are checked before texts, so a matching code decides the outcome even when the
        // exception also carries a toast.
        if (throwable instanceof ApiException) {
            if (((ApiException) throwable).getCode() == 10018) {
                ToastUtils.showTextResource(R.string.S06);
            } else if (((ApiException) throwable).getCode() == 20011) {
                ToastUtils.showTextResource(R.string.S06);
            } else if (((ApiException) throwable).getCode() == 400017) {
                ToastUtils.showTextResource(R.string.S06);
            } else if (((ApiException) throwable).getCode() == 30001) {

            } else if (((ApiException) throwable).getCode() == 120004) {
                // This code gets a fixed literal message instead of the server's toast.
                ToastUtils.showText("帐号因违规已被封禁，无法使用");
            } else if (!TextUtils.isEmpty(((ApiException) throwable).getToast())) {
                ToastUtils.showText(((ApiException) throwable).getToast());
            } else  if (!TextUtils.isEmpty(((ApiException) throwable).getError())) {
                // An error text with no toast returns false, leaving the caller to present it.
                return false;
            }
            // Every other ApiException path ends here as handled, including code 30001, whose
            // branch above shows nothing, and an exception with neither toast nor error text.
            return true;
        }

        if (throwable instanceof SessionExpiredException) {
            ToastUtils.showText("登录信息已过期，请重新登录");
            // The login screen is started whether the logout stream succeeds or errors.
            AccountManager.INSTANCE.logout().subscribe(o -> {
                LoginActivity.Companion.start(context);
            }, e -> LoginActivity.Companion.start(context));
            return true;
        }

        if (throwable instanceof DialogException) {
            String message = ((DialogException) throwable).message;
            if (TextUtils.isEmpty(message)) {
                message = context.getString(R.string.S50);
            }

            // The dialog is shown on the foreground context; without one, the account is cleared
            // straight away.
            if (AppUtils.getTopContext() != null) {
                // The dialog is not cancelable, so back presses and outside taps cannot close it;
                // the button is the way out.
                new AlertDialog.Builder(AppUtils.getTopContext())
                        .setMessage(message)
                        .setOnDismissListener(dialog -> {
                            // Dismissal, not the button, clears the account and opens login; the
                            // positive button only records an analytics event, and the dialog then
                            // dismisses itself.
                            try {
                                AccountManager.INSTANCE.clearAllAccountData();
                                LoginActivity.Companion.start(context);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        })
                        .setPositiveButton(R.string.S10, new DialogInterface.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(DialogInterface dialog, int which) {
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            }
                        })
                        .setCancelable(false)
                        .show();
            } else {
                try {
                    AccountManager.INSTANCE.clearAllAccountData();
                    LoginActivity.Companion.start(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Returns false even though a dialog or login screen was already started.
            return false;
        }

        if (throwable instanceof IOException) {
            // Any IOException, such as a connect failure or timeout, maps to the single ERROR02
            // string.
            ToastUtils.showTextResource(R.string.ERROR02);
            return true;
        }

        // Any other throwable, including null, is left unhandled.
        return false;
    }
}
