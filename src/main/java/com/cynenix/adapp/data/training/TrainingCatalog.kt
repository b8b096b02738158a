/*
 * Holds fixed driving-test training content in read-only lists and a map that are built once and
 * never changed afterwards. The five field (site) projects, sixteen road projects and eight light
 * scenarios are looked up by id with a linear search that returns the first exact, case-sensitive
 * match. projectName searches field projects before road projects and never returns null.
 * Road-only C2 notes sit in a private map that is reached through roadC2Note, which falls back to
 * a generic note. No shared mutable state exists, so lookups need no call order beyond the
 * object's own initialization.
 */
package com.cynenix.adapp.data.training

/**
 * Holds twelve issue tags as a top-level value, outside TrainingCatalog, so callers read it
 * without the object prefix. Tags are plain strings kept in list order, so any matching done on
 * them depends on the exact text, including the mix of ASCII digits and letters in "停车超30cm".
 */
val TRAINING_ISSUE_TAGS = listOf("压线", "熄火", "忘打灯", "车速过快", "车速过慢", "方向打晚", "方向打早", "点位看错", "观察不足", "后溜", "停车超30cm", "心态紧张")

/**
 * As a Kotlin object this is created once, on first access, and its property initializers run top
 * to bottom in declaration order. A new val whose initializer reads a val declared further down
 * would see it uninitialized. The functions at the end are only callable after all properties are
 * set, so they are free to use any of them.
 */
object TrainingCatalog {

