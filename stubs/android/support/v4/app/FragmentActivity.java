// Stand-in for android.support.v4.app.FragmentActivity (support-v4): a framework Activity whose
// getSupportFragmentManager() hands on to the framework's FragmentManager.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private FragmentManager mSupportFragmentManager;

    public FragmentManager getSupportFragmentManager() {
        if (mSupportFragmentManager == null) {
            // This wraps getFragmentManager(); the support library keeps its own separate manager.
            mSupportFragmentManager = new FragmentManager(getFragmentManager());
        }
        return mSupportFragmentManager;
    }
}
