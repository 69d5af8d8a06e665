/*
 * Checks the ResponseWrapper operators (handleAnyResponse, handleItemResponse, handleListResponse,
 * handleAnyResponseWithoutMap) by feeding each one a single-value Observable and asserting on the
 * value or the error type it ends with. Code 0 gives the result, or NullResponseException when the
 * payload or its inner item is null. A nonzero code goes to the caller's handler and ends in
 * ServerException, or in UnknownException when it has no message. Code -12 ends in
 * EquipNotExistException whether or not rawResult holds an equipId. KernelTestSupport.start runs
 * first, so the operators meet a freshly installed Kernel.
 */
package com.netease.intelligent.kernel.api

import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.base.model.EquipNotExistException
import com.netease.intelligent.base.model.ItemResponse
import com.netease.intelligent.base.model.ListResponse
import com.netease.intelligent.base.model.NullResponseException
import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.base.model.ServerException
import com.netease.intelligent.base.model.UnknownException
import com.netease.intelligent.kernel.KernelTestSupport
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The answer codes every kernel call goes through: 0 with a result, -12, -1 and the rest. */
@RunWith(AppTestRunner::class)
@Config(application = IntelligentApplication::class)
class ResponseHandlerTest {

    /**
     * Wraps a code, message and payload the way a server reply arrives. The explicit T lets a
     * caller name the result type when result is null.
     */
    private fun <T> answer(code: Int, errorMsg: String?, result: T?) = Observable.just(ResponseWrapper(code, errorMsg, result))

    @Test
    fun answersBecomeResultsOrErrors() {
        KernelTestSupport.start()
        assertEquals("ok", answer(0, null, "ok").handleAnyResponse().blockingFirst())
        // A success code is not enough: a null result becomes an error instead of a null emission.
        answer<String>(0, null, null).handleAnyResponse().test().assertError(NullResponseException::class.java)
        // Here the wrapper is present but the item inside it is null, and the outcome is the same
        // error.
        answer(0, null, ItemResponse<String>(null)).handleItemResponse().test().assertError(NullResponseException::class.java)
        assertEquals(listOf(1, 2), answer(0, null, ListResponse(listOf(1, 2))).handleListResponse().blockingFirst())

        // A failed answer passes through the caller's handler; without a message it is unknown.
        val handled = ArrayList<ServerException>()
        // The handler records the exception and answers true, yet the stream still ends in
        // ServerException, so answering true does not swallow the failure.
        answer<String>(7, "设备忙", null).handleAnyResponse { handled.add(it); true }.test().assertError(ServerException::class.java)
        assertEquals("设备忙", handled.single().message)
        // Same code 7, but with no message and without the map step, so this case is classed as
        // unknown rather than as a server error.
        answer<String>(7, null, null).handleAnyResponseWithoutMap().test().assertError(UnknownException::class.java)

        // -12: the equipment is gone.
        Observable.just(ResponseWrapper<String>(-12, "设备不存在", null, rawResult = mapOf("equipId" to "e9")))
            .handleAnyResponse().test().assertError(EquipNotExistException::class.java)
        // Without an equipId it still is, and the caller's handler hears of it.
        Observable.just(ResponseWrapper<String>(-12, "设备不存在", null, rawResult = mapOf<String, Any>()))
            .handleAnyResponse { handled.add(it); true }.test().assertError(EquipNotExistException::class.java)
        // The second -12 answer, the one without an equipId, reached the handler too: handled now
        // has two entries and the last one carries its message.
        assertEquals("设备不存在", handled.last().message)
    }
}
