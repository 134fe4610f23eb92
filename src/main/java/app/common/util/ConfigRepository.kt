/*
 * Loads the app's book, cartoon, chapter and configuration data as JSON text and turns it into
 * entity objects with Gson. Text comes from stringFromAssets, which by default Base64-decodes what
 * Core.typeJson returns. Chapter data comes from Core.chapter and Core.cartoon instead. The fetch
 * methods parse on Dispatchers.IO in a new CoroutineScope and pass the result to the callback on
 * Dispatchers.Main, often after shuffling it. The get methods parse synchronously on the calling
 * thread. The only shared state is the loading flag used by fetchAllBooks.
 */
package app.common.util

import android.content.Context
import android.util.Base64
import app.callback.Callback
import app.core.AppContext
import com.privolin.entity.AppJson
import com.privolin.entity.Book
import com.privolin.entity.BookDetail
import com.privolin.entity.CartoonIndexItem
import com.privolin.entity.CartoonItem
import com.privolin.entity.Chapter
import com.privolin.entity.Config
import com.privolin.entity.Image
import com.privolin.entity.Strong
import com.privolin.entity.TaskConfig
import com.privolin.net.entity.ResultData
import com.privolin.net.entity.ResultDataList
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.kotlin.Core
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.common.util.CommonUtils.randomTo
import app.common.util.CommonUtils.parseIntOrZero

object ConfigRepository {
    // Guards against overlapping fetchAllBooks calls
    private var loading = false
    /**
     * Each subclass records a full generic type, so Gson can build ResultDataList or List elements
     * of the right class despite type erasure. Several of them describe the same type and are
     * interchangeable.
     */
    private class AllBooksType : TypeToken<ResultDataList<Book>>()
    private class BookDetailType : TypeToken<ResultData<BookDetail>>()
    private class CategoryBooksType : TypeToken<ResultDataList<Book>>()
    private class CategoryIndexType : TypeToken<ResultDataList<CartoonItem>>()
    private class ChangedCartoonsType : TypeToken<ResultDataList<CartoonItem>>()
    private class OldIndexType : TypeToken<ResultDataList<CartoonIndexItem>>()
    private class ChapterImagesType : TypeToken<List<Image>>()
    private class PrivateBooksType : TypeToken<ResultDataList<Book>>()
    private class ChapterListType : TypeToken<List<Chapter>>()
    private class OtherBooksType : TypeToken<ResultDataList<Book>>()
    private class OtherBooksTypeAlt : TypeToken<ResultDataList<Book>>()
    private class MoreBooksType : TypeToken<ResultDataList<Book>>()

    /**
     * Uses the default encoded path of stringFromAssets, so the text comes from Core.typeJson
     * rather than from a raw asset file.
     */
    fun getAppJson(): AppJson {
        return Gson().fromJson(stringFromAssets("json"), AppJson::class.java)
    }

    fun fetchAllBooks(category: String, categoryType: String, callback: Callback<MutableList<Book>?>?) {
        if (loading) return
        loading = true
        CoroutineScope(Dispatchers.IO).launch {
            val allBooks = Gson().fromJson<ResultDataList<Book>>(stringFromAssets("all"), AllBooksType().type)
            // The list keeps its source order only when both arguments equal their fixed strings.
            // Any other pair gets a shuffled copy, for example a matching category with a
            // different categoryType.
            if ("\u5168\u90e8" != category || "\u6700\u65b0" != categoryType) {
                allBooks.list = allBooks.list?.shuffled() as MutableList<Book>?
            }
            // The flag is cleared and the callback invoked on Main, the same thread UI callers run
            // on.
            withContext(Dispatchers.Main) {
                loading = false
                callback?.onSuccess(allBooks.list)
            }
        }
    }

    fun getBookDetail(key: String?): BookDetail? {
        val resultData = Gson().fromJson<ResultData<BookDetail>>(
            stringFromAssets("detail"),
            BookDetailType().type
        )
        return resultData.data
    }

    fun fetchCategoryBooks(category: String?, callback: Callback<MutableList<Book>?>?) {
        CoroutineScope(Dispatchers.IO).launch {
            val books = Gson().fromJson<ResultDataList<Book>>(stringFromAssets("category"), CategoryBooksType().type)
            // The list stays unshuffled only when category matches categoryLike from the app JSON,
            // as compared by StringUtils.equalsSafe.
            if (!StringUtils.equalsSafe(AppContext.instance.getAppJson().categoryLike, category)) {
                books.list = books.list?.shuffled() as MutableList<Book>?
            }
            withContext(Dispatchers.Main) {
                callback?.onSuccess(books.list)
            }
        }
    }

    fun fetchCategoryIndex(callback: Callback<List<CartoonItem>?>?) {
        CoroutineScope(Dispatchers.IO).launch {
            val resultDataList = Gson().fromJson<ResultDataList<CartoonItem>>(
                stringFromAssets("categoryIndex", true),
                CategoryIndexType().type
            )
            withContext(Dispatchers.Main) {
                callback?.onSuccess(resultDataList.list)
            }
        }
    }

    fun fetchChangedCartoons(callback: Callback<List<CartoonItem>?>?) {
        CoroutineScope(Dispatchers.IO).launch {
            val resultDataList = Gson().fromJson<ResultDataList<CartoonItem>>(
                stringFromAssets("changed", true),
                ChangedCartoonsType().type
            )
            withContext(Dispatchers.Main) {
                callback?.onSuccess(resultDataList.list)
            }
        }
    }

