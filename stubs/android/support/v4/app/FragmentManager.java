// Stand-in for android.support.v4.app.FragmentManager (support-v4): wraps the framework's
// android.app.FragmentManager, which does the work on each support fragment's framework shell.
package android.support.v4.app;

public class FragmentManager {

    final android.app.FragmentManager framework;

    FragmentManager(android.app.FragmentManager framework) {
        this.framework = framework;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(framework.beginTransaction());
    }

    public Fragment findFragmentByTag(String tag) {
        android.app.Fragment f = framework.findFragmentByTag(tag);
        return f instanceof FragmentShell ? ((FragmentShell) f).target : null;
    }
}
