package app.common.util

import com.privolin.entity.HomeBookData
import com.privolin.net.entity.ResultDataList
import com.google.gson.reflect.TypeToken

/**
 * Captures ResultDataList<HomeBookData?>? as a full generic type for Gson to use.
 */
class HomeBookListType: TypeToken<ResultDataList<HomeBookData?>?>() {
}
