/*
 * Fetches a family's scene homepage, writes the response to a per-family JSON file in the app
 * cache, and then publishes its manual scenes and automation templates through two LiveData
 * fields. It also starts a scene and marks it RUNNING in SceneManager, whose status
 * ManualAIAdapter later reads. Errors in either chain go to L.exception and leave the LiveData as
 * it was.
 */
package com.netease.intelligent.host.modules.homeV5.ui.scene

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.base.util.GsonUtil
import com.netease.intelligent.base.util.L
import com.netease.intelligent.kernel.api.handleAnyResponse
import com.netease.intelligent.kernel.network.API
import com.netease.intelligent.kernel.store.entry.scene.SceneHomepageRsp
import com.netease.intelligent.kernel.store.entry.scene.SceneResultEnum
import com.netease.intelligent.kernel.store.entry.scene.SceneSummary
import com.netease.intelligent.kernel.store.entry.scene.SceneTmpl
import com.netease.intelligent.kernel.store.scene.SceneManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

class AiViewModel : ViewModel() {


    val manualList: MutableLiveData<List<SceneSummary>> = MutableLiveData()
    val autoTmplList: MutableLiveData<List<SceneTmpl>> = MutableLiveData()

    fun fetchSceneHomepage(familyId:Long){
        API.ACTION.fetchSceneHomepage(familyId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .handleAnyResponse()
            .observeOn(Schedulers.io())
            .doOnNext {
                saveToJsonFile(familyId,it)
            }
            .subscribe({
                manualList.postValue(it.manualList)
                autoTmplList.postValue(it.autoTmplList)
            }, L::exception)
    }

    private fun saveToJsonFile(familyId: Long,sceneHomepageRsp: SceneHomepageRsp){
        // Each family id has its own file, so id 42 writes smart.42.json. A later fetch overwrites
        // it, and a failed write goes to L.exception without posting.
        val file = File("${IntelligentApplication.INSTANCE.cacheDir.absolutePath}/smart.${familyId}.json")
        file.writeText(GsonUtil.gson.toJson(sceneHomepageRsp))
    }

    fun startScene(familyId:Long, sceneSubId:Long){
        API.ACTION.startScene(familyId, sceneSubId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .handleAnyResponse()
            .subscribe( {
                SceneManager.setStatus(sceneSubId, SceneResultEnum.RUNNING)
            }, L::exception)

    }

}
