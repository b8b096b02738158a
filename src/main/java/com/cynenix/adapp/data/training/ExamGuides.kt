/*
 * Holds the exam-site guide text for the subject two and subject three driving tests, each
 * prebuilt as one ExamGuide made of titled GuideSection lists of GuideItem entries, and hands them
 * out through of() by an integer subject type. Both guides are built once, when the object is
 * first initialized, and share the single FOOTNOTE string. Items marked with appliesTo = "C2"
 * carry the automatic-transmission differences, while unmarked items apply generally. Because of()
 * only reads the two finished vals, it does not matter that they are declared below it. Callers
 * receive the stored guides themselves rather than fresh copies.
 */
package com.cynenix.adapp.data.training

import com.cynenix.adapp.data.model.SubjectType

/**
 * 科目二、科目三的考场须知内容；subjectType 为 3 时取科目三，其余取科目二。
 */
object ExamGuides {

    /**
     * Both guides use this one constant so their disclaimers stay identical.
     */
    const val FOOTNOTE = "以上为通用流程整理，项目顺序、语音提示与评判细节以当地考场及现行规定为准；政策调整时以当地车管所发布为准。"

    /**
     * Only an exact match with SubjectType.SUBJECT_THREE selects subjectThree. Every other integer
     * falls back to subjectTwo instead of failing, including SUBJECT_TWO itself, values that
     * SubjectType does not define, and zero or negative numbers. For example, passing
     * SUBJECT_THREE returns the guide with seven numbered steps and the 90-point pass line, while
     * passing any unknown number returns the five-project, 80-point guide. Each call returns one
     * of the two stored vals, so repeated calls with the same type give back the same instance.
     */
    fun of(subjectType: Int): ExamGuide = if (subjectType == SubjectType.SUBJECT_THREE) subjectThree else subjectTwo

    /**
     * The subjectType of 2 here is the fallback used by of(). The 5 projects, the 80-of-100 pass
     * mark and the 2 attempts appear in the subtitle, pass line, summary and item text, so a rule
     * change must update all of them. Step titles carry hand-written numbers 1 to 6, so reordering
     * the items means renumbering them.
     */
    val subjectTwo = ExamGuide(
        subjectType = SubjectType.SUBJECT_TWO,
        title = "科目二 · 考场须知",
        subtitle = "场地驾驶 · 5 个项目 · 100 分制 80 分合格",
        passLine = "满分 100 分，80 分合格；每场 2 次机会",
        summary = listOf("5 个必考项目", "C1/C2 同标准", "当场 2 次机会"),
        sections = listOf(
            GuideSection(
                title = "从进场到离场",
                subtitle = "按候考流程走，别在细节上丢时间",
                items = listOf(
                    GuideItem("1 · 候考报到", "按预约时段提前到场，带好身份证，按准驾车型在候考区就座。坐错区域可能被安排到最后一批入场。"),
                    GuideItem("2 · 身份核验", "入场前交验证件，采集人像与指纹。手机保持关机或飞行模式，待考室内不要随意走动、接打电话。"),
                    GuideItem("3 · 上车准备", "上车先完成指纹比对，再依次调整座椅、靠背、后视镜，最后系好安全带。确认档位在空挡、手刹已拉起。"),
                    GuideItem("4 · 开始考试", "听语音或工作人员指引起步。先考哪个项目由考试车的停放位置决定，不清楚可以举手询问。"),
                    GuideItem("5 · 中途失误", "被判不合格后先驶离当前项目，按指引回到指定位置。当天第二次机会由考场主控安排，通常不需要下车。"),
                    GuideItem("6 · 成绩确认", "听到成绩语音后把车开回起点、停稳下车。到签名机刷身份证核对成绩并签名，再离开考场。"),
                ),
            ),
            GuideSection(
                title = "考试规则",
                subtitle = "先弄清规则，再谈点位",
                items = listOf(
                    GuideItem("五个必考项目", "倒车入库、侧方停车、坡道定点停车与起步、直角转弯、曲线行驶。部分地区增设停车取卡、窄路掉头，以当地考场为准。"),
                    GuideItem("合格线与机会", "满分 100 分，80 分合格。每场考试 2 次机会，两次都不合格需间隔 10 日后重新预约。"),
                    GuideItem("项目顺序", "考试顺序和起点由考场安排，不固定。练车时不要只按一种顺序练，要能单项目独立完成。"),
                    GuideItem("中途停车", "多数项目中途停车超过 2 秒按次扣分；曲线行驶中途停车直接不合格，所以车速要慢而不停。"),
                    GuideItem("转向灯", "起步、出库、转弯、变道、靠边都要提前开灯。开启不足 3 秒、忘关或打错方向都会扣分。"),
                    GuideItem("C2 差异", "自动挡没有离合，用刹车控制车速，不考坡道起步的离合配合；点位判断与 C1 一致。", appliesTo = "C2"),
                ),
            ),
            GuideSection(
                title = "各项目评判要点",
                subtitle = "按不合格、扣分两档记住",
                items = listOf(
                    GuideItem("倒车入库", "不按线路顺序行驶、车身出线、倒库不入、前轮未过控制线、超过 210 秒均为不合格；中途停车超 2 秒每次扣 5 分。"),
                    GuideItem("侧方停车", "入库后车身出线、超时不合格；出库不打灯或打错灯扣 10 分；车身碰库位线、车轮压车道边线每次扣 10 分。"),
                    GuideItem("坡道定点停车与起步", "前保险杠偏离桩杆线超 50 厘米、车身距边线超 50 厘米、后溜超 30 厘米均不合格；30 至 50 厘米区间扣 10 分。"),
                    GuideItem("直角转弯", "车轮压道路边缘线不合格；不打灯、打错灯或转弯后不关灯扣 10 分；中途停车超 2 秒每次扣 5 分。"),
                    GuideItem("曲线行驶", "车轮压线不合格，中途停车超 2 秒也不合格；挡位未挂在二档以上扣 5 分。"),
                ),
            ),
        ),
        footnote = FOOTNOTE,
    )

