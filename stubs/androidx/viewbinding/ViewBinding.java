// Replacement for androidx.viewbinding, which PermissionX calls and Maven Central does not serve.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
