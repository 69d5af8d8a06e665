/*
 * Shows the focused scale's serial number, connection state and bound users, and keeps them
 * current. onViewCreated calls init, which subscribes to scale connection events, equip-user
 * add/update/remove events and user-profile updates until ON_DESTROY and wires the add and unbind
 * clicks. It then calls getData, which fills the screen from the current state. Every user change
 * edits the shared users list and then calls updateUser, which rebuilds all rows and chooses
 * between the add-user entry and the limit note.
 */
package com.netease.intelligent.scales.modules.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.Lifecycle

import com.netease.intelligent.base.framework.base.BaseFragment
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.widget.infolist.InfoItemListener
import com.netease.intelligent.base.widget.infolist.InfoList
import com.netease.intelligent.base.widget.infolist.NormalItem
import com.netease.intelligent.kernel.presenter.EquipUserPresenter
import com.netease.intelligent.kernel.presenter.UserPresenter
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.kernel.store.entry.EquipUser
import com.netease.intelligent.kernel.store.entry.UserProfile
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.config.ScalesConfig
import com.netease.intelligent.scales.modules.bind.UnbindActivity
import com.netease.intelligent.scales.util.ScalesManager
import com.trello.rxlifecycle3.android.lifecycle.kotlin.bindUntilEvent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

class EquipManageBindFragment : BaseFragment() {

  //当前连接的设备ID
  private val mIdTV: TextView by bindView(this, R.id.tv_id)

  //当前连接状态
  private val mStatusTV: TextView by bindView(this, R.id.tv_status)

  //增加用户入口
  private val mAddUserTV: TextView by bindView(this, R.id.tv_add_user)

  //增加用户入口的divider
  private val mAddUserDividerView: View by bindView(this, R.id.view_add_user_divider)

  //当前电子秤已绑定用户列表
  private val mUserIL: InfoList by bindView(this, R.id.il_user)

  //当前电子秤已绑定满足不可添加提示
  private val mCanNotAddTV: TextView by bindView(this, R.id.tv_can_not_add)

  //解绑电子秤
  private val mUnbindTV: TextView by bindView(this, R.id.tv_unbind)

