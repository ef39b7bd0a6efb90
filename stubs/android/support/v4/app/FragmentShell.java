// Part of the stand-in for android.support.v4.app (support-v4): the framework android.app.Fragment
// that carries one support Fragment, so the framework's FragmentManager does the hosting. Every
// lifecycle call is handed on to the support fragment. Not support-library API; used by
// FragmentManager/FragmentTransaction only.
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentShell extends android.app.Fragment {

    Fragment target;

    /** The framework needs a public no-argument constructor. */
    public FragmentShell() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (target != null) {
            target.onAttach(context);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a restore the framework re-makes only this shell, with target null, and the shell
        // removes itself; the support library would re-create the support fragment instead.
        if (target != null) {
            target.onCreate(savedInstanceState);
        } else {
            // Re-made by the framework after a restore: the support fragment is gone, so is this.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return target == null ? null : target.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (target != null) {
            target.onViewCreated(view, savedInstanceState);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (target != null) {
            target.onActivityCreated(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (target != null) {
            target.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (target != null) {
            target.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (target != null) {
            target.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (target != null) {
            target.onStop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (target != null) {
            target.onDestroyView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (target != null) {
            target.onDestroy();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (target != null) {
            target.onDetach();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (target != null) {
            target.onHiddenChanged(hidden);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (target != null) {
            target.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (target != null) {
            target.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
