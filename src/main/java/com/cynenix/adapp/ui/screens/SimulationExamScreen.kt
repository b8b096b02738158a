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
import com.cynenix.adapp.data.model.TopicForm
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

@Composable
fun SimulationExamScreen(navController: NavController, subjectType: Int) {
    val context = LocalContext.current
    val examConfig = SubjectViewModel.getExamConfig(subjectType)
    // Any subjectType other than 4 is labelled as subject one, so only 4 switches the title.
    val subjectName = if (subjectType == 4) "科目四" else "科目一"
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
    var wrongReason by remember { mutableStateOf("") }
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
    val isMulti = question.topicType == 3
    val isJudge = question.topicType == 1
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
                        wrongReason = answer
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
            wrongReason,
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
                // Closing the result leaves the screen. That removes the composition, and the
                // disposable effect then restores the saved orientation.
                showResultDialog = false
                navController.popBackStack()
            }
        )
    }
}
