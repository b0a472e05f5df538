/*
 * Sends accept and reject decisions as POST requests to push/accept or push/reject, each from a
 * new thread, with the id in the query and the token passed unchanged as the Authorization header.
 * A decision counts as taken only on HTTP 200; any other status or an IOException counts as not
 * taken. Only accept reports that outcome, posting it to the LiveData so observers receive it on
 * the main thread.
 */
package com.calvatix.app.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlin.concurrent.thread

/**
 * Sends the user's decision on a request to the app's backend, authorised by the user's token. The
 * calls run off the main thread; accept's answer arrives through [thankYouState].
 */
class PushActionRepository {
    private val thankYouState = MutableLiveData<Boolean>()

    /** True once the backend has taken an accept; false when it failed or was refused. */
    fun thankYouState(): LiveData<Boolean> = thankYouState

    fun accept(auth: String, id: String) {
        send("accept", auth, id) { thankYouState.postValue(it) }
    }

    fun reject(auth: String, id: String) {
        send("reject", auth, id) {}
    }

    private fun send(decision: String, auth: String, id: String, onAnswer: (Boolean) -> Unit) {
        thread {
            val taken = try {
                // URL-encoding keeps the id one query value: an id of "4 2&x" is sent as
                // id=4+2%26x.
                val connection = URL(BASE_URL + "push/" + decision + "?id=" + URLEncoder.encode(id, "UTF-8"))
                    .openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.setRequestProperty("Authorization", auth)
                connection.responseCode == HttpURLConnection.HTTP_OK
            } catch (e: IOException) {
                false
            }
            onAnswer(taken)
        }
    }

    companion object {
        /** The backend's base address; stubs/BackendServer.java stands in for it on this machine. */
        const val BASE_URL = "http://localhost:8080/"
    }
}
