/*
 * Shows an access-log report screen: it asks the caller for every record once when the screen
 * opens, keeps them in local Compose state, and narrows them on the device by free text, movement
 * type and an inclusive start/end date range. The start and end dates are picked from one shared
 * date dialog. The filtered list feeds both the scrolling rows, drawn by ItemReporteMinimal, and
 * the CSV button. Export builds the CSV text here, quoting each field through campoCsv, writes it
 * to the public Downloads folder, reports the outcome with toasts, and then hands the same list to
 * the onExportarCSV callback.
 */
package com.example.visitasc.ui

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.visitasc.data.RegistroAcceso
import com.example.visitasc.data.ReporteRequest
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Dark palette for the screen; these three are public top-level values, while the two purple ones
 * below are private to this file.
 */
val ColorBgDark = Color(0xFF111827)
val ColorInputDark = Color(0xFF263143)
val ColorCardDark = Color(0xFF1F2937)
/**
 * Purple used for the CSV button background; the lighter purple colours chosen dates and the
 * loading spinner.
 */
private val ColorPurpleAccent = Color(0xFF7E22CE)
private val ColorPurpleText = Color(0xFFC084FC)

@Composable
fun ReporteEventosScreen(
    onBack: () -> Unit,
    onFetchReporte: (request: ReporteRequest, onResult: (List<RegistroAcceso>) -> Unit) -> Unit,
    onExportarCSV: (List<RegistroAcceso>) -> Unit
) {
    // Manejo del botón físico atrás
    BackHandler {
        // System back and the two on-screen back controls all call the same onBack, so navigation
        // is left to the caller.
        onBack()
    }

    val context = LocalContext.current
    // True from the start of the initial fetch until its callback arrives; while true, the list
    // area shows only a spinner, whatever the filters hold.
    var cargando by remember { mutableStateOf(false) }
    // Full, unfiltered result of the fetch; the filters never modify it and only derive
    // registrosFiltrados from it.
    var registros by remember { mutableStateOf(emptyList<RegistroAcceso>()) }

    // Estados de búsqueda simplificada
    var busquedaRapida by remember { mutableStateOf("") }

    // ESTADO DEL DROPDOWN
    var filtroMovimiento by remember { mutableStateOf("todos") } // "todos", "entrada", "salida"
    // Only controls whether the menu is open; the chosen value lives in filtroMovimiento, whose
    // three strings must match the cases used by the label and the filter below.
    var dropdownMovimientoExpanded by remember { mutableStateOf(false) }

    // Estados de Fecha para el Picker
    var fechaInicio by remember { mutableStateOf<String?>(null) }
    // Both dates stay null until picked and then hold yyyy-MM-dd text from formatMillis; no code
    // here sets them back to null.
    var fechaFin by remember { mutableStateOf<String?>(null) }

    var showDatePicker by remember { mutableStateOf(false) }
    // Tells the single dialog which date its confirm button writes: true for the start date, false
    // for the end date. Each date box sets it just before opening the dialog.
    var seleccionandoInicio by remember { mutableStateOf(true) }

    // One picker state serves both fields, so reopening the dialog for the other date starts from
    // whichever day was chosen last.
    val datePickerState = rememberDatePickerState()

    // Confirming with no day selected leaves both dates unchanged and just closes the dialog;
    // Cerrar and tapping outside only close it.
    if (showDatePicker) {
        DatePickerDialog(
            onDismissRequest = { showDatePicker = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        datePickerState.selectedDateMillis?.let { millis ->
                            val formattedDate = formatMillis(millis)
                            if (seleccionandoInicio) {
                                fechaInicio = formattedDate
                            } else {
                                fechaFin = formattedDate
                            }
                        }
                        showDatePicker = false
                    }
                ) { Text("Aceptar", color = Color.White) }
            },
            dismissButton = {
                TextButton(onClick = { showDatePicker = false }) { Text("Cerrar", color = Color.Gray) }
            }
        ) { DatePicker(state = datePickerState) }
    }

    // Carga inicial
    LaunchedEffect(Unit) {
        // Keyed on Unit, so the fetch runs once when the screen enters composition, not on
        // recompositions or filter changes.
        cargando = true
        // All four request fields are null, so the request carries no criteria and all narrowing
        // happens locally below.
        onFetchReporte(
            ReporteRequest(null, null, null, null)
        ) { resultado ->
            registros = resultado
            cargando = false
        }
    }

    // Filtro local por texto, movimiento y rango de fechas
    val registrosFiltrados = remember(registros, busquedaRapida, filtroMovimiento, fechaInicio, fechaFin) {
        // Recomputed only when one of the five keys changes, and a record must pass all four
        // tests. Example: search "ana", movement "salida" and no dates keep a record whose
        // resident is "Mariana" and whose tipoMovimiento is "SALIDA".
        registros.filter { reg ->
            val nombre = reg.nombreVisitante ?: ""
            val departamento = reg.departamento ?: ""
            val residente = reg.residente ?: ""
            // Null names, departments and residents become empty strings so contains can run; an
            // empty search string is contained in every string, so a blank box keeps all records.
            val matchesBusqueda = nombre.contains(busquedaRapida, ignoreCase = true) ||
                    departamento.contains(busquedaRapida, ignoreCase = true) ||
                    residente.contains(busquedaRapida, ignoreCase = true)
            // With a specific movement chosen, records whose tipoMovimiento is null fail this
            // test, although the row view would draw them as entries.
            val matchesMovimiento = filtroMovimiento == "todos" ||
                    reg.tipoMovimiento?.equals(filtroMovimiento, ignoreCase = true) == true

            // Validación de Rango de Fechas
            val matchesInicio = if (fechaInicio != null) reg.fecha >= fechaInicio!! else true
            // Both bounds are inclusive and compared as strings, so they order by date only when
            // reg.fecha uses the same yyyy-MM-dd layout. A record dated on the end day itself
            // passes, and a start later than the end leaves nothing.
            val matchesFin = if (fechaFin != null) reg.fecha <= fechaFin!! else true

            matchesBusqueda && matchesMovimiento && matchesInicio && matchesFin
        }
    }

    // The top bar is empty; the header with the back control is drawn inside the card instead.
    Scaffold(
        topBar = {},
        containerColor = ColorBgDark
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Panel principal que ocupa el espacio disponible
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .background(ColorCardDark, RoundedCornerShape(24.dp))
                    .padding(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // CABECERA CON BOTÓN ATRÁS
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(
                        modifier = Modifier
                            .background(ColorBgDark, RoundedCornerShape(12.dp))
                            .clickable(onClick = onBack)
                            .padding(8.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Atrás",
                            tint = Color.Gray,
                            modifier = Modifier.size(20.dp)
                        )
                    }
                    Column {
                        Text("Bitácora de Accesos", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                        Text("Reporte de eventos registrados", color = Color.Gray, fontSize = 12.sp)
                    }
                }

                // BARRA DE BÚSQUEDA + BOTÓN CSV
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Each keystroke updates busquedaRapida, which is a key of the filter above,
                    // so the list refilters as the user types.
                    TextField(
                        value = busquedaRapida,
                        onValueChange = { busquedaRapida = it },
                        modifier = Modifier.weight(1f),
                        singleLine = true,
                        placeholder = {
                            Text("🔍 Buscar...", color = Color.Gray, fontSize = 12.sp)
                        },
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
                    // Exports what is currently visible, not the whole fetch. The local file is
                    // written first, and onExportarCSV then receives the same list. The callback
                    // is called even when the local step only showed the empty-list toast.
                    Button(
                        onClick = { exportarCSVAccion(context, registrosFiltrados); onExportarCSV(registrosFiltrados) },
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = ColorPurpleAccent),
                        modifier = Modifier.height(52.dp)
                    ) {
                        Text("CSV", fontWeight = FontWeight.Bold, fontSize = 13.sp)
                    }
                }

                Spacer(modifier = Modifier.height(12.dp))

                // SELECTORES DE FECHA INICIO Y FIN
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Tapping either box first records which field the dialog will fill and then
                    // opens the dialog.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .background(ColorInputDark, RoundedCornerShape(12.dp))
                            .clickable {
                                seleccionandoInicio = true
                                showDatePicker = true
                            }
                            .padding(vertical = 12.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // Shows the placeholder until a date is set, then shows the date itself in
                        // the accent colour.
                        Text(text = fechaInicio ?: "Fecha Inicio", color = if (fechaInicio != null) ColorPurpleText else Color.Gray, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                    }
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .background(ColorInputDark, RoundedCornerShape(12.dp))
                            .clickable {
                                seleccionandoInicio = false
                                showDatePicker = true
                            }
                            .padding(vertical = 12.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(text = fechaFin ?: "Fecha Fin", color = if (fechaFin != null) ColorPurpleText else Color.Gray, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                    }
                }

                Spacer(modifier = Modifier.height(12.dp))

                // DROPDOWN DE MOVIMIENTOS
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(ColorInputDark, RoundedCornerShape(12.dp))
                        .clickable { dropdownMovimientoExpanded = true }
                        .padding(horizontal = 16.dp, vertical = 12.dp)
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Etiqueta según el filtro seleccionado
                        val etiquetaMovimiento = when (filtroMovimiento) {
                            "entrada" -> "Movimientos: ENTRADAS"
                            "salida" -> "Movimientos: SALIDAS"
                            else -> "Movimientos: TODOS"
                        }
                        Text(etiquetaMovimiento, color = Color.White, fontSize = 13.sp)
                        Icon(Icons.Filled.ArrowDropDown, contentDescription = null, tint = Color.Gray)
                    }

                    // Each item sets the filter and closes the menu in one tap; dismissing without
                    // a choice keeps the current filter.
                    DropdownMenu(
                        expanded = dropdownMovimientoExpanded,
                        onDismissRequest = { dropdownMovimientoExpanded = false },
                        modifier = Modifier.background(ColorCardDark)
                    ) {
                        DropdownMenuItem(
                            text = { Text("Movimientos: TODOS", color = Color.White) },
                            onClick = { filtroMovimiento = "todos"; dropdownMovimientoExpanded = false }
                        )
                        DropdownMenuItem(
                            text = { Text("Movimientos: ENTRADAS", color = Color.White) },
                            onClick = { filtroMovimiento = "entrada"; dropdownMovimientoExpanded = false }
                        )
                        DropdownMenuItem(
                            text = { Text("Movimientos: SALIDAS", color = Color.White) },
                            onClick = { filtroMovimiento = "salida"; dropdownMovimientoExpanded = false }
                        )
                    }
                }

                Spacer(modifier = Modifier.height(12.dp))

                // LISTA DE REGISTROS
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Loading takes precedence, so the empty message appears only after the
                    // callback has cleared cargando. The same message also appears when the
                    // filters exclude every record.
                    if (cargando) {
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator(color = ColorPurpleText)
                        }
                    } else if (registrosFiltrados.isEmpty()) {
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Text("No hay eventos registrados", color = Color.Gray, fontSize = 13.sp)
                        }
                    } else {
                        // The list sits in a box weighted to fill the card's leftover height, so
                        // only the rows scroll while the filters stay in place.
                        LazyColumn(modifier = Modifier.fillMaxSize()) {
                            items(registrosFiltrados) { registro ->
                                ItemReporteMinimal(registro = registro)
                            }
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            // A third route to onBack, placed below the card.
            Text(
                text = "Volver al Panel Principal",
                color = Color.Gray,
                fontSize = 14.sp,
                modifier = Modifier.clickable(onClick = onBack).padding(8.dp)
            )
        }
    }
}

