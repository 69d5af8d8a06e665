/*
 * Looks up user profiles by user type and answers with the matching profiles wrapped in a list
 * response.
 */
package com.netease.intelligent.kernel.store.user

import com.netease.intelligent.base.model.ListResponse
import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.kernel.store.entry.UserProfile
import io.reactivex.Observable

interface IUserService {
    fun getByUserType(userType: Int): Observable<ResponseWrapper<ListResponse<UserProfile>>>
}