    /**
     * Projects keep their declaration order, and each project's steps are listed in the order they
     * are driven. Reordering steps changes the sequence that is presented. suggestedMinutes values
     * run 20, 15, 20, 10 and 12, which sum to 77 across the five projects. Every project's c2Note
     * already covers C2 here, so field ids have no entry in roadC2Notes. Each step gives a gear of
     * 一档, 倒档 or 空挡, plus a mirror reference and a spoken voice line for that moment.
     */
    val fieldProjects: List<FieldProject> = listOf(
        FieldProject(
            id = "reverse_parking",
            name = "倒车入库",
            subtitle = "右库进出 · 车身摆正",
            suggestedMinutes = 20,
            commonFaults = listOf(
                "全程一档怠速或倒档半联动，车速越慢越容易修正",
                "进库前车身必须与库边线平行，再决定回正时机",
                "左右后视镜交替看，单侧判断容易压线",
                "库内停车后不得再动车，出库前先回正方向"
            ),
            c2Note = "C2 无离合器，半联动改为轻抬刹车控制车速，其余点位一致。",
            steps = listOf(
                FieldStep(
                    title = "驶入起点，车身距左边线约 1.5 米",
                    focus = "方向回正",
                    gear = "一档",
                    mirror = "左后视镜下沿与起点线",
                    voice = "车身摆正，距左边线一米五，前轮过线停车"
                ),
                FieldStep(
                    title = "挂倒档，缓抬离合至半联动，车尾后移",
                    focus = "保持回正",
                    gear = "倒档",
                    mirror = "右后视镜中的右库角",
                    voice = "倒档，慢抬离合，车动起来"
                ),
                FieldStep(
                    title = "右库角与车身约 30 厘米时向右打满",
                    focus = "向右打满",
                    gear = "倒档",
                    mirror = "右后视镜库角与车身间隙",
                    voice = "右打满，盯住右库角"
                ),
                FieldStep(
                    title = "车身与库边线平行时迅速回正",
                    focus = "回正",
                    gear = "倒档",
                    mirror = "左右后视镜车身与边线",
                    voice = "平行就回正，别等歪了再修"
                ),
                FieldStep(
                    title = "左后视镜下沿压库前线时停车",
                    focus = "不动",
                    gear = "空挡",
                    mirror = "左后视镜下沿压线",
                    voice = "压线停车，停稳再动"
                ),
                FieldStep(
                    title = "挂一档出库，车头越过库前线后向左打满",
                    focus = "向左打满",
                    gear = "一档",
                    mirror = "车头与库前线重合",
                    voice = "出库左打满，车身摆正回正"
                ),
                FieldStep(
                    title = "从右侧倒回库内，平行后停车",
                    focus = "右打满后回正",
                    gear = "倒档",
                    mirror = "右后视镜车身与库线",
                    voice = "倒回右库，平行停车"
                )
            )
        ),
        FieldProject(
            id = "side_parking",
            name = "侧方停车",
            subtitle = "靠右入库 · 出库打灯",
            suggestedMinutes = 15,
            commonFaults = listOf(
                "入库前车身距库边线约 30 厘米，太远会压外线",
                "出库必须先开左转向灯，并观察左后方来车",
                "入库后车身不得出线，车轮不得压库位线",
                "C2 用刹车控制车速，点位与 C1 一致"
            ),
            c2Note = "C2 起步直接松刹车即可，注意出库前先打左转向灯。",
            steps = listOf(
                FieldStep(
                    title = "驶入，车尾与前库线平齐停车",
                    focus = "回正",
                    gear = "一档",
                    mirror = "右后视镜看前库线",
                    voice = "靠右三十厘米，车尾过库前线停车"
                ),
                FieldStep(
                    title = "挂倒档，右后视镜看到右后库角向右打满",
                    focus = "向右打满",
                    gear = "倒档",
                    mirror = "右后视镜右后库角",
                    voice = "倒档，看到右后角右打满"
                ),
                FieldStep(
                    title = "左后视镜看到内库角时回正方向",
                    focus = "回正",
                    gear = "倒档",
                    mirror = "左后视镜内库角",
                    voice = "看到内角，回正"
                ),
                FieldStep(
                    title = "左后轮压库位虚线时向左打满",
                    focus = "向左打满",
                    gear = "倒档",
                    mirror = "左后视镜左后轮",
                    voice = "后轮压线，左打满"
                ),
                FieldStep(
                    title = "车身与库边线平行后停车",
                    focus = "不动",
                    gear = "空挡",
                    mirror = "左右后视镜车身与边线",
                    voice = "平行停车，不要压线"
                ),
                FieldStep(
                    title = "开左转向灯，一档左打满出库",
                    focus = "向左打满后回正",
                    gear = "一档",
                    mirror = "车头右前角与库前线",
                    voice = "打左灯，观察左后方，出库"
                )
            )
        ),
        FieldProject(
            id = "hill_start",
            name = "坡道定点停车与起步",
            subtitle = "三十厘米 · 不后溜",
            suggestedMinutes = 20,
            commonFaults = listOf(
                "右侧车轮距边线 30 厘米以内，超过 50 厘米不合格",
                "前保险杠与停车线平齐，偏差按 10 厘米计分",
                "停车后 30 秒内必须起步，后溜超 30 厘米不合格",
                "起步熄火一次扣 10 分，稳住半联动再松手刹"
            ),
            c2Note = "C2 无离合，靠手刹与刹车配合起步，松刹车要慢，防止后溜。",
            steps = listOf(
                FieldStep(
                    title = "上坡对线，车身右侧距边线 30 厘米内",
                    focus = "小幅修正",
                    gear = "一档",
                    mirror = "右后视镜车身与边线",
                    voice = "靠右三十厘米，方向小幅修"
                ),
                FieldStep(
                    title = "前保险杠与停车线平齐，踩停",
                    focus = "不动",
                    gear = "一档",
                    mirror = "左后视镜下沿与停车线",
                    voice = "定点停车，前杠压线"
                ),
                FieldStep(
                    title = "拉紧手刹，回空挡",
                    focus = "不动",
                    gear = "空挡",
                    mirror = "仪表与手刹",
                    voice = "拉手刹，回空挡"
                ),
                FieldStep(
                    title = "踩离合挂一档，抬至半联动",
                    focus = "回正",
                    gear = "一档",
                    mirror = "车头轻微抖动",
                    voice = "慢抬离合，等车抖"
                ),
                FieldStep(
                    title = "稳住离合，松手刹平稳起步",
                    focus = "保持直线",
                    gear = "一档",
                    mirror = "车头与边线",
                    voice = "稳住离合，松手刹，走"
                ),
                FieldStep(
                    title = "下坡完全松离合，轻踩刹车控速",
                    focus = "保持直线",
                    gear = "一档",
                    mirror = "前方道路",
                    voice = "下坡控速，别空挡滑行"
                )
            )
        ),
        FieldProject(
            id = "right_angle",
            name = "直角转弯",
            subtitle = "靠右入弯 · 内轮不压角",
            suggestedMinutes = 10,
            commonFaults = listOf(
                "进入项目前提前开启对应转向灯，出弯后关闭",
                "车身靠外侧 30 厘米，给内侧车轮留出空间",
                "车头与前方边线重合时打满方向，宁早勿晚",
                "车轮轧角即不合格，速度慢才有修正机会"
            ),
            c2Note = "C2 用刹车控制车速，打方向时机与 C1 相同。",
            steps = listOf(
                FieldStep(
                    title = "进入项目，开启左转向灯，车身靠右",
                    focus = "回正",
                    gear = "一档",
                    mirror = "右后视镜车身与右边线",
                    voice = "打左灯，车身靠右三十厘米"
                ),
                FieldStep(
                    title = "车头与前方边线重合时向左打满",
                    focus = "向左打满",
                    gear = "一档",
                    mirror = "车头右前角与边线",
                    voice = "车头压线，左打满"
                ),
                FieldStep(
                    title = "左后视镜观察左后轮与内角距离",
                    focus = "保持打满",
                    gear = "一档",
                    mirror = "左后视镜左后轮",
                    voice = "看左后轮，别轧角"
                ),
                FieldStep(
                    title = "车身与出口平行时回正方向",
                    focus = "回正",
                    gear = "一档",
                    mirror = "车头与出口边线",
                    voice = "平行回正"
                ),
                FieldStep(
                    title = "关闭转向灯，平稳驶出",
                    focus = "保持直线",
                    gear = "一档",
                    mirror = "前方道路",
                    voice = "关灯，出弯"
                )
            )
        ),
        FieldProject(
            id = "curve",
            name = "曲线行驶",
            subtitle = "S 弯 · 看点打方向",
            suggestedMinutes = 12,
            commonFaults = listOf(
                "全程不得停车，中途停车即不合格",
                "左弯看右线，右弯看左线，车头贴线走",
                "方向小幅修正，打多少回多少",
                "车轮不得轧线，出弯后车身摆正再加速"
            ),
            c2Note = "C2 车速更稳，注意不要因为刹车过重导致中途停车。",
            steps = listOf(
                FieldStep(
                    title = "车身居中进入弯道，低速一档",
                    focus = "回正",
                    gear = "一档",
                    mirror = "车头与两侧边线",
                    voice = "居中进入，低速"
                ),
                FieldStep(
                    title = "车头左前角贴右侧边线，向左打一圈",
                    focus = "向左一圈",
                    gear = "一档",
                    mirror = "车头左前角与右边线",
                    voice = "左前角贴右线，左打一圈"
                ),
                FieldStep(
                    title = "车头对准弯道中间时回正",
                    focus = "回正",
                    gear = "一档",
                    mirror = "车头与弯道中间",
                    voice = "到中间，回正"
                ),
                FieldStep(
                    title = "车头右前角贴左侧边线，向右打一圈",
                    focus = "向右一圈",
                    gear = "一档",
                    mirror = "车头右前角与左边线",
                    voice = "右前角贴左线，右打一圈"
                ),
                FieldStep(
                    title = "车身摆正后回正方向驶出",
                    focus = "回正",
                    gear = "一档",
                    mirror = "出口边线",
                    voice = "摆正回正，驶出"
                )
            )
        )
    )

