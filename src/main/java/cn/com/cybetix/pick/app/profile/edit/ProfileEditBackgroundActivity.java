/*
 * Shows the image at the path passed as "extra_data" in a uCrop view set up for a square crop,
 * with the frame and grid drawn. initViews binds the view through ButterKnife and paints the
 * status and navigation bars black. It then points the crop view at the source file, with a new
 * JPEG file in the cache directory as the output target. If setting up the crop view throws, the
 * activity finishes; onStop stops any running crop animations.
 */
package cn.com.cybetix.pick.app.profile.edit;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import app.util2.WindowUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.cybetix.pick.R;
import cn.com.cybetix.pick.base.BaseActivity;

import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.OverlayView;
import com.yalantis.ucrop.view.UCropView;

import java.io.File;

public class ProfileEditBackgroundActivity extends BaseActivity {

    @BindView(R.id.ucrop)
    UCropView uCropView;
    private GestureCropImageView cropView;

    private static final Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG;

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_profile_edit_background;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onStop() {
        super.onStop();
        // cropView stays null if initViews has not assigned it, so this guard avoids a crash on
        // stop.
        if (cropView != null) {
            cropView.cancelAllAnimations();
        }
    }

    @Override
    public void initViews() {
        ButterKnife.bind(this);
        WindowUtils.setStatusBarColorAndStyle(this, 0xFF000000);
        WindowUtils.setNavigationBarColor(this, 0xFF000000);

        // Naming the output by the current time in milliseconds keeps successive crops from
        // reusing one cache file.
        String dstName = System.currentTimeMillis() + ".jpg";
        File cacheFile = new File(getCacheDir(), dstName);
        String filePath = getIntent().getStringExtra("extra_data");
        Uri sourceUri = Uri.fromFile(new File(filePath));
        Uri destinationUri = Uri.fromFile(cacheFile);
        try {
            cropView = uCropView.getCropImageView();
            cropView.setImageUri(sourceUri, destinationUri);
            OverlayView overlayView = uCropView.getOverlayView();
            overlayView.setShowCropFrame(true);
            overlayView.setShowCropGrid(true);
            overlayView.setCropGridStrokeWidth(2);
            overlayView.setCropFrameStrokeWidth(6);
            overlayView.setTargetAspectRatio(1);
        } catch (Exception e) {
            finish();
        }
    }
}
