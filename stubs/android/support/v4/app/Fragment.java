// Stand-in for android.support.v4.app.Fragment (support-v4). The framework hosts it: each support
// fragment rides on a framework android.app.Fragment (FragmentShell) that the framework's
// FragmentManager adds, shows, hides and drives through its lifecycle; the shell hands every
// callback on to this fragment. getActivity() gives the hosting FragmentActivity, as callers expect.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {

    private Bundle mArguments;
    private boolean mUserVisibleHint = true;
    private FragmentShell mShell;

    public Fragment() {
    }

    /** The framework fragment that carries this one; made on first use. */
    FragmentShell shell() {
        if (mShell == null) {
            mShell = new FragmentShell();
            mShell.target = this;
        }
        return mShell;
    }

    private FragmentShell attachedShell() {
        if (mShell == null || mShell.getActivity() == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
        return mShell;
    }

    public void setArguments(Bundle args) {
        // No check here; the support library throws IllegalStateException when arguments are set
        // on a fragment that is already active.
        mArguments = args;
    }

    public final Bundle getArguments() {
        return mArguments;
    }

    public final FragmentActivity getActivity() {
        return mShell == null ? null : (FragmentActivity) mShell.getActivity();
    }

    public Context getContext() {
        return mShell == null ? null : mShell.getContext();
    }

    public final Resources getResources() {
        return attachedShell().getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public final String getString(int resId, Object... formatArgs) {
        return getResources().getString(resId, formatArgs);
    }

    public View getView() {
        return mShell == null ? null : mShell.getView();
    }

    public final boolean isAdded() {
        return mShell != null && mShell.isAdded();
    }

    public final boolean isVisible() {
        return mShell != null && mShell.isVisible();
    }

    public final boolean isHidden() {
        return mShell != null && mShell.isHidden();
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This only records the hint; the support library also uses it to defer starting a
        // fragment that is not visible to the user.
        mUserVisibleHint = isVisibleToUser;
    }

    public boolean getUserVisibleHint() {
        return mUserVisibleHint;
    }

    public void startActivity(Intent intent) {
        attachedShell().startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        attachedShell().startActivityForResult(intent, requestCode);
    }

    public final void requestPermissions(String[] permissions, int requestCode) {
        attachedShell().requestPermissions(permissions, requestCode);
    }

    // Lifecycle, called by the shell at the framework's times.

    public void onAttach(Context context) {
        Activity activity = mShell == null ? null : mShell.getActivity();
        if (activity != null) {
            onAttach(activity);
        }
    }

    /** @deprecated kept because callers override it; onAttach(Context) calls it. */
    @Deprecated
    public void onAttach(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public void onHiddenChanged(boolean hidden) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
