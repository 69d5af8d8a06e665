/*
 * Shows step-by-step highlight guides over the sweeper map screen, plus a one-time alert dialog.
 * Each guide kind (intro icon, add-zone, add-forbidden, room) has its own nullable field. Before a
 * show stores its new guide, it hides and clears the other three through a hideExcept helper. A
 * feature guide is built from three step builders; each step reads its key and text from two
 * parallel arrays at the step's index, and the third builder also calls show. Both show methods
 * wait 500 ms through the target view's postDelayed, so the field checks and writes happen later
 * on that view's handler thread.
 */
package com.netease.intelligent.sweeper.modules.util

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import code.solution.base.CustomContext
import code.solution.widget.dialog.FlyAlertItem
import code.solution.widget.dialog.FlyDialog
import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.widget.AnimationView
import com.netease.intelligent.base.widget.highlight.HighLight
import com.netease.intelligent.base.widget.highlight.position.OnLeftBottomPosCallback
import com.netease.intelligent.base.widget.highlight.position.OnRightBottomPosCallback
import com.netease.intelligent.base.widget.highlight.position.OnRightTopPosCallback
import com.netease.intelligent.base.widget.highlight.shape.RectLightShape
import com.netease.intelligent.kernel.guide.UserGuide
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.config.SweeperConfig
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * Holds the live guide instances for one screen; context supplies the string, color, drawable and
 * layout resources and is passed to each show call.
 */
class UserGuideHelper(private val context: Context) {
    /**
     * Non-null only while the add-forbidden guide built by showFeatureGuide with type 4 is
     * current.
     */
    private var mAddForbiddenUserGuide: UserGuide? = null
    private var mAddZoneUserGuide: UserGuide? = null
    private var mIntroIconUserGuide: UserGuide? = null
    private var mRoomUserGuide: UserGuide? = null
    /**
     * Set to the HighLight handed to whichever step callback ran most recently.
     */
    private var mGuideHighLight: HighLight? = null

    /**
     * Keys for the forbidden guide; the key at index i goes with the step at index i. Only the
     * third key depends on SweeperConfig.isPro(): the room key in that case, the save key
     * otherwise.
     */
    private val forbiddenKeyArray = if (SweeperConfig.isPro()) arrayOf(
        Sweeper_Key_Add_Forbidden,
        Sweeper_Key_Show_Forbidden,
        Sweeper_Key_Room_Forbidden
    ) else arrayOf(
        Sweeper_Key_Add_Forbidden,
        Sweeper_Key_Show_Forbidden,
        Sweeper_Key_Save_Forbidden
    )

    private val zoneKeyArray =
        arrayOf(Sweeper_Key_Add_Zone, Sweeper_Key_Show_Zone, Sweeper_Key_Save_Zone)

    private val roomKeyArray =
        arrayOf(Sweeper_Key_Show_Room, Sweeper_Key_Edit_Map, Sweeper_Key_Play_Room)

    /**
     * Step texts, index-aligned with forbiddenKeyArray and switched on the same isPro() check.
     * They are resolved once, when the helper is constructed.
     */
    private val forbiddenGuideArray = if (SweeperConfig.isPro()) arrayOf(
        context.resources.getString(R.string.sweeper_guide_add_forbidden),
        context.resources.getString(R.string.sweeper_guide_show_forbidden),
        context.resources.getString(R.string.sweeper_guide_room_forbidden)
    ) else arrayOf(
        context.resources.getString(R.string.sweeper_guide_add_forbidden),
        context.resources.getString(R.string.sweeper_guide_show_forbidden),
        context.resources.getString(R.string.sweeper_guide_save_forbidden)
    )

    /**
     * Zone step texts, aligned by index with zoneKeyArray.
     */
    private val zoneGuideArray = arrayOf(
        context.resources.getString(R.string.sweeper_guide_add_zone),
        context.resources.getString(R.string.sweeper_guide_show_zone),
        context.resources.getString(R.string.sweeper_guide_save_zone)
    )