    fun fetchOldIndex(callback: Callback<MutableList<CartoonIndexItem>?>?) {
        CoroutineScope(Dispatchers.IO).launch {
            val resultDataList = Gson().fromJson<ResultDataList<CartoonIndexItem>>(
                stringFromAssets("indexOld", true),
                OldIndexType().type
            )
            withContext(Dispatchers.Main) {
                callback?.onSuccess(resultDataList.list)
            }
        }
    }

    fun fetchChapterImages(chapterId: String?, chapterNo: String?, callback: Callback<MutableList<Image>?>?) {
        val cartoonId = AppContext.instance.getAppJson().cartoonId
        // The stored value is keyed by cartoonId followed directly by chapterId, so "7" and "12"
        // give "712". cartoonId must be non-null, and on the branch that uses cacheKey it must be
        // non-null too, or the !! throws.
        val cacheKey = MmkvStore.getInt(cartoonId!! + chapterId)
        // A chapterNo that parses above 2, such as "3", swaps in the chapter picked by 1 randomTo
        // 2. A chapterNo that parses to 2 or less uses the stored value.
        val chapterJson = if (chapterNo.parseIntOrZero() > 2) {
            Core.chapter(AppContext.instance.context, 1 randomTo 2)
        } else {
            Core.chapter(AppContext.instance.context, cacheKey!!)
        }
        // The chapter string is fetched on the calling thread; only the Base64 decoding and Gson
        // parsing run on IO.
        CoroutineScope(Dispatchers.IO).launch {
            val images = Gson().fromJson<MutableList<Image>>(
                String(Base64.decode(chapterJson, Base64.DEFAULT), Charsets.UTF_8),
                ChapterImagesType().type
            )
            withContext(Dispatchers.Main) {
                callback?.onSuccess(images)
            }
        }
    }

    fun fetchPrivateBooks(shuffle: Boolean, callback: Callback<MutableList<Book>?>?) {
        CoroutineScope(Dispatchers.IO).launch {
            val books = Gson().fromJson<ResultDataList<Book>>(stringFromAssets("private"), PrivateBooksType().type)
            // The list is shuffled only when shuffle is true.
            if (shuffle) {
                books.list = books.list?.shuffled() as MutableList<Book>?
            }
            withContext(Dispatchers.Main) {
                callback?.onSuccess(books.list)
            }
        }
    }

    fun getChapterList(cartoonId: String?): List<Chapter>? {
        // Runs synchronously. cartoonId is parsed to an Int for Core.cartoon, and the Base64
        // result is decoded as UTF-8 and parsed into the chapter list.
        val chaptersJson = Core.cartoon(AppContext.instance.context, cartoonId.parseIntOrZero())
        return Gson().fromJson(String(Base64.decode(chaptersJson, Base64.DEFAULT), Charsets.UTF_8), ChapterListType().type)
    }

    fun fetchOtherBooksDelayed(callback: Callback<MutableList<Book>?>?, delay: Long) {
        CoroutineScope(Dispatchers.IO).launch {
            // Suspends only this coroutine, so the callback arrives on Main at least delay
            // milliseconds after the call.
            delay(delay)
            val books = Gson().fromJson<ResultDataList<Book>>(stringFromAssets("other"), OtherBooksType().type)
            books.list = books.list?.shuffled() as MutableList<Book>?
            withContext(Dispatchers.Main) {
                callback?.onSuccess(books.list)
            }
        }
    }

    /**
     * The synchronous counterpart of fetchOtherBooksDelayed. It reads the same source but shuffles
     * only when asked, which is the default.
     */
    fun getOtherBooks(shuffle: Boolean = true): MutableList<Book>? {
        val books = Gson().fromJson<ResultDataList<Book>>(stringFromAssets("other"), OtherBooksTypeAlt().type)
        if (shuffle) {
            books.list = books.list?.shuffled() as MutableList<Book>?
        }
        return books.list
    }

    fun fetchMoreBooks(category: String?, callback: Callback<List<Book>?>?) {
        CoroutineScope(Dispatchers.IO).launch {
            val books = Gson().fromJson<ResultDataList<Book>>(stringFromAssets("more"), MoreBooksType().type)
            // The list is shuffled on every call, whatever category is passed.
            books.list = books.list?.shuffled() as MutableList<Book>?
            withContext(Dispatchers.Main) {
                callback?.onSuccess(books.list)
            }
        }
    }

    fun getConfig(): Config? {
        return Gson().fromJson(stringFromAssets("config"), Config::class.java)
    }

    /**
     * encoded defaults to true, so callers that pass nothing, or pass true as the cartoon fetches
     * do, go through readEncodedAsset. Only false reads the named file from the APK assets.
     */
    fun stringFromAssets(fileName: String, encoded: Boolean = true, context: Context = AppContext.instance.context): String? {
        return if (encoded) {
            readEncodedAsset(fileName, context)
        } else {
            context.assets.open(fileName).use { inputStream ->
                val buffer = ByteArray(inputStream.available())
                inputStream.read(buffer)
                String(buffer)
            }
        }
    }

    /**
     * Passes name to Core.typeJson and Base64-decodes the result with the default charset, whereas
     * the chapter paths name UTF-8 explicitly.
     */
    private fun readEncodedAsset(name: String, context: Context): String {
        val encodedJson = Core.typeJson(context, name)
        return String(Base64.decode(encodedJson, Base64.DEFAULT))
    }

    fun getStrong(): Strong {
        // Goes through the same default encoded path as getConfig and getTaskConfig. Unlike those
        // two, its return type is non-null.
        return Gson().fromJson(stringFromAssets("strong"), Strong::class.java)
    }

    fun getTaskConfig(): TaskConfig? {
        return Gson().fromJson(stringFromAssets("task"), TaskConfig::class.java)
    }
}
