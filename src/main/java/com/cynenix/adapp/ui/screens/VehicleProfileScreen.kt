/*
 * Shows an editable coaching-car profile (licence class plus four free-text notes) and keeps every
 * value in Prefs. Each piece of state is seeded from Prefs once, and each accepted edit updates
 * the Compose state and writes the same value back to Prefs in the same callback. The screen needs
 * no save step, and a rebuilt screen re-reads the latest values.
 */
package com.cynenix.adapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.cynenix.adapp.ui.theme.pageBackground
import com.cynenix.adapp.ui.theme.textHint
import com.cynenix.adapp.ui.theme.textPrimary
import com.cynenix.adapp.util.Prefs

@Composable
fun VehicleProfileScreen(navController: NavController) {
    // Plain remember, not rememberSaveable: after a configuration change these are re-read from
    // Prefs, which already holds the newest edits because every change is written through
    // immediately. A missing "vehicle_type" defaults to 1, which shows C1.
    val vehicleType = remember { mutableIntStateOf(Prefs.getInt("vehicle_type", 1)) }
    val carNo = remember { mutableStateOf(Prefs.getString("vehicle_car_no")) }
    val seat = remember { mutableStateOf(Prefs.getString("vehicle_seat")) }
    val mirror = remember { mutableStateOf(Prefs.getString("vehicle_mirror")) }
    val clutch = remember { mutableStateOf(Prefs.getString("vehicle_clutch")) }

    Column(
        modifier = Modifier.fillMaxSize().background(pageBackground),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TrainingPageHeader(
            title = "车辆档案",
            subtitle = "记住你这台教练车的习惯点位",
            onBack = { navController.popBackStack() }
        )

        // Only this inner column scrolls, so the header stays fixed. The padding is applied after
        // verticalScroll, so it pads the scrolled content rather than the viewport.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp)
                .padding(bottom = 30.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(modifier = Modifier.height(6.dp))

            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("准驾车型", color = textHint, fontSize = 12.sp)
                // The weighted spacer takes the leftover row width, pushing the segmented control
                // to the right edge.
                Spacer(modifier = Modifier.weight(1f))
                // Stored type 1 = C1, 2 = C2; segment index is 0-based
                val vehicleTypeSelectedIdx = if (vehicleType.intValue == 1) 0 else 1
                // Any stored value other than 1 (for example 0 or 3) displays C2 as selected, but
                // tapping a segment only ever stores 1 or 2.
                TrainingSegmented(
                    options = listOf("C1", "C2"),
                    selected = vehicleTypeSelectedIdx,
                    onSelect = {
                        vehicleType.intValue = if (it == 0) 1 else 2
                        Prefs.putInt("vehicle_type", vehicleType.intValue)
                    }
                )
            }

            Spacer(modifier = Modifier.height(16.dp))

            // Edits over the limit are rejected whole, not truncated. Typing a 21st character
            // leaves the field at its previous 20, and pasting 25 characters into an empty field
            // leaves it empty.
            ProfileField(
                label = "教练车编号",
                value = carNo.value,
                onValueChange = {
                    if (it.length <= 20) {
                        carNo.value = it
                        // Written on every accepted keystroke, so Prefs always matches what is on
                        // screen.
                        Prefs.putString("vehicle_car_no", it)
                    }
                },
                placeholder = "例如：3 号车"
            )

            Spacer(modifier = Modifier.height(12.dp))

            // The three note fields share a 60-character limit with the same reject-whole
            // behaviour. Only the key and state they write to differ.
            ProfileField(
                label = "座椅位置",
                value = seat.value,
                onValueChange = {
                    if (it.length <= 60) {
                        seat.value = it
                        Prefs.putString("vehicle_seat", it)
                    }
                },
                placeholder = "例如：靠背一格，座椅拉到最前第二格"
            )

            Spacer(modifier = Modifier.height(12.dp))

            ProfileField(
                label = "后视镜习惯",
                value = mirror.value,
                onValueChange = {
                    if (it.length <= 60) {
                        mirror.value = it
                        Prefs.putString("vehicle_mirror", it)
                    }
                },
                placeholder = "例如：左镜下沿看到后轮三分之一"
            )

            Spacer(modifier = Modifier.height(12.dp))

            ProfileField(
                label = "离合与刹车感受",
                value = clutch.value,
                onValueChange = {
                    if (it.length <= 60) {
                        clutch.value = it
                        Prefs.putString("vehicle_clutch", it)
                    }
                },
                placeholder = "例如：离合偏高，半联动在抬起三分之一处"
            )

            Spacer(modifier = Modifier.height(18.dp))

            TrainingCaption(
                "输入内容会自动保存到本机，用于换车前快速回忆点位，不上传任何信息。"
            )
            Spacer(modifier = Modifier.height(8.dp))
        }
    }
}

/**
 * A label stacked above a full-width outlined field. The field is controlled: it shows only the
 * value passed in, and the caller's onValueChange decides whether a new value is accepted.
 */
@Composable
private fun ProfileField(
    label: String,
    value: String,
    placeholder: String,
    onValueChange: (String) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(label, color = textPrimary, fontSize = 12.sp, fontWeight = FontWeight.Medium)
        Spacer(modifier = Modifier.height(6.dp))
        // singleLine keeps each note on one line, so an Enter key does not add a line break to the
        // stored text.
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            textStyle = TextStyle(fontSize = 12.sp),
            placeholder = { Text(placeholder, fontSize = 11.sp) },
            singleLine = true
        )
    }
}
