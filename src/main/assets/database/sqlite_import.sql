CREATE TABLE TopicForm (
    id INTEGER PRIMARY KEY,
    subjectType INTEGER NOT NULL,
    topicType INTEGER NOT NULL,
    topicChapter TEXT NOT NULL DEFAULT '',
    topic TEXT NOT NULL,
    topicImg TEXT NOT NULL DEFAULT '',
    options TEXT NOT NULL DEFAULT '',
    standardAnswer TEXT NOT NULL,
    analysis TEXT NOT NULL DEFAULT '',
    hasHigh INTEGER NOT NULL DEFAULT 0,
    hasFallibility INTEGER NOT NULL DEFAULT 0,
    hasSprint INTEGER NOT NULL DEFAULT 0,
    hasSecrecy INTEGER NOT NULL DEFAULT 0,
    isCollect INTEGER NOT NULL DEFAULT 0,
    isWrong INTEGER NOT NULL DEFAULT 0,
    orderAnswer TEXT NOT NULL DEFAULT '',
    highAnswer TEXT NOT NULL DEFAULT '',
    fallibilityAnswer TEXT NOT NULL DEFAULT '',
    sprintAnswer TEXT NOT NULL DEFAULT '',
    secrecyAnswer TEXT NOT NULL DEFAULT '',
    collectAnswer TEXT NOT NULL DEFAULT '',
    choiceAnswer TEXT NOT NULL DEFAULT '',
    answerTime INTEGER NOT NULL DEFAULT 0,
    wrongTime INTEGER NOT NULL DEFAULT 0,
    lastCorrect INTEGER NOT NULL DEFAULT 0
);
INSERT INTO TopicForm (id, subjectType, topicType, topicChapter, topic, options, standardAnswer, analysis, hasHigh, hasFallibility, hasSprint, hasSecrecy) VALUES (1, 1, 1, '道路交通安全法律、法规和规章', '驾驶机动车上道路行驶，应当随车携带机动车行驶证。', '', '对', '机动车行驶证是机动车上路行驶的法定证件，驾驶时应当随车携带。', 1, 0, 1, 0);
INSERT INTO TopicForm (id, subjectType, topicType, topicChapter, topic, options, standardAnswer, analysis, hasHigh, hasFallibility, hasSprint, hasSecrecy) VALUES (2, 1, 1, '道路交通安全法律、法规和规章', '机动车驾驶证有效期分为6年、10年和长期。', '', '对', '驾驶证有效期分为六年、十年和长期。', 1, 0, 0, 0);
INSERT INTO TopicForm (id, subjectType, topicType, topicChapter, topic, options, standardAnswer, analysis, hasHigh, hasFallibility, hasSprint, hasSecrecy) VALUES (3, 1, 1, '道路交通安全法律、法规和规章', '饮酒后只要不影响驾驶操作，可以短距离驾驶机动车。', '', '错', '饮酒后不得驾驶机动车，与距离长短无关。', 1, 1, 1, 0);
INSERT INTO TopicForm (id, subjectType, topicType, topicChapter, topic, options, standardAnswer, analysis, hasHigh, hasFallibility, hasSprint, hasSecrecy) VALUES (4, 1, 1, '道路交通安全法律、法规和规章', '初次申领的机动车驾驶证的实习期为12个月。', '', '对', '初次申领驾驶证后的12个月为实习期。', 0, 1, 0, 1);
INSERT INTO TopicForm (id, subjectType, topicType, topicChapter, topic, options, standardAnswer, analysis, hasHigh, hasFallibility, hasSprint, hasSecrecy) VALUES (5, 1, 2, '道路交通安全法律、法规和规章', '机动车驾驶人在一个记分周期内累积记分达到多少分，将被扣留驾驶证？', 'A. 6分
B. 9分
C. 10分
D. 12分', 'D', '一个记分周期满分为12分，累积记分达到12分的，扣留驾驶证。', 1, 1, 0, 0);
INSERT INTO TopicForm (id, subjectType, topicType, topicChapter, topic, options, standardAnswer, analysis, hasHigh, hasFallibility, hasSprint, hasSecrecy) VALUES (6, 1, 2, '道路交通安全法律、法规和规章', '驾驶人持有的驾驶证被依法扣押期间驾驶机动车，属于什么行为？', 'A. 违法行为
B. 过失行为
C. 违规行为
D. 正常行为', 'A', '驾驶证被扣押期间驾驶机动车属于违法行为。', 0, 1, 0, 0);
INSERT INTO TopicForm (id, subjectType, topicType, topicChapter, topic, options, standardAnswer, analysis, hasHigh, hasFallibility, hasSprint, hasSecrecy) VALUES (7, 1, 2, '道路交通安全法律、法规和规章', '机动车在没有限速标志的城市道路上，同方向只有一条机动车道的，最高速度为多少？', 'A. 30公里/小时
B. 40公里/小时
C. 50公里/小时
D. 70公里/小时', 'C', '没有道路中心线的道路城市道路为30公里/小时，同方向只有一条机动车道的城市道路为50公里/小时。', 1, 1, 1, 1);
INSERT INTO TopicForm (id, subjectType, topicType, topicChapter, topic, options, standardAnswer, analysis, hasHigh, hasFallibility, hasSprint, hasSecrecy) VALUES (8, 1, 1, '交通信号', '红色叉形灯或者箭头灯亮时，禁止本车道车辆通行。', '', '对', '车道信号灯为红色叉形灯或箭头灯时，禁止本车道车辆通行。', 0, 0, 1, 0);
INSERT INTO TopicForm (id, subjectType, topicType, topicChapter, topic, options, standardAnswer, analysis, hasHigh, hasFallibility, hasSprint, hasSecrecy) VALUES (9, 1, 1, '交通信号', '黄灯持续闪烁时，车辆可以不减速直接通过路口。', '', '错', '黄灯闪烁表示警示，车辆、行人通行时应当注意瞭望，确认安全后通过。', 1, 1, 0, 0);
INSERT INTO TopicForm (id, subjectType, topicType, topicChapter, topic, options, standardAnswer, analysis, hasHigh, hasFallibility, hasSprint, hasSecrecy) VALUES (10, 1, 1, '交通信号', '路面上的白色实线用于分隔同向行驶的车辆，车辆不得跨越。', '', '对', '白色实线分隔同向车道，禁止跨越变道。', 0, 0, 0, 1);
INSERT INTO TopicForm (id, subjectType, topicType, topicChapter, topic, options, standardAnswer, analysis, hasHigh, hasFallibility, hasSprint, hasSecrecy) VALUES (11, 1, 2, '交通信号', '遇到交通信号灯为绿灯亮，但路口内已经发生拥堵时，应当怎样做？', 'A. 跟随前车进入路口
B. 鸣喇叭催促前车
C. 在停止线以外等候
D. 借对向车道通过', 'C', '前方路口交通阻塞时，不得进入路口，应依次停在路口以外等候。', 1, 0, 1, 0);
INSERT INTO TopicForm (id, subjectType, topicType, topicChapter, topic, options, standardAnswer, analysis, hasHigh, hasFallibility, hasSprint, hasSecrecy) VALUES (12, 1, 2, '交通信号', '交通警察发出的指挥手势与信号灯不一致时，应当怎样通行？', 'A. 按信号灯通行
B. 按交通警察的指挥通行
C. 按标志标线通行
D. 自行判断通行', 'B', '交通警察现场指挥时，应当按照交通警察的指挥通行。', 1, 1, 0, 0);
INSERT INTO TopicForm (id, subjectType, topicType, topicChapter, topic, options, standardAnswer, analysis, hasHigh, hasFallibility, hasSprint, hasSecrecy) VALUES (13, 1, 3, '交通信号', '以下哪些属于交通信号？', 'A. 交通信号灯
B. 交通标志
C. 交通标线
D. 交通警察的指挥', 'ABCD', '交通信号包括交通信号灯、交通标志、交通标线和交通警察的指挥。', 0, 1, 1, 0);
INSERT INTO TopicForm (id, subjectType, topicType, topicChapter, topic, options, standardAnswer, analysis, hasHigh, hasFallibility, hasSprint, hasSecrecy) VALUES (14, 1, 1, '安全行车、文明驾驶基础知识', '驾驶机动车在高速公路上行驶，遇低能见度气象条件时，能见度小于50米，车速不得超过20公里/小时。', '', '对', '能见度小于50米时，车速不得超过每小时20公里，并从最近的出口尽快驶离高速公路。', 1, 0, 0, 1);
INSERT INTO TopicForm (id, subjectType, topicType, topicChapter, topic, options, standardAnswer, analysis, hasHigh, hasFallibility, hasSprint, hasSecrecy) VALUES (15, 1, 1, '安全行车、文明驾驶基础知识', '驾驶机动车通过人行横道时，遇行人正在通过，应当停车让行。', '', '对', '机动车行经人行横道时应当减速行驶，遇行人正在通过人行横道，应当停车让行。', 0, 0, 1, 0);
INSERT INTO TopicForm (id, subjectType, topicType, topicChapter, topic, options, standardAnswer, analysis, hasHigh, hasFallibility, hasSprint, hasSecrecy) VALUES (16, 1, 2, '安全行车、文明驾驶基础知识', '驾驶机动车在雨天行车，前车溅起水雾时，应当怎样做？', 'A. 加速超越前车
B. 加大跟车距离
C. 紧跟前车行驶
D. 连续鸣喇叭', 'B', '雨天路面湿滑、视线差，应降低车速、加大跟车距离。', 0, 1, 0, 0);
INSERT INTO TopicForm (id, subjectType, topicType, topicChapter, topic, options, standardAnswer, analysis, hasHigh, hasFallibility, hasSprint, hasSecrecy) VALUES (17, 1, 2, '安全行车、文明驾驶基础知识', '夜间会车时，距对向来车多远应当将远光灯改为近光灯？', 'A. 50米以外
B. 100米以外
C. 150米以外
D. 200米以外', 'C', '夜间会车应当在距相对方向来车150米以外改用近光灯。', 1, 1, 1, 0);
INSERT INTO TopicForm (id, subjectType, topicType, topicChapter, topic, options, standardAnswer, analysis, hasHigh, hasFallibility, hasSprint, hasSecrecy) VALUES (18, 1, 1, '机动车驾驶操作相关基础知识', '驾驶机动车起步前，应当先检查仪表、观察周围交通情况。', '', '对', '起步前要检查仪表、观察后视镜和周围情况，确认安全后再起步。', 0, 0, 0, 0);
INSERT INTO TopicForm (id, subjectType, topicType, topicChapter, topic, options, standardAnswer, analysis, hasHigh, hasFallibility, hasSprint, hasSecrecy) VALUES (19, 1, 1, '机动车驾驶操作相关基础知识', '行车中制动踏板踩下后感觉发软，说明制动系统工作正常。', '', '错', '制动踏板发软可能是制动液不足或管路进入空气，应及时检修。', 0, 1, 0, 1);
INSERT INTO TopicForm (id, subjectType, topicType, topicChapter, topic, options, standardAnswer, analysis, hasHigh, hasFallibility, hasSprint, hasSecrecy) VALUES (20, 1, 2, '机动车驾驶操作相关基础知识', '驾驶机动车下长坡时，为控制车速，应当怎样做？', 'A. 空挡滑行
B. 熄火滑行
C. 利用发动机制动
D. 踏下离合器滑行', 'C', '下长坡时应充分利用发动机的牵制作用控制车速，禁止空挡或熄火滑行。', 1, 0, 1, 0);
INSERT INTO TopicForm (id, subjectType, topicType, topicChapter, topic, options, standardAnswer, analysis, hasHigh, hasFallibility, hasSprint, hasSecrecy) VALUES (21, 1, 3, '机动车驾驶操作相关基础知识', '驾驶机动车遇到以下哪些情况时，应当减速慢行？', 'A. 通过急弯
B. 通过窄桥
C. 进出非机动车道
D. 在宽阔的直道上', 'ABC', '急弯、窄桥、进出非机动车道等情况应当减速慢行。', 0, 1, 0, 0);
INSERT INTO TopicForm (id, subjectType, topicType, topicChapter, topic, options, standardAnswer, analysis, hasHigh, hasFallibility, hasSprint, hasSecrecy) VALUES (22, 1, 2, '机动车驾驶操作相关基础知识', '安全带的正确佩戴方法是什么？', 'A. 腰带系在腹部
B. 肩带从腋下穿过
C. 腰带系在髋部，肩带斜跨肩部
D. 只系肩带', 'C', '腰带应系在髋部，肩带从肩部中间斜跨胸前。', 0, 0, 0, 0);
INSERT INTO TopicForm (id, subjectType, topicType, topicChapter, topic, options, standardAnswer, analysis, hasHigh, hasFallibility, hasSprint, hasSecrecy) VALUES (23, 4, 1, '违法行为综合判断与案例分析', '驾驶人在驾驶证记分周期内有记分的，可以不参加审验。', '', '错', '有记分记录的驾驶人应按规定参加审验。', 0, 1, 0, 0);
INSERT INTO TopicForm (id, subjectType, topicType, topicChapter, topic, options, standardAnswer, analysis, hasHigh, hasFallibility, hasSprint, hasSecrecy) VALUES (24, 4, 1, '违法行为综合判断与案例分析', '驾驶机动车在高速公路上倒车、逆行、穿越中央分隔带掉头的，一次记12分。', '', '对', '在高速公路、城市快速路上倒车、逆行、穿越中央分隔带掉头的，一次记12分。', 1, 1, 1, 0);
INSERT INTO TopicForm (id, subjectType, topicType, topicChapter, topic, options, standardAnswer, analysis, hasHigh, hasFallibility, hasSprint, hasSecrecy) VALUES (25, 4, 2, '违法行为综合判断与案例分析', '某人醉酒后驾驶小型客车，会受到什么处罚？', 'A. 罚款200元
B. 警告
C. 吊销驾驶证，依法追究刑事责任
D. 记6分', 'C', '醉酒驾驶机动车的，吊销驾驶证，依法追究刑事责任，5年内不得重新取得驾驶证。', 1, 0, 1, 1);
INSERT INTO TopicForm (id, subjectType, topicType, topicChapter, topic, options, standardAnswer, analysis, hasHigh, hasFallibility, hasSprint, hasSecrecy) VALUES (26, 4, 2, '违法行为综合判断与案例分析', '驾驶人边驾驶边使用手持电话，属于哪种行为？', 'A. 妨碍安全驾驶的违法行为
B. 正常行为
C. 文明行为
D. 仅属不良习惯', 'A', '驾驶时拨打接听手持电话属于妨碍安全驾驶的违法行为。', 0, 1, 0, 0);
INSERT INTO TopicForm (id, subjectType, topicType, topicChapter, topic, options, standardAnswer, analysis, hasHigh, hasFallibility, hasSprint, hasSecrecy) VALUES (27, 4, 3, '违法行为综合判断与案例分析', '以下哪些行为属于违法行为？', 'A. 驾驶时吸烟、饮食
B. 不按规定使用安全带
C. 超速行驶
D. 按规定让行', 'BC', '不按规定使用安全带、超速行驶属于违法行为；驾驶时吸烟饮食属于不良驾驶习惯。', 1, 1, 0, 0);
INSERT INTO TopicForm (id, subjectType, topicType, topicChapter, topic, options, standardAnswer, analysis, hasHigh, hasFallibility, hasSprint, hasSecrecy) VALUES (28, 4, 1, '安全行车常识', '驾驶机动车在道路上发生故障需要停车排除故障时，应当开启危险报警闪光灯。', '', '对', '故障停车时应开启危险报警闪光灯，必要时在车后方设置警告标志。', 1, 0, 1, 0);
INSERT INTO TopicForm (id, subjectType, topicType, topicChapter, topic, options, standardAnswer, analysis, hasHigh, hasFallibility, hasSprint, hasSecrecy) VALUES (29, 4, 1, '安全行车常识', '行车中遇到儿童在路边玩耍时，可以鸣喇叭后加速通过。', '', '错', '儿童行为难以预料，应减速慢行，随时准备停车。', 0, 1, 0, 0);
INSERT INTO TopicForm (id, subjectType, topicType, topicChapter, topic, options, standardAnswer, analysis, hasHigh, hasFallibility, hasSprint, hasSecrecy) VALUES (30, 4, 2, '安全行车常识', '驾驶机动车在高速公路上发生故障时，警告标志应当设置在车后多远处？', 'A. 50米
B. 100米
C. 150米以外
D. 200米', 'C', '高速公路上发生故障时，警告标志应设置在故障车来车方向150米以外。', 1, 1, 1, 0);
INSERT INTO TopicForm (id, subjectType, topicType, topicChapter, topic, options, standardAnswer, analysis, hasHigh, hasFallibility, hasSprint, hasSecrecy) VALUES (31, 4, 2, '安全行车常识', '驾驶机动车跟车行驶时，怎样做是正确的？', 'A. 紧跟前车
B. 保持足以采取紧急制动措施的安全距离
C. 频繁变道超车
D. 开启远光灯', 'B', '同车道行驶的机动车，后车应当与前车保持足以采取紧急制动措施的安全距离。', 0, 0, 0, 1);
INSERT INTO TopicForm (id, subjectType, topicType, topicChapter, topic, options, standardAnswer, analysis, hasHigh, hasFallibility, hasSprint, hasSecrecy) VALUES (32, 4, 3, '安全行车常识', '驾驶机动车进入隧道前，应当怎样做？', 'A. 开启前照灯
B. 减速
C. 注意交通标志
D. 鸣喇叭超车', 'ABC', '进入隧道前应减速、开启前照灯、注意交通标志，隧道内禁止超车。', 0, 1, 1, 0);
INSERT INTO TopicForm (id, subjectType, topicType, topicChapter, topic, options, standardAnswer, analysis, hasHigh, hasFallibility, hasSprint, hasSecrecy) VALUES (33, 4, 1, '恶劣气候和复杂道路条件下驾驶常识', '在冰雪路面上行车，制动距离会比干燥路面明显缩短。', '', '错', '冰雪路面附着力小，制动距离会明显增长。', 1, 1, 0, 0);
INSERT INTO TopicForm (id, subjectType, topicType, topicChapter, topic, options, standardAnswer, analysis, hasHigh, hasFallibility, hasSprint, hasSecrecy) VALUES (34, 4, 1, '恶劣气候和复杂道路条件下驾驶常识', '浓雾天气行车，应当开启雾灯和危险报警闪光灯。', '', '对', '雾天行车应开启雾灯、示廓灯和危险报警闪光灯，降低车速。', 0, 0, 1, 0);
INSERT INTO TopicForm (id, subjectType, topicType, topicChapter, topic, options, standardAnswer, analysis, hasHigh, hasFallibility, hasSprint, hasSecrecy) VALUES (35, 4, 2, '恶劣气候和复杂道路条件下驾驶常识', '驾驶机动车在山区道路行车，遇到急弯时应当怎样做？', 'A. 靠弯道外侧行驶
B. 减速、鸣喇叭、靠右行
C. 占用对向车道
D. 加速通过', 'B', '通过急弯应减速慢行，鸣喇叭示意，靠右侧行驶。', 1, 0, 0, 0);
INSERT INTO TopicForm (id, subjectType, topicType, topicChapter, topic, options, standardAnswer, analysis, hasHigh, hasFallibility, hasSprint, hasSecrecy) VALUES (36, 4, 2, '恶劣气候和复杂道路条件下驾驶常识', '涉水行驶后，应当怎样检查制动效果？', 'A. 连续猛踩制动
B. 低速行驶间断轻踩制动踏板
C. 高速行驶
D. 不必检查', 'B', '涉水后应低速行驶，间断轻踩制动踏板，使制动器摩擦片上的水分蒸发，恢复制动效果。', 0, 1, 0, 1);
INSERT INTO TopicForm (id, subjectType, topicType, topicChapter, topic, options, standardAnswer, analysis, hasHigh, hasFallibility, hasSprint, hasSecrecy) VALUES (37, 4, 3, '恶劣气候和复杂道路条件下驾驶常识', '夜间驾驶机动车通过没有信号灯控制的路口时，应当怎样做？', 'A. 交替使用远近光灯示意
B. 减速慢行
C. 开启远光灯直行
D. 注意观察', 'ABD', '夜间通过无信号灯路口，应减速，交替使用远近光灯示意，注意观察。', 0, 0, 1, 0);
INSERT INTO TopicForm (id, subjectType, topicType, topicChapter, topic, options, standardAnswer, analysis, hasHigh, hasFallibility, hasSprint, hasSecrecy) VALUES (38, 4, 1, '紧急情况避险常识', '行车中轮胎突然爆裂时，应当立即紧急制动停车。', '', '错', '爆胎时应紧握转向盘，松抬加速踏板，待车速降低后再轻踩制动停车，不可紧急制动。', 1, 1, 1, 0);
INSERT INTO TopicForm (id, subjectType, topicType, topicChapter, topic, options, standardAnswer, analysis, hasHigh, hasFallibility, hasSprint, hasSecrecy) VALUES (39, 4, 1, '紧急情况避险常识', '车辆发生侧滑时，应当向侧滑的一侧转动转向盘。', '', '对', '后轮侧滑时，应向侧滑的一侧适当转动转向盘，以修正方向。', 0, 1, 0, 0);
INSERT INTO TopicForm (id, subjectType, topicType, topicChapter, topic, options, standardAnswer, analysis, hasHigh, hasFallibility, hasSprint, hasSecrecy) VALUES (40, 4, 2, '紧急情况避险常识', '车辆在行驶中发动机突然熄火，应当怎样做？', 'A. 立即猛打方向
B. 开启危险报警闪光灯，靠边停车检查
C. 原地停车
D. 连续启动发动机', 'B', '发动机熄火后应开启危险报警闪光灯，将车辆驶离行车道，停车检查。', 1, 0, 0, 0);
INSERT INTO TopicForm (id, subjectType, topicType, topicChapter, topic, options, standardAnswer, analysis, hasHigh, hasFallibility, hasSprint, hasSecrecy) VALUES (41, 4, 2, '紧急情况避险常识', '车辆落水后，应当怎样做？', 'A. 立即打开车门
B. 待水快淹没车顶时，深吸一口气打开车门逃生
C. 在车内等待救援
D. 关闭车窗', 'B', '车辆落水后车内外水压差大，车门难以打开，应在水快淹没车顶时深吸一口气再开门逃生；或及早打开车窗逃生。', 0, 1, 0, 1);
INSERT INTO TopicForm (id, subjectType, topicType, topicChapter, topic, options, standardAnswer, analysis, hasHigh, hasFallibility, hasSprint, hasSecrecy) VALUES (42, 4, 3, '紧急情况避险常识', '发生交通事故造成人员受伤时，应当怎样做？', 'A. 立即抢救受伤人员
B. 保护现场
C. 迅速报警
D. 驾车离开现场', 'ABC', '发生交通事故造成人身伤亡的，应当立即抢救受伤人员，保护现场，并迅速报告执勤的交通警察或者公安机关交通管理部门。', 1, 1, 0, 0);
