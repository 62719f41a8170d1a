/*
 * Glide loaders for ImageView. The full-URL loader shows a placeholder and reports success or
 * failure to a callback. The avatar chain builds a URL from an avatar id, takes the auth token
 * from DI and attaches it with a JSON Accept header, then loads without disk caching and can
 * circle-crop the image.
 */
package com.pelvivio.link.common.ui

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.pelvivio.link.R
import com.pelvivio.networkmodule.network.ITokenManager
import com.pelvivio.networkmodule.network.serverConfig.IServerConfig
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import org.kodein.di.android.closestDI
import org.kodein.di.instance

/**
 * Load image with passing full url address to glide with placeholder
 */
fun ImageView.loadImageWithFullUrl(fullUrl: String, @DrawableRes placeholder: Int = 0, onComplete: ((success: Boolean) -> Unit) = {}) {
    // If context is null, nothing loads and onComplete is never called.
    context?.let {
        Glide.with(it)
            .load(fullUrl)
            .placeholder(placeholder)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                    onComplete(false)
                    // Returning false lets Glide go on with its default handling after the
                    // callback.
                    return false
                }

                override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    onComplete(true)
                    return false
                }
            })
            .into(this)
    }
}

/**
 * Load avatar picture with glide
 */
fun ImageView.loadAvatar(url: String, @DrawableRes placeholder: Int, headers: Map<String, String> = mapOf(), isRound: Boolean = false) {
    // Headers are attached only for a non-blank URL; a blank URL is passed as a bare string.
    val glideUrl = if (url.isNotBlank()) {
        val header = LazyHeaders.Builder().also { builder ->
            headers.forEach { builder.addHeader(it.key, it.value) }
        }.build()
        GlideUrl(url, header)
    } else {
        url
    }
    val glide = Glide.with(context).load(glideUrl)
    if (isRound) {
        // The thumbnail request below repeats this crop, so the placeholder and the avatar share
        // the same shape.
        glide.circleCrop()
    }
    // With no disk cache, each load fetches from the server. The placeholder is loaded as a
    // thumbnail request rather than set with placeholder().
    glide.diskCacheStrategy(DiskCacheStrategy.NONE)
        .thumbnail(
            Glide.with(context).load(placeholder).apply {
                if (isRound) {
                    circleCrop()
                }
            }
        ).into(this)
}

/**
 * Load avatar picture with url
 */
fun ImageView.loadAvatarByURL(url: String, @DrawableRes placeholder: Int, isRound: Boolean = false) {
    val di by closestDI()
    val tokenManager: ITokenManager by di.instance()
    // The token is read on each call, so a refreshed token is used on the next load.
    loadAvatar(url, placeholder, mapOf("Authorization" to tokenManager.authToken(), "Accept" to "application/json"), isRound)
}

/**
 * Load avatar picture with avatar id
 */
fun ImageView.loadAvatarById(avatarId: String, @DrawableRes placeholder: Int = R.drawable.ic_avatar_default, isCircle: Boolean = false) {
    val di by closestDI()
    val serverConfig: IServerConfig by di.instance()
    // For example, id "abc" gives "<apiBaseUrl>/portal/customers/avatar/abc". A blank id gives an
    // empty URL, which loadAvatar loads without headers.
    loadAvatarByURL(if (avatarId.isBlank()) "" else "${serverConfig.apiBaseUrl()}/portal/customers/avatar/$avatarId", placeholder, isCircle)
}
