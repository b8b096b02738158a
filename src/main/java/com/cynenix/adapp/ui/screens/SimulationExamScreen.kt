/*
 * Runs a timed, landscape-only mock driving-theory exam for one subject inside a single
 * composable. Questions load once through SubjectViewModel, and an intro page holds back the
 * countdown until the user leaves it. Answers live in answerMap, keyed by question index, while
 * userAnswer and selectedOptions mirror only the current question and are reloaded from answerMap
 * whenever currentIndex changes. The next button diverts to a study dialog when the answer is
 * wrong. Submission, whether manual through a confirm dialog or automatic at time-out, goes
 * through doSubmit, which scores the answers and shows the result dialog that leaves the screen.
 */
package com.cynenix.adapp.ui.screens

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.rememberAsyncImagePainter
import com.cynenix.adapp.R
import com.cynenix.adapp.data.model.PracticeMode
import com.cynenix.adapp.data.model.SubjectType
import com.cynenix.adapp.data.model.TopicForm
import com.cynenix.adapp.data.model.TopicType
import com.cynenix.adapp.service.TopicService
import com.cynenix.adapp.ui.theme.CardSurface
import com.cynenix.adapp.ui.theme.ElevatedSurface
import com.cynenix.adapp.ui.theme.Error
import com.cynenix.adapp.ui.theme.OnPrimary
import com.cynenix.adapp.ui.theme.Primary
import com.cynenix.adapp.ui.theme.TextHint
import com.cynenix.adapp.ui.theme.TextPrimary
import com.cynenix.adapp.ui.theme.TextSecondary
import com.cynenix.adapp.ui.theme.Warning
import com.cynenix.adapp.util.DateUtil
import com.cynenix.adapp.viewmodel.SubjectViewModel
import kotlinx.coroutines.delay
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import com.cynenix.adapp.ui.theme.cardSurface
import com.cynenix.adapp.ui.theme.elevatedSurface
import com.cynenix.adapp.ui.theme.error
import com.cynenix.adapp.ui.theme.navSurface
import com.cynenix.adapp.ui.theme.pageBackground
import com.cynenix.adapp.ui.theme.textPrimary
import com.cynenix.adapp.ui.theme.textSecondary
import androidx.compose.ui.text.style.TextAlign
import com.cynenix.adapp.ui.theme.NavSurface
import com.cynenix.adapp.ui.theme.PageBackground
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