    /**
     * Room step texts, aligned by index with roomKeyArray.
     */
    private val roomGuideArray = arrayOf(
        context.resources.getString(R.string.sweeper_guide_show_room),
        context.resources.getString(R.string.sweeper_guide_edit_map),
        context.resources.getString(R.string.sweeper_guide_play_room)
    )

    /**
     * After 500 ms, hides every other guide and builds a one-step guide at index 0 anchored on
     * button. If mIntroIconUserGuide is already set, nothing new is built, so repeated calls do
     * not stack overlays.
     */
    fun showIntroIconGuide(button: View) {
        L.debug("showForbiddenIconGuide")
        button.postDelayed(
            {
                hideExceptIntroIconGuide()
                if (mIntroIconUserGuide == null) {
                    mIntroIconUserGuide = UserGuide().also { userGuide ->
                        userGuide.put(
                            0,
                            Sweeper_Key_Intro_Icon,
                            button,
                            { view, highLight ->
                                mGuideHighLight = highLight
                                // A tap anywhere on the inflated guide layout moves the highlight
                                // on; the layout view can be null, and then no listener is set.
                                view?.setOnClickListener { highLight.next() }
                            },
                            R.layout.sweeper_layout_guide_vwall,
                            OnRightBottomPosCallback(UIUtils.dip2px(-10), -10.toFloat()),
                            null
                        )
                    }
                    // Shown over a transparent mask, so the rest of the screen is not dimmed,
                    // unlike the feature guides.
                    mIntroIconUserGuide?.show(
                        context, true, true, context.resources.getColor(
                            R.color.transparent
                        )
                    )
                }
            }, 500
        )
    }

    /**
     * Hides the intro guide and clears the field, so the next showIntroIconGuide builds a fresh
     * one.
     */
    fun hideIntroIconGuide() {
        mIntroIconUserGuide?.hide()
        mIntroIconUserGuide = null
    }

    /**
     * Clears all guide fields except the intro one, so the intro icon guide never overlaps a
     * feature guide.
     */
    private fun hideExceptIntroIconGuide() {
        Log.d("FloatView", "hideExceptForbiddenIconGuide---->")
        mAddForbiddenUserGuide?.hide()
        mAddForbiddenUserGuide = null
        mAddZoneUserGuide?.hide()
        mAddZoneUserGuide = null
        mRoomUserGuide?.hide()
        mRoomUserGuide = null
    }


    fun hideAddForbiddenGuide() {
        mAddForbiddenUserGuide?.hide()
        mAddForbiddenUserGuide = null
    }

    /**
     * Same pattern as above, keeping only the add-forbidden guide.
     */
    private fun hideExceptAddForbiddenGuide() {
        Log.d("FloatView", "hideExceptAddForbiddenGuide---->")
        mIntroIconUserGuide?.hide()
        mIntroIconUserGuide = null
        mAddZoneUserGuide?.hide()
        mAddZoneUserGuide = null
        mRoomUserGuide?.hide()
        mRoomUserGuide = null
    }

    fun hideAddZoneGuide() {
        mAddZoneUserGuide?.hide()
        mAddZoneUserGuide = null
    }

    private fun hideExceptAddZoneGuide() {
        Log.d("FloatView", "hideExceptAddZoneGuide---->")
        mIntroIconUserGuide?.hide()
        mIntroIconUserGuide = null
        mAddForbiddenUserGuide?.hide()
        mAddForbiddenUserGuide = null
        mRoomUserGuide?.hide()
        mRoomUserGuide = null
    }

    fun hideRoomGuide() {
        mRoomUserGuide?.hide()
        mRoomUserGuide = null
    }

    private fun hideExceptRoomGuide() {
        Log.d("FloatView", "hideExceptRoomGuide---->")
        mIntroIconUserGuide?.hide()
        mIntroIconUserGuide = null
        mAddForbiddenUserGuide?.hide()
        mAddForbiddenUserGuide = null
        mAddZoneUserGuide?.hide()
        mAddZoneUserGuide = null
    }

