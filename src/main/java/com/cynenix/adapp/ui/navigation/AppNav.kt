/*
 * Declares the app's whole navigation graph as one animated host, mapping each route string to the
 * screen composable that renders it. A single controller is created once and handed to every
 * screen, so each screen moves on by building one of these route strings and navigating to it.
 * Route arguments are declared with types and defaults here, read back from the back-stack entry's
 * bundle, and passed to the screens as plain parameters. Every route shares one horizontal slide
 * animation except the splash route, which fades, and the question-progress route, which opens as
 * a dialog.
 */
package com.cynenix.adapp.ui.navigation

import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.navigation.NavType
import androidx.navigation.compose.dialog
import androidx.navigation.navArgument
import com.cynenix.adapp.ui.screens.AgreementScreen
import com.cynenix.adapp.ui.screens.ChapterQuestionsScreen
import com.cynenix.adapp.ui.screens.ExamGuideScreen
import com.cynenix.adapp.ui.screens.FieldProjectScreen
import com.cynenix.adapp.ui.screens.HomeScreen
import com.cynenix.adapp.ui.screens.LightSimScreen
import com.cynenix.adapp.ui.screens.MemoryCardsScreen
import com.cynenix.adapp.ui.screens.MineScreen
import com.cynenix.adapp.ui.screens.PreExamChecklistScreen
import com.cynenix.adapp.ui.screens.QuestionProgressScreen
import com.cynenix.adapp.ui.screens.QuestionScreen
import com.cynenix.adapp.ui.screens.ExamResultScreen
import com.cynenix.adapp.ui.screens.PracticeResultScreen
import com.cynenix.adapp.ui.screens.RoadProjectScreen
import com.cynenix.adapp.ui.screens.SettingsScreen
import com.cynenix.adapp.ui.screens.SimulationExamScreen
import com.cynenix.adapp.ui.screens.StudyRecordsScreen
import com.cynenix.adapp.ui.screens.SplashScreen
import com.cynenix.adapp.ui.screens.TrafficLogoCategoryScreen
import com.cynenix.adapp.ui.screens.TrafficLogoDetailScreen
import com.cynenix.adapp.ui.screens.TrafficLogoListScreen
import com.cynenix.adapp.ui.screens.TrainingLogScreen
import com.cynenix.adapp.ui.screens.TrainingPlanScreen
import com.cynenix.adapp.ui.screens.VehicleProfileScreen
import com.cynenix.adapp.ui.screens.WrongQuestionsScreen
import com.google.accompanist.navigation.animation.AnimatedNavHost
import com.google.accompanist.navigation.animation.composable
import com.google.accompanist.navigation.animation.rememberAnimatedNavController

/**
 * The graph starts at "splash" unless a caller passes another route, which must match one of the
 * routes registered below or the host has no start screen to show.
 */
