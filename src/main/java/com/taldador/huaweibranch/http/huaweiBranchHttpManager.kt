/*
 * Sends blocking HTTP GET and POST requests and returns the response body as a String. An
 * IOException is returned as text prefixed with "get err: " or "post err: " rather than thrown.
 * get reads the body line by line. post writes a JSON object's text as the request body and, only
 * on status 200, reads the raw bytes through dealResponseResult. No state is shared between calls,
 * and in the pay manager post is always called from a separate Thread.
 */
package com.taldador.huaweibranch.http

import com.taldador.huaweibranch.utils.huaweiBranchLogUtils
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.PrintWriter
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import org.json.JSONObject

class huaweiBranchHttpManager {
    companion object {

        /**
         * Each line gets a trailing "\n", so a body "a\r\nb" comes back as "a\nb\n". Reading
         * inputStream throws an IOException for an error status, and that path returns "get err: "
         * plus the message.
         */
        fun get(urlPath: String): String {
            huaweiBranchLogUtils.d("get", "url is " + urlPath)
            var result: String? = null
            try {
                val url = URL(urlPath)
                val urlConn = url.openConnection() as HttpURLConnection
                // The 5000 ms limit covers only connection setup; no read timeout is set, so a
                // slow body can block indefinitely.
                urlConn.connectTimeout = 5000
                urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                val `in` = InputStreamReader(urlConn.inputStream)
                val buffer = BufferedReader(`in`)
                // result becomes "" only once the stream is open, so a reachable URL with an empty
                // body returns "".
                result = ""
                var line: String? = null
                while (buffer.readLine().also { line = it } != null) {
                    result += line!! + "\n"
                }
                `in`.close()
                urlConn.disconnect()
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            } catch (io: IOException) {
                io.printStackTrace()
                return "get err: " + io.message
            }

            return result!!
        }

        /**
         * Returns the body for status 200, "" for any other status, and "post err: " plus the
         * message on IOException. Callers treat "" as failure and may receive the error text as if
         * it were a body.
         */
        fun post(urlPath: String, param: JSONObject): String {
            huaweiBranchLogUtils.d("post", " url is " + urlPath + " param is " + param)
            try {
                val url = URL(urlPath)
                val http = url.openConnection() as HttpURLConnection
                http.connectTimeout = 5000
                http.doInput = true
                http.doOutput = true

                http.requestMethod = "POST"
                http.useCaches = false
                http.setRequestProperty("accept", "**")
                http.setRequestProperty("connection", "Keep-Alive")
                http.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)")
                http.doOutput = true
                http.doInput = true
                val out = PrintWriter(http.outputStream)
                // print(param) writes the JSONObject's compact JSON text, encoded with
                // PrintWriter's default charset.
                out.print(param)
                out.flush()
                out.close()

                // Reading responseCode sends the request and blocks until the status line arrives.
                val response = http.responseCode
                if (response == 200) {
                    val `is` = http.inputStream
                    return dealResponseResult(`is`!!)
                }
                return ""
            } catch (io: IOException) {
                io.printStackTrace()
                return "post err: " + io.message
            }

        }

        /**
         * Copies the stream in 1024-byte chunks until read returns -1. An IOException partway
         * through is swallowed and the bytes read so far are still returned. The bytes are decoded
         * with the platform default charset.
         */
        private fun dealResponseResult(inputStream: InputStream): String {
            var resultData: String? = null
            val byteArrayOutputStream = ByteArrayOutputStream()
            val data = ByteArray(1024)
            var len = 0
            try {
                while (inputStream.read(data).also { len = it } != -1) {
                    byteArrayOutputStream.write(data, 0, len)
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

            resultData = String(byteArrayOutputStream.toByteArray())
            return resultData
        }
    }
}