    /**
     * Picks the arrays, animation name and current guide field for type: 2 or 3 means zone, 4
     * means forbidden, 5 to 7 means room. Any other type returns before anything is posted. For
     * example, type 6 selects roomKeyArray, roomGuideArray and Sweeper_Guide_Room.
     */
    fun showFeatureGuide(
        type: Int,
        parentView: View,
        thirdView: View,
        lottieView: AnimationView,
        secondView: View
    ) {
        val keyArray: Array<String>
        val guideStringArray: Array<String>
        val lottieName: String
        // Captures the field value at call time. The delayed block tests this snapshot, not the
        // field, so an existing guide of the same kind makes the whole call a no-op.
        var userGuide: UserGuide?
        when (type) {
            2, 3 -> {
                keyArray = zoneKeyArray
                guideStringArray = zoneGuideArray
                lottieName = Sweeper_Guide_Zone
                userGuide = mAddZoneUserGuide
            }
            4 -> {
                keyArray = forbiddenKeyArray
                guideStringArray = forbiddenGuideArray
                lottieName = Sweeper_Guide_Forbidden
                userGuide = mAddForbiddenUserGuide
            }
            5, 6, 7 -> {
                keyArray = roomKeyArray
                guideStringArray = roomGuideArray
                lottieName = Sweeper_Guide_Room
                userGuide = mRoomUserGuide
            }
            else -> {
                return
            }
        }
        // The same 500 ms delay as the intro guide, taken from parentView's handler.
        parentView.postDelayed(
            {
                // A new guide is created only here, when the snapshot was null. It is then stored
                // in the matching field after the other guides have been hidden.
                if (userGuide == null) {
                    userGuide = UserGuide()
                    userGuide?.also {
                        when (type) {
                            2, 3 -> {
                                // The others are hidden before the field is assigned;
                                // hideExceptAddZoneGuide does not touch mAddZoneUserGuide, so the
                                // new guide stays.
                                hideExceptAddZoneGuide()
                                mAddZoneUserGuide = it
                                addFirstStepGuide(
                                    0,
                                    userGuide,
                                    keyArray,
                                    guideStringArray,
                                    thirdView
                                )
                                addSecondStepGuide(
                                    1,
                                    userGuide,
                                    keyArray,
                                    guideStringArray,
                                    lottieView,
                                    lottieName
                                )
                                addThirdStepGuide(
                                    2,
                                    userGuide,
                                    keyArray,
                                    guideStringArray,
                                    secondView
                                )
                            }
                            4 -> {
                                hideExceptAddForbiddenGuide()
                                mAddForbiddenUserGuide = it
                                addFirstStepGuide(
                                    0,
                                    userGuide,
                                    keyArray,
                                    guideStringArray,
                                    thirdView
                                )
                                addSecondStepGuide(
                                    1,
                                    userGuide,
                                    keyArray,
                                    guideStringArray,
                                    lottieView,
                                    lottieName
                                )
                                addThirdStepGuide(
                                    2,
                                    userGuide,
                                    keyArray,
                                    guideStringArray,
                                    secondView
                                )
                            }
                            // Room guides register the animation step at index 0 and the add-style
                            // step at index 1. So Sweeper_Key_Show_Room and its text go with
                            // lottieView, and Sweeper_Key_Edit_Map goes with thirdView.
                            5, 6, 7 -> {
                                hideExceptRoomGuide()
                                mRoomUserGuide = it
                                addSecondStepGuide(
                                    0,
                                    userGuide,
                                    keyArray,
                                    guideStringArray,
                                    lottieView,
                                    lottieName
                                )
                                addFirstStepGuide(
                                    1,
                                    userGuide,
                                    keyArray,
                                    guideStringArray,
                                    thirdView
                                )
                                addThirdStepGuide(
                                    2,
                                    userGuide,
                                    keyArray,
                                    guideStringArray,
                                    secondView
                                )
                            }
                        }
                        // Shows the guide with the half-black mask. By this point
                        // addThirdStepGuide has already called show once on the same guide.
                        it.show(
                            context, true, false,
                            ContextCompat.getColor(context, R.color.sweeper_half_black_mask)
                        )
                    }
                }
            }, 500
        )
    }

