/*
 * Wraps Glide so that image views can be filled with a fixed set of request options, either from
 * image URL strings or from arbitrary models. The URL-based loaders first pass the string through
 * buildImageUri. Depending on flags on AppContext, it either keeps the raw string or rebuilds the
 * URI from a template in the app config plus the extracted file name, optionally swapping the
 * extension to webp. The model-based loaders hand their model to Glide unchanged. Exceptions
 * thrown inside each Glide call are swallowed, so a failed load only leaves the error drawable.
 * loadBitmap instead reports its result through a Callback on the main thread.
 */
package app.common.util

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.widget.ImageView
import app.callback.Callback
import app.common.util.CommonUtils.getFileName
import app.core.AppContext
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 图片加载工具类
 */
object ImageLoader {

    /**
     * Crops the image to a circle. errorRes serves as both the placeholder and the error image,
     * and 0 means no drawable is shown.
     */
    fun loadCircle(view: ImageView, url: String?, errorRes: Int = 0){
        val requestOptions = RequestOptions
            .bitmapTransform(CircleCrop())
            .diskCacheStrategy(DiskCacheStrategy.ALL) // 硬盘缓存：缓存原始+缩放后图片
            .skipMemoryCache(false) // 内存缓存：不跳过
            .placeholder(errorRes)     // 加载中占位图
            .error(errorRes)           // 加载失败占位图
        try {
            // buildImageUri runs inside this try block, so an exception it throws, such as from
            // the non-null assertion on imagePath1, is swallowed here and the view gets no new
            // image.
            Glide.with(view.context)
                .load(url.buildImageUri())
                .apply(requestOptions)
                .into(view)
        } catch (e: Exception) {
        }
    }

    /**
     * Uses Glide's center-inside, which scales the image down to fit without cropping and does not
     * enlarge small images. loadingRes doubles as the error image.
     */
    fun loadCenterInside(view: ImageView, url: String?, loadingRes: Int = 0){
        val requestOptions = RequestOptions
            .centerInsideTransform()
            .diskCacheStrategy(DiskCacheStrategy.ALL) // 硬盘缓存：缓存原始+缩放后图片
            .skipMemoryCache(false) // 内存缓存：不跳过
            .placeholder(loadingRes)     // 加载中占位图
            .error(loadingRes)           // 加载失败占位图
        try {
            Glide.with(view.context)
                .load(url.buildImageUri())
                .apply(requestOptions)
                .into(view)
        } catch (e: Exception) {
        }
    }

    /**
     * loadCover is simply loadCenterCrop, which in turn is loadImage with center-crop options.
     */
    fun loadCover(view: ImageView, url: String?) = loadCenterCrop(view, url)

    fun loadCenterCrop(view: ImageView, url: String?) = loadImage(view, url, RequestOptions.centerCropTransform())