  /**
   * In-memory copy of the focused scale's bound users: getData replaces its contents, event
   * handlers edit it in place, and each change is followed by a full updateUser redraw.
   */
  private val users: MutableList<EquipUser> = mutableListOf()

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_equip_manager_bind, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // The event subscriptions are made before getData starts the initial load.
    init()
    getData()
  }

  private fun init() {
    ScalesManager.flow()
        .bindUntilEvent(life, Lifecycle.Event.ON_DESTROY)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Consumer {
          // Only connect and disconnect events change the label, connect giving true and
          // disconnect false; other event types are ignored.
          if (it.type == ScalesManager.Event.TYPE_CONNECT || it.type == ScalesManager.Event.TYPE_DISCONNECT) {
            updateConnectStatus(it.type == ScalesManager.Event.TYPE_CONNECT)
          }
        }, Consumer {
          L.exception(it)
        })

    EquipUserPresenter.flow()
        .bindUntilEvent(life, Lifecycle.Event.ON_DESTROY)
        .subscribeOn(AndroidSchedulers.mainThread())
        .subscribe(Consumer {
          if (it.type == EquipUserPresenter.Event.TYPE_ADD_USER) {
            // The new user is appended at the end, outside getData's sort order, so it shows as
            // the last row until the list is loaded again.
            val isChange = users.add(it.equipUser!!)
            if (isChange) {
              updateUser(users)
            }
          } else if (it.type == EquipUserPresenter.Event.TYPE_UPDATE_USER) {
            val newUser = it.equipUser!!
            // Users are matched by id and the new one is put back at the same index so row order
            // is kept; an unknown id changes nothing.
            val index = users.indexOfFirst { user -> user.id == newUser.id }
            if (index >= 0) {
              users.removeAt(index)
              users.add(index, newUser)
              updateUser(users)
            }
          } else if (it.type == EquipUserPresenter.Event.TYPE_REMOVE_USER) {
            val removeUser = it.equipUser!!
            // Removal is also by id; if no row matches, nothing is redrawn.
            val index = users.indexOfFirst { user -> user.id == removeUser.id }
            if (index >= 0) {
              users.removeAt(index)
              updateUser(users)
            }
          }
        }, Consumer {
          L.exception(it)
        })

    UserPresenter.flow()
        .bindUntilEvent(life, Lifecycle.Event.ON_DESTROY)
        .subscribeOn(AndroidSchedulers.mainThread())
        .subscribe(Consumer {
          if (it.type == UserPresenter.Event.TYPE_UPDATE_USER) {
            val updateUser = it.userProfile!!
            // A profile update is matched through userProfileId; only the first matching user gets
            // the new profile as its relation target before the redraw.
            val user = users.find { user -> user.userProfileId == updateUser.id }
            if (user != null) {
              user.userProfileRelation.target = updateUser
              updateUser(users)
            }
          }
        }, Consumer {
          L.exception(it)
        })

    mAddUserTV.setOnClickListener {
      // The focused scale is looked up on each click, and its id is passed to the add-user screen;
      // errors are only printed.
      ScalesManager.getFocusEquip()
          .subscribe(Consumer {
            UserEntry.showUserAdd(it.id)
          }, Consumer {
            it.printStackTrace()
          })
    }

    mUnbindTV.setOnClickListener {
      // With no attached activity the click does nothing.
      activity?.let {
        startActivity(UnbindActivity.buildIntent(it))
      }
    }
  }

  private fun getData() {
    // The starting status comes from the current state, because later changes arrive only as
    // connect or disconnect events.
    updateConnectStatus(ScalesManager.isConnected())

    ScalesManager.getFocusEquip()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Consumer {
          updateEquipView(it)
        }, Consumer {
          L.exception(it)
        })

    // Focused scale, then its user list, minus users with no linked profile, sorted, copied into
    // users, and finally drawn on the main thread.
    ScalesManager.getFocusEquip()
        .flatMap { EquipUserPresenter.getUserList(it.id) }
        .map { list -> list.filter { user -> user.userProfileRelation.target != null } }
        .map { list ->
          // Main user first, the rest by primary id
          list.sortedWith(Comparator { t1, t2 ->
            when {
              (t1.userProfileRelation.target as UserProfile).userType == 1 && (t2.userProfileRelation.target as UserProfile).userType != 1 -> -1
              (t2.userProfileRelation.target as UserProfile).userType == 1 && (t1.userProfileRelation.target as UserProfile).userType != 1 -> 1
              else -> {
                // Users of type 1 come first, and ties are ordered by ascending primaryId.
                // Example: (type 2, id 5), (type 1, id 9), (type 2, id 3) sorts to id 9, id 3, id
                // 5.
                t1.primaryId.compareTo(t2.primaryId)
              }
            }
          })
        }
        .doOnNext {
          // Clearing before addAll replaces the old contents, so a repeated load does not
          // duplicate users.
          users.clear()
        }
        .doOnNext {
          users.addAll(it)
        }
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Consumer {
          updateUser(users)
        }, Consumer {
          it.printStackTrace()
        })
  }

  /**
   * Empty hooks: the screen does no work on visibility changes.
   */
  override fun onVisibleFromCache() {

  }

  override fun onFirstVisible() {

  }

  override fun onHidden() {

  }

  private fun updateEquipView(equip: Equip) {
    // Colons are stripped from the address, so "AA:BB:CC" shows as "AABBCC".
    mIdTV.text = "设备序列号：${equip.bluetoothMacAddr?.replace(":", "")}"
  }

  private fun updateConnectStatus(isConnect: Boolean) {
    if (isConnect) {
      mStatusTV.text = "已连接"
      // The tick icon is drawn on the left only while connected.
      mStatusTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tick, 0, 0, 0)
    } else {
      mStatusTV.text = "未连接"
      mStatusTV.setCompoundDrawables(null, null, null, null)
    }
  }

  private fun updateUser(userList: List<EquipUser>) {
    // With no users, only the add entry stays visible; the divider and the limit note are hidden.
    if (userList.isEmpty()) {
      // The last user is gone: no rows stay.
      mUserIL.removeAllViews()
      mAddUserTV.visibility = View.VISIBLE
      mAddUserDividerView.visibility = View.GONE
      mCanNotAddTV.visibility = View.GONE
    } else {
      // At or above ScalesConfig.USER_COUNT users, the add entry and its divider are hidden and
      // the limit note is shown; below it, the reverse.
      if (userList.size >= ScalesConfig.USER_COUNT) {
        mAddUserTV.visibility = View.GONE
        mAddUserDividerView.visibility = View.GONE
        mCanNotAddTV.visibility = View.VISIBLE
      } else {
        mAddUserTV.visibility = View.VISIBLE
        mAddUserDividerView.visibility = View.VISIBLE
        mCanNotAddTV.visibility = View.GONE
      }

      userList.map { user ->
        var functionName: String? = null
        // Only the main user type gets the "默认用户" label; other rows have no function name.
        val target = user.userProfileRelation.target as UserProfile?
        if (target != null) {
          if (target.userType == UserProfile.USER_TYPE_MAIN) {
            functionName = "默认用户"
          }
        }
        NormalItem(target!!.name, functionName, object : InfoItemListener {
          override fun onClick() {
            // Each row opens the edit screen for its own equip user id.
            UserEntry.showEquipUserEdit(user.id)
          }
        })
      }.apply {
        // Old rows are removed before the new ones are created, so each redraw shows exactly the
        // given list.
        mUserIL.removeAllViews()
        mUserIL.createItems(this)
      }
    }
  }

}
