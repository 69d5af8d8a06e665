/*
 * Maps a measurement's body-type code to one of nine body shapes, or to an unknown state. Each
 * shape carries a display title and drawable ids for each sex. The user's age is worked out once
 * from the linked profile's birthday when the parser is built. Both getLevel and getDesc test that
 * age against 18, so a user under 18 gets UNKNOW and an apology text. Callers ask the returned
 * BodyLevel for one picture or for a normal/selected pair by sex: 0 means female and any other
 * number means male.
 */
package com.netease.intelligent.scales.modules.measure.standard

import com.netease.intelligent.kernel.store.entry.EquipUser
import com.netease.intelligent.kernel.store.entry.UserProfile
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.model.EquipDataResult
import com.netease.intelligent.scales.util.ComputeUtil

/**
 * @description：体型
 */
class BodyStandardParser(
    val user: EquipUser?
) {

    /**
     * If there is no user or no linked profile, this is null, and computeAge then receives a null
     * birthday.
     */
    private val userProfile: UserProfile? =
        user?.userProfileRelation?.target

    /**
     * The age is computed once at construction and the shown code never reassigns it, so it
     * reflects the profile as it was when the parser was created.
     */
    private var age = ComputeUtil.computeAge(userProfile?.birthday)

    /**
     * The age check comes first: under 18 returns UNKNOW even when the code is valid. Otherwise
     * codes 1–9 and 17–25 map to the same nine shapes, so 3 and 19 both give Thinnish. Codes
     * 10–16, 0, negatives and anything above 25 give null, so callers must handle a null result.
     */
    fun getLevel(data: EquipDataResult): BodyLevel? {
        return if (age < 18) BodyLevel.UNKNOW else when (data.bodyType) {
                    1 -> BodyLevel.MaskedObesity
                    2 -> BodyLevel.LackMuscle
                    3 -> BodyLevel.Thinnish
                    4 -> BodyLevel.SlightlyFat
                    5 -> BodyLevel.StandardBody
                    6 -> BodyLevel.LeanMuscle
                    7 -> BodyLevel.StrongSlightlyFat
                    8 -> BodyLevel.FitnessMuscle
                    9 -> BodyLevel.StandardMuscle

                    // This block repeats the one above shifted by 16: code c here means the same
                    // as code c − 16 above.
                    17 -> BodyLevel.MaskedObesity
                    18 -> BodyLevel.LackMuscle
                    19 -> BodyLevel.Thinnish
                    20 -> BodyLevel.SlightlyFat
                    21 -> BodyLevel.StandardBody
                    22 -> BodyLevel.LeanMuscle
                    23 -> BodyLevel.StrongSlightlyFat
                    24 -> BodyLevel.FitnessMuscle
                    25 -> BodyLevel.StandardMuscle
                    else -> null
                }

    }

    /**
     * Each entry holds a title, one full-body picture per sex and a normal/selected icon pair per
     * sex. The pictures are nullable by type, though every entry here passes a value.
     */
    enum class BodyLevel(
        val title: String,
        val manBodyRes : Int?,
        val womanBodyRes : Int?,
        val manBodyTypeNormal: Int,
        val manBodyTypeSelect: Int,
        val womanBodyTypeNormal: Int,
        val womanBodyTypeSelect: Int,

        ) {
        MaskedObesity("隐形肥胖",R.drawable.scales_man_body_type_hiden_fat,R.drawable.scales_woman_body_type_hiden_fat,R.drawable.scales_man_hiden_fat_normal,R.drawable.scales_man_hiden_fat_select,R.drawable.scales_woman_hiden_fat_normal,R.drawable.scales_woman_hiden_fat_select),
        SlightlyFat("偏胖",R.drawable.scales_man_little_fat,R.drawable.scales_woman_little_fat,R.drawable.scales_man_little_fat_normal,R.drawable.scales_man_little_fat_select,R.drawable.scales_woman_little_fat_normal,R.drawable.scales_woman_little_fat_select),
        StrongSlightlyFat("肥胖",R.drawable.scales_man_muscle_fat,R.drawable.scales_woman_muscle_fat,R.drawable.scales_man_muscle_fat_normal,R.drawable.scales_man_muscle_fat_select,R.drawable.scales_woman_muscle_fat_normal,R.drawable.scales_woman_muscle_fat_select),
        LackMuscle("缺乏肌肉",R.drawable.scales_man_lack_muscle,R.drawable.scales_woman_lack_muscle,R.drawable.scales_man_lack_muscle_normal,R.drawable.scales_man_lack_muscle_select,R.drawable.scales_woman_lack_muscle_normal,R.drawable.scales_woman_lack_muscle_select),
        StandardBody("标准",R.drawable.scales_man_normal_body,R.drawable.scales_woman_normal_body,R.drawable.scales_man_normal_body_normal,R.drawable.scales_man_normal_body_select,R.drawable.scales_woman_normal_body_normal,R.drawable.scales_woman_normal_body_select),
        StandardMuscle("体格强健",R.drawable.scales_man_standar_muscle,R.drawable.scales_woman_standar_muscle,R.drawable.scales_man_standar_muscle_normal,R.drawable.scales_man_standar_muscle_select,R.drawable.scales_woman_standar_muscle_normal,R.drawable.scales_woman_standar_muscle_select),

        Thinnish("偏瘦",R.drawable.scales_man_little_thin,R.drawable.scales_woman_little_thin,R.drawable.scales_man_little_thin_normal,R.drawable.scales_man_little_thin_select,R.drawable.scales_woman_little_thin_normal,R.drawable.scales_woman_little_thin_select),
        LeanMuscle("偏瘦肌肉",R.drawable.scales_man_thin_muscle,R.drawable.scales_woman_thin_muscle,R.drawable.scales_man_thin_muscle_normal,R.drawable.scales_man_thin_muscle_select,R.drawable.scales_woman_thin_muscle_normal,R.drawable.scales_woman_thin_muscle_select),
        FitnessMuscle("健美肌肉",R.drawable.scales_man_strong_muscle,R.drawable.scales_woman_strong_muscle,R.drawable.scales_man_strong_muscle_normal,R.drawable.scales_man_strong_muscle_select,R.drawable.scales_woman_strong_muscle_normal,R.drawable.scales_woman_strong_muscle_select),

        /**
         * UNKNOW reuses the StandardBody drawables, so an under-18 user sees the standard shape
         * with the 未知 title.
         */
        UNKNOW("未知",R.drawable.scales_man_normal_body,R.drawable.scales_woman_normal_body,R.drawable.scales_man_normal_body_normal,R.drawable.scales_man_normal_body_select,R.drawable.scales_woman_normal_body_normal,R.drawable.scales_woman_normal_body_select),

        ;
        /**
         * Only 0 selects the woman picture; every other value, including unexpected ones, returns
         * the man picture.
         */
        fun getRes( sex: Int ):Int?{
          return  if (sex == 0){
                womanBodyRes;
            }else{
                manBodyRes;
            }
        }

        /**
         * Returns a new two-element list with the normal icon first and the selected icon second,
         * using the same 0-is-woman rule as getRes.
         */
        fun getResArray(sex: Int):ArrayList<Int>{
            return if (sex == 0){//女性
               arrayListOf<Int>(womanBodyTypeNormal,womanBodyTypeSelect)
            }else{
               arrayListOf<Int>(manBodyTypeNormal,manBodyTypeSelect)
            }

        }
    }

    /**
     * Uses the same age < 18 test as getLevel, so the text matches an UNKNOW result. The leading
     * tabs are part of the returned string.
     */
    fun getDesc(): String = if (age < 18) {
        "\t\t\t\t抱歉，针对你的年龄阶段，难以根据各项指标准确判断体型。"
    } else {
        "\t\t\t\t体型判断通过分析身高、体重、脂肪和肌肉量等身体数据综合得出，仅供参考。"
    }
}
