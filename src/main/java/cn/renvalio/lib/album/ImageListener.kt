/*
 * Callback through which refresh hands over the files read for one page.
 */
package cn.renvalio.lib.album

import java.io.File

interface ImageListener {
    fun success(imageList: List<File>)
}
