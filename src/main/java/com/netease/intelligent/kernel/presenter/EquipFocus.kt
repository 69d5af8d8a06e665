/*
 * Tracks one focused Equip and keeps it current by listening to EquipPresenter's event flow for
 * that equip's product, filtered to the focused id. Each call to focus disposes the previous
 * subscription before starting a new one.
 */
package com.netease.intelligent.kernel.presenter

import com.netease.intelligent.base.util.L
import com.netease.intelligent.kernel.store.entry.Equip
import io.reactivex.disposables.Disposable

class EquipFocus {
  private var mEquip: Equip? = null
  private var mUnbindDisposable: Disposable? = null

  val focusEquip: Equip? get() = mEquip

  fun focus(equip: Equip?) {
    // Refocusing the same equip keeps the existing subscription instead of resubscribing.
    if (equip == mEquip) return

    mEquip = equip
    mUnbindDisposable?.dispose()

    if (equip != null) {
      listenEquip(equip)
    }
  }

  fun isInFocus(): Boolean = mEquip != null

  private fun listenEquip(equip: Equip) {
    val flowable = EquipPresenter.get(equip.productId)
        .flow()
        .filter {
          it.equip!!.id == mEquip?.id
        }
    // Type 1 clears the focus and type 2 replaces it with the event's equip; errors are only
    // logged.
    mUnbindDisposable = flowable.subscribe({
      when (it.type) {
        1 -> {
          mEquip = null
        }
        2 -> {
          mEquip = it.equip
        }
      }
    }, {
      L.exception(it)
    })
  }
}