/**
 * Turns the picker's millisecond value into yyyy-MM-dd text, used both for display and for the
 * string comparison in the filter.
 */
private fun formatMillis(millis: Long): String {
    val sd = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    // The Material 3 date picker reports the chosen day as midnight UTC. Formatting in UTC keeps
    // that day, whereas a zone such as UTC-6 would read it as 18:00 of the previous day and shift
    // the date back by one.
    sd.timeZone = TimeZone.getTimeZone("UTC")
    return sd.format(Date(millis))
}

/**
 * Draws one record: the name above the department, date and time on the left, and the movement and
 * short token on the right.
 */
@Composable
fun ItemReporteMinimal(registro: RegistroAcceso) {
    // A null movement is displayed as an entry in green; any value other than "entrada" (ignoring
    // case) is drawn in orange.
    val tipoMov = registro.tipoMovimiento ?: "entrada"
    val esEntrada = tipoMov.equals("entrada", ignoreCase = true)
    val colorTextoEstado = if (esEntrada) Color(0xFF34D399) else Color(0xFFFB923C)

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { }
            .padding(horizontal = 4.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(registro.nombreVisitante ?: "Desconocido", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(2.dp))

            // When the department is missing, the line starts with the separator.
            val departamento = registro.departamento ?: ""
            Text(
                text = "${departamento.uppercase()} • ${registro.fecha} ${registro.hora}",
                color = Color.Gray,
                fontSize = 10.sp
            )
        }
        Column(horizontalAlignment = Alignment.End) {
            Text(tipoMov.uppercase(), color = colorTextoEstado, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(2.dp))
            // Shows at most the last four characters of the token, for example "AB12CD34" gives
            // "#CD34". A token shorter than four characters is shown whole, and a null token shows
            // "#00".
            val tokenSeguro = registro.tokenQr?.takeLast(4) ?: "00"
            Text("#${tokenSeguro}", color = Color(0xFF4B5563), fontSize = 9.sp)
        }
    }
}

