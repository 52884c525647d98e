// Stands in for the support library's Fragment, built on android.app.Fragment: the app's fragments
// override the framework's callbacks and call its members.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