@OptIn(androidx.compose.animation.ExperimentalAnimationApi::class)
@Composable
fun AppNav(startDestination: String = "splash") {
    // The controller is remembered across recompositions, so the back stack survives redraws; the
    // same instance goes to every screen so they all push and pop on one stack.
    val navController = rememberAnimatedNavController()

    // Forward navigation slides the new screen in from a full width to the right while the old one
    // drifts a quarter width left; popping reverses both. On a 1080-pixel-wide screen the covered
    // screen ends at -270 pixels, all over 280 ms.
    AnimatedNavHost(
        navController = navController,
        startDestination = startDestination,
        enterTransition = { slideInHorizontally(animationSpec = tween(280)) { it } },
        exitTransition = { slideOutHorizontally(animationSpec = tween(280)) { -it / 4 } },
        popEnterTransition = { slideInHorizontally(animationSpec = tween(280)) { -it / 4 } },
        popExitTransition = { slideOutHorizontally(animationSpec = tween(280)) { it } },
    ) {
        // Splash overrides all four host transitions with 400 ms fades, so entering or leaving it
        // never slides.
        composable("splash", enterTransition = { fadeIn(tween(400)) }, exitTransition = { fadeOut(tween(400)) }, popEnterTransition = { fadeIn(tween(400)) }, popExitTransition = { fadeOut(tween(400)) }) {
            SplashScreen(navController)
        }

        // Parameterless routes match only the exact string, so "home" and "mine" take no
        // arguments.
        composable("home") {
            HomeScreen(navController)
        }
        composable("mine") {
            MineScreen(navController)
        }

        // practiceType and subjectType are required path segments, while the three cat values are
        // optional query parameters defaulting to empty strings. "question/order/1" therefore
        // matches and yields empty cat values, and a non-integer subjectType segment does not
        // match this route at all.
        composable(
            route = "question/{practiceType}/{subjectType}?catType={catType}&catValue={catValue}&catTitle={catTitle}",
            arguments = listOf(
                navArgument("practiceType") { type = NavType.StringType },
                navArgument("subjectType") { type = NavType.IntType },
                navArgument("catType") { type = NavType.StringType; defaultValue = "" },
                navArgument("catValue") { type = NavType.StringType; defaultValue = "" },
                navArgument("catTitle") { type = NavType.StringType; defaultValue = "" }
            )
        ) { backStack ->
            QuestionScreen(
                navController = navController,
                practiceType = backStack.arguments?.getString("practiceType") ?: "order",
                subjectType = backStack.arguments?.getInt("subjectType") ?: 1,
                catType = backStack.arguments?.getString("catType") ?: "",
                catValue = backStack.arguments?.getString("catValue") ?: "",
                catTitle = backStack.arguments?.getString("catTitle") ?: ""
            )
        }

        // Registered as a dialog destination, so it shows in a dialog window above the current
        // screen rather than replacing it. usePlatformDefaultWidth = false lets the content set
        // its own width instead of the platform's default dialog width. All three arguments are
        // required path segments.
        dialog(
            route = "question_progress/{practiceType}/{subjectType}/{currentIndex}",
            dialogProperties = androidx.compose.ui.window.DialogProperties(usePlatformDefaultWidth = false),
            arguments = listOf(
                navArgument("practiceType") { type = NavType.StringType },
                navArgument("subjectType") { type = NavType.IntType },
                navArgument("currentIndex") { type = NavType.IntType }
            )
        ) { backStack ->
            QuestionProgressScreen(
                navController = navController,
                practiceType = backStack.arguments?.getString("practiceType") ?: "order",
                subjectType = backStack.arguments?.getInt("subjectType") ?: 1,
                currentIndex = backStack.arguments?.getInt("currentIndex") ?: 0
            )
        }

        // subjectType is an optional query parameter with default 1, so plain "simulation_exam"
        // opens with subject 1 and "simulation_exam?subjectType=4" with subject 4.
        composable(
            route = "simulation_exam?subjectType={subjectType}",
            arguments = listOf(navArgument("subjectType") { type = NavType.IntType; defaultValue = 1 })
        ) { backStack ->
            SimulationExamScreen(
                navController = navController,
                subjectType = backStack.arguments?.getInt("subjectType") ?: 1
            )
        }

        // All six values are required integer path segments in fixed order, for example
        // "exam_result/1/90/100/90/10/45"; a caller that swaps or omits one yields wrong values or
        // no matching route.
        composable(
            route = "exam_result/{subjectType}/{score}/{total}/{correct}/{wrong}/{minutes}",
            arguments = listOf(
                navArgument("subjectType") { type = NavType.IntType },
                navArgument("score") { type = NavType.IntType },
                navArgument("total") { type = NavType.IntType },
                navArgument("correct") { type = NavType.IntType },
                navArgument("wrong") { type = NavType.IntType },
                navArgument("minutes") { type = NavType.IntType }
            )
        ) { backStack ->
            ExamResultScreen(
                navController = navController,
                subjectType = backStack.arguments?.getInt("subjectType") ?: 1,
                score = backStack.arguments?.getInt("score") ?: 0,
                total = backStack.arguments?.getInt("total") ?: 0,
                correct = backStack.arguments?.getInt("correct") ?: 0,
                wrong = backStack.arguments?.getInt("wrong") ?: 0,
                minutes = backStack.arguments?.getInt("minutes") ?: 0
            )
        }

        // Route names differ from the screen's parameter names: total, correct, wrong and time
        // feed totalCount, correctCount, wrongCount and durationSeconds, so time is read as a
        // count of seconds.
        composable(
            route = "practice_result/{practiceType}/{subjectType}/{total}/{correct}/{wrong}/{time}",
            arguments = listOf(
                navArgument("practiceType") { type = NavType.StringType },
                navArgument("subjectType") { type = NavType.IntType },
                navArgument("total") { type = NavType.IntType },
                navArgument("correct") { type = NavType.IntType },
                navArgument("wrong") { type = NavType.IntType },
                navArgument("time") { type = NavType.IntType }
            )
        ) { backStack ->
            PracticeResultScreen(
                navController = navController,
                practiceType = backStack.arguments?.getString("practiceType") ?: "order",
                subjectType = backStack.arguments?.getInt("subjectType") ?: 1,
                totalCount = backStack.arguments?.getInt("total") ?: 0,
                correctCount = backStack.arguments?.getInt("correct") ?: 0,
                wrongCount = backStack.arguments?.getInt("wrong") ?: 0,
                durationSeconds = backStack.arguments?.getInt("time") ?: 0
            )
        }

        // The wrong-questions screen is also registered below under "favorites"; both routes build
        // it with only the controller and no argument to tell the two apart.
        composable("wrong_questions") {
            WrongQuestionsScreen(navController)
        }

        // Favorites is served by the wrong-questions screen
        composable("favorites") {
            WrongQuestionsScreen(navController)
        }

        composable("study_records") {
            StudyRecordsScreen(navController)
        }

        composable("traffic_logo_category") {
            TrafficLogoCategoryScreen(navController)
        }

        // group is a single path segment, so a value containing "/" would split into extra
        // segments and fail to match.
        composable(
            route = "traffic_logo_list/{group}",
            arguments = listOf(
                navArgument("group") { type = NavType.StringType }
            )
        ) { backStack ->
            TrafficLogoListScreen(
                navController = navController,
                group = backStack.arguments?.getString("group") ?: ""
            )
        }

        // The "name" segment is handed to the screen as fileName; both values need the same
        // single-segment encoding as the list route.
        composable(
            route = "traffic_logo_detail/{group}/{name}",
            arguments = listOf(
                navArgument("group") { type = NavType.StringType },
                navArgument("name") { type = NavType.StringType }
            )
        ) { backStack ->
            TrafficLogoDetailScreen(
                navController = navController,
                group = backStack.arguments?.getString("group") ?: "",
                fileName = backStack.arguments?.getString("name") ?: ""
            )
        }

        composable("settings") {
            SettingsScreen(navController)
        }

        composable(
            route = "chapter_questions/{subjectType}/{chapter}",
            arguments = listOf(
                navArgument("subjectType") { type = NavType.IntType },
                navArgument("chapter") { type = NavType.StringType }
            )
        ) { backStack ->
            // The chapter name arrives URL-encoded in the route
            val encodedChapter = backStack.arguments?.getString("chapter") ?: ""
            // URLDecoder turns "+" into a space and percent escapes into characters using UTF-8,
            // so "Road%20Signs" or "Road+Signs" both become "Road Signs"; a malformed escape such
            // as a lone "%" makes decode throw IllegalArgumentException.
            val chapter = java.net.URLDecoder.decode(encodedChapter, "UTF-8")
            ChapterQuestionsScreen(
                navController = navController,
                subjectType = backStack.arguments?.getInt("subjectType") ?: 1,
                chapter = chapter
            )
        }

        composable("memory_cards") {
            MemoryCardsScreen(navController)
        }

        // Unlike the other routes, which fall back to subject 1, this one falls back to 2 when the
        // bundle is absent; the path segment itself is required.
        composable(
            route = "exam_guide/{subjectType}",
            arguments = listOf(
                navArgument("subjectType") { type = NavType.IntType }
            )
        ) { backStack ->
            ExamGuideScreen(
                navController = navController,
                subjectType = backStack.arguments?.getInt("subjectType") ?: 2
            )
        }

        // The project id passes through as a raw string; the field and road routes share this
        // shape and differ only in prefix and target screen.
        composable(
            route = "field_project/{projectId}",
            arguments = listOf(
                navArgument("projectId") { type = NavType.StringType }
            )
        ) { backStack ->
            FieldProjectScreen(
                navController = navController,
                projectId = backStack.arguments?.getString("projectId") ?: ""
            )
        }

        composable(
            route = "road_project/{projectId}",
            arguments = listOf(
                navArgument("projectId") { type = NavType.StringType }
            )
        ) { backStack ->
            RoadProjectScreen(
                navController = navController,
                projectId = backStack.arguments?.getString("projectId") ?: ""
            )
        }

        composable("light_sim") {
            LightSimScreen(navController)
        }

        composable("pre_exam_checklist") {
            PreExamChecklistScreen(navController)
        }

        composable("training_log") {
            TrainingLogScreen(navController)
        }

        composable("training_plan") {
            TrainingPlanScreen(navController)
        }

        composable("vehicle_profile") {
            VehicleProfileScreen(navController)
        }

        // Both arguments are optional query parameters defaulting to empty strings, and they are
        // passed on without a fallback, so the screen's parameters accept nullable values. A url
        // value containing "&" or "=" must be percent-encoded by the caller or the query splits
        // wrongly.
        composable(
            route = "agreement?url={url}&title={title}",
            arguments = listOf(
                navArgument("url") { type = NavType.StringType; defaultValue = "" },
                navArgument("title") { type = NavType.StringType; defaultValue = "" }
            )
        ) { backStack ->
            AgreementScreen(
                navController = navController,
                url = backStack.arguments?.getString("url"),
                title = backStack.arguments?.getString("title")
            )
        }
    }
}
