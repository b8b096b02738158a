/*
 * Holds a fixed, in-memory set of traffic-rule study cards grouped into topics, with no loading,
 * storage or network access. MemoryCards is a singleton, so its category list is built once, the
 * first time the object is touched, and then shared by every caller. Each MemoryCategory pairs a
 * string id, a display title, a short memory phrase and an ordered list of MemoryCard title and
 * body pairs. Callers either walk categories in order or fetch one topic through category by its
 * id. FOOTNOTE is meant to be shown next to the cards as a disclaimer.
 */
package com.cynenix.adapp.data.training

/**
 * 离线记忆卡内容。
 * 设计边界：帮助建立线索，不等同完整法规（见 [FOOTNOTE]）。
 */
object MemoryCards {

    /**
     * Being a const val, the text is inlined into every Kotlin caller at compile time, so a change
     * only reaches callers that are recompiled.
     */
    const val FOOTNOTE =
        "记忆卡只帮助建立线索，不能替代题库练习；处罚金额、记分与限速以现行法规和当地执行标准为准。"

    /**
     * The order of this list and of each card list is the order callers see. There are ten
     * categories, each holding six to eight cards. The ids are all distinct, and category relies
     * on that: if two entries shared an id, only the earlier one could be reached. The result of
     * listOf is exposed as a read-only List, so callers cannot add or remove entries through this
     * property.
     */
    val categories: List<MemoryCategory> = listOf(
        MemoryCategory("fine", "罚款与处罚", "按金额记性质", listOf(
            MemoryCard("20–200 元 · 小疏忽", "补换领驾驶证后继续使用原证、信息变更未及时申报、实习期单独上高速。"),
            MemoryCard("200 元 · 常见违法", "未悬挂号牌、遮挡或污损号牌、驾驶带病车、记满 12 分仍驾驶、路口拥堵仍驶入、借道超车加塞、高速低于最低速。"),
            MemoryCard("200–500 元 · 证件状态", "逾期未审验仍驾驶、驾驶证被扣期间隐瞒补证、身体条件不适合仍驾驶。"),
            MemoryCard("200–2000 元 · 严重违法", "拼装或报废车上路、无证驾驶、事故逃逸尚不构成犯罪、超速 50% 以上、非法安装警报器或标志灯具。"),
            MemoryCard("1000–2000 元 · 酒驾", "饮酒后驾驶机动车；因酒驾被处罚后再次饮酒驾驶，从重处理。"),
            MemoryCard("2000–5000 元 · 假牌假证", "伪造、变造或使用伪造变造的号牌、行驶证、驾驶证。"),
            MemoryCard("金额记忆线索", "200 元起是常见违法，1000 元起是酒驾，2000 元起是假牌假证，金额越大性质越重。"),
        )),
        MemoryCategory("points", "记分", "1 / 3 / 6 / 9 / 12", listOf(
            MemoryCard("1 分 · 不规范", "不按规定使用灯光、不按规定系安全带、不按规定会车、普通道路违规倒车或掉头、违反禁令标志和禁止标线。"),
            MemoryCard("3 分 · 影响通行", "开车打电话、不避让校车、不按规定安装号牌、不按规定超车让行、人行横道不减速让行、高速不按车道行驶、故障停车不设警告、普通道路逆行或超速 20%–50%、高速低于最低速、强行加塞。"),
            MemoryCard("6 分 · 闯灯占道", "不遵守交通信号灯、占用应急车道、暂扣期间驾驶、高速超速 20%–50% 或普通道路超速 50% 以上、逃逸致人轻伤或财产损失。"),
            MemoryCard("9 分 · 牌证与高速违停", "高速或快速路违法停车、未悬挂或遮挡污损号牌、准驾车型不符、未取得校车资格驾驶校车、客货运车辆违反 420 法则。"),
            MemoryCard("12 分 · 严重违法", "饮酒驾驶、伪造变造证件号牌、使用其他车辆号牌、逃逸致人轻伤以上或死亡、高速超速 50% 以上、高速倒车逆行或穿越中央分隔带、代替他人记分牟利。"),
            MemoryCard("记分速记", "1 分看“不规范”，3 分看“影响通行”，6 分看“闯灯占道”，9 分看“牌证与高速违停”，12 分看“酒驾、假证、逃逸、高速严重违法”。"),
        )),
        MemoryCategory("speed", "速度限制", "按路况对号入座", listOf(
            MemoryCard("20 km/h", "高速公路能见度小于 50 米时的最高车速，并应尽快驶离高速。"),
            MemoryCard("30 km/h", "冰雪泥泞道路、掉头转弯下陡坡、进出非机动车道、铁路道口与急弯窄路窄桥、能见度 50 米以内、牵引故障车；无中心线的城市道路也按 30。"),
            MemoryCard("40 km/h", "没有中心线的公路最高 40；高速能见度小于 100 米时最高 40。"),
            MemoryCard("50 / 60 / 70 km/h", "有中心线的城市道路最高 50；同向一条车道的公路最高 70；高速能见度 200 米以内最高 60，右侧车道最低 60。"),
            MemoryCard("90 / 100 / 110 km/h", "同向三车道以上高速的中间车道最低 90；同向两车道高速的左道最低 100；三车道以上最左侧车道最低 110。"),
            MemoryCard("120 km/h", "小型客车在高速公路的最高车速，也是高速公路的最高限速。"),
        )),
        MemoryCategory("right_of_way", "通行与让行", "谁先走，谁让谁", listOf(
            MemoryCard("看到“依次”", "选择题和判断题里出现“依次通行”，基本都是正确表述。"),
            MemoryCard("三让原则", "转弯让直行，右转让左转，同为直行时右方来车先行。"),
            MemoryCard("有障碍让行", "有障碍物的一方让无障碍物的一方先行；会车困难时，条件好的一方让行。"),
            MemoryCard("停车距离", "公交站、加油站、消防站、急救站 30 米内禁止停车，其他路口 50 米内禁止停车，记“口 5 站 3”。"),
            MemoryCard("禁止超车", "铁路道口、交叉路口、窄桥、弯道、陡坡、隧道、人行横道和流量大的路段；前车正在左转、掉头、超车时；执行紧急任务的特种车辆。"),
            MemoryCard("超车方向", "只能从左侧超越，从右侧超车一律错误；超越后拉开安全距离再驶回原车道。"),
            MemoryCard("漫水与铁路", "通过漫水路、漫水桥或无人看守铁路道口，一停、二看、三通过。"),
            MemoryCard("空挡滑行", "无论选择题还是判断题，空挡滑行都是错误做法。"),
        )),
        MemoryCategory("safety", "安全常识与急救", "先救命，再治伤", listOf(
            MemoryCard("420 法则", "连续驾驶不超过 4 小时，停车休息不少于 20 分钟。"),
            MemoryCard("ABS", "ABS 是防抱死制动系统；判断题里说它能“缩短制动距离”通常错误。"),
            MemoryCard("急救顺序", "先救命后治伤；中毒者先移到通风处，再等待救援。"),
            MemoryCard("昏迷与失血", "昏迷先检查呼吸，心肺复苏按压 100–120 次/分；失血先止血，止血靠近心端，不能用细绳捆扎。"),
            MemoryCard("骨折与烧伤", "骨折不随意搬动，用硬担架或夹板固定；烧伤用常温清水冲洗，起泡不要挑破，口渴可少量喝淡盐水。"),
            MemoryCard("仪表指示灯", "“!”表示异常，“P”表示制动；油壶是机油、加油机是燃油；电池灯亮是充电故障，ABS 灯亮是系统故障。"),
        )),
        MemoryCategory("license", "驾驶证业务", "年龄、期限、地点", listOf(
            MemoryCard("年龄", "初次申领 18 周岁，没有年龄上限；申请大型货车驾驶证需年满 20 周岁。"),
            MemoryCard("预约次数", "科目二和科目三各自预约不超过 5 次，科目一预约次数不受限制，准考证明有效期 3 年。"),
            MemoryCard("三个 12", "实习期 12 个月，记分周期 12 个月，每个周期 12 分。"),
            MemoryCard("有效期", "驾驶证有效期分 6 年、10 年、长期三档。"),
            MemoryCard("登记地与核发地", "与车有关（号牌、行驶证）找登记地；与证有关（驾驶证）找核发地。"),
            MemoryCard("扣车情形", "驾驶证、行驶证、保险标志、检验合格标志、号牌有问题可以扣车；未带身份证不扣车。"),
            MemoryCard("日期选择", "选项里有 90 日就选 90 日，没有 90 日再选 30 日。"),
        )),
        MemoryCategory("accident", "事故与故障", "现场怎么处置", listOf(
            MemoryCard("小事故", "可以撤离现场，但必须先拍照取证，再把车移到不妨碍交通的地方。"),
            MemoryCard("大事故", "有人受伤、公共设施损坏、双方有争议、对方有重大违法情形，必须立即报警。"),
            MemoryCard("应撤不撤", "应当撤离而不撤离，交警可以责令撤离；仍不撤离造成拥堵的，罚款 200 元。"),
            MemoryCard("故障停车顺序", "开双闪、下车、放警告标志、撤离等待；车辆能移动时先移到不妨碍交通处。"),
            MemoryCard("警告标志距离", "普通道路放在车后 50–100 米，高速公路放在车后 150 米以外，并且放在本车道。"),
            MemoryCard("报警表述", "题目中出现“迅速报警”“立即报警”，一般都是正确做法。"),
        )),
        MemoryCategory("civil_driving", "文明驾驶与灯光", "关键词与场景对应", listOf(
            MemoryCard("两条否定", "凡是说增加或减少燃油消耗的表述多为错误；持续鸣喇叭、连续鸣喇叭也是错误。"),
            MemoryCard("看到就选", "依次、安全距离、礼让、减速靠右、主动、确认安全、让其先行，这些词出现基本可选。"),
            MemoryCard("近光灯", "雨雪天、夜间起步、跟车、会车以及照明良好的路段使用近光灯。"),
            MemoryCard("远光灯", "没有路灯、照明不良且无对向来车时使用远光灯。"),
            MemoryCard("交替远近光", "通过急弯、坡路、拱桥、人行横道、无信号灯路口以及超车时交替使用远近光灯。"),
            MemoryCard("危险报警闪光灯", "雾天行驶、高速排队、故障难以移动、路边临时停车时开启双闪。"),
            MemoryCard("转向灯", "起步、变道、转弯、停车都提前开灯，不打灯、打错灯或忘记关灯都不对。"),
        )),
        MemoryCategory("police_gesture", "交警手势", "看手的位置判断", listOf(
            MemoryCard("手心向前", "停止信号；看到手心朝向你，就准备停车。"),
            MemoryCard("两臂伸直", "直行信号，按交警指示方向直行。"),
            MemoryCard("手捂胸口", "变道信号，也常被称为回弯动作。"),
            MemoryCard("摸到伞杆", "待转信号，等待进入待转区。"),
            MemoryCard("一高一低", "转弯信号，哪只手在下方，就是向哪个方向转弯。"),
            MemoryCard("交警优先", "交警指挥与信号灯、标志不一致时，按交警指挥通行。"),
        )),
        MemoryCategory("signal_weather", "信号灯与恶劣天气", "灯色与天气判断", listOf(
            MemoryCard("红灯", "直行车辆停车等待；圆形红灯在不妨碍其他车辆和行人的情况下可以右转，箭头红灯不行。"),
            MemoryCard("黄灯", "已越过停止线可继续通过，未越过应停车等待；路口黄灯闪烁表示暂时解除，路段黄灯闪烁提示前方危险。"),
            MemoryCard("绿灯", "确认路口不拥堵、没有行人后再通过，不要抢绿灯尾。"),
            MemoryCard("大雾大雨", "行车困难时就近安全停车，开雾灯和双闪，不要停在行车道内。"),
            MemoryCard("TMC", "表示交通信息，记“通（T）”。"),
            MemoryCard("登记口诀", "车登记、照核发；两个“居住”答对，一个“居住”答错；题目看到“迁出”，答案选“迁入”。"),
        )),
    )

    /**
     * Scans categories in order and returns the first whose id equals the argument exactly,
     * including case. For example, "speed" returns the third category, while "Speed", an empty
     * string or any unknown id returns null, so callers must handle the missing case.
     */
    fun category(id: String): MemoryCategory? = categories.firstOrNull { it.id == id }
}
