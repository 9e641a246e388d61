// Stand-in for the device's camera app: takes a plain shot where EXTRA_OUTPUT says, unless the user backs out.
package runner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.IOException;

public class Camera extends Activity {
    /** The user backs out of the next shots. */
    public static boolean cancel;

    /** Installs the camera app on the device: it answers IMAGE_CAPTURE. */
    static void install() {
        cancel = false;
        ComponentName camera = new ComponentName(RuntimeEnvironment.getApplication(), Camera.class);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        if (RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 0) != null) {
            return;
        }
        pm.addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(camera, filter);
    }

    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        // the runner matches the result to the request by the intent, as it was sent: without a component
        getIntent().setComponent(null);
        Uri out = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            if (cancel) {
                throw new IOException("the user backed out");
            }
            Media.writePng(new File(out.getPath()), Color.BLUE);
            setResult(RESULT_OK);
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
