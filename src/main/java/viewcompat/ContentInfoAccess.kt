package viewcompat

import android.content.ClipData
import android.view.ContentInfo

/** Read access to a platform [ContentInfo]. */
interface ContentInfoAccess {
    val clip2: ClipData
    val flags2: Int
    val source2: Int
    val contentInfo: ContentInfo
}
