/*
 * Defines the shared building blocks that every screen composes. PanelPantalla paints the
 * full-screen dark background and a rounded card holding an optional back arrow, the headings and
 * the screen's content. Tarjeta is a smaller card for one list item, and CampoOscuro is the styled
 * single-line text field. All of them draw with the ColorBgDark, ColorCardDark and ColorInputDark
 * values of this package.
 */
package com.example.visitasc.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The rounded dark panel of every screen, as in ReporteEventosScreen: a back arrow (when onBack is
 * given, which the back key calls too), the title and subtitle, then the screen's content.
 */
@Composable
fun PanelPantalla(
    titulo: String,
    subtitulo: String,
    onBack: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    // The back handler is registered only when onBack is given. Without it the system back key
    // keeps its default behavior, and no arrow is drawn either, since both depend on the same null
    // check.
    if (onBack != null) BackHandler { onBack() }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ColorBgDark)
            .padding(horizontal = 16.dp, vertical = 8.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(ColorCardDark, RoundedCornerShape(24.dp))
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
                if (onBack != null) {
                    // background comes before clickable and padding comes after it, so the tap
                    // area includes the padding. A 20 dp icon plus 8 dp on each side gives a 36 dp
                    // touch target.
                    Box(
                        modifier = Modifier
                            .background(ColorBgDark, RoundedCornerShape(12.dp))
                            .clickable(onClick = onBack)
                            .padding(8.dp)
                    ) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Atrás", tint = Color.Gray, modifier = Modifier.size(20.dp))
                    }
                }
                Column {
                    Text(titulo, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    Text(subtitulo, color = Color.Gray, fontSize = 12.sp)
                }
            }
            // The content runs in this card's ColumnScope, so each child the screen adds is spaced
            // 12 dp from the next.
            content()
        }
    }
}

/**
 * A rounded card inside the panel, holding one item's lines.
 */
@Composable
fun Tarjeta(content: @Composable ColumnScope.() -> Unit) {
    // The Column has no arrangement, so the lines inside a card get no spacing beyond what they
    // add themselves. Callers can still use ColumnScope modifiers on them.
    Column(
        Modifier
            .fillMaxWidth()
            .background(ColorInputDark, RoundedCornerShape(12.dp))
            .padding(12.dp),
        content = content
    )
}

/**
 * A dark text field labelled with etiqueta; oculto hides what is typed (passwords).
 */
@Composable
fun CampoOscuro(
    valor: String,
    onValueChange: (String) -> Unit,
    etiqueta: String,
    oculto: Boolean = false,
    icono: (@Composable () -> Unit)? = null
) {
    // singleLine keeps Enter from adding a newline, and the transparent indicator colors remove
    // the underline in both focus states. With oculto the field only displays masked characters;
    // onValueChange still receives the real text. A null icono leaves out the leading icon.
    TextField(
        value = valor,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        label = { Text(etiqueta, fontSize = 12.sp) },
        leadingIcon = icono,
        visualTransformation = if (oculto) PasswordVisualTransformation() else VisualTransformation.None,
        colors = TextFieldDefaults.colors(
            focusedTextColor = Color.White,
            unfocusedTextColor = Color.White,
            focusedContainerColor = ColorInputDark,
            unfocusedContainerColor = ColorInputDark,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent
        ),
        shape = RoundedCornerShape(12.dp)
    )
}
