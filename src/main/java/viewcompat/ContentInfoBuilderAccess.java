/*
 * Mutable builder contract; build hands the result back wrapped in a ContentInfoHolder.
 */
package viewcompat;

import android.net.Uri;
import android.os.Bundle;

/** Builds a ContentInfo step by step. */
public interface ContentInfoBuilderAccess {
    void setExtras(Bundle extras);

    void setLinkUri(Uri linkUri);

    void setFlags(int flags);

    ContentInfoHolder build();
}
