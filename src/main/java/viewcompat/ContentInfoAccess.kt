/*
 * Read-only view of a ContentInfo; contentInfo returns the platform object itself.
 */
package viewcompat

import android.content.ClipData
import android.view.ContentInfo

/** Read access to a platform [ContentInfo]. */
interface ContentInfoAccess {
    val clip: ClipData
    val flags: Int
    val source: Int
    val contentInfo: ContentInfo
}