@Composable
fun SimulationExamScreen(navController: NavController, subjectType: Int) {
    val context = LocalContext.current
    val examConfig = SubjectViewModel.getExamConfig(subjectType)
    // Any subjectType other than 4 is labelled as subject one, so only 4 switches the title.
    val subjectName = if (subjectType == SubjectType.SUBJECT_FOUR) "科目四" else "科目一"
    var questions by remember { mutableStateOf<List<TopicForm>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var showIntro by remember { mutableStateOf(true) }
    var currentIndex by remember { mutableIntStateOf(0) }
    var userAnswer by remember { mutableStateOf("") }
    // Holds the option keys picked for the current question only; single-choice and judge
    // questions keep at most one key here.
    var selectedOptions by remember { mutableStateOf<Set<String>>(mutableSetOf()) }
    // Maps question index to the joined answer string. Entries are removed rather than stored
    // empty, so every value here is non-empty and the map size equals the number of answered
    // questions.
    var answerMap by remember { mutableStateOf<Map<Int, String>>(mutableMapOf()) }
    // Counts in seconds from timeLimit times 60. For example, a timeLimit of 45 starts the clock
    // at 2700.
    var remainingSeconds by remember { mutableIntStateOf(examConfig.timeLimit * 60) }
    var showWrongDialog by remember { mutableStateOf(false) }
    // Keeps the question and the chosen answer for the study dialog, so the dialog keeps showing
    // them even though the Next handler has already moved on.
    var wrongTopic by remember { mutableStateOf<TopicForm?>(null) }
    var wrongAnswer by remember { mutableStateOf("") }
    var showSubmitConfirm by remember { mutableStateOf(false) }
    var showResultDialog by remember { mutableStateOf(false) }
    var examScore by remember { mutableIntStateOf(0) }
    var examPassed by remember { mutableStateOf(false) }
    // Set once by doSubmit. The countdown loop checks it, so a manual submission stops the clock.
    var examFinished by remember { mutableStateOf(false) }

    // 交卷：统计得分并弹出成绩
    fun doSubmit() {
        // Setting the flag first stops the countdown loop at its next check, so a second automatic
        // submission cannot follow a manual one.
        examFinished = true
        var correctCount = 0
        questions.forEachIndexed { index, topic ->
            val answer = answerMap[index] ?: ""
            // Answered questions go through the practice answer path, so the wrong ones join the wrong book.
            if (answer.isNotEmpty()) TopicService.submitAnswer(topic.id, PracticeMode.ORDER, answer)
            // Unanswered questions count as wrong, because an empty answer is never passed to
            // isCorrectAnswer.
            if (answer.isNotEmpty() && topic.isCorrectAnswer(answer)) correctCount++
        }
        // Integer percentage rounded down. For example, 45 correct out of 50 gives 90, and 89
        // correct out of 100 gives 89.
        examScore = if (questions.isEmpty()) 0 else correctCount * 100 / questions.size
        // A score of exactly 90 passes; with 100 questions, one more mistake (89) fails.
        examPassed = examScore >= 90
        showResultDialog = true
    }

    // 考试期间固定横屏
    DisposableEffect(Unit) {
        // If the context is not an Activity, the safe calls below leave the orientation untouched.
        val activity = context as? Activity
        // The requested orientation is saved before it is overridden, so onDispose can restore it
        // when the screen leaves composition.
        val originalOrientation = activity?.requestedOrientation ?: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        onDispose { activity?.requestedOrientation = originalOrientation }
    }

    // Keyed on Unit, so the questions are fetched only once per entry into the screen, not on
    // recomposition.
    LaunchedEffect(Unit) {
        questions = SubjectViewModel.getExamTopics(subjectType)
        loading = false
    }

    // 倒计时，时间到自动交卷
    LaunchedEffect(showIntro) {
        if (showIntro) return@LaunchedEffect
        // Ticks once per second, and the examFinished check stops the loop after any submission.
        // When the counter reaches 0, doSubmit runs from inside the loop and the loop then exits.
        while (remainingSeconds > 0 && !examFinished) {
            delay(1000L)
            remainingSeconds--
            if (remainingSeconds <= 0) doSubmit()
        }
    }

    // Shown while loading or while the list is empty. This also guarantees that
    // questions[currentIndex] below always has an element to read.
    if (loading || questions.isEmpty()) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(text = "加载中...", color = TextSecondary, fontSize = 16.sp)
        }
        // The early return skips every later effect-free block, including the dialogs, until
        // questions are present.
        return
    }

    // 考试说明页
    if (showIntro) {
        ExamIntroScreen(
            subjectName,
            { navController.popBackStack() },
            { showIntro = false }
        )
        // Returning here keeps the exam layout hidden while the countdown effect has not started
        // yet.
        return
    }

    val question = questions[currentIndex]
    // topicType 3 is treated as multiple choice and 1 as true/false; every other value falls
    // through to single choice.
    val isMulti = question.topicType == TopicType.MULTI_CHOICE
    val isJudge = question.topicType == TopicType.JUDGE
    // The same options list feeds both the question text and the answer buttons, so the keys shown
    // and the keys stored always match.
    val options = if (isJudge) question.judgeOptions() else question.decodedOptions()
    val typeTag = if (isMulti) "多选题" else if (isJudge) "判断题" else "单选题"

    // Three columns in landscape: candidate info and timer on the left, question and answer
    // buttons in the middle, and the answer-sheet grid on the right. A bottom bar holds the
    // navigation.
    Box(modifier = Modifier.fillMaxSize().background(ElevatedSurface).statusBarsPadding()) {
        Column(Modifier.fillMaxSize().padding(8.dp)) {
            Row(Modifier.weight(1f).fillMaxWidth()) {
                Column(Modifier.width(170.dp).verticalScroll(rememberScrollState()), horizontalAlignment = Alignment.CenterHorizontally) {
                    // 标题区
                    Box(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).border(1.dp, TextSecondary, RoundedCornerShape(8.dp)).padding(vertical = 10.dp), contentAlignment = Alignment.Center) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text("安心过驾考", color = Primary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                            Spacer(Modifier.height(4.dp))
                            Text("第01考台", color = TextPrimary, fontSize = 18.sp)
                        }
                    }
                    Spacer(Modifier.height(10.dp))
                    Box(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).border(1.dp, TextSecondary, RoundedCornerShape(8.dp)).padding(horizontal = 8.dp, vertical = 10.dp)) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text("考生信息", color = Primary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                            Spacer(Modifier.height(8.dp))
                            // 车辆图标
                            Image(painter = painterResource(id = R.drawable.ic_exam_car), contentDescription = null, modifier = Modifier.size(60.dp), contentScale = ContentScale.Fit)
                            Spacer(Modifier.height(8.dp))
                            Text("姓名：本机学员", color = TextPrimary, fontSize = 14.sp)
                            Spacer(Modifier.height(4.dp))
                            Text("性别：保密", color = TextPrimary, fontSize = 14.sp)
                            Spacer(Modifier.height(4.dp))
                            Text("类型：小车", color = TextPrimary, fontSize = 14.sp)
                            Spacer(Modifier.height(4.dp))
                            Text("科目：$subjectName", color = TextPrimary, fontSize = 14.sp)
                        }
                    }
                    Spacer(Modifier.height(10.dp))
                    // 剩余时间
                    Box(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).border(1.dp, TextSecondary, RoundedCornerShape(8.dp)).padding(vertical = 10.dp), contentAlignment = Alignment.Center) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text("剩余时间", color = Primary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                            Spacer(Modifier.height(6.dp))
                            // Recomposes every second because remainingSeconds is state updated by
                            // the countdown effect.
                            Text(DateUtil.formatTimer(remainingSeconds), color = TextPrimary, fontSize = 28.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
                Spacer(Modifier.width(8.dp))
                Column(Modifier.weight(1f)) {
                    // 题目区
                    Box(modifier = Modifier.weight(1f).fillMaxWidth().clip(RoundedCornerShape(8.dp)).border(1.dp, TextSecondary, RoundedCornerShape(8.dp)).padding(10.dp)) {
                        Column(Modifier.verticalScroll(rememberScrollState())) {
                            Text("考试题目", color = Primary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                            Spacer(Modifier.height(6.dp))
                            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                                Column(Modifier.weight(1f)) {
                                    Text(text = "${currentIndex + 1}. ${question.decodedTopic()}", color = TextPrimary, fontSize = 16.sp, lineHeight = 24.sp)
                                    Spacer(Modifier.height(8.dp))
                                    options.forEach { (key, text) ->
                                        Text(text = "$key $text", modifier = Modifier.padding(vertical = 3.dp), color = TextPrimary, fontSize = 16.sp)
                                    }
                                }
                                val topicImg = question.decodedTopicImg()
                                // The image is only added when the decoded image string is
                                // non-empty, so text-only questions give the full width to the
                                // text.
                                if (topicImg.isNotEmpty()) {
                                    Image(painter = rememberAsyncImagePainter(topicImg), contentDescription = null, modifier = Modifier.width(140.dp).height(100.dp).clip(RoundedCornerShape(8.dp)), contentScale = ContentScale.Fit)
                                }
                            }
                        }
                    }
                    Spacer(Modifier.height(8.dp))
                    // 用户答案 + 选择按钮
                    Row(Modifier.fillMaxWidth().height(50.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text(text = "您选择的答案: ${userAnswer.ifEmpty { "未作答" }}", color = Primary, fontSize = 15.sp, fontWeight = FontWeight.Bold, modifier = Modifier.width(150.dp))
                        Text(text = "选择:", color = TextPrimary, fontSize = 15.sp)
                        Spacer(Modifier.width(6.dp))
                        options.forEach { (key, _) ->
                            val selected = selectedOptions.contains(key)
                            Box(modifier = Modifier.size(34.dp).clip(RoundedCornerShape(4.dp)).background(if (selected) Primary else CardSurface).border(1.dp, TextSecondary, RoundedCornerShape(4.dp)).clickable {
                                // Multiple choice toggles the tapped key in or out of the set,
                                // while the other types replace the set with the single tapped
                                // key.
                                selectedOptions = if (isMulti) { if (selectedOptions.contains(key)) selectedOptions - key else selectedOptions + key } else setOf(key)
                                // Sorting makes the stored answer independent of tap order. For
                                // example, tapping C and then A stores "AC".
                                userAnswer = selectedOptions.sorted().joinToString("")
                                // Only multiple choice can produce an empty answer, by deselecting
                                // the last key. In that case the entry is removed, so the grid and
                                // the counts treat the question as unanswered again.
                                answerMap = if (userAnswer.isEmpty()) answerMap - currentIndex else answerMap + (currentIndex to userAnswer)
                            }, contentAlignment = Alignment.Center) {
                                Text(text = key, color = if (selected) OnPrimary else TextPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                            }
                            Spacer(Modifier.width(6.dp))
                        }
                    }
                }
                Spacer(Modifier.width(8.dp))
                // 答题卡
                Column(Modifier.width(210.dp).verticalScroll(rememberScrollState())) {
                    Row {
                        Box(modifier = Modifier.width(50.dp).height(36.dp).background(Primary), contentAlignment = Alignment.Center) {
                            Text("题目", color = OnPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                        }
                        for (column in 0 until 5) {
                            Box(modifier = Modifier.width(32.dp).height(36.dp).background(Primary), contentAlignment = Alignment.Center) {
                                Text("${column + 1}列", color = OnPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                    // Ceiling division into rows of five. For example, 50 questions give 10 rows,
                    // while 51 give 11 rows, with one real cell and four blank cells in the last
                    // row.
                    val rowCount = (questions.size + 4) / 5
                    for (row in 0 until rowCount) {
                        Row {
                            Box(modifier = Modifier.width(50.dp).height(36.dp).background(Primary), contentAlignment = Alignment.Center) {
                                Text("${row + 1}行", color = OnPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                            }
                            for (column in 0 until 5) {
                                // Row-major numbering: row 2, column 3 (both zero-based) maps to
                                // index 13, shown as question 14.
                                val index = row * 5 + column
                                if (index < questions.size) {
                                    val answered = answerMap.containsKey(index)
                                    val answer = answerMap[index] ?: ""
                                    val isCurrent = index == currentIndex
                                    Box(modifier = Modifier.width(32.dp).height(36.dp).background(if (answered) Primary else CardSurface).border(if (isCurrent) 2.dp else 1.dp, if (isCurrent) Warning else TextHint).clickable {
                                        currentIndex = index
                                        // Jumping restores the current-question state from
                                        // answerMap. Without this, the previous question's
                                        // selection would carry over.
                                        userAnswer = answerMap[index] ?: ""
                                        // Splits the stored string back into one-character keys,
                                        // which reverses the join as long as every option key is a
                                        // single character.
                                        selectedOptions = userAnswer.map { it.toString() }.toSet()
                                    }, contentAlignment = Alignment.Center) {
                                        Text(text = if (answered) answer else "", color = if (answered) OnPrimary else TextHint, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                                    }
                                } else {
                                    Box(modifier = Modifier.width(32.dp).height(36.dp).background(CardSurface).border(1.dp, TextHint))
                                }
                            }
                        }
                    }
                }
            }
            // 底部按钮
            Row(Modifier.fillMaxWidth().height(70.dp).background(ElevatedSurface).padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Row {
                        Text("操作提示：", color = Error, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        Text(typeTag, color = Error, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    }
                    Spacer(Modifier.height(2.dp))
                    Text(if (isMulti) "本题为多选题，请选择答案" else "请选择答案", color = TextSecondary, fontSize = 13.sp)
                }
                // Disabled on the first question; the inner check repeats the bound so
                // currentIndex never goes below 0.
                Box(modifier = Modifier.width(120.dp).height(48.dp).clip(RoundedCornerShape(8.dp)).background(CardSurface).border(1.dp, TextSecondary, RoundedCornerShape(8.dp)).clickable(enabled = currentIndex > 0) {
                    if (currentIndex > 0) {
                        currentIndex--
                        userAnswer = answerMap[currentIndex] ?: ""
                        selectedOptions = userAnswer.map { it.toString() }.toSet()
                    }
                }, contentAlignment = Alignment.Center) {
                    Text("上一题", color = if (currentIndex > 0) TextPrimary else TextHint, fontSize = 18.sp)
                }
                Spacer(Modifier.width(12.dp))
                Box(modifier = Modifier.width(120.dp).height(48.dp).clip(RoundedCornerShape(8.dp)).background(CardSurface).border(1.dp, TextSecondary, RoundedCornerShape(8.dp)).clickable {
                    // The check reads the saved answer rather than userAnswer, but the two agree
                    // because every selection updates both.
                    val answer = answerMap[currentIndex] ?: ""
                    // A wrong answer opens the study dialog instead of advancing. The dialog's
                    // close action performs the advance or opens the confirm dialog. Unanswered
                    // questions advance directly.
                    if (answer.isNotEmpty() && !question.isCorrectAnswer(answer)) {
                        wrongTopic = question
                        wrongAnswer = answer
                        showWrongDialog = true
                    } else if (currentIndex < questions.size - 1) {
                        currentIndex++
                        userAnswer = answerMap[currentIndex] ?: ""
                        selectedOptions = userAnswer.map { it.toString() }.toSet()
                    } else {
                        // On the last question with no wrong answer, Next opens the submit
                        // confirmation instead of moving past the end.
                        showSubmitConfirm = true
                    }
                }, contentAlignment = Alignment.Center) {
                    Text("下一题", color = TextPrimary, fontSize = 18.sp)
                }
                Spacer(Modifier.width(12.dp))
                // Submitting is always offered, whether or not every question is answered.
                Box(modifier = Modifier.width(120.dp).height(48.dp).clip(RoundedCornerShape(8.dp)).background(CardSurface).border(1.dp, TextSecondary, RoundedCornerShape(8.dp)).clickable { showSubmitConfirm = true }, contentAlignment = Alignment.Center) {
                    Text("交卷", color = TextPrimary, fontSize = 18.sp)
                }
            }
        }
    }

    // 答错题目的学习弹窗
    if (showWrongDialog && wrongTopic != null) {
        // The non-null check in the enclosing condition is what makes the !! hold here.
        WrongStudyDialog(
            wrongTopic!!,
            wrongAnswer,
            {
                showWrongDialog = false
                wrongTopic = null
                // Mirrors the Next button's advance logic, so closing the dialog behaves as if
                // Next had been accepted.
                if (currentIndex < questions.size - 1) {
                    currentIndex++
                    userAnswer = answerMap[currentIndex] ?: ""
                    selectedOptions = userAnswer.map { it.toString() }.toSet()
                } else {
                    showSubmitConfirm = true
                }
            }
        )
    }

    // 提交前弹窗
    if (showSubmitConfirm) {
        val total = questions.size
        // Because answerMap never holds empty strings, correctCount plus wrongCount below always
        // equals this count.
        val answeredCount = answerMap.size
        // Recomputed on every recomposition while the dialog is open; the same rule as doSubmit is
        // applied, so the numbers shown match the final score.
        var correctCount = 0
        questions.forEachIndexed { index, topic ->
            val answer = answerMap[index] ?: ""
            if (answer.isNotEmpty() && topic.isCorrectAnswer(answer)) correctCount++
        }
        var wrongCount = 0
        questions.forEachIndexed { index, topic ->
            val answer = answerMap[index] ?: ""
            if (answer.isNotEmpty() && !topic.isCorrectAnswer(answer)) wrongCount++
        }
        SubmitConfirmDialog(
            total,
            answeredCount,
            correctCount,
            wrongCount,
            {
                // The confirm flag is cleared before scoring, so the result dialog does not appear
                // on top of the confirmation.
                showSubmitConfirm = false
                doSubmit()
            },
            { showSubmitConfirm = false }
        )
    }

    // 成绩结果弹窗
    if (showResultDialog) {
        ExamResultDialog(
            examScore,
            examPassed,
            "本机学员",
            {
                // Closing the result leaves the screen for the exam result route with the paper's
                // numbers. That removes the composition, and the disposable effect then restores
                // the saved orientation.
                showResultDialog = false
                val wrong = answerMap.count { (index, answer) -> !questions[index].isCorrectAnswer(answer) }
                navController.navigate("exam_result/$subjectType/$examScore/${questions.size}/${answerMap.size - wrong}/$wrong/${(examConfig.timeLimit * 60 - remainingSeconds) / 60}") {
                    popUpTo("simulation_exam?subjectType={subjectType}") { inclusive = true }
                }
            }
        )
    }
}

/*
 * Draws the opening page of a local practice driving exam. A gradient header holds a back icon and
 * a title built from the given text. Below it sit two equal-width bordered panels: the left lists
 * fixed exam rules, and the right shows a practice notice, a confirm button and operating hints.
 * The screen keeps no state beyond scroll positions, and leaves only through its two callbacks:
 * the back icon fires the first and the confirm box fires the second. Each panel scrolls on its
 * own, so long text stays reachable on short screens.
 */
/**
 * subjectName is spliced into the middle of the title, onBack runs when the back icon is tapped, and
 * onStart runs when the confirm box is tapped; neither callback is invoked during composition.
 */
@Composable
private fun ExamIntroScreen(subjectName: String, onBack: () -> Unit, onStart: () -> Unit) {
    // The header Column and the content Row are both children of this Box, so they overlap from
    // the top edge; the Row's top padding is what keeps its panels below the header.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(elevatedSurface)
    ) {
        // The height is fixed at 100dp and includes the status bar inset added below, so the 110dp
        // top offset on the content Row stays in step with it; the gradient runs left to right
        // from cardSurface to navSurface.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(100.dp)
                .background(Brush.horizontalGradient(listOf(cardSurface, navSurface)))
        ) {
            // statusBarsPadding moves the icon and title below the system status bar while the
            // gradient still fills behind it.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Keyed on onBack, the wrapper lambda is rebuilt only when the caller passes a
                // different callback instance, so clickable receives the same lambda across
                // recompositions.
                val onBackClick = remember(onBack) { { onBack() } }
                Image(
                    painter = painterResource(R.drawable.ic_back_left),
                    contentDescription = "返回",
                    modifier = Modifier
                        .size(32.dp)
                        .clickable(onClick = onBackClick),
                    contentScale = ContentScale.Fit
                )
                // Equal-weight spacers on both sides center the title in the space left over; the
                // trailing 36dp spacer offsets the 32dp icon, so the title lands within 4dp of the
                // true center.
                Spacer(Modifier.weight(1f))
                Text(
                    text = "驾驶人${subjectName}考试系统",
                    color = Color.White,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.weight(1f))
                Spacer(Modifier.width(36.dp))
            }
        }

        // Top padding 110dp is the 100dp header height plus a 10dp gap; changing the header height
        // requires changing this value too.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 24.dp, top = 110.dp, end = 24.dp, bottom = 24.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Both panels take weight 1f, so they split the width equally after the 16dp spacer,
            // for example 352dp each on a 768dp screen after the 24dp side paddings. Because clip
            // comes before background, the fill is rounded, and because padding comes last, it
            // insets the content inside the border.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .clip(RoundedCornerShape(8.dp))
                    .border(1.dp, textSecondary, RoundedCornerShape(8.dp))
                    .background(pageBackground)
                    .padding(20.dp)
            ) {
                // This scroll state belongs only to this panel, so scrolling the rules does not
                // move the right panel.
                Column(
                    modifier = Modifier.verticalScroll(rememberScrollState())
                ) {
                    Text(
                        text = "考试须知：",
                        color = textPrimary,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(Modifier.height(12.dp))
                    val rules = listOf(
                        "1.遵守考场纪律，服从监考人员指挥",
                        "2.进入考场，手机关机，禁止吃零食",
                        "3.未经工作人员允许，考生禁止随意出入考场",
                        "4.考试内禁止大声喧哗，禁止随意走动",
                        "5.考试中认真答题，不准交头接耳",
                        "6.考试中不准冒名顶替，不准弄虚作假",
                        "7.注意考场卫生，禁止随地吐痰，禁止乱扔垃圾",
                        "8.爱护公务及考试设备"
                    )
                    for (rule in rules) {
                        Text(
                            text = rule,
                            color = textPrimary,
                            fontSize = 18.sp,
                            lineHeight = 32.sp
                        )
                        // A 4dp gap follows every rule, including the last one.
                        Spacer(Modifier.height(4.dp))
                    }
                }
            }

            Spacer(Modifier.width(16.dp))

            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .clip(RoundedCornerShape(8.dp))
                    .border(1.dp, textSecondary, RoundedCornerShape(8.dp))
                    .background(pageBackground)
                    .padding(24.dp)
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState()),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // SpaceBetween pushes the two labels to opposite edges of the panel.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = "模拟考试考台",
                            color = textPrimary,
                            fontSize = 22.sp
                        )
                        Text(
                            text = "仅用于练习",
                            color = textPrimary,
                            fontSize = 22.sp
                        )
                    }
                    Spacer(Modifier.height(30.dp))
                    Text(
                        text = "本页面为本地模拟练习",
                        color = textSecondary,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(Modifier.height(16.dp))
                    Text(
                        text = "不涉及真实身份与考试预约",
                        color = textSecondary,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(Modifier.height(40.dp))
                    // Same keyed wrapper as the back icon, here for the confirm callback.
                    val onStartClick = remember(onStart) { { onStart() } }
                    // Because clip precedes clickable, the touch ripple is also limited to the
                    // rounded 160 by 56dp box.
                    Box(
                        modifier = Modifier
                            .width(160.dp)
                            .height(56.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(cardSurface)
                            .border(2.dp, textSecondary, RoundedCornerShape(8.dp))
                            .clickable(onClick = onStartClick),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(text = "确定", color = textPrimary, fontSize = 24.sp)
                    }
                    Spacer(Modifier.height(24.dp))
                    // The theme's error color makes this start instruction stand out from the grey
                    // notices above it.
                    Text(
                        text = "点击\"确定\"按钮开始考试",
                        color = error,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(Modifier.height(12.dp))
                    // This text is display only; nothing in this function enforces the answer
                    // checking or locking it describes.
                    Text(
                        text = "操作提示：每题考试答案确定后，点击【下一题】，电脑立即判定所选答案，如选错误，系统将提示正确答案，提示后不允许修改答案。",
                        color = textSecondary,
                        fontSize = 15.sp,
                        lineHeight = 24.sp
                    )
                }
            }
        }
    }
}

/*
 * Shows a review panel after a wrong answer in the simulation exam: a dimmed full-screen overlay
 * with the question, the correct answer decoded from the TopicForm, and the answer the user gave.
 * A coroutine counts a visible countdown and then calls onDismiss, and the confirm button calls
 * the same onDismiss at once. The caller owns visibility and must remove the dialog when onDismiss
 * fires. Leaving composition cancels the countdown coroutine.
 */
/**
 * Draws the dialog for one question; yourAnswer is shown exactly as passed, while the question and
 * correct answer come from the topic's decoding methods.
 */
@Composable
private fun WrongStudyDialog(
    topic: TopicForm,
    yourAnswer: String,
    onDismiss: () -> Unit
) {
    // Remembered so each tick survives recomposition; starting at 4, the footer shows 4, 3, 2, 1
    // and the dialog closes about four seconds after it appears.
    var countdown by remember { mutableIntStateOf(4) }
    // Counts down once per second, then closes the dialog.
    LaunchedEffect(Unit) {
        // Keyed on Unit, so the effect starts once per entry into composition and is not restarted
        // when countdown changes and triggers recomposition.
        while (countdown > 0) {
            delay(1000)
            countdown--
        }
        // Reached only if the coroutine was not cancelled during a delay, for example by the
        // caller removing the dialog after a tap on the confirm button.
        onDismiss()
    }

    // The full-size box darkens everything behind the card with a semi-transparent black fill and
    // centres the card.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0x88000000)),
        contentAlignment = Alignment.Center
    ) {
        // The card has a fixed 600 dp width. The title and footer bands sit on navSurface and the
        // body on pageBackground.
        Column(
            modifier = Modifier
                .width(600.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(navSurface),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 20.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "错题学习",
                    color = Color.White,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(pageBackground)
                    .padding(20.dp)
            ) {
                // The "1." prefix is fixed, so the number does not follow the question's position
                // in the exam.
                Text(
                    text = "1. ${topic.decodedTopic()}",
                    color = textPrimary,
                    fontSize = 18.sp,
                    lineHeight = 28.sp
                )
                Spacer(Modifier.height(24.dp))
                // SpaceBetween puts the correct answer at the left edge and the user's answer at
                // the right edge.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = "正确答案：${topic.decodedStandardAnswer()}",
                        color = textPrimary,
                        fontSize = 20.sp
                    )
                    Text(
                        text = "您的答案：$yourAnswer",
                        color = textPrimary,
                        fontSize = 20.sp
                    )
                }
                Spacer(Modifier.height(20.dp))
                // Tapping dismisses immediately without waiting for the countdown. Clip comes
                // before background and clickable, so the fill and click area follow the rounded
                // corners.
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .width(140.dp)
                        .height(50.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(cardSurface)
                        .border(2.dp, textSecondary, RoundedCornerShape(8.dp))
                        .clickable { onDismiss() },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "确定",
                        color = textPrimary,
                        fontSize = 20.sp
                    )
                }
            }

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 12.dp),
                contentAlignment = Alignment.Center
            ) {
                // Reads countdown, so this footer text updates on every one-second tick.
                Text(
                    text = "页面将在${countdown}秒后自动关闭，返回继续考试",
                    color = Color.White,
                    fontSize = 15.sp
                )
            }
        }
    }
}

