// Stand-in for androidx.viewbinding:viewbinding (not served): only the members the generated bindings call.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
