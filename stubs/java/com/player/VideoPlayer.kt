// Stand-in for the app's video player view: a TextureView that plays its data source with
// Android's MediaPlayer. A source that cannot be played is logged, as a player reports its
// errors, and the view then stays blank.
package com.player

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.Surface
import android.view.TextureView
import android.widget.FrameLayout

class VideoPlayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr), TextureView.SurfaceTextureListener {
    private val textureView = TextureView(context)
    private var surface: Surface? = null
    private var player: MediaPlayer? = null
    private var prepared = false
    private var loop = false
    private var mute = false
    /** start() was called and release() not since. */
    private var playRequested = false
    private var paused = false

    init {
        textureView.surfaceTextureListener = this
        addView(textureView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setLoop(loop: Boolean) {
        this.loop = loop
        player?.isLooping = loop
    }

    fun setSoundMute(mute: Boolean) {
        this.mute = mute
        applyVolume()
    }

    fun setDataSource(fd: AssetFileDescriptor) = open { it.setDataSource(fd.fileDescriptor, fd.startOffset, fd.length) }

    fun setDataSource(uri: Uri) = open { it.setDataSource(context, uri) }

    /** Plays as soon as the source is prepared. */
    fun start() {
        playRequested = true
        paused = false
        play()
    }

    fun pause() {
        paused = true
        guard { if (prepared && player?.isPlaying == true) player?.pause() }
    }

    /** Plays on after pause(), if start() was called. */
    fun resume() {
        paused = false
        play()
    }

    fun release() {
        playRequested = false
        prepared = false
        player?.release()
        player = null
    }

    private fun open(setSource: (MediaPlayer) -> Unit) {
        release()
        val mp = MediaPlayer()
        player = mp
        guard {
            setSource(mp)
            mp.isLooping = loop
            surface?.let { mp.setSurface(it) }
            mp.setOnPreparedListener {
                prepared = true
                applyVolume()
                play()
            }
            mp.setOnErrorListener { _, what, extra ->
                Log.e(TAG, "playback error $what/$extra")
                release()
                true
            }
            mp.prepareAsync()
        }
    }

    private fun play() {
        if (prepared && playRequested && !paused) guard { player?.start() }
    }

    private fun applyVolume() {
        val volume = if (mute) 0f else 1f
        guard { player?.setVolume(volume, volume) }
    }

    /** Runs a MediaPlayer call; a failure is logged and the player released. */
    private fun guard(call: () -> Unit) {
        try {
            call()
        } catch (e: Exception) {
            Log.e(TAG, "cannot play: $e")
            release()
        }
    }

    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
        surface = Surface(texture).also { s -> guard { player?.setSurface(s) } }
    }

    override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {}

    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
        guard { player?.setSurface(null) }
        surface?.release()
        surface = null
        return true
    }

    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}

    private companion object {
        const val TAG = "VideoPlayer"
    }
}
