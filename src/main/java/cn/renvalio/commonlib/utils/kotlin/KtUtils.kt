package cn.renvalio.commonlib.utils.kotlin

import android.net.Uri
import androidx.core.content.FileProvider
import cn.renvalio.storage.StorageModule
import java.io.File

/** Kotlin helpers callable from Java. */
object KtUtils {
    /** A content Uri for file through the manifest's FileProvider ("<packageName>.fileprovider"), to grant to other apps. */
    @JvmStatic
    fun fromFile(file: File): Uri {
        val context = StorageModule.getContext()
        return FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
    }
}
