/*
 * Fetches a ResourceForm list from a URL through ResourceClient, passing resource type 6 and the
 * package name that init stores. init must run first, or the package name sent is null.
 */
package app.resource.loader;

import android.content.Context;

import com.aliyun.svideo.sdk.external.struct.form.ResourceForm;

import app.video.editor.common.request.ResourceClient;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

public class ResourceRequester {

    public ResourceClient client;
    public String packageName;

    public ResourceRequester() {
        client = new ResourceClient();
    }

    public void init(Context context) {
        packageName = context.getApplicationInfo().packageName;
    }

    public int request(String url, ResourceRequester.Callback callback) {
        client.fetchResourcesByType(6, url, packageName, new TypeReference<List<ResourceForm>>() {
        });
        return 0;
    }

    public static interface Callback {
    }
}
