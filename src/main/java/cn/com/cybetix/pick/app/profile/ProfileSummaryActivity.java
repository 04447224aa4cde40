/*
 * Shows a user's profile summary in a web view, with a title chosen from the arguments passed in,
 * and supports leaving an edit of that page. onCreate binds the views, reads SummaryArgs from the
 * intent, picks the title, then loads the page and wraps the web view in a JsBridge. The back key
 * and cancelClick share state through doneButton's visibility: while it is hidden the page counts
 * as being edited. Confirming the cancel dialog restores the buttons and tells the page through
 * the bridge. onDestroy releases the web view, the disposables and the bridge.
 */
package cn.com.cybetix.pick.app.profile;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import account.api.AccountManager;
import app.util2.JsBridge;
import app.util2.WebViewUtils;
import app.util2.WindowUtils;

import cn.com.cybetix.pick.R;
import cn.com.cybetix.pick.app.web.PickWebView;
import cn.com.cybetix.pick.base.BaseActivity;
import cn.com.cybetix.pick.widget.dialog.AlertDialog;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.reactivex.disposables.CompositeDisposable;

public class ProfileSummaryActivity extends BaseActivity {

    private CompositeDisposable disposables;
    ImageButton doneButton;
    Button saveButton;
    Button cancelButton;
    PickWebView webView;

    private boolean isSelfProfile;

    private JsBridge jsBridge;

    private SummaryArgs summaryArgs;

    TextView titleView;

    @Override
    public Integer getLayoutId() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profilesummary);
        doneButton = findViewById(R.id.imageButton);
        titleView = findViewById(R.id.textView9);
        saveButton = findViewById(R.id.button2);
        cancelButton = findViewById(R.id.button);
        webView = findViewById(R.id.webView);
        WindowUtils.applyStatusBarStyle(this);
        WindowUtils.setNavigationBarColorDefault(this);
        summaryArgs = getIntent().getParcelableExtra("extra_data");
        // Without arguments the activity finishes before the disposables and the bridge are
        // created, which is why onDestroy checks disposables for null.
        if (summaryArgs == null) {
            finish();
            return;
        }
        // The viewer's own profile gets the first-person title. Otherwise a gender value of 1
        // picks the 他 title, and any other value, including 0, picks 她.
        isSelfProfile = summaryArgs.getUserId() == AccountManager.INSTANCE.getUserId();
        if (isSelfProfile) {
            titleView.setText("关于我");
        } else {
            if (summaryArgs.getGender() == 1) {
                titleView.setText("关于他");
            } else {
                titleView.setText("关于她");
            }
        }
        disposables = new CompositeDisposable();
        WebViewUtils.initWebView(webView);
        webView.loadUrl("https://app.company.example/app/profile");
        jsBridge = new JsBridge(this, webView);
    }
    public void cancelClick() {
        // Confirming with the R.string.cancel button leaves edit mode: done shows, save and cancel
        // hide, and the page receives a "cancelEdition" callback with an empty payload. The
        // R.string.goon button only closes the dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ProfileSummaryActivity.this);
        alertDialog.setMessage(R.string.selfintro);
        alertDialog.setPositiveButton(R.string.cancel, (dialog, which) -> {
            doneButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            getJsBridge(ProfileSummaryActivity.this).sendCallback("cancelEdition", "");
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });
        alertDialog.setNegativeButton(R.string.goon, null);
        alertDialog.show2();
    }

    @Override
    public void onBackPressed() {
        // doneButton隐藏时处于编辑状态，按返回键先弹框确认是否取消编辑
        if (this.doneButton.isShown()) {
            super.onBackPressed();
        } else {
            cancelClick();
        }
    }
    @Override
    public void initViews() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WebViewUtils.destroyWebView(webView);
        if (disposables != null) {
            disposables.dispose();
        }
        // After this, getJsBridge returns null for this activity.
        this.jsBridge = null;
    }

    /**
     * Intent payload for this screen. Fields are written and read in the same order (long, String,
     * int), and both sides must stay in step or the values shift.
     */
    public static class SummaryArgs implements Parcelable {

        private final long userId;
        private final String nickname;
        private final int gender;

        public SummaryArgs(Parcel in) {
            this.userId = in.readLong();
            this.nickname = in.readString();
            this.gender = in.readInt();
        }

        public long getUserId() {
            return userId;
        }

        public int getGender() {
            return gender;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.userId);
            dest.writeString(this.nickname);
            dest.writeInt(this.gender);
        }

        @Override
        public int describeContents() {
            return 0;
        }


        /**
         * Required by Parcelable so that getParcelableExtra can rebuild SummaryArgs from the
         * parcel.
         */
        public static final Parcelable.Creator<SummaryArgs> CREATOR = new Parcelable.Creator<SummaryArgs>() {
            @Override
            public SummaryArgs createFromParcel(Parcel source) {
                return new SummaryArgs(source);
            }

            @Override
            public SummaryArgs[] newArray(int size) {
                return new SummaryArgs[size];
            }
        };
    }

    /**
     * Static accessor used from the dialog callback. It returns null before onCreate assigns the
     * bridge and after onDestroy clears it.
     */
    public static JsBridge getJsBridge(ProfileSummaryActivity summaryActivity) {
        return summaryActivity.jsBridge;
    }
}