    /**
     * DiskCacheStrategy.ALL is always added to the given options, so loadCenterCrop and loadCover
     * also cache both the source and the transformed result. No placeholder is set on this path.
     */
    fun loadImage(view: ImageView, url: String?, options: RequestOptions = RequestOptions()) {
        try {
            Glide.with(view.context)
                .load(url.buildImageUri())
                .apply(options.diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(view)
        } catch (e: Exception) {
        }
    }

    /**
     * 加载URL为Bitmap，通过回调返回
     *
     * @param context 上下文
     * @param url 图片URL
     * @param callback 结果回调（成功时onSuccess返回Bitmap，失败时onError）
     */
    fun loadBitmap(context: Context, url: String?, callback: Callback<Bitmap>?) {
        // submit().get() blocks until the bitmap decodes or fails, which is why the load runs on
        // the IO dispatcher and not on the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            val bitmap = try {
                Glide.with(context)
                    .asBitmap()
                    .load(url.buildImageUri())
                    .submit()
                    .get()
            } catch (e: Exception) {
                // 打印异常日志
                e.printStackTrace()
                // Any failure, including one thrown from buildImageUri, becomes null, and a null
                // bitmap is what selects the error branch below.
                null
            }

            // 回到主线程执行回调
            withContext(Dispatchers.Main) {
                // Both outcomes reach the callback on the main thread. Every failure reports code
                // 0 with the message "error", so callers cannot tell the causes apart.
                if (bitmap != null) {
                    callback?.onSuccess(bitmap)
                } else {
                    // 失败时传递错误信息
                    callback?.onError(0, "error")
                }
            }
        }
    }

    /**
     * Nothing happens if either argument is null. The model goes to Glide as is, without
     * buildImageUri.
     */
    fun loadAsBitmap(view: ImageView?, model: Any?) {
        try {
            if (view == null || model == null) return
            // skipMemoryCache(true) forces a fresh decode from the disk cache or the source on
            // every call. dontAnimate removes the fade-in, and a placeholder and error of 0 leave
            // no drawable.
            val requestOptions = RequestOptions
                .centerInsideTransform()
                .diskCacheStrategy(DiskCacheStrategy.ALL) // 硬盘缓存：缓存原始+缩放后图片
                .dontAnimate()
                .skipMemoryCache(true) // 内存缓存：跳过
                .placeholder(0)     // 加载中占位图
                .error(0)           // 加载失败占位图
            // asBitmap forces a static bitmap, so an animated GIF shows only its first frame here,
            // unlike in loadDrawable.
            Glide.with(view.context)
                .asBitmap()
                .load(model)
                .apply(requestOptions)
                .into(view)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Uses the same options as loadAsBitmap but without asBitmap, so Glide chooses the resource
     * type itself and GIFs can animate. A null view or model returns early.
     */
    fun loadDrawable(view: ImageView?, model: Any?) {
        try {
            if (view == null || model == null) return
            val requestOptions = RequestOptions
                .centerInsideTransform()
                .diskCacheStrategy(DiskCacheStrategy.ALL) // 硬盘缓存：缓存原始+缩放后图片
                .dontAnimate()
                .skipMemoryCache(true) // 内存缓存：跳过
                .placeholder(0)     // 加载中占位图
                .error(0)           // 加载失败占位图
            Glide.with(view.context)
                .load(model)
                .apply(requestOptions)
                .into(view)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * The default radius is 6dp converted to pixels when the call is made. A null view returns
     * quietly, but a null model is still passed to Glide.
     */
    fun loadRounded(view: ImageView?, model: Any?, round: Int = ScreenUtils.dpToPx(6f), errorRes: Int = 0) {
        if (view == null) return
        // Glide's RoundedCorners requires a radius greater than 0. This line sits outside the try
        // block below, so an invalid radius throws to the caller.
        val roundedCorners = RoundedCorners(round)
        val requestOptions = RequestOptions
            .bitmapTransform( roundedCorners)
            .diskCacheStrategy(DiskCacheStrategy.ALL) // 硬盘缓存：缓存原始+缩放后图片
            .skipMemoryCache(false) // 内存缓存：不跳过
            .placeholder(errorRes)     // 加载中占位图
            .error(errorRes)           // 加载失败占位图
        try {
            Glide.with(view.context)
                .load(model)
                .apply(requestOptions)
                .into(view)
        } catch (e: Exception) {
        }
    }

    /**
     * Applies the same rounded transform as loadRounded, but takes a URL string and routes it
     * through buildImageUri. The default radius of 6dp is converted to pixels at call time.
     */
    fun loadRoundedUrl(view: ImageView, url: String?, round: Int = ScreenUtils.dpToPx(6f), placeholder: Int = 0){
        val requestOptions = RequestOptions
            .bitmapTransform(RoundedCorners(round))
            .diskCacheStrategy(DiskCacheStrategy.ALL) // 硬盘缓存：缓存原始+缩放后图片
            .skipMemoryCache(false) // 内存缓存：不跳过
            .placeholder(placeholder)     // 加载中占位图
            .error(placeholder)           // 加载失败占位图

        try {
            Glide.with(view.context)
                .load(url.buildImageUri())
                .apply(requestOptions)
                .into(view)
        } catch (e: Exception) {
        }
    }

    /**
     * 构建图片URI（根据不同imagePath动态处理URL）
     *
     * @param folder 图片存储的文件夹名，默认为"images"
     * @return 构建好的URI，根据条件返回对应的格式：
     *         - 若处于测试模式，直接返回原始URL
     *         - 若开启默认模式，返回经过格式转换的URI
     *         - 否则返回标准格式的URI
     */
    fun String?.buildImageUri(folder: String = "images"): Any? {
        // Branch order matters: test mode takes precedence, so the string reaches Glide raw, even
        // when it is null. The config template is used only outside test mode.
        return when {
            // 1. 测试模式：直接返回原始URL
            AppContext.instance.isTestMode -> this
            // 3. 非默认模式：通用格式（images/文件名）
            !AppContext.instance.isDefaultEnabled -> {
                val fileName = getFileName(this)
                // imagePath1 is a format string filled with the folder first and the file name
                // second. The non-null assertion throws if the config has no value for it.
                val uri = AppContext.instance.getAppJson().imagePath1!!.format(folder, fileName)
                Uri.parse(uri)
            }
            // 2. 开启默认模式：处理图片格式（jpg/jpeg/png转webp）
            else -> {
                // The match ignores case, so 'A.JPG' becomes 'A.webp' and 'b.png' becomes
                // 'b.webp', while '.gif' and '.webp' names are left unchanged.
                val fileName = getFileName(this).replace(
                    "(?i)\\.(jpg|jpeg|png)(\\?.*)?$".toRegex(),
                    ".webp"
                )

                val uri = AppContext.instance.getAppJson().imagePath1!!.format(folder, fileName)
                Uri.parse(uri)
            }

        }
    }

}
