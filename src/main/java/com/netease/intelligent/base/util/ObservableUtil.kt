/*
 * Extension operators add network-error handling and loading indicators to Flowable and Observable
 * chains. Each one sends UI work through the activity's runOnUiThread, because stream callbacks
 * may run on background threads. handleNetworkError builds on doOnNetworkError by showing an alert
 * mask. The loading helpers show an indicator on subscribe and change or hide it when the stream
 * ends.
 */
package com.netease.intelligent.base.util

import com.netease.intelligent.base.R
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.widget.LoadView
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.functions.Function
import org.reactivestreams.Publisher
import retrofit2.HttpException
import java.net.ConnectException
import java.net.UnknownHostException

/**
 * An unknown host or refused connection calls the handler and ends the Flowable as empty, so
 * subscribers see completion instead of an error. Any other error passes on unchanged.
 */
fun <T> Flowable<T>.doOnNetworkError(handler: (t: Throwable) -> Unit): Flowable<T> {
    return onErrorResumeNext(Function<Throwable, Publisher<T>> {
        when(it) {
            is UnknownHostException,
            is ConnectException -> {
                handler(it)
                Flowable.empty()
            }
            else -> {
                Flowable.error(it)
            }
        }
    })
}

/**
 * Unlike the Flowable version, the error is always re-emitted after the handler, so downstream
 * onError still fires. HTTP status 404 calls the handler, but 304 does not.
 */
fun <T> Observable<T>.doOnNetworkError(handler: (t: Throwable) -> Unit): Observable<T> {
    return onErrorResumeNext(Function {
        when(it) {
            is UnknownHostException,
            is ConnectException -> handler(it)
            is HttpException -> if (it.code() in 400..499 || it.code() in 500..599) handler(it)
        }
        Observable.error(it)
    })
}

fun <T> Flowable<T>.handleNetworkError(activity: BaseActivity): Flowable<T> {
    return doOnNetworkError {
        activity.runOnUiThread {
            activity.showAlertMask(R.string.network_error)
        }
    }
}

fun <T> Observable<T>.handleNetworkError(activity: BaseActivity): Observable<T> {
    return doOnNetworkError {
        activity.runOnUiThread {
            activity.showAlertMask(R.string.network_error)
        }
    }
}

/**
 * doFinally runs after completion, error or disposal, so the mask is hidden in each case.
 */
fun <T> Flowable<T>.showLoadingMask(activity: BaseActivity, message: String? = null): Flowable<T> {
    return doOnSubscribe {
        activity.runOnUiThread {
            activity.showLoadingMask(message, false)
        }
    }.doFinally {
        activity.runOnUiThread {
            activity.hideLoadingMask()
        }
    }
}

fun <T> Observable<T>.showLoadingMask(activity: BaseActivity, message: String? = null): Observable<T> {
    return doOnSubscribe {
        activity.runOnUiThread {
            activity.showLoadingMask(message, false)
        }
    }.doFinally {
        activity.runOnUiThread {
            activity.hideLoadingMask()
        }
    }
}

/**
 * Only completion switches to content. An error shows retry when canRetry is true and an error
 * view otherwise, and disposal before either leaves the loading view showing.
 */
fun <T> Observable<T>.showLoadView(activity: BaseActivity, loadView: LoadView, canRetry: Boolean = true): Observable<T> {
    return doOnSubscribe {
        activity.runOnUiThread {
            loadView.showLoading()
        }
    }.doOnComplete {
        activity.runOnUiThread {
            loadView.showContent()
        }
    }.doOnError {
        activity.runOnUiThread {
            if (canRetry) {
                loadView.showRetry()
            } else {
                loadView.showError()
            }
        }
    }
}
