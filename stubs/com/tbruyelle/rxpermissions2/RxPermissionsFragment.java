// Stand-in part of RxPermissions (served by no registry): headless fragment that requests permissions from its host and hands back the answer.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

public class RxPermissionsFragment extends Fragment {

    interface ResultCallback {
        void onResult(boolean allGranted);
    }

    private final Map<Integer, ResultCallback> pending = new HashMap<>();
    private int nextRequestCode = 1;

    public RxPermissionsFragment() {
    }

    @SuppressWarnings("deprecation")
    void request(String[] permissions, ResultCallback callback) {
        int requestCode = nextRequestCode++;
        pending.put(requestCode, callback);
        requestPermissions(permissions, requestCode);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ResultCallback callback = pending.remove(requestCode);
        if (callback == null) {
            return;
        }
        // An interrupted request comes back with no results, which counts as denied.
        boolean allGranted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        callback.onResult(allGranted);
    }
}
