/*
 * Keeps fixed composable lambdas for the account screen in a nested object. CuentaScreen passes
 * the same top bar, lock icons and button content on every recomposition instead of creating new
 * lambdas each time. Cuenta is the group that screen reads.
 */
package com.example.visitasc.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Each lambda is built once when this object initializes, so callers reuse the same instance on
 * every recomposition.
 */
object ComposablesFijos {
    /**
     * A nested object initializes on first access, so these lambdas are created the first time
     * CuentaScreen reads Cuenta.
     */
    object Cuenta {
        /**
         * An empty title, so the top bar only reserves space above the panel and paints it in the
         * background color.
         */
        val topBarTitle: @Composable () -> Unit = { }
        /**
         * The title lambda is read when the bar is composed, so the bar always uses the single
         * topBarTitle instance.
         */
        val topBar: @Composable () -> Unit = { TopAppBar(title = topBarTitle, colors = TopAppBarDefaults.topAppBarColors(containerColor = ColorBgDark)) }
        /**
         * One for each password field, all the same 18 dp gray lock. A null content description
         * makes accessibility services skip them.
         */
        val lockIconActual: @Composable () -> Unit = { Icon(Icons.Default.Lock, null, Modifier.size(18.dp), tint = Color.Gray) }
        /**
         * A separate instance with the same icon as lockIconActual, one for each field.
         */
        val lockIconNueva: @Composable () -> Unit = { Icon(Icons.Default.Lock, null, Modifier.size(18.dp), tint = Color.Gray) }
        /**
         * The same icon again, for the confirmation field.
         */
        val lockIconConfirmacion: @Composable () -> Unit = { Icon(Icons.Default.Lock, null, Modifier.size(18.dp), tint = Color.Gray) }
        /**
         * The nested Row sets the 8 dp gap. The icon keeps the inherited content color, while the
         * label is forced white.
         */
        val changePasswordButtonContent: @Composable RowScope.() -> Unit = { Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) { Icon(Icons.Default.Check, null, modifier = Modifier.size(18.dp)); Text("Actualizar Contraseña", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 14.sp) } }
    }
}
