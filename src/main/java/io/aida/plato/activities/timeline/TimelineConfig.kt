/*
 * Answers which kinds of post a timeline feature allows; each getter looks up its fixed key in the
 * feature's config on every read rather than caching the answer.
 */
package io.aida.plato.activities.timeline

import io.aida.plato.models.FeatureConfig

/** What a timeline feature lets users post. */
class TimelineConfig(private val config: FeatureConfig) {
    val isPostMenuEnabled get() = config.isEnabled("post_menu")
    val isMessageEnabled get() = config.isEnabled("message")
    val isPhotoEnabled get() = config.isEnabled("photo")
    val isVideoUploadEnabled get() = config.isEnabled("video_upload")
    val isVideoRecordingEnabled get() = config.isEnabled("video_recording")
    val isAudioEnabled get() = config.isEnabled("audio")

    /** In seconds. */
    val maxVideoLength get() = config.getInt("max_video_length")
}
