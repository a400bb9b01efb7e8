/*
 * Lists the passes a host user has generated, asking onCargarVisitas for them when the screen
 * enters composition. Each pass is rendered as one Tarjeta with the visitor, type, token and
 * dates. The list state tells loading, empty and filled apart.
 */
package com.example.visitasc.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.visitasc.data.Visita

/**
 * The passes that this user created, loaded when the screen opens.
 */
@Composable
fun MisVisitasScreen(
    hostUserId: Int,
    onBack: () -> Unit,
    onCargarVisitas: (Int, (List<Visita>) -> Unit) -> Unit
) {
    // null while the list is loading
    var visitas by remember { mutableStateOf<List<Visita>?>(null) }
    // Keyed on hostUserId, so the load runs again only if the id changes. Leaving the screen and
    // coming back creates fresh state, and the list is loaded again.
    LaunchedEffect(hostUserId) { onCargarVisitas(hostUserId) { visitas = it } }

    PanelPantalla("Mis Visitas", "Pases que has generado", onBack) {
        // Copied to a local so the when branches can smart-cast it, which a delegated var does not
        // allow.
        val lista = visitas
        when {
            lista == null -> CircularProgressIndicator()
            lista.isEmpty() -> Text("Aún no has generado visitas", color = Color.Gray, fontSize = 13.sp)
            else -> LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                items(lista) { visita ->
                    Tarjeta {
                        Text(visita.nombre_visitante, color = Color.White, fontWeight = FontWeight.Bold)
                        Text("${visita.tipo_qr.uppercase()} • ${visita.token_qr}", color = Color.Gray, fontSize = 11.sp)
                        Text("Creado: ${visita.fecha_creacion}", color = Color.Gray, fontSize = 11.sp)
                        // A null expiration prints "Sin expiración" instead of the word null.
                        Text("Expira: ${visita.fecha_expiracion ?: "Sin expiración"}", color = Color.Gray, fontSize = 11.sp)
                    }
                }
            }
        }
    }
}
