// Stand-in for the weather server, which cannot be had here. A small HTTP server on 127.0.0.1
// that answers GET /weather?lat=..&lon=.. with the reading given to it nearest to that place, as
// {"temperature": degrees Celsius, "condition": "clear|cloudy|rain|snow"}; 404 while it holds no
// reading. Point the app at it with the preference dralalio.launcher.key.WEATHER_SERVER_URL
// (e.g. http://127.0.0.1:8642/weather).
package weather

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

class WeatherServer {

    private class Reading(val latitude: Double, val longitude: Double, val temperature: Double, val condition: String)

    private val readings = CopyOnWriteArrayList<Reading>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    init {
        server.createContext("/weather", ::answer)
        server.start()
    }

    /** The address to store in the app's WEATHER_SERVER_URL preference. */
    val url: String get() = "http://127.0.0.1:${server.address.port}/weather"

    fun put(latitude: Double, longitude: Double, temperature: Double, condition: String) {
        readings += Reading(latitude, longitude, temperature, condition)
    }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val query = exchange.requestURI.query.orEmpty().split('&')
                .associate { it.substringBefore('=') to it.substringAfter('=', "") }
        val latitude = query["lat"]?.toDoubleOrNull()
        val longitude = query["lon"]?.toDoubleOrNull()
        val (status, body) = when {
            latitude == null || longitude == null -> 400 to "{\"error\":\"lat and lon needed\"}"
            else -> readings.minByOrNull {
                (it.latitude - latitude) * (it.latitude - latitude) + (it.longitude - longitude) * (it.longitude - longitude)
            }?.let { 200 to "{\"temperature\":${it.temperature},\"condition\":\"${it.condition}\"}" }
                    ?: (404 to "{\"error\":\"no reading\"}")
        }
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