    /**
     * Registers one step that highlights destinationView with a rectangle. It uses the handle_add
     * layout, placed at the right-top of the target with a 1 dp horizontal offset. index must be 0
     * to 2, because it indexes both three-element arrays.
     */
    private fun addFirstStepGuide(
        index: Int,
        userGuide: UserGuide?,
        keyArray: Array<String>,
        guideStringArray: Array<String>,
        destinationView: View
    ) {
        userGuide?.put(
            index,
            keyArray[index],
            destinationView,
            { view, highLight ->
                mGuideHighLight = highLight
                // Fills the step's text from guideStringArray at the step index, when the layout
                // has a content view.
                view?.findViewById<TextView>(R.id.content)
                    ?.setText(guideStringArray[index])
                val rightLayout = view?.findViewById<View>(R.id.right_layout)
                val hint = view?.findViewById<ImageView>(R.id.hint)
                // The hint drawable is picked by step position, not by builder. Index 0 gives
                // "sweeper_user_guide_hint1", so in the room guide this builder at index 1 shows
                // hint2.
                val name = "sweeper_user_guide_hint${index + 1}"
                val imageId =
                    context.resources.getIdentifier(name, "drawable", context.packageName)
                // getIdentifier returns 0 when no drawable has that name; the hint image is then
                // left as the layout defines it.
                if (imageId != 0) {
                    hint!!.setImageResource(imageId)
                }
                // Only the right_layout area moves on to the next step.
                rightLayout?.setOnClickListener { highLight.next() }
            },
            R.layout.sweeper_layout_guide_handle_add,
            OnRightTopPosCallback(UIUtils.dip2px(1), 0f),
            RectLightShape()
        )
    }

    /**
     * Registers the step that plays a named animation on destinationView. The view is made visible
     * and started when the step's callback runs, and hidden again when the user moves on. It uses
     * the handle_show_ layout, placed left-bottom with a 1 dp offset.
     */
    private fun addSecondStepGuide(
        index: Int, userGuide: UserGuide?,
        keyArray: Array<String>,
        guideStringArray: Array<String>,
        destinationView: AnimationView,
        lottieName: String
    ) {
        userGuide?.put(
            index, keyArray[index],
            destinationView,
            { view, highLight ->
                mGuideHighLight = highLight
                view?.findViewById<TextView>(R.id.content)
                    ?.setText(guideStringArray[index])
                val rightLayout = view?.findViewById<View>(R.id.right_layout)
                val hint = view?.findViewById<ImageView>(R.id.hint)
                val name = "sweeper_user_guide_hint${index + 1}"
                val imageId =
                    context.resources.getIdentifier(name, "drawable", context.packageName)
                if (imageId != 0) {
                    hint!!.setImageResource(imageId)
                }
                rightLayout?.setOnClickListener {
                    highLight.next()
                    // Hidden after next() so the animation does not stay over the map during the
                    // following steps.
                    destinationView.visibility = View.GONE
                }
                // Visibility and the animation start run inside the step callback, so they only
                // happen when this step's layout is set up.
                destinationView.visibility = View.VISIBLE
                destinationView.setAnimationName(lottieName)
                destinationView.setRepeatCount(-1)
                destinationView.playAnimation()
            },
            R.layout.sweeper_layout_guide_handle_show_,
            OnLeftBottomPosCallback(UIUtils.dip2px(1), 0f),
            RectLightShape()
        )
    }

