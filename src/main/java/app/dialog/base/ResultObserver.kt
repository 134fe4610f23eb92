package app.dialog.base

import com.privolin.net.entity.ResultData
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import retrofit2.HttpException

/**
 * 接口结果观察者
 *
 * code 1 goes to onSuccess; any other code, and every error (an HTTP error such as the 499 that
 * ErrorInterceptor builds, a parse error), goes to onFailure.
 */
abstract class ResultObserver<T> : Observer<ResultData<T>> {
    abstract fun onSuccess(response: ResultData<T>)

    abstract fun onFailure(response: ResultData<T>)

    override fun onSubscribe(d: Disposable) {}

    override fun onNext(t: ResultData<T>) {
        if (t.isSuccess) onSuccess(t) else onFailure(t)
    }

    override fun onError(e: Throwable) {
        if (e is HttpException) onFailure(ResultData(null, e.code(), e.message()))
        else onFailure(ResultData(null, -1, e.message))
    }

    override fun onComplete() {}
}