/**
 * Wraps one CSV field in quotes so that commas, quotes and line breaks inside it stay in the same
 * cell.
 */
private fun campoCsv(valor: String): String {
    // A value starting with =, +, -, @, tab or carriage return gets a leading apostrophe, so
    // spreadsheet programs read it as text rather than a formula; for example, "-5" is written as
    // "'-5". An empty value is left empty.
    val neutralizado = if (valor.isNotEmpty() && valor[0] in "=+-@\t\r") "'$valor" else valor
    // Inner quotes are doubled and the whole value is wrapped in quotes, so a"b becomes "a""b".
    return "\"" + neutralizado.replace("\"", "\"\"") + "\""
}

/**
 * Builds the CSV text from the given records and saves it in Downloads. Every outcome is reported
 * with a toast, and exceptions are caught here rather than passed to the caller.
 */
private fun exportarCSVAccion(context: Context, registros: List<RegistroAcceso>) {
    // For an empty list, nothing is written and no file is created.
    if (registros.isEmpty()) {
        Toast.makeText(context, "No hay registros para exportar", Toast.LENGTH_SHORT).show()
        return
    }

    try {
        // The current time in milliseconds makes each export's name distinct, so repeated exports
        // do not overwrite one another.
        val nombreArchivo = "Reporte_Bitacora_${System.currentTimeMillis()}.csv"

        // The header is written unquoted, and its seven columns follow the order of the fields in
        // each row below.
        val cabecera = "Token,Visitante,Departamento,Guardia/Residente,Movimiento,Fecha,Hora\n"
        // Rows are joined with newlines, and the last row has no trailing newline; null fields
        // become empty quoted cells.
        val filas = registros.joinToString("\n") { r ->
            val tokenSeguro = r.tokenQr ?: ""
            val visitanteSeguro = r.nombreVisitante ?: ""
            val departamentoSeguro = r.departamento ?: ""
            val residenteSeguro = r.residente ?: ""
            val tipoMov = r.tipoMovimiento ?: ""

            listOf(
                tokenSeguro,
                visitanteSeguro,
                departamentoSeguro,
                residenteSeguro,
                tipoMov,
                r.fecha,
                r.hora
            ).joinToString(",") { campoCsv(it) }
        }

        val contenidoExportar = cabecera + filas

        // From Android 10 (API 29) the file goes through MediaStore, which takes a relative folder
        // path instead of an absolute directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, nombreArchivo)
                put(MediaStore.MediaColumns.MIME_TYPE, "text/csv")
                put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
            }

            val resolver = context.contentResolver
            // insert creates the Downloads entry and returns its content URI, or null if it could
            // not be created.
            val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)

            // The text is encoded as UTF-8, the default for Kotlin's toByteArray, and use closes
            // the stream even if the write throws.
            if (uri != null) {
                resolver.openOutputStream(uri)?.use { out ->
                    out.write(contenidoExportar.toByteArray())
                }
                Toast.makeText(context, "Guardado en Descargas: $nombreArchivo", Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(context, "No se pudo crear el archivo", Toast.LENGTH_SHORT).show()
            }
        } else {
            // Before Android 10 the file is written directly into the public Downloads directory.
            // This needs write access to shared storage, and a refused write throws an exception
            // that is caught below.
            @Suppress("DEPRECATION")
            val carpetaDescargas = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            val archivo = File(carpetaDescargas, nombreArchivo)
            FileOutputStream(archivo).use { out ->
                out.write(contenidoExportar.toByteArray())
            }
            Toast.makeText(context, "Guardado en Descargas: ${archivo.absolutePath}", Toast.LENGTH_LONG).show()
        }

    } catch (e: Exception) {
        // A failure in either branch ends here: the stack trace goes to the log and the exception
        // message is shown to the user.
        e.printStackTrace()
        Toast.makeText(context, "Error al guardar CSV: ${e.message}", Toast.LENGTH_LONG).show()
    }
}
