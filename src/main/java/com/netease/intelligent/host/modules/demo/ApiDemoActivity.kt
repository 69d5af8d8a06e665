/*
 * Builds four sample records in memory (a device, a user profile, a device-user link and a device
 * data record) and wires each button to an add, list, update or remove call on the matching
 * manager. Every reactive result is shown as text in the message view. Most buttons share one
 * observer, and the link add button has its own. The link holds references to the device and the
 * profile, and the data record holds one to the link, so the init methods must run in the order
 * onCreate uses. Update buttons change the same objects in place and resend them, and onDestroy
 * sends an unbind for the device.
 */
package com.netease.intelligent.host.modules.demo

import android.os.Bundle
import android.view.MenuItem
import android.view.View

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.model.ItemResponse
import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.base.util.MyObserver
import com.netease.intelligent.base.util.MyUUID
import com.netease.intelligent.host.R
import com.netease.intelligent.kernel.store.SyncManager
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.kernel.store.entry.EquipData
import com.netease.intelligent.kernel.store.entry.EquipUser
import com.netease.intelligent.kernel.store.entry.UserProfile
import com.netease.intelligent.kernel.store.equip.EquipDataManager
import com.netease.intelligent.kernel.store.equip.EquipManager
import com.netease.intelligent.kernel.store.equip.EquipUserManager
import com.netease.intelligent.kernel.store.user.UserManager

import com.netease.intelligent.host.databinding.HostActivityApiDemoBinding

class ApiDemoActivity : BaseActivity() {

    /**
     * Assigned in onCreate before any listener is set, so every handler below can use it. Reading
     * it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: HostActivityApiDemoBinding

    /**
     * Filled by initEquip, initUser and initEquipUser. Reading one before its init method has run
     * throws.
     */
    private lateinit var equip: Equip
    private lateinit var user: UserProfile
    private lateinit var equipUser: EquipUser

