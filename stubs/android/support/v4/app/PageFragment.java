/*
 * Stand-in for the app maker's changed support Fragment: support library 28.0.0 keeps
 * performStart/performResume/performPause/performStop package-private, so this class (in the
 * library's package) re-declares them protected for the app's pages to override.
 */
package android.support.v4.app;

/**
 * A support Fragment whose start, resume, pause and stop steps, as the FragmentManager runs them,
 * can be overridden outside this package.
 */
public class PageFragment extends Fragment {

    @Override
    protected void performStart() {
        super.performStart();
    }

    @Override
    protected void performResume() {
        super.performResume();
    }

    @Override
    protected void performPause() {
        super.performPause();
    }

    @Override
    protected void performStop() {
        super.performStop();
    }
}
