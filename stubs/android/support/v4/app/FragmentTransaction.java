// Stand-in for android.support.v4.app.FragmentTransaction (support-v4): wraps the framework's
// android.app.FragmentTransaction, applied to each support fragment's framework shell.
package android.support.v4.app;

public class FragmentTransaction {

    private final android.app.FragmentTransaction framework;

    FragmentTransaction(android.app.FragmentTransaction framework) {
        this.framework = framework;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        framework.add(containerViewId, fragment.shell());
        return this;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        framework.add(containerViewId, fragment.shell(), tag);
        return this;
    }

    public FragmentTransaction hide(Fragment fragment) {
        framework.hide(fragment.shell());
        return this;
    }

    public FragmentTransaction show(Fragment fragment) {
        framework.show(fragment.shell());
        return this;
    }

    public FragmentTransaction attach(Fragment fragment) {
        framework.attach(fragment.shell());
        return this;
    }

    public FragmentTransaction detach(Fragment fragment) {
        framework.detach(fragment.shell());
        return this;
    }

    public int commit() {
        return framework.commit();
    }

    public void commitNowAllowingStateLoss() {
        framework.commitNowAllowingStateLoss();
    }
}