    /**
     * Returns true only for the three known menu ids, which lets the bottom bar show that item as
     * selected. Any other id returns false and changes nothing.
     */
    private val mOnNavigationItemSelectedListener = object : BottomNavigationView.OnNavigationItemSelectedListener {
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.navigation_home -> {
                    binding.message.text = "Home"
                    return true
                }
                R.id.navigation_dashboard -> {
                    binding.message.text = "Dashboard"
                    return true
                }
                R.id.navigation_notifications -> {
                    binding.message.text = "Notifications"
                    return true
                }
            }
            return false
        }
    }

    /**
     * Shared by every button except the link add button, so each call replaces the message text
     * with the latest response or error.
     */
    private val commonObserver = object : MyObserver<ResponseWrapper<*>>(this) {
        override fun onNext(t: ResponseWrapper<*>) {
            // Shows the whole wrapper through toString, whether or not the call succeeded.
            binding.message.text = t.toString()
        }

        override fun onError(e: Throwable) {
            binding.message.text = e.message
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflating must come before setContentView and the init methods, because they all reach
        // views through binding.
        binding = HostActivityApiDemoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val navView: BottomNavigationView = findViewById(R.id.navigation)
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        binding.syncAll.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Each click starts a new subscription, and the result goes to the shared
                // observer.
                SyncManager.sync().subscribe(commonObserver)
            }
        })
        // The order matters: initEquipUser reads equip and user, and initEquipData reads
        // equipUser. Swapping these calls would hit an uninitialized lateinit property.
        initEquip()
        initUser()
        initEquipUser()
        initEquipData()
    }

    /**
     * 此处仅仅为了测试API方便
     */
    internal val equipId = MyUUID.get() + "-equip"
    private val userId = MyUUID.get() + "-user"
    private val equipDataId = MyUUID.get() + "-equipData"
    /**
     * A var because a successful link add replaces it with the id from the response.
     */
    internal var equipUserId = MyUUID.get() + "-equipUser"

    private fun initEquipData() {
        // Built once and reused by every button in this method. It holds the link as a relation
        // target and also copies its id as a plain field.
        val equipData = EquipData().apply {
            this.id = equipDataId
            this.equipUserRelation.target = equipUser
            // Copies the id as it is now. If a later link add replaces equipUserId, this field
            // keeps the old value until the update button runs.
            this.equipUserId = this@ApiDemoActivity.equipUserId
            this.userProfileId = userId
            this.createTime = 1L
            this.updateTime = 1L
            this.result = "result"
            this.equipType = "CAVA"
        }

        binding.dataAdd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                EquipDataManager.add(equipData).subscribe(commonObserver)
            }
        })

        binding.dataListAll.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                EquipDataManager.get().subscribe(commonObserver)
            }
        })

        binding.dataUpdate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Rebuilds the fields from the activity ids on each click, so the suffix does not
                // pile up. For example, with equipUserId "X-equipUser" the record is sent with
                // "X-equipUser-修改" every time.
                equipData.apply {
                    this.equipUserId = this@ApiDemoActivity.equipUserId + "-修改"
                    this.userProfileId = this@ApiDemoActivity.userId + "-修改"
                    this.createTime = 2L
                    this.updateTime = 2L
                    this.result = "result-修改"
                    this.equipType = "CAVA-修改"
                }
                EquipDataManager.update(equipData).subscribe(commonObserver)
            }
        })

        binding.dataDel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Remove sends only the id, not the record, so it works whether or not the update
                // button has run.
                EquipDataManager.remove(equipDataId).subscribe(commonObserver)
            }
        })
    }

    private fun initEquipUser() {
        // Needs user and equip to be set already, because it links to both as relation targets and
        // also copies their ids. Its own equipUserId field is a fixed "1", separate from the id
        // taken from the activity.
        equipUser = EquipUser().apply {
            this.id = this@ApiDemoActivity.equipUserId
            this.userProfileRelation.target = user
            this.userProfileId = userId
            this.equipRelation.target = equip
            this.equipId = this@ApiDemoActivity.equipId
            this.syncTime = 20256L
            this.ext = "ext"
            this.equipUserId = "1"
        }
        binding.equipUserAdd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Add sends the device id and the profile rather than the built link object, so
                // the link's id may come from the response.
                EquipUserManager.add(equipId, user)
                        .subscribe(object :
                                MyObserver<ResponseWrapper<ItemResponse<EquipUser>>>(this@ApiDemoActivity) {
                            override fun onNext(t: ResponseWrapper<ItemResponse<EquipUser>>) {
                                // Only a successful response that contains an item changes state.
                                // The item's id is then copied into both the local link and the
                                // activity field, so later update and remove calls use that id.
                                if (t.isOk()) {
                                    if (t.result?.item != null) {
                                        this@ApiDemoActivity.equipUser.id = t.result?.item?.id!!
                                        this@ApiDemoActivity.equipUserId = t.result?.item?.id!!
                                    }
                                }
                                binding.message.text = t.toString()
                            }

                            override fun onError(e: Throwable) {
                                binding.message.text = e.message
                            }
                        })
            }
        })
        binding.equipUserList.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                EquipUserManager.get().subscribe(commonObserver)
            }
        })
        binding.equipUserUpdate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Only syncTime and ext change here. The ids and relations stay as they were,
                // including any id set by an earlier add.
                equipUser.apply {
                    this.syncTime = 2L
                    this.ext = "ext-修改"
                }
                EquipUserManager.update(equipUser)
                        .subscribe(commonObserver)
            }
        })
        binding.equipUserDel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Uses the current field, which may hold the id returned by an add rather than the
                // generated one.
                EquipUserManager.remove(equipUserId).subscribe(commonObserver)
            }
        })
    }

    private fun initUser() {
        // Must be built before initEquipUser, which makes this object a relation target.
        user = UserProfile().apply {
            this.id = userId
            this.name = "username"
            this.userType = 0
            this.gender = 1
            this.birthday = 1L
            this.weight = 1
            this.targetWeight = 1
            this.height = 1
            this.avatar = "avatar"
        }
        binding.userAdd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                UserManager.add(user).subscribe(commonObserver)
            }
        })
        binding.userList.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                UserManager.get().subscribe(commonObserver)
            }
        })
        binding.userUpdate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Changes every field except id, so the update is sent for the same record.
                user.apply {
                    this.name = "username-修改"
                    this.userType = -1
                    this.gender = 2
                    this.birthday = 2L
                    this.weight = 2
                    this.targetWeight = 2
                    this.height = 2
                    this.avatar = "avatar-修改"
                }
                UserManager.update(user).subscribe(commonObserver)
            }
        })
        binding.userDel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Removes by the generated userId, which no response ever replaces.
                UserManager.remove(userId).subscribe(commonObserver)
            }
        })
    }

    private fun initEquip() {
        // Must be built before initEquipUser. The Bluetooth address comes from a separate
        // MyUUID.get() call, so it does not match equipId.
        equip = Equip().apply {
            this.id = equipId
            this.productId = 1
            this.bluetoothMacAddr = MyUUID.get() + "-TEST"
            this.alias = "sjb"
            this.lastEndTime = 1L
            this.lastStartTime = 1L
            this.name = "测试API设备"
        }
        binding.equipVerify.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Verify takes the product id, the literal "scales" and the address instead of the
                // whole device object.
                EquipManager.verify(equip.productId, "scales", equip.bluetoothMacAddr).subscribe(
                        commonObserver)
            }
        })
        binding.equipBind.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                EquipManager.add(equip).subscribe(commonObserver)
            }
        })
        binding.equipList.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                EquipManager.get().subscribe(commonObserver)
            }
        })
        binding.equipUpdate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Changes alias, both timestamps and name in place, then sends the same object.
                equip.let {
                    it.alias = "sjb-修改"
                    it.lastEndTime = 2L
                    it.lastStartTime = 2L
                    it.name = "测试API设备-修改"
                    EquipManager.update(it)
                            .subscribe(commonObserver)
                }
            }
        })
        binding.equipUnBind.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                EquipManager.unbind(equip).subscribe(commonObserver)
            }
        })
    }

    override fun onDestroy() {
        // Runs before super.onDestroy and subscribes with no observer, so its result is not shown
        // anywhere. It relies on equip having been set during onCreate.
        EquipManager.unbind(equip).subscribe()
        super.onDestroy()
    }
}
