/*
 * Holds Android permission name strings as compile-time constants, with the three Android 13
 * media-read permissions grouped in their own nested object.
 */
package com.zenberix.libarary

object Permissions {

    const val POST_NOTIFICATIONS: String = "android.permission.POST_NOTIFICATIONS"

    object Permission13 {
        const val permissionAudio: String = "android.permission.READ_MEDIA_AUDIO"
        const val permissionImage: String = "android.permission.READ_MEDIA_IMAGES"
        const val permissionVideo: String = "android.permission.READ_MEDIA_VIDEO"
    }
}