/*
 * Draws the submit-confirmation overlay for the simulation exam from four counts and two callbacks
 * supplied by the caller. It keeps no state of its own. The counts are read again on each
 * recomposition, and neither button hides the overlay, so the caller must stop composing it after
 * either callback fires. A dimmed full-screen box centres a fixed-width card made of a title band
 * and a body holding the score summary, two instruction lines and the two buttons.
 */
// Confirmation dialog shown when the exam is to be submitted, with its totals and two buttons.
@Composable
private fun SubmitConfirmDialog(
    total: Int,
    answered: Int,
    correct: Int,
    wrong: Int,
    onConfirm: () -> Unit,
    onContinue: () -> Unit,
) {
    // The 0x88 alpha byte in this ARGB value makes the full-screen backdrop semi-transparent
    // black, so whatever is drawn beneath stays faintly visible.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0x88000000)),
        contentAlignment = Alignment.Center,
    ) {
        // The clip comes before the background so the navSurface fill takes the 12dp rounded
        // corners; the card stays 560dp wide whatever the screen width.
        Column(
            modifier = Modifier
                .width(560.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(navSurface),
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 20.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text("考试确认窗口", color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            }
            // Only the unanswered count is derived here; correct and wrong are shown exactly as
            // passed. With total 100 and answered 90 the summary reads 10 unanswered, and an
            // answered count above total would produce a negative number.
            val unanswered = total - answered
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(pageBackground)
                    .padding(24.dp),
            ) {
                Text("操作提示：", color = textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(8.dp))
                // The summary states how many questions were answered correctly, answered wrongly
                // and left unanswered.
                Text(
                    "您当前考试答对${correct}题，答错${wrong}题，未答${unanswered}题",
                    color = textPrimary,
                    fontSize = 18.sp,
                )
                Spacer(Modifier.height(12.dp))
                Text("1.点击【确认交卷】，将提交考试成绩，考试结束", color = textPrimary, fontSize = 17.sp)
                Spacer(Modifier.height(6.dp))
                Text("2.点击【继续考试】，将关闭本次窗口，继续考试", color = textPrimary, fontSize = 17.sp)
                Spacer(Modifier.height(24.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top,
                ) {
                    // Clip, background and border all use the same 8dp shape, so the fill, the
                    // outline and the click ripple share the rounded corners; a tap only invokes
                    // onConfirm.
                    Box(
                        modifier = Modifier
                            .width(160.dp)
                            .height(50.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(cardSurface)
                            .border(2.dp, textSecondary, RoundedCornerShape(8.dp))
                            .clickable { onConfirm() },
                        contentAlignment = Alignment.Center,
                    ) { Text("确定交卷", color = textPrimary, fontSize = 20.sp) }
                    Spacer(Modifier.width(30.dp))
                    // Matches the confirm button's size and styling, sits 30dp to its right, and a
                    // tap only invokes onContinue.
                    Box(
                        modifier = Modifier
                            .width(160.dp)
                            .height(50.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(cardSurface)
                            .border(2.dp, textSecondary, RoundedCornerShape(8.dp))
                            .clickable { onContinue() },
                        contentAlignment = Alignment.Center,
                    ) { Text("继续考试", color = textPrimary, fontSize = 20.sp) }
                }
            }
        }
    }
}

/*
 * Shows a modal result overlay after a simulated exam: a dimmed full-screen backdrop centres a
 * fixed-width card. The card's header, message and button are built from the score, the passed
 * flag and the name. A countdown state starts at 6, and a coroutine lowers it once per second,
 * which redraws the footer text each tick. Either the countdown reaching zero or a tap on the
 * button calls onDismiss. Taking the dialog out of composition cancels the coroutine.
 */
// Result dialog shown after a simulated exam; it closes itself when the countdown reaches zero.
@Composable
private fun ExamResultDialog(score: Int, passed: Boolean, name: String, onDismiss: () -> Unit) {
    // Starting at 6 means the dialog closes itself about six seconds after it first appears.
    var countdown by remember { mutableIntStateOf(6) }
    // The Unit key starts the loop once per entry into composition, so the recompositions caused
    // by countdown ticks never restart it.
    LaunchedEffect(Unit) {
        // Trace: 6 becomes 5 after one second, and so on, until 0 after six seconds; then the loop
        // exits and onDismiss runs.
        while (countdown > 0) { delay(1000); countdown-- }
        onDismiss()
    }
    // The 0x88 alpha makes a see-through black scrim over the screen beneath.
    Box(Modifier.fillMaxSize().background(Color(0x88000000)), contentAlignment = Alignment.Center) {
        Column(Modifier.width(560.dp).clip(RoundedCornerShape(12.dp)).background(NavSurface)) {
            Box(Modifier.fillMaxWidth().padding(vertical = 20.dp), contentAlignment = Alignment.Center) {
                Text(if (passed) "考试合格" else "考试不合格", color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            }
            Column(Modifier.fillMaxWidth().background(PageBackground).padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text("【安心过驾考学员】$name", color = TextPrimary, fontSize = 20.sp)
                Spacer(Modifier.height(12.dp))
                // The score is shown as given, and passed picks both the verdict and the closing
                // phrase.
                Text("您本次考试得分${score}分，${if (passed) "合格！" else "不合格！"}" +
                        if (passed) "恭喜您通过考试！" else "祝您下次考试成功", color = TextPrimary, fontSize = 20.sp, textAlign = TextAlign.Center)
                Spacer(Modifier.height(24.dp))
                // The clip comes first, so the background and border follow the rounded corners;
                // the whole 140×50 box takes the tap.
                Box(Modifier.width(140.dp).height(50.dp).clip(RoundedCornerShape(8.dp)).background(CardSurface).border(2.dp, TextSecondary, RoundedCornerShape(8.dp)).clickable { onDismiss() }, contentAlignment = Alignment.Center) {
                    Text("确定", color = TextPrimary, fontSize = 20.sp)
                }
            }
            Box(Modifier.fillMaxWidth().padding(vertical = 12.dp), contentAlignment = Alignment.Center) {
                // This text reads countdown, so it updates every second.
                Text("页面将在${countdown}秒后自动关闭，回到考试主界面", color = Color.White, fontSize = 15.sp)
            }
        }
    }
}

/*
 * Thin top-level helpers that route the screen's state writes, callback calls and composable calls
 * through named functions. Each setter assigns straight into a Compose state holder, so the write
 * is visible to any composable that reads that holder. The restart functions pass their arguments
 * unchanged and in the same order to the screen and dialog composables.
 */

private fun readExamResultValue(state: MutableIntState): Int {
    // Reading intValue during composition subscribes the caller to later writes to this holder.
    return state.intValue
}

/**
 * Runs the callback at once on the caller's thread, and any exception reaches the caller.
 */
fun invokeAction(action: () -> Unit) {
    action()
}

private fun setScreenTopics(state: MutableState<List<TopicForm>>, list: List<TopicForm>) {
    // The whole list is swapped in, so callers must pass a new list; changing the old list in
    // place would not notify readers.
    state.value = list
}

private fun setScreenIndex(state: MutableIntState, i: Int) {
    state.intValue = i
}

private fun setScreenAnswer(state: MutableState<String>, s: String) {
    state.value = s
}

private fun setScreenOptions(state: MutableState<Set<String>>, set: Set<String>) {
    state.value = set
}

private fun setScreenAnswers(state: MutableState<Map<Int, String>>, map: Map<Int, String>) {
    // Like the list and set setters, this replaces the whole map keyed by Int.
    state.value = map
}

private fun setScreenCount(state: MutableIntState, i: Int) {
    state.intValue = i
}

private fun setScreenTopic(state: MutableState<TopicForm>, form: TopicForm) {
    state.value = form
}

private fun setScreenText(state: MutableState<String>, s: String) {
    state.value = s
}

private fun setScreenValue(state: MutableIntState, i: Int) {
    state.intValue = i
}

private fun setWrongStudyValue(state: MutableIntState, i: Int) {
    state.intValue = i
}

private fun setExamResultValue(state: MutableIntState, i: Int) {
    state.intValue = i
}

// Re-runs the intro screen with the same arguments when its scope is recomposed.
@Composable
internal fun restartExamIntroScreen(s: String, function: () -> Unit, function1: () -> Unit) {
    ExamIntroScreen(s, function, function1)
}

@Composable
internal fun restartExamResultDialog(i: Int, z: Boolean, s: String, function: () -> Unit) {
    ExamResultDialog(i, z, s, function)
}

@Composable
internal fun restartSimulationExamScreen(controller: NavController, i: Int) {
    SimulationExamScreen(controller, i)
}

@Composable
internal fun restartSimulationExamScreenEarly(controller: NavController, i: Int) {
    // Early, Late and the plain restart all make the same call with the same arguments.
    SimulationExamScreen(controller, i)
}

@Composable
internal fun restartSimulationExamScreenLate(controller: NavController, i: Int) {
    SimulationExamScreen(controller, i)
}

@Composable
internal fun restartSubmitConfirmDialog(
    i: Int,
    i1: Int,
    i2: Int,
    i3: Int,
    function: () -> Unit,
    function1: () -> Unit
) {
    // The four Int values go through by position, so callers must keep them in
    // SubmitConfirmDialog's parameter order.
    SubmitConfirmDialog(i, i1, i2, i3, function, function1)
}

@Composable
internal fun restartWrongStudyDialog(form: TopicForm, s: String, function: () -> Unit) {
    WrongStudyDialog(form, s, function)
}