    /**
     * Registers the final step with the handle_save layout. It is placed right-top of
     * destinationView, 1 dp to the side and 110 dp upward, because the offset is negative.
     */
    private fun addThirdStepGuide(
        index: Int, userGuide: UserGuide?,
        keyArray: Array<String>,
        guideStringArray: Array<String>,
        destinationView: View
    ) {
        userGuide?.put(
            index, keyArray[index],
            destinationView,
            { view, highLight ->
                mGuideHighLight = highLight
                view?.findViewById<TextView>(R.id.content)
                    ?.setText(guideStringArray[index])
                val rightLayout = view?.findViewById<View>(R.id.right_layout)
                val hint = view?.findViewById<ImageView>(R.id.hint)
                val name = "sweeper_user_guide_hint${index + 1}"
                val imageId =
                    context.resources.getIdentifier(name, "drawable", context.packageName)
                if (imageId != 0) {
                    hint!!.setImageResource(imageId)
                }
                rightLayout?.setOnClickListener { highLight.next() }
            },
            R.layout.sweeper_layout_guide_handle_save,
            OnRightTopPosCallback(
                UIUtils.dip2px(1),
                -UIUtils.dip2px(110).toFloat()
            ),
            RectLightShape()
        )
        // Shows the guide right after the last step is registered, using the half-black mask color
        // read through Resources.getColor.
        userGuide?.show(
            context, true, false,
            context.resources.getColor(R.color.sweeper_half_black_mask)
        )
    }

    /**
     * Key strings passed to UserGuide.put together with each step, and animation names passed to
     * AnimationView.setAnimationName.
     */
    companion object {
        const val Sweeper_Key_Add_Forbidden = "Sweeper_Key_Add_Forbidden"
        const val Sweeper_Key_Show_Forbidden = "Sweeper_Key_Show_Forbidden"
        const val Sweeper_Key_Save_Forbidden = "Sweeper_Key_Save_Forbidden"
        const val Sweeper_Key_Room_Forbidden = "Sweeper_Key_Room_Forbidden"

        const val Sweeper_Key_Add_Zone = "Sweeper_Key_Add_Zone"
        const val Sweeper_Key_Show_Zone = "Sweeper_Key_Show_Zone"
        const val Sweeper_Key_Save_Zone = "Sweeper_Key_Save_Zone"

        const val Sweeper_Key_Show_Room = "Sweeper_Key_Show_Room"
        const val Sweeper_Key_Edit_Map = "Sweeper_Key_Edit_Map"
        const val Sweeper_Key_Play_Room = "Sweeper_Key_Play_Room"


        const val Sweeper_Key_Intro_Icon = "Sweeper_Key_Intro_Icon"

        /**
         * Animation names are passed unchanged to setAnimationName; Sweeper_Guide_Room is the one
         * used for types 5 to 7.
         */
        const val Sweeper_Guide_Forbidden = "sweeper_guide_forbidden"
        const val Sweeper_Guide_Zone = "sweeper_guide_zone"
        const val Sweeper_Guide_Room = "sweeper_guide_select_room"
        const val MAP_EMPTY_LOTTIE = "sweeper_map_empty"

        /**
         * Shows a one-time alert whose "seen" state is kept under field in shared preferences.
         * context must be a CustomContext: the cast and getInstance run on the calling thread,
         * because Observable.just takes an already computed value.
         */
        fun showGuideDialog(
            context: Context,
            field: String,
            title: String?,
            image: String,
            message: String
        ) {
            // subscribeOn(Schedulers.io()) moves only the emission and the subscriber callbacks
            // onto the IO scheduler; the preference lookup has already happened.
            Observable.just(SharedPrefsManager.getInstance(context as CustomContext))
                .subscribeOn(Schedulers.io())
                .subscribe({ sharedPrefs ->
                    if (!sharedPrefs.getBooleanFiled(field)) {
                        val alertItem =
                            FlyAlertItem().also { alertItem ->
                                alertItem.alertTitle = title
                                // The image name becomes an asset path, for example image "clean"
                                // gives "anim/clean.json".
                                alertItem.alertImageUrl = "anim/$image.json"
                                alertItem.alertContent = message
                                alertItem.alertContentAlign = 1
                                alertItem.okText = context.resources.getString(R.string.i_see)
                            }
                        FlyDialog.showCommonAlertDialog(alertItem)
                        // The flag is written right after the show call, so the alert counts as
                        // seen whether or not the user presses the ok button.
                        sharedPrefs.setBoolean(field, true)
                    }
                }, { e ->
                    L.exception(e)
                })
        }
    }

}