    // Sixteen road projects, each with exactly three summary points and four or five boardSteps in
    // driving order. Ids must stay unique: roadProject returns the first match, and roadC2Notes is
    // keyed by these same ids. None of these ids is shared with fieldProjects. If one were,
    // projectName would resolve it to the field project's name, because it searches fieldProjects
    // first. Ids such as "meeting" and "overtake" also appear in lightScenarios, but those lists
    // are never searched together, so the overlap has no effect.
    val roadProjects: List<RoadProject> = listOf(
        RoadProject(
            id = "board_prepare",
            name = "上车准备",
            tag = "考前",
            points = listOf("绕车一周检查车辆外观与四周安全", "确认车门关闭、轮胎正常", "上车后调座椅、后视镜，系安全带"),
            boardSteps = listOf(
                "从车头左前方开始逆时针绕车一周，观察轮胎与车底",
                "确认前后无障碍物后回到驾驶位车门",
                "上车关好车门，调整座椅前后与靠背角度",
                "调整左右后视镜与内后视镜，系好安全带",
                "确认档位空挡、手刹拉起，向考官报告准备完毕"
            )
        ),
        RoadProject(
            id = "start",
            name = "起步",
            tag = "起步",
            points = listOf("必须先开左转向灯并观察左后方", "手刹完全松开，避免带刹起步", "半联动平稳起步，不闯动不熄火"),
            boardSteps = listOf(
                "踩离合挂一档，开左转向灯",
                "看左后视镜并回头观察左后方",
                "确认安全后松手刹",
                "缓抬离合至半联动，平稳起步",
                "车身进入车道后回正方向，关闭转向灯"
            )
        ),
        RoadProject(
            id = "straight",
            name = "直线行驶",
            tag = "行驶",
            points = listOf("目视远方，方向盘小幅修正", "车身不得左右偏移超过规定范围", "保持车速稳定，不要忽快忽慢"),
            boardSteps = listOf(
                "进入项目前摆正车身，与前车保持距离",
                "目视远方参照物，双手轻扶方向盘",
                "发现偏移时小幅修正，幅度不超过 5 度",
                "保持车速稳定，听到结束口令再放松"
            )
        ),
        RoadProject(
            id = "gear",
            name = "加减档位操作",
            tag = "行驶",
            points = listOf("逐级加减档，不得越级", "换挡时不得低头看档", "车速与档位匹配，避免拖档"),
            boardSteps = listOf(
                "加速至 20km/h 左右换二档",
                "加速至 30km/h 左右换三档",
                "加速至 40km/h 左右换四档",
                "减速时逐级降档，离合器踩到底",
                "全程不低头看档，换挡动作干脆"
            )
        ),
        RoadProject(
            id = "lane_change",
            name = "变更车道",
            tag = "行驶",
            points = listOf("转向灯开启满 3 秒再动方向", "必须观察后视镜并回头确认盲区", "不得连续变更两条以上车道"),
            boardSteps = listOf(
                "开对应方向转向灯，保持 3 秒以上",
                "观察后视镜，回头确认盲区无车",
                "确认安全后平稳变更车道",
                "车身进入目标车道后回正，关闭转向灯"
            )
        ),
        RoadProject(
            id = "pull_over",
            name = "靠边停车",
            tag = "结束",
            points = listOf("开右转向灯，观察右后方", "车身距右侧边线 30 厘米以内", "停稳后拉手刹、回空挡、解安全带前先观察"),
            boardSteps = listOf(
                "开右转向灯，观察右后视镜与右后方",
                "减速后向右缓打方向，逐步靠边",
                "车身与边线平行，距边线 30 厘米内停车",
                "拉手刹、回空挡、关闭转向灯",
                "解安全带前回头观察左后方来车"
            )
        ),
        RoadProject(
            id = "junction_straight",
            name = "直行通过路口",
            tag = "路口",
            points = listOf("提前减速至 30km/h 以下", "观察左右方向来车", "不得在路口内停车等待"),
            boardSteps = listOf(
                "接近路口提前松油门减速",
                "观察左右方向来车与行人",
                "确认安全后匀速通过路口",
                "通过后恢复正常车速"
            )
        ),
        RoadProject(
            id = "turn_left",
            name = "路口左转弯",
            tag = "路口",
            points = listOf("开左转向灯，靠路口中心左侧转弯", "转弯时注意人行横道行人", "转弯后及时关闭转向灯"),
            boardSteps = listOf(
                "提前开左转向灯并减速",
                "观察左后方与对向直行车辆",
                "靠路口中心左侧大转弯",
                "注意人行横道，必要时停车让行",
                "驶出路口后回正并关闭转向灯"
            )
        ),
        RoadProject(
            id = "turn_right",
            name = "路口右转弯",
            tag = "路口",
            points = listOf("开右转向灯，小转弯", "注意右侧非机动车与行人", "转弯过程不得轧实线"),
            boardSteps = listOf(
                "提前开右转向灯并减速",
                "观察右后视镜与右侧非机动车道",
                "小转弯进入目标车道",
                "确认安全后回正方向关闭转向灯"
            )
        ),
        RoadProject(
            id = "crosswalk",
            name = "通过人行横道",
            tag = "路口",
            points = listOf("提前减速，观察左右行人", "有行人通过必须停车让行", "不得在人行横道上停车"),
            boardSteps = listOf(
                "接近人行横道提前减速",
                "左右扫视确认无行人",
                "有行人时在停止线前停车让行",
                "确认安全后低速通过"
            )
        ),
        RoadProject(
            id = "school",
            name = "通过学校区域",
            tag = "路段",
            points = listOf("减速至 30km/h 以下", "注意学生突然横穿", "禁止鸣笛"),
            boardSteps = listOf(
                "看到学校标志提前减速",
                "观察道路两侧学生动态",
                "保持 30km/h 以下低速通过",
                "全程禁止鸣笛"
            )
        ),
        RoadProject(
            id = "bus_stop",
            name = "通过公共汽车站",
            tag = "路段",
            points = listOf("减速观察公交车前后行人", "不得在站台区域停车", "注意公交车起步"),
            boardSteps = listOf(
                "接近公交站提前减速",
                "观察公交车前后是否有行人横穿",
                "与公交车保持横向安全距离",
                "确认安全后平稳通过"
            )
        ),
        RoadProject(
            id = "meeting",
            name = "会车",
            tag = "路段",
            points = listOf("减速靠右，保持横向安全距离", "夜间会车 150 米外改近光灯", "遇障碍时让无障碍一方先行"),
            boardSteps = listOf(
                "发现对向来车提前减速",
                "靠右行驶，保持足够横向距离",
                "夜间在 150 米外切换近光灯",
                "会车结束后恢复正常行驶"
            )
        ),
        RoadProject(
            id = "overtake",
            name = "超车",
            tag = "路段",
            points = listOf("必须从左侧超车", "开左转向灯并观察左后方", "超越后拉开距离再驶回原车道"),
            boardSteps = listOf(
                "开左转向灯，观察左后视镜与盲区",
                "确认安全后从左侧加速超越",
                "与被超车辆拉开安全距离",
                "开右转向灯，观察右后方后驶回原车道"
            )
        ),
        RoadProject(
            id = "u_turn",
            name = "掉头",
            tag = "路段",
            points = listOf("开左转向灯，减速减档", "观察前后方来车", "不得妨碍正常行驶车辆"),
            boardSteps = listOf(
                "提前开左转向灯并减速",
                "观察前后方来车与对向车辆",
                "确认安全后一次完成掉头",
                "掉头后回正方向关闭转向灯"
            )
        ),
        RoadProject(
            id = "night",
            name = "夜间行驶",
            tag = "夜间",
            points = listOf("起步前开启近光灯", "通过路口交替使用远近光灯", "临时停车开示廓灯与危险报警闪光灯"),
            boardSteps = listOf(
                "起步前开启近光灯",
                "照明良好路段使用近光灯",
                "通过急弯、坡路、拱桥、人行横道交替远近光",
                "路边临时停车改示廓灯加危险报警闪光灯"
            )
        )
    )