    /**
     * This subjectType must stay 3 to match the check in of(). The count of 16 appears in the
     * subtitle, the summary and the enumerated project list, so keep them in step. Step titles are
     * numbered 1 to 7 by hand.
     */
    val subjectThree = ExamGuide(
        subjectType = SubjectType.SUBJECT_THREE,
        title = "科目三 · 考场须知",
        subtitle = "道路驾驶 · 16 个项目 · 100 分制 90 分合格",
        passLine = "满分 100 分，90 分合格；当天通常有 1 次补考机会",
        summary = listOf("16 个考试项目", "全程语音指令", "90 分合格"),
        sections = listOf(
            GuideSection(
                title = "从上车到签字",
                subtitle = "顺序别乱，动作要做给考官看",
                items = listOf(
                    GuideItem("1 · 候考报到", "按预约时段到场，带好身份证，在候考区等待叫号，注意听广播。"),
                    GuideItem("2 · 绕车检查", "从车头左前方开始逆时针绕车一周，经过车头和车尾时按下感应按钮，确认车辆外观与四周安全。"),
                    GuideItem("3 · 上车准备", "关好车门，调整座椅与后视镜，系好安全带，确认档位空挡、手刹拉起，向考官报告准备完毕。"),
                    GuideItem("4 · 灯光模拟", "按语音指令在规定时间内完成灯光操作，指令结束后复位。错一项即可能判定不合格。"),
                    GuideItem("5 · 道路项目", "起步后按语音指令依次完成 16 个项目，未按指令操作或超过规定距离未完成都会判定不合格。"),
                    GuideItem("6 · 靠边停车", "听到指令后开右转向灯、观察右后方，在规定距离内靠边停稳，拉手刹、回空挡、关转向灯。"),
                    GuideItem("7 · 成绩确认", "解安全带前回头观察左后方，确认安全后开门下车并关好车门，到签名机核对成绩并签名。"),
                ),
            ),
            GuideSection(
                title = "考试规则",
                subtitle = "科三考的是细节和观察",
                items = listOf(
                    GuideItem("十六个项目", "上车准备、灯光模拟、起步、直线行驶、加减档、变更车道、靠边停车、直行通过路口、左右转弯、人行横道、学校区域、公交站、会车、超车、掉头、夜间行驶。"),
                    GuideItem("合格线与机会", "满分 100 分，90 分合格。当天通常安排 1 次补考，具体以当地考场安排为准。"),
                    GuideItem("听指令操作", "全程按语音指令完成动作，超时、漏项、未按指令路线行驶都可能直接不合格。"),
                    GuideItem("观察动作", "变道、超车、靠边、起步都必须看后视镜并回头观察盲区，只做其中一个动作会被判不合格。"),
                    GuideItem("转向灯提前量", "开灯后保持 3 秒以上再动方向，完成后及时关闭，避免全程亮灯。"),
                    GuideItem("C2 差异", "自动挡不考离合与加减档操作，其余项目、观察要求和评判标准与 C1 一致。", appliesTo = "C2"),
                ),
            ),
            GuideSection(
                title = "高频不合格点",
                subtitle = "这些地方最容易一把挂掉",
                items = listOf(
                    GuideItem("起步与直线", "不系安全带、车门未关好、未观察后方起步、带手刹起步均不合格；直线行驶方向不稳、遇前车制动不减速也不合格。"),
                    GuideItem("变道与超车", "变道前未观察并回头确认、判断安全距离不足妨碍他车通行不合格；超车必须从左侧，超车后驶回原车道前要再次观察。"),
                    GuideItem("路口与人行横道", "不减速、不观察左右、不礼让行人和优先通行车辆不合格；路口拥堵时不得驶入路口停留。"),
                    GuideItem("学校与公交站", "提前减速到 30km/h 以下，观察两侧行人，学校区域禁止鸣笛，公交站注意公交车前后横穿的行人。"),
                    GuideItem("靠边停车", "车身距右侧边线超过 50 厘米不合格，30 至 50 厘米扣 10 分；停车后不拉手刹、下车前不回头观察都会扣分或判不合格。"),
                    GuideItem("灯光使用", "会车、跟车、照明良好路段用近光；急弯、坡路、拱桥、人行横道、无信号灯路口交替使用远近光；临时停车开示廓灯与双闪。"),
                ),
            ),
        ),
        footnote = FOOTNOTE,
    )
}