    // Five light choices in display order. Every LightScenario.light value below is spelled
    // exactly like one of these entries, and each entry is used by at least one scenario. Changing
    // an option's wording without changing the matching scenarios breaks that one-to-one text
    // correspondence.
    val lightOptions: List<String> = listOf(
        "近光灯",
        "远光灯",
        "交替使用远近光灯",
        "示廓灯 + 危险报警闪光灯",
        "雾灯 + 危险报警闪光灯"
    )

    // Eight scenarios, each pairing a condition with one of the lightOptions strings and an
    // explanation. Their answers are distributed as follows: 远光灯 once (no_light), 近光灯 twice
    // (meeting, follow), 交替使用远近光灯 three times (overtake, curve, junction), and the two combined
    // options once each (park, fog), for a total of 1+2+3+1+1 = 8. Ids are unique within this
    // list, and none of the lookup functions below searches it.
    val lightScenarios: List<LightScenario> = listOf(
        LightScenario(
            id = "no_light",
            condition = "夜间在没有路灯、照明不良的道路上行驶",
            light = "远光灯",
            explain = "照明不良且无对向车辆时使用远光灯，看清更远路况。"
        ),
        LightScenario(
            id = "meeting",
            condition = "夜间与机动车会车",
            light = "近光灯",
            explain = "会车前 150 米以外改用近光灯，避免晃到对向驾驶员。"
        ),
        LightScenario(
            id = "follow",
            condition = "夜间同方向近距离跟车行驶",
            light = "近光灯",
            explain = "跟车时使用近光灯，远光会通过后视镜影响前车驾驶员。"
        ),
        LightScenario(
            id = "overtake",
            condition = "夜间准备超越前车",
            light = "交替使用远近光灯",
            explain = "交替远近光提示前车，同时开启左转向灯，确认安全后超车。"
        ),
        LightScenario(
            id = "curve",
            condition = "夜间通过急弯、坡路、拱桥、人行横道",
            light = "交替使用远近光灯",
            explain = "视线受阻路段用交替远近光提示对向与横向来车。"
        ),
        LightScenario(
            id = "park",
            condition = "夜间在路边临时停车",
            light = "示廓灯 + 危险报警闪光灯",
            explain = "临时停车关闭前照灯，改开示廓灯并打开危险报警闪光灯。"
        ),
        LightScenario(
            id = "fog",
            condition = "雾天行驶",
            light = "雾灯 + 危险报警闪光灯",
            explain = "雾天使用雾灯提高穿透力，同时开危险报警闪光灯提醒后车。"
        ),
        LightScenario(
            id = "junction",
            condition = "夜间通过没有交通信号灯控制的路口",
            light = "交替使用远近光灯",
            explain = "无信号灯路口视线差，交替远近光提示横向来车。"
        )
    )

    // Holds one entry for each of the sixteen road project ids, so roadC2Note currently falls back
    // only for ids outside roadProjects, such as the five field ids, whose C2 text lives in
    // FieldProject.c2Note instead. A new road project without a key here, or a misspelled key,
    // silently gets the generic fallback rather than an error. mapOf keeps the last value if a key
    // is repeated.
    private val roadC2Notes: Map<String, String> = mapOf(
        "board_prepare" to "C2 同样要绕车检查；上车后确认档位在 P 挡，再调座椅后视镜。",
        "start" to "C2 不踩离合：确认 P 挡换 D 挡，松手刹后缓抬刹车起步。",
        "straight" to "C2 车速更容易稳住，注意刹车不要一脚重一脚轻。",
        "gear" to "C2 考试不考逐级加减档；按当地要求以 D 挡匀速通过即可。",
        "lane_change" to "C2 动力响应更直接，变道时轻踩油门，避免突然加速。",
        "pull_over" to "C2 停稳后挂 P 挡、拉手刹，再解安全带。",
        "junction_straight" to "C2 提前松油门，把右脚放在刹车上备刹通过路口。",
        "turn_left" to "C2 转弯前减速到最低，方向盘回正时不要猛踩刹车。",
        "turn_right" to "C2 小转弯注意右后轮，必要时停车再走。",
        "crosswalk" to "C2 与 C1 要求一致：提前减速，有行人必须停车让行。",
        "school" to "C2 同样限速 30km/h 以下，注意学生突然横穿。",
        "bus_stop" to "C2 注意公交车起步，横向留出安全距离。",
        "meeting" to "C2 灯光要求与 C1 相同，夜间会车 150 米外改近光。",
        "overtake" to "C2 加速平顺，超车后确认后视镜再驶回原车道。",
        "u_turn" to "C2 掉头前减速，方向盘打满后注意及时回正。",
        "night" to "C2 灯光操作与 C1 完全一致，按语音指令逐项完成。"
    )

    /** C2 动作要点补充说明 */
    fun roadC2Note(id: String): String =
        roadC2Notes[id] ?: "C2 动作要点与 C1 一致，按当地考试车型要求执行。"

    // Scans the five field projects in order and returns the first whose id equals the argument.
    // It returns null for an unknown, empty or differently cased id; for example, "curve" finds
    // 曲线行驶, while "Curve" returns null.
    fun fieldProject(id: String): FieldProject? = fieldProjects.find { it.id == id }

    // Uses the same first-match linear search over the sixteen road projects, returning null when
    // nothing matches. For example, "meeting" returns the 会车 road project; the identically named
    // light scenario is not considered.
    fun roadProject(id: String): RoadProject? = roadProjects.find { it.id == id }

    // Tries field projects first, then road projects, and otherwise returns "其他项目", so the result
    // is never null. For example, "hill_start" gives 坡道定点停车与起步 from the first search, "night"
    // misses the field list and gives 夜间行驶, and "fog" matches neither list and yields the
    // fallback, because light scenarios are not searched.
    fun projectName(id: String): String =
        fieldProjects.find { it.id == id }?.name
            ?: roadProjects.find { it.id == id }?.name
            ?: "其他项目"
}
